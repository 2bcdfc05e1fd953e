/*
 * Builds a horizontally paged slider section inside a vertical LinearLayout. The inherited slider
 * list, containers and ViewPager are filled from the node's custom fields, and then a
 * SliderPagerAdapter is attached. That adapter reads the shared slickMode and slider list whenever
 * it creates a page, so both must be set before it is attached. A page click sends an analytics
 * event and opens the slide's link through the inherited articleURLload.
 */
package app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import app.analytics.GA4Manager
import app.article.model.Tab
import app.content.Children as SectionNode
import app.renderer.SectionChainView
import app.renderer.SectionMaker
import app.renderer.StoryViewRenderer
import app.util.DebugLog
import com.pelvimex.android.CApplication
import com.pelvimex.android.R

class SlickSliderView(override var mContext: Context) : SectionChainView(mContext), SectionMaker {

    companion object {
        val TAG = SlickSliderView::class.java.simpleName
    }

    /**
     * This is set to 1 only when the node's custom fields enable center mode, and otherwise stays
     * 0. The same value drives the chain mode, the page margin and every page renderer.
     */
    var slickMode: Int = 0   //0: 기존 캐러셀, 1: 센터모드

    override fun make(children: SectionNode): View {
        val view = View(mContext)
        return this.makeViewAndListener(children, view)
    }

    override fun makeViewAndListener(children: SectionNode, view: View): View {
        val layout = LinearLayout(mContext).apply {
            this.setOrientation(LinearLayout.VERTICAL)
        }
        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mLayout = mInflater.inflate(R.layout.type_slider_slick, layout, false) as ViewGroup


        mTitleContainer = mLayout.findViewById(R.id.title_container) as LinearLayout
        mHeadingContainer = mLayout.findViewById(R.id.heading_container) as LinearLayout
        mIndicatorContainer = mLayout.findViewById(R.id.indicator_container) as LinearLayout


        if (children.customFields?.isCenterMode == true) {
            slickMode = 1
        }
        // Copies the slider map and each entry into mutable maps. The entry count becomes the page
        // count, and onSlideClick looks entries up by page position.
        mSliderList = children.customFields!!.getSliderList(slickMode, children.flexChainId.toString()).mapValues { it.value.toMutableMap() }.toMutableMap()

        setSlickChainMode(mLayout, slickMode)

        if (slickMode == 1) {
            mViewPager.setPageMargin()
        }

        // Keeps up to four pages on each side of the current one instantiated, so nearby slides
        // stay built while swiping.
        mViewPager.offscreenPageLimit = 4

        SliderPagerAdapter(mContext, children).also {
            mViewPager.adapter = it
        }

        setSlickChainUi(children, view, slickMode)

        return layout.apply {
            addView(mLayout)
        }
    }

    inner class SliderPagerAdapter(
            val context: Context,
            children: SectionNode
    ) : PagerAdapter() {

        var mChildren: SectionNode = children

        override fun getCount(): Int {
            return mSliderList.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (`object` as View).also(container::removeView)
        }

        /**
         * The new page view is added to the container and returned as the page key. This is why
         * isViewFromObject compares the view itself with the key.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return createItemView(position).also(container::addView).apply {
                setOnClickListener { view ->
                    onSlideClick(this@SlickSliderView,position, view)
                }
            }
        }

        /**
         * The layout choice depends only on checkType of the whole node, so every page uses the
         * same layout. The position decides which slide the renderer draws.
         */
        fun createItemView(position: Int): View {
            val view = when {
                checkType(mChildren) -> {
                    LayoutInflater.from(mContext).inflate(R.layout.type_wide_image, null, false)
                }
                else -> {
                    LayoutInflater.from(mContext).inflate(R.layout.type_thumbnail, null, false)
                }
            }
            return StoryViewRenderer(mContext).apply {
                this.setSlickMode(this@SlickSliderView.slickMode)
                this.setSliderSlickList(mSliderList)
            }.setStory(mChildren, view, position)
        }
        //ga4
        private fun onSlideClick(slickView: SlickSliderView,position: Int, view: View?) {
            // If the list is null or has no entry for this position, the handler ends with no
            // event and no navigation.
            val sliderInfo = slickView.mSliderList?.get(position) ?: return
            val action: String
            val tab1: String
            val contentId: String

            // Links containing the signup path are reported as read_complete under article, with
            // an empty content id. All other links are reported as click_content under the current
            // section's sub code, with the slide's id.
            if(sliderInfo["link"]?.contains("/subscribe/signup/") == true){
                action = "read_complete"
                tab1 = "article"
                contentId = ""
            } else {
                action = "click_content"
                tab1 = (CApplication.mainTab.tabs[0] as Tab).subTabs[CApplication.currentSectionIdx].subCode
                contentId = sliderInfo["id"].toString()
            }

            GA4Manager(action, contentTitle = sliderInfo["headline"].toString(), webUrl = sliderInfo["link"].toString(),
                    pageSubArea = contentId, contentGroup1 = tab1).sendData()

            // Navigation happens only when the slide has a link, and only after the event is sent.
            if (sliderInfo["link"] != null) {
                slickView.articleURLload(sliderInfo["link"]!!)
                DebugLog.d(TAG, "sol article link :: " + sliderInfo["link"])
            }
        }
    }

}
