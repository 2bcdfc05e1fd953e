/*
 * Turns a slider section node into a ViewPager carousel. buildCarouselLayers runs first and stores
 * pages on the node. A single-layer map of headline, image and link per slide is used when
 * mobileRows and mobileCols are both "1" or both null. Otherwise a multi-layer map holds groups of
 * child nodes, one group per page. The pager adapter repeats the same rows and columns test to
 * size itself from the matching map. SlideItemFactory builds each page from the node and position:
 * a video, HTML or story view for single-layer slides, or a list layout for grouped pages.
 */
package app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import app.content.Children as SectionNode
import app.renderer.SectionChainView
import app.renderer.SectionMaker
import app.renderer.StoryViewRenderer
import app.util.AppUrls as ChosunUrls
import app.util.DebugLog
import com.pelvimex.android.R

class SliderSlickView(context: Context) : SectionChainView(context), SectionMaker  {

    companion object {
        val TAG: String = SliderSlickView::class.java.simpleName
    }

    // 센터 모드 사용 여부 (0: 미사용, 1: 사용)
    var centerMode: Int = 0

    override var mContext: Context = context

    override fun make(children: SectionNode): View {

        // This placeholder is only passed through to setSlickChainUi; the caller receives the new
        // LinearLayout built in makeViewAndListener.
        val view = View(mContext)
        return makeViewAndListener(children, view)
    }


