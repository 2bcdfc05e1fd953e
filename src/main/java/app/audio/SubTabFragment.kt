/*
 * Shows every sub-tab of one main tab as a WebViewFragment page in its own pager. onCreate reads
 * the main-tab index from the arguments, and setUi builds the pages from CApplication.mainTab once
 * the view exists. The activity's shared tab strip is hidden when there are fewer than two pages,
 * and it is linked to the pager only while it is visible. The options menu hides the search and
 * alarm items.
 */
package app.audio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.binding.ContentNewsTabsBinding
import app.util.DebugLog
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.google.android.material.tabs.TabLayout

class SubTabFragment : Fragment() {

    companion object {
        val TAG = SubTabFragment::class.java.simpleName


        fun newInstance(tabIndex: Int): SubTabFragment {
            val args = Bundle().also {
                it.putInt("tabIndex", tabIndex)
            }

            return SubTabFragment().also {
                it.arguments = args
            }
        }
    }

    /**
     * Holds the binding only between onCreateView and onDestroyView. Outside that span, binding
     * throws IllegalStateException.
     */
    private var _binding: ContentNewsTabsBinding? = null

    val binding get() = checkNotNull(_binding)

    /**
     * onCreate sets this from the arguments, and it indexes CApplication.mainTab.tabs both in
     * setUi and for page titles.
     */
    internal var tabIndex = 0


    inner class SubTabPagerAdapter(manager: FragmentManager, webViewFragmentList: ArrayList<WebViewFragment>) : FragmentStatePagerAdapter(manager) {

        var mWebViewFragmentList : ArrayList<WebViewFragment> = arrayListOf()

        init {
            mWebViewFragmentList = webViewFragmentList
        }

        /**
         * Both branches index the same sub-tab, so position must lie within that main tab's
         * sub-tab list.
         */
        override fun getPageTitle(position: Int): CharSequence {

            // 빈 서브탭 이름 예외처리
            return if(CApplication.mainTab!!.tabs[tabIndex].subTabs[position].subName.isNullOrEmpty()){
                ""
            }else{
                CApplication.mainTab!!.tabs[tabIndex].subTabs[position].subName
            }
        }

        override fun getItem(position: Int): WebViewFragment {
            return mWebViewFragmentList[position]
        }

        override fun getCount(): Int {
            return mWebViewFragmentList.size
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabIndex = requireArguments().getInt("tabIndex")

        // Required so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ContentNewsTabsBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Hides the two items when they are present. findItem returns null for a menu without them,
     * and the ?. then skips them.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.menu_search)?.isVisible = false
        menu.findItem(R.id.menu_alarm)?.isVisible = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUi(view, tabIndex)
    }


    fun setUi(view: View, tabPosition: Int) {
        val list = ArrayList<WebViewFragment>()
        if (list.size != 0) {
            list.clear()
        }


        // These views are looked up on the host activity, so they are the same container and strip
        // that NewsMenuFragment2 shows again. They are null when the fragment is not attached or
        // the views are missing.
        val tabContainer = activity?.findViewById<LinearLayout>(R.id.tab_container)
        val tabLayout = activity?.findViewById<TabLayout>(R.id.tablayout)

        // 서브탭이 2개 미만이면 탭 영역을 숨김
        if(CApplication.mainTab!!.tabs[tabPosition].subTabs.size < 2){
            // For example, a main tab with one sub-tab hides both views. Nothing in this fragment
            // sets them back to VISIBLE.
            tabContainer?.visibility = View.GONE
            tabLayout?.visibility = View.GONE
        }

        val mainTab = CApplication.mainTab!!

        // The isWebview flag is not checked here: every sub-tab becomes a WebViewFragment on its
        // subUrl, at the default position 0.
        mainTab.tabs[tabPosition].subTabs.forEach { subTab ->
            list.add(WebViewFragment.newInstance(subTab.subUrl))
        }


        val viewpager = binding.viewpager
        val pagerAdapter = SubTabPagerAdapter(childFragmentManager, list)

        // Titles appear only when the strip is visible, so a single-page tab has no tabs. The
        // adapter is set after linking, and the linked strip picks it up.
        if(tabLayout?.visibility == View.VISIBLE) {
            tabLayout?.setupWithViewPager(viewpager)
        }

        DebugLog.debug(TAG, "1899 mWebViewFragmentList size : " + list.size)
        viewpager.adapter = pagerAdapter
    }

    /**
     * Only logs the visibility change.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        DebugLog.debug(TAG, "1899 setUserVisibleHint : " + isVisibleToUser)
    }
}
