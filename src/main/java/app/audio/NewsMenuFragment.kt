/*
 * Shows one section's news feed in a RecyclerView backed by SectionFeedViewModel, with
 * pull-to-refresh, paging on scroll, image preloading and a one-time ad request at the bottom.
 * onCreate reads the section index, then onViewCreated gets the ViewModel, builds the adapter and
 * listeners in setUi (which also starts loading), and only then attaches the LiveData observers
 * that fill the adapter. The fragment and its inner adapter share scrollFlag: it is set after each
 * append and cleared on error. While set, it adds a trailing progress row and lets scroll paging
 * request more pages.
 */
package app.audio

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.HomeActivity
import app.binding.ContentListBinding
import app.components.ArticleItemView
import app.content.LoadMoreChildren
import app.content.Children as SectionNode
import app.download.DataDownload
import app.feed.SectionFeedViewModel
import app.renderer.ChildViewFactory
import app.renderer.GoogleAdHelper
import app.renderer.MostReadNewsView
import app.util.EndlessScrollListener
import app.util.ThemeColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewsMenuFragment : Fragment() {

    private var _binding: ContentListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * NullPointerException through the !! operator.
     */
    val binding get() = _binding!!
    /**
     * Read from the "position" argument; it picks the sub-tab for loading, the adapter and the
     * section code.
     */
    var mSectionIdx = 0
    var mAdapter: NewsSectionAdapter? = null
    /**
     * Lets the bottom-of-list ad request fire at most once per setUi call.
     */
    var mAdRefresh = true
    lateinit var mMainViewModel: SectionFeedViewModel
    /**
     * While true, getItemCount reports one extra progress row and onLoadMore forwards page
     * requests.
     */
    var scrollFlag = false


    companion object {
        val TAG = NewsMenuFragment::class.java.simpleName
        /**
         * The default of 0 is stored under "position", which onCreate reads back with
         * requireArguments, so the fragment needs these arguments.
         */
        fun newInstance(position: Int = 0) = NewsMenuFragment().apply {
            arguments = Bundle().apply {
                putInt("position", position)
            }
        }
    }

    private fun observeViewModel() {
        // A first load replaces the contents: clear does not notify, and addData then reports the
        // whole new list as inserted from index 0.
        mMainViewModel.getFirstLoadDataList().observe(viewLifecycleOwner) { newDataList ->
            newDataList?.let {
                mAdapter?.run {
                    clear()
                    addData(it)
                }
            }
        }

        // Images are only preloaded into Glide's cache on an IO coroutine; nothing is displayed
        // here.
        mMainViewModel.getImageList().observe(viewLifecycleOwner) { imageList ->
            imageList?.let {
                CoroutineScope(Dispatchers.IO).launch {
                    context?.let {
                        imageList.forEach {
                            Glide.with(requireContext()).load(it).preload()
                        }
                    }

                }
            }
        }

        // Further pages are appended after the current rows.
        mMainViewModel.getLoadMoreDataList().observe(viewLifecycleOwner) { newDataList ->
            newDataList?.let {
                mAdapter?.addData(it)
            }
        }

        // The emitted value is not read; the row removed is whatever removePosition
        // onCreateViewHolder recorded when it inflated the progress row.
        mMainViewModel.getLoading().observe(viewLifecycleOwner) { isRemoved ->
            mAdapter!!.notifyItemRemoved(mAdapter!!.removePosition())
        }

        mMainViewModel.isScroll().observe(viewLifecycleOwner) { isScrollFlag ->
            scrollFlag = isScrollFlag
        }

        mMainViewModel.isError().observe(viewLifecycleOwner) { errorMessage ->
            // The loading observer has already removed the progress row; it is no longer counted.
            scrollFlag = false
        }
    }

    /**
     * Each call builds a new adapter and starts loadData again, so a call from refresh drops the
     * old list entirely.
     */
    private fun setUi() {
        val mainActivityView = view

        val mainList = binding.mainList
        val layoutManager = LinearLayoutManager(context)
        mainList.layoutManager = layoutManager
        mAdapter = NewsSectionAdapter(requireActivity(), mSectionIdx)
        mainList.adapter = mAdapter?.run {
            setRefresh(binding.sectionRefresh, mainList)
            this
        }


        // Re-armed on every rebuild so a freshly loaded list may request its ad once.
        mAdRefresh = true
        mMainViewModel.loadData(mSectionIdx)

        // Clearing first keeps repeated setUi calls from stacking duplicate scroll listeners.
        mainList.clearOnScrollListeners()
        mainList.addOnScrollListener(
            LoadMoreScrollListener(
                layoutManager,
                this
            )
        )
        mainList.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val lastVisiblePosition =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                    // Fires when the last row, including a progress row, is fully visible and the
                    // last child of CApplication.currentChildren has a type containing "arc-ad".
                    // Example: 10 items plus a progress row give itemCount 11, so it fires at
                    // visible position 10.
                    if (lastVisiblePosition == recyclerView.adapter!!.itemCount - 1 && mAdRefresh) {
                        CApplication.currentChildren?.run {
                            if (this.children != null && this.children.lastIndex >= 0 &&
                                this.children[this.children.lastIndex].type?.contains("arc-ad") == true
                            ) {
                                GoogleAdHelper(context!!).setGoogleAd()
                                mAdRefresh = false
                            }
                        }
                    }
                }
            }
        )

        // Needs the fragment's root view, so setUi may only run while the view exists.
        ThemeColors(
            activity?.baseContext!!
        ).BgLocationBinder().location("COMMON_BG", mainActivityView!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSectionIdx = requireArguments().getInt("position")
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ContentListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel must be assigned before setUi, because setUi calls loadData on it.
        mMainViewModel = ViewModelProviders.of(this).get(SectionFeedViewModel::class.java)
        setUi()
        observeViewModel()
    }

    //콜백
    interface RefreshCallback {
        /**
         * Set before each DataDownload.refresh; the setRefresh implementation ignores writes and
         * always returns sectionIndex.
         */
        var subTabIndex: Int
        fun onRefresh(needReload: Boolean)
    }

    /**
     * Keeps the fragment so onLoadMore reads scrollFlag at callback time; a null layout manager
     * throws here through !!.
     */
    private class LoadMoreScrollListener(
        layoutManager: LinearLayoutManager?,
        private val fragment: NewsMenuFragment
    ) : EndlessScrollListener(
        2,
        layoutManager!!
    ) {

        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
            // No page is requested after an error has cleared scrollFlag.
            if (fragment.scrollFlag) {
                CoroutineScope(Dispatchers.Main).launch {
                    fragment.mMainViewModel.loadMoreData(page)
                }
            }
        }
    }


    /**
     * Inner so it can read the fragment's scrollFlag, ViewModel, binding and setUi.
     */
    inner class NewsSectionAdapter(
        private val context: Context,
        private val sectionIndex: Int
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The last position passed to getItemViewType, read by onCreateViewHolder and
         * onBindViewHolder.
         */
        private var position: Int = 0
        lateinit var mRefreshCallback: RefreshCallback
        /**
         * Index of the progress row, which equals allDataList.size at the moment it is inflated.
         */
        var removePosition = 0
        /**
         * Whether the previously bound holder was the progress row.
         */
        var beforeProgress = false

        /**
         * Holds SectionNode and LoadMoreChildren rows; any other type makes onCreateViewHolder
         * throw.
         */
        val allDataList: MutableList<Any> = ArrayList()

        fun removePosition(): Int {
            return removePosition
        }

        /**
         * Requires setRefresh to have run first, because mRefreshCallback is lateinit; the
         * callback switches back to the UI thread itself.
         */
        fun refresh() {
            mRefreshCallback.subTabIndex = sectionIndex
            CoroutineScope(Dispatchers.IO).launch {
                DataDownload(context).refresh(mRefreshCallback)
            }
        }

        /**
         * Example: with 10 items, adding 5 notifies the range (10, 5), and with scrollFlag now
         * true getItemCount reports 16.
         */
        fun addData(rowItems: List<Any>) {
            val start = allDataList.size
            allDataList.addAll(rowItems)
            notifyItemRangeInserted(
                start, rowItems.size
            )
            scrollFlag = true
        }

        open inner class ItemViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            fun bind(context: Context) {


            }

        }


        inner class ProgressViewHolder(v: View) :
            RecyclerView.ViewHolder(
                v
            ) {
            var pBar: LottieAnimationView = itemView.findViewById(R.id.itemProgressbar)
        }

        /**
         * An empty list reports 0 even while scrollFlag is true, so no lone progress row appears.
         */
        override fun getItemCount(): Int {
            return if (allDataList.isNotEmpty()) {
                if (scrollFlag) {
                    allDataList.size + 1
                } else
                    allDataList.size
            } else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
            if (holder is ItemViewHolder) {
                // When an item is bound just after the progress row, its removal is posted to the
                // main looper so the notify runs after the current bind pass.
                if (position == removePosition + 1 && beforeProgress) {
                    Handler(Looper.getMainLooper())
                        .post(Runnable { notifyItemRemoved(removePosition) })
                }
            }
            beforeProgress = holder is ProgressViewHolder
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
                RecyclerView.ViewHolder {
            // The extra index counted by getItemCount becomes the progress row, and its index is
            // recorded for later removal.
            if (scrollFlag && position == allDataList.size) {
                removePosition = position
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_progressbar, parent, false)
                return ProgressViewHolder(v)
            } else {
                return when (allDataList[position]) {
                    is SectionNode -> {
                        // The first row resets mIndex to 0 on its first child, or on the section
                        // itself when it has no children.
                        if (position == 0) {
                            val section = allDataList[position] as SectionNode
                            if (!section.children.isNullOrEmpty())
                                section.children.first().mIndex = 0
                            else section.mIndex = 0
                        }
                        // The section code comes from sub-tab sectionIndex of the first main tab,
                        // and currentChildren ends up holding the last section row created, which
                        // the ad scroll check reads.
                        CApplication.currentSectionCode = CApplication.mainTab.tabs[0].subTabs[sectionIndex].subCode
                        val sectionChild = allDataList[position] as SectionNode
                        CApplication.currentChildren = sectionChild
                        CApplication.currentChildren!!.mIndex = position
                        sectionChild.isParent = true
                        val view = ChildViewFactory(
                            context,
                            position
                        ).start(sectionChild)

                        ItemViewHolder(view!!)
                    }
                    is LoadMoreChildren -> {
                        // Load-more rows are drawn with the ViewModel's loadMoreCustomField; a
                        // null view throws through !!.
                        val view = ArticleItemView(context).make(
                            allDataList[position] as LoadMoreChildren,
                            mMainViewModel.loadMoreCustomField, position
                        )
                        ItemViewHolder(view!!)

                    }

                    else -> throw IllegalArgumentException("Invalid ViewType: $viewType")
                }

            }
        }


        fun setRefresh(refresh: SwipeRefreshLayout, recyclerView: RecyclerView) {
            mRefreshCallback = object : RefreshCallback {
                override var subTabIndex: Int
                    get() = sectionIndex
                    set(value) {}


                // With needReload, the list is emptied and rebuilt through setUi on the UI thread,
                // but only while the view still exists. The spinner is stopped either way. The
                // context must be a HomeActivity or the cast throws.
                override fun onRefresh(needReload: Boolean) {
                    if (needReload) {
                        (context as HomeActivity)
                            .runOnUiThread {
                                recyclerView.removeAllViewsInLayout()
                                //빈 키로 구한 섹션 이름의 많이 본 뉴스 캐시를 지운다
                                val rKey = MostReadNewsView(context).getSectionName("")
                                CApplication.mMostReadNewsMap.remove(rKey)
                                clear()
                                if (_binding != null) setUi()
                                notifyDataSetChanged()
                            }
                    }
                    (context as HomeActivity).runOnUiThread { refresh.isRefreshing = false }
                }

            }

            // Swiping starts the adapter's download refresh, which reports back through
            // mRefreshCallback.
            refresh.setOnRefreshListener { this@NewsSectionAdapter.refresh() }
        }

        /**
         * Does not notify the RecyclerView; callers follow it with addData or
         * notifyDataSetChanged.
         */
        fun clear() {
            allDataList.clear()
        }


        //onCreateViewHolder에서 쓸 위치를 기억한다
        override fun getItemViewType(viewPosition: Int): Int {
            // Returning the position itself makes each position its own view type.
            position = viewPosition
            return viewPosition
        }


    }//  END NewsSectionAdapter
}
