/*
 * Renders chain sections: an optional heading, a RecyclerView whose adapter and layout manager
 * depend on the chain type, and slick carousels on a ScaledViewPager with auto-scroll and a page
 * indicator. setSlickChainMode should run before setSlickChainUi so the scroller and indicator
 * attach to the pager taken from the layout, and the lateinit containers must be assigned first.
 * Each list item view comes from ChildViewFactory through ChildAdapter, which uses the position as
 * the view type.
 */
package app.renderer

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.components.HeadingTitleMaker
import app.content.Children as SectionNode
import app.pager.ScaledViewPager
import app.ui.DividerItemDecoration as DividerDecoration
import app.ui.GridSpacingDecoration
import app.ui.ItemBottomMarginDecoration
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.custom.loopingviewpager.scroller.AutoScroller
import com.rd.PageIndicatorView

open class SectionChainView(context: Context) : SectionBaseView(context) {

  companion object {
    private val TAG = SectionChainView::class.java.simpleName
  }

  override val mContext : Context = context

  lateinit var mIndicatorContainer: LinearLayout
  lateinit var mTitleContainer : LinearLayout
  lateinit var mHeadingContainer: LinearLayout
  lateinit var mLayout: ViewGroup
  lateinit var mInflater: LayoutInflater
  /**
   * Holds a standalone pager until setSlickChainMode swaps in one found in the layout.
   */
  var mViewPager: ScaledViewPager = ScaledViewPager(context)
  var mChainType = ""
  var mSliderList = mutableMapOf<Int, MutableMap<String, String>>()


  /**
   * True only when artColumnsMobile parses above 4: "5" gives true, "4" or empty gives false, and
   * a non-numeric value makes toInt throw NumberFormatException.
   */
  open fun checkType(children: SectionNode): Boolean{
    var isCap = false
    val artColumnsMobile = children.customFields.artColumnsMobile

    if (!artColumnsMobile.isNullOrEmpty()) {
      val count = children.customFields.artColumnsMobile!!.toString().toInt()

      if (count > 4) {
        isCap = true
      }
    }
    return isCap;
  }

  /**
   * Adds a heading only when showHeading is set. When CApplication's currentChildren.mIndex is 0
   * it also sets chainHeading and, unless currentSectionCode contains contentspan, a 12dp bottom
   * margin, which is 36px at density 3.0.
   */
  open fun setHeadingTitle(children: SectionNode, topLayout: LinearLayout) {

    if (children.customFields.showHeading) {
      val view = HeadingTitleMaker(mContext).make(children)
      val mResources = mContext.resources
      val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT)
      val app = CApplication

      if (app.currentChildren.mIndex == 0) {
        app.chainHeading = true

        if (!app.currentSectionCode.contains("contentspan")) {
          params.bottomMargin = TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_DIP, 12.0f,
              mResources.displayMetrics).toInt()
        }
      }

      val position = children.customFields.headingPosition

      // Any other position keeps the inflated layout's own gravity.
      if (position == "center") {
        val parent = view.findViewById<LinearLayout>(R.id.parent)
        parent.gravity = Gravity.CENTER_HORIZONTAL
      }