    /**
     * The mode test here must match getCount and SlideItemFactory.start, or the adapter reads a
     * map that was never filled.
     */
    fun buildCarouselLayers(section: SectionNode){
        if((section.customFields.mobileRows == "1" && section.customFields.mobileCols == "1" )||
            (section.customFields.mobileCols == null &&  section.customFields.mobileRows == null )){
            val carousel1LayerList = linkedMapOf<Int,Map<String,String?>>()
            // The index advances for every child, including null or unmatched ones, so keys can
            // have gaps: for children [article, null, external], the keys are 0 and 2.
            var index = 0

            section.children.forEach {
                if (it != null) {
                    val articles = it.content

                    // A child with content takes precedence over its type; only the first article
                    // is used, and it is skipped if its canonical URL is empty.
                    if( articles != null && articles.isNotEmpty()) {
                        val article = articles[0]
                        if(article.canonical_url.isNotEmpty()){
                            val articleMap = mapOf(
                                "headline" to article.headlines,
                                "img" to article.promo_items.ratio16x9md,
                                "link" to ChosunUrls.CHOSUN_DOMAIN + article.canonical_url.subSequence(1, article.canonical_url.length) + "?outputType=json"
                            )
                            carousel1LayerList[index] = articleMap
                        }
                    }else if(it.type.contains("slider-slick")){
                        val articleMap = mapOf(
                            "headline" to it.customFields.slider01Headline,
                            "img" to it.customFields.slider01Img,
                            "link" to it.customFields.slider01Link
                        )
                        carousel1LayerList[index] = articleMap
                    }else if(it.type.contains("external") ){
                        val articleMap = mapOf(
                            "headline" to it.customFields.headline,
                            "img" to it.customFields.image,
                            "link" to it.customFields.link
                        )
                        carousel1LayerList[index] = articleMap
                    }else if(it.type.contains("video-player")){
                        // The flag tells SlideItemFactory to check the child type at each position
                        // before falling back to a story view.
                        section.isAnotherTypeHas = true

                        val articleMap = mapOf(
                            "uuid" to it.customFields.uuid,
                            "ratio" to it.customFields.artRadius
                        )
                        DebugLog.e("slider","캐로셀 video uuid "+ it.customFields.uuid)

                        carousel1LayerList[index] = articleMap
                    }else if(it.type.contains("raw-html")){

                        section.isAnotherTypeHas = true

                        // The empty map still claims this index, so the slide stays in sequence.
                        val articleMap = mapOf<String, String?>()
                        carousel1LayerList[index] = articleMap
                    }
                }
                index++
            }
            // Shuffling renumbers keys 0..n-1, which also closes the gaps left by skipped
            // children.
            shuffleLayerMap(section,carousel1LayerList)
            section.carousel1LayerList = carousel1LayerList as Map<Int, Map<String, String>>
        }else{
            val carousel2LayerList = linkedMapOf<Int,List<SectionNode>>()

            val recommendArticles =  mutableListOf<SectionNode>() // 추천기사 모아서 한페이지에

            // toInt throws NumberFormatException on non-numeric text.
            var contentsCol = section.customFields.mobileCols?.toInt()

            // 칼럼 갯수는 최대 2개(0 이하도 2개), "조선일보 기명 필진" 섹션만 3개
            if(contentsCol != null){
                // Column counts above 2 or at 0 or below become 2: "5" gives 2, "0" gives 2, "1"
                // stays 1.
                contentsCol =  if (contentsCol > 2 || contentsCol <= 0){
                    2
                }else{
                    contentsCol
                }

                // Only this one exact title overrides the clamp to 3 columns, and only when
                // mobileCols is set.
                if (section.customFields.title != null && section.customFields.title!!.isNotBlank() && section.customFields.title == "조선일보 기명 필진"){
                    contentsCol = 3
                }
            }else{
                contentsCol = 1
            }

            val contentsRow = section.customFields.mobileRows?.toInt() ?: 1

            var mapIndex = 0
            var pageCount = 1
            // Example: 2 columns by 2 rows gives 4 per page, so 10 children close pages at index
            // 3, 7 and 9, giving pages of 4, 4 and 2 nodes. A row count of 0 makes this 0, so only
            // the last index closes a page and everything lands on one page.
            val unitArticleCount = contentsCol * contentsRow
            section.children.forEachIndexed { index, cNode ->
                recommendArticles.add(cNode)

                if ( (index == (unitArticleCount * pageCount - 1)) || (index == (section.children.size - 1)) ) {
                    // customfield shuffle 키값에 따라 한페이지 모인 섹션들 shuffle
                    if((section.customFields.isShuffle == true)){
                        recommendArticles.shuffle()
                    }

                    // A copy is stored because the working list is cleared right after.
                    carousel2LayerList[mapIndex++] = recommendArticles.toMutableList()

                    recommendArticles.clear()
                    pageCount++
                }
            }
            section.carousel2LayerList = carousel2LayerList
        }
    }
    fun shuffleLayerMap(section: SectionNode, unshuffleMap: MutableMap<Int, Map<String, String?>>){
        if((section.customFields.isShuffle == true)){

            // The keys are shuffled, not the values directly, and the values are then reinserted
            // under consecutive new keys in that shuffled order.
            val newIndexList = unshuffleMap.keys.toMutableList().shuffled()
            val shuffledMap = linkedMapOf<Int,Map<String,String?>>()

            var idx = 0
            newIndexList.forEach {
                shuffledMap[idx++] = unshuffleMap.getValue(it)
            }

            // The map is replaced only when the shuffled result has entries, so an empty input is
            // left untouched.
            if(shuffledMap.isNotEmpty()){
                unshuffleMap.clear()
                unshuffleMap.putAll(shuffledMap)
            }
        }
    }
    override fun makeViewAndListener(children: SectionNode, view: View): View {
        // Every call builds a fresh outer container and layout, so the inherited mLayout and
        // containers point at the latest carousel.
        val parent = LinearLayout(mContext)
        parent.orientation = LinearLayout.VERTICAL

        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The parent is passed for layout params only; the layout is attached later by addView.
        mLayout = mInflater.inflate(R.layout.type_slider_slick, parent, false) as ViewGroup

        mTitleContainer = mLayout.findViewById(R.id.title_container)
        mHeadingContainer = mLayout.findViewById(R.id.heading_container)
        mIndicatorContainer = mLayout.findViewById(R.id.indicator_container)

        // The layers must be built before the adapter is set, since getCount reads the stored
        // maps.
        buildCarouselLayers(children)
        // This is reset on each call, so a node without center mode is not affected by a previous
        // one.
        centerMode = 0
        if (children.customFields?.isCenterMode == true) {
            centerMode = 1
        }

        setSlickChainMode(mLayout,centerMode)

        // 뷰페이저 alive 키우기
        mViewPager.offscreenPageLimit = 4

        val adapter = CarouselPagerAdapter(mContext, children)
        mViewPager.adapter = adapter
        // Side margins apply only to center mode in single-layer layout; all other cases clear the
        // padding.
        if ((centerMode == 1 && children.customFields.mobileCols == "1" && children.customFields.mobileRows == "1") ||
            (centerMode == 1 && children.customFields.mobileCols == null && children.customFields.mobileRows == null )) {
            mViewPager.setPageMargin()
        } else {
            mViewPager.setPadding(0,0,0,0)
        }

        setSlickChainUi(children, view, centerMode)

        parent.addView(mLayout)
        return parent
    }