      view.layoutParams = params
      topLayout.addView(view)
    }
  }

  /**
   * Picks adapter and layout manager by testing substrings of the type in this order:
   * columnist-chain, flex-chain, row-chain, carousel-slick-chain, else a linear list; so a type
   * containing two of these takes the first match.
   */
  @SuppressLint("ResourceAsColor")

  open fun setList(view: View, children: SectionNode) {

    mChainType = children.type

    val list = view.findViewById<RecyclerView>(R.id.list_in_list)

    list.adapter = ChildAdapter(mContext, children.children, children.id)

    val manager : Any? = when {
      children.type.contains("columnist-chain") -> {

        // Shows the node list at columnistPosition in columnistLayerList instead of the direct
        // children, as a single-column grid.
        list.adapter = ChildAdapter(mContext,
          children.columnistLayerList[children.columnistPosition] as List<SectionNode>, children.id)

        list.setBackgroundColor(ContextCompat.getColor(mContext, R.color.day_white_night_black))
        list.addItemDecoration(ItemBottomMarginDecoration())
        GridLayoutManager(mContext, 1)
      }

      children.type.contains("flex-chain") -> LinearLayoutManager(mContext)

      children.type.contains("row-chain") -> {

        var manager: LinearLayoutManager = LinearLayoutManager(mContext)

        // "6-6" gives a two-column and "4-4-4" a three-column grid, each with spacing decoration
        // and side margins of default_margin; any other value, or null, keeps a linear list.
        children.customFields?.rowColsMobile?.let {
          val decoration = GridSpacingDecoration(mContext, 2)
          val gapDp = mContext.resources.getDimensionPixelSize(R.dimen.default_margin)

          when (it) {
            "6-6" -> {
              manager = GridLayoutManager(mContext, 2)
              list.adapter = ChildAdapter(mContext, children.children, children.id)
              list.addItemDecoration(decoration)
              // The cast throws unless the list's parent is a RelativeLayout.
              val params = list.layoutParams as RelativeLayout.LayoutParams
              params.setMargins(gapDp, 0, gapDp, 0) // make spacing
            }

            "4-4-4" -> {
               manager = GridLayoutManager(mContext, 3)
               val decoration = GridSpacingDecoration(mContext, 3)
               list.adapter = ChildAdapter(mContext, children.children, children.id)
               list.addItemDecoration(decoration)
               val params = list.layoutParams as RelativeLayout.LayoutParams
               params.setMargins(gapDp, 0, gapDp, 0) // make spacing
            }

            else -> {
              manager = LinearLayoutManager(mContext)
            }
          }
        }

        manager
      }

      children.type.contains("carousel-slick-chain") -> {
        // Shows the node list at carouselPostion in carousel2LayerList rather than the direct
        // children.
        list.adapter = ChildAdapter(mContext,
            children.carousel2LayerList[children.carouselPostion] as List<SectionNode>, children.id)
        list.setBackgroundColor(ContextCompat.getColor(mContext, R.color.day_white_night_black))
        list.addItemDecoration(DividerDecoration())
        children.customFields.mobileCols?.let {
          // Clamps mobileCols: values above 2 or at most 0 become 2, so "3" gives 2 columns, "1"
          // stays 1, and a non-numeric value throws.
          var spanSize = it.toInt()
          if (spanSize > 2 || spanSize <= 0) {
            spanSize = 2
          }
          children.customFields.title?.let {
            if (!it.isBlank()) {
              // This exact title forces three columns, overriding the clamp.
              if (it == "조선일보 기명 필진") {
                spanSize = 3
              }
            }
          }
          GridLayoutManager(mContext, spanSize)
        } ?: GridLayoutManager(mContext, 1)
      }

      else -> LinearLayoutManager(mContext)
    }

    // The branches yield different manager types, so manager is Any? and is cast back here.
    list.setLayoutManager(manager as RecyclerView.LayoutManager?)
  }

  /**
   * A cap of 1 selects default_viewpager (center mode); any other value selects looping_viewpager.
   * The chosen pager replaces mViewPager and is made visible.
   */
  open fun setSlickChainMode(layout: ViewGroup, cap: Int) {

    mViewPager = when(cap) {
      // center mode
      1 -> layout.findViewById(R.id.default_viewpager)
      // one card mode or default
      else -> layout.findViewById(R.id.looping_viewpager)
    }

    mViewPager.visibility = View.VISIBLE
  }

  /**
   * Fills the title and heading containers, starts auto-scroll outside center mode, wires the page
   * indicator, hides the dots when asked and adds a bottom border for card types. Touching
   * mTitleContainer, mHeadingContainer, mLayout or mIndicatorContainer before they are assigned
   * throws UninitializedPropertyAccessException.
   */
  open fun setSlickChainUi(children: SectionNode, view: View, cap: Int) {

    children.customFields.title?.let {
      setHeadingTitle(it, children.customFields.titleURL, mTitleContainer, children.flexChainId.toString());
    }

    if (children.customFields.showHeading) {

      // headingTitleOverride, when present, replaces headingTitle, and a missing
      // headingURLOverride becomes an empty URL.
      var headingTitle = children.customFields.headingTitle?.let {
        getHeadingTitleText(it)
      } ?: run {
        ""
      }

      children.customFields.headingTitleOverride?.let {
        headingTitle = getHeadingTitleText(it)
      }

      val headingTitleUrl = children.customFields.headingURLOverride ?: ""

      setHeadingTitle(headingTitle, headingTitleUrl, mHeadingContainer, children.flexChainId.toString())
      mHeadingContainer.setPadding(0, 0, 0, 0)
    }


    if (cap != 1) {
      // auto play unless the custom fields turn it off
      val autoPlay = children.customFields == null || children.customFields?.isAutoPlay == true
      val autoScroller = AutoScroller(mViewPager, null, 8000L)
      autoScroller.setAutoScroll(autoPlay)
      autoScroller.getScrollInterval()
    }

    val pageIndicatorView = mLayout.findViewById<PageIndicatorView>(R.id.pageIndicatorView)
    pageIndicatorView.setViewPager(mViewPager)

    // Tapping a dot moves the pager to that page with a smooth scroll.
    pageIndicatorView.setClickListener {
      index -> mViewPager.setCurrentItem(index, true)
    }


    // hideControl controls the visibility of the indicator "dots"
    val customFields = children.customFields

    // Controls count as hidden when hideControlsMobile is true or controlPlacement is null, so an
    // unset placement hides them even with the hide flag false.
    val isHideControl = customFields?.let{
      if (it.hideControlsMobile == true || it.controlPlacement == null) {
        true
      } else {
        false
      }
    } ?: run {
      false
    }

    // Uses equality, not contains: only the exact type carousel-slick-chain keeps its dots, and
    // center mode always keeps them.
    if (cap != 1 && children.type != "carousel-slick-chain" && isHideControl) {
      mIndicatorContainer.visibility = View.GONE
      pageIndicatorView.visibility = View.GONE

      mContext.resources.getDimensionPixelSize(R.dimen.default_small_margin)
    }

    val layout = mLayout.findViewById<LinearLayout>(R.id.border_content)

    // A bottom border is added only when cardTypeMobile is set.
    children.customFields.cardTypeMobile?.let {
      setBottomBorder(children.type, it, layout)
    }
  }

  // Adapter for the nodes of a single chain. Every position gets its own view type,
  // so the node of that position is known when its view is created.
  inner class ChildAdapter(val context: Context, var mAllChildren: List<SectionNode>, private val cardId: String?) : RecyclerView.Adapter<ChildAdapter.ChildViewHolder>() {
    /**
     * Node from the latest getItemViewType call, read by onCreateViewHolder; this relies on
     * RecyclerView asking for the view type just before it creates a holder.
     */
    lateinit var mChildren: SectionNode
    private var position = 0

    // Adapter method
    override fun getItemViewType(index: Int): Int {
      // remember the node so onCreateViewHolder can build its view
      mChildren = mAllChildren[index]
      position = index
      // With the position as the type, a pooled holder is reused only for the same position.
      return index
    }

    // Adapter method
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
      // Stamps the chain id on the node before its view is built.
      mChildren.flexChainId = cardId

      // The view's content is fixed here through ChildViewFactory, once per created holder.
      val view: View = ChildViewFactory(mContext).start(mChildren)
      return ChildViewHolder(view)
    }

    // Adapter method
    override fun onBindViewHolder(holder: ChildViewHolder, index: Int, payloads: MutableList<Any>) {
      // The base implementation ignores payloads and forwards to the two-argument overload.
      super.onBindViewHolder(holder, index, payloads)
    }

    // Adapter method
    override fun onBindViewHolder(holder: ChildViewHolder, index: Int) {
     holder.bind(mContext, index)
    }

    // Adapter method
    override fun getItemCount(): Int {
      // The count follows the list given to the adapter, which may be a layer list rather than the
      // node's children.
      return mAllChildren.size
    }

    // RecyclerView.ViewHolder
    open inner class ChildViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {

      fun bind(context: Context, index: Int) {
      }

    }
  }

}