    /**
     * The page count depends on the same mode test as buildCarouselLayers; if the node's maps
     * change, notifyDataSetChanged would be needed for the pager to see it.
     */
    inner class CarouselPagerAdapter(val context: Context, var mChildren: SectionNode) : PagerAdapter() {
        override fun getCount(): Int {
            return if((mChildren.customFields.mobileRows == "1" && mChildren.customFields.mobileCols == "1" )||
                (mChildren.customFields.mobileRows == null && mChildren.customFields.mobileCols == null )){
                mChildren.carousel1LayerList.size
            }else{
                mChildren.carousel2LayerList.size
            }
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity works because instantiateItem returns the page view itself as the key
            // object.
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = createViewAt(position)
            container.addView(view)
            return view
        }

        fun createViewAt(position: Int): View {
            return  SlideItemFactory(mContext).start(mChildren, position)
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    inner class SlideItemFactory(val mContext : Context){
        /**
         * post is the pager position, used directly as an index into the node's children.
         */
        fun start(children: SectionNode, post: Int): View {
            var view:View
            if((children.customFields.mobileCols == "1" && children.customFields.mobileRows == "1" ) ||
                (children.customFields.mobileCols == null && children.customFields.mobileRows == null )){
                // Per-type factories are used only when the section was flagged during layer
                // building and this child is a video player or raw HTML.
                if(children.isAnotherTypeHas &&
                    (children.children[post].type.contains("video-player") || children.children[post].type.contains("raw-html"))){
                    val hasType = children.children[post]
                    view =  when {
                        hasType.type.contains("video-player") -> VideoPlayerFactory(mContext).make(children.children[post])
                        hasType.type.contains("raw-html") -> WebSectionBuilder(mContext).make(children.children[post],)
                        else -> EmptySectionMaker(mContext).make(children)
                    }!!
                }else{
                    val storyView =
                        if(children.children.size > post){
                            if (children.children[post].customFields.artColumnsMobile.isNullOrEmpty()){
                                LayoutInflater.from(mContext).inflate(R.layout.type_thumbnail, null, false)
                            }else{
                                // A mobile column span above 4 selects the wide image layout, so
                                // "6" gives wide and "4" gives thumbnail; non-numeric text throws
                                // here.
                                if (children.children[post].customFields.artColumnsMobile!!.toInt() > 4){
                                    LayoutInflater.from(mContext).inflate(R.layout.type_wide_image, null, false)
                                }else{
                                    LayoutInflater.from(mContext).inflate(R.layout.type_thumbnail, null, false)
                                }
                            }
                        }else{
                            LayoutInflater.from(mContext).inflate(R.layout.type_thumbnail, null, false)
                        }

                    val contentView = StoryViewRenderer(mContext)
                    contentView.setSlickMode(centerMode)
                    view = contentView.setStory(children, storyView, post)
                }
            }
            else {
                view = LayoutInflater.from(mContext).inflate(R.layout.list_in_list, null, false)
                // The position is stored on the node before setList runs, so it is already in
                // place for that call.
                children.carouselPostion = post
                setList(view, children)
            }
            // Only the bottom padding is zeroed; the other sides keep the layout's values.
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight,0)
            return view
        }
    }
}
