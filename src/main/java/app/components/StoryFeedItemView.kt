/*
 * Builds the view for one feed section node, choosing between a timeline list, a column of story
 * views drawn by StoryViewRenderer, and a web view showing a most-read page. make is the entry
 * point. It decides the layout from the node's customFields and content, and for timelines hands
 * off to setupTimelineView, which creates the shared timelineAdapter and fills it from the node's
 * content. A refresh tap fetches the timeline again over Retrofit, replaces the adapter's data and
 * sets timelineLoaded, which changes how getTimeFormat parses dates. Touch and scroll listeners on
 * the timeline share touchStartX, touchStartY and scrollDirection to decide whether the parent
 * feed or the inner list gets the scroll.
 */
package app.components

import android.animation.ObjectAnimator
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.LoadMoreData
import app.content.Children as SectionNode
import app.content.TimelineListData
import app.download.RetrofitClient
import app.renderer.SectionBaseView
import app.renderer.SectionMaker
import app.renderer.StoryViewRenderer
import app.util.AppUrls as ChosunUrls
import app.util.CommonUtils
import app.util.DebugLog
import app.util.SectionCodes
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Implements SectionMaker so the feed can call make with a node. mContentIndex and mStoryManager
 * are set for each content item in make before makeViewAndListener reads them.
 */
class StoryFeedItemView(context: Context) : SectionBaseView(context), SectionMaker {
    // Timeline related variables
    private var touchStartY: Float? = null
    /**
     * Finger positions are recorded on ACTION_DOWN inside the timeline list and stay null until
     * the first touch. While null, the MOVE handler treats that axis's delta as zero.
     */
    private var touchStartX: Float? = null
    // 0: timeline at top, 1: scrolling in between, 2: timeline at bottom
    private var scrollDirection = 0
    
    /**
     * Index of the content item being rendered. make sets it just before makeViewAndListener, so
     * StoryViewRenderer.setStory receives the position of the item within the node.
     */
    var mContentIndex: Int = 0
    /**
     * Created anew for each content item in make. makeViewAndListener reads it, so calling that
     * method before make has run throws UninitializedPropertyAccessException.
     */
    lateinit var mStoryManager: StoryViewRenderer
    /**
     * Overrides the base class's context property with the constructor context; all inflation and
     * resource lookups in this class go through it.
     */
    override var mContext: Context = context

    // Article click handler
    // Only navigate if explicit URL exists (url, headingURL, headingURLOverride)
    private fun onArticleClick(children: SectionNode, view: View) {
        // Picks the first non-blank of url, headingURL and headingURLOverride, in that order. For
        // example, a blank url with both heading URLs set yields headingURL. Note that title
        // precedence in setupTimelineView runs the other way, with the override winning.
        val articleURL: String? = when {
            children.customFields.url?.isNotBlank() == true -> children.customFields.url
            children.customFields.headingURL?.isNotBlank() == true -> children.customFields.headingURL
            children.customFields.headingURLOverride?.isNotBlank() == true -> children.customFields.headingURLOverride
            else -> null
        }
        // articleURLload is called only with a non-blank value, so a node without any link does
        // nothing when tapped.
        if (!articleURL.isNullOrBlank()) {
            articleURLload(articleURL)
        }
    }

    // Timeline refresh
    private fun onRefreshClick(refreshIconImageView: ImageView, children: SectionNode, view: View) {
        // The spin starts before the request and lasts a fixed 0.6 s, however long the network
        // call takes. The list itself is updated later from the Retrofit callback.
        animateRefreshIcon(refreshIconImageView)
        loadTimeline(children)
    }
    /**
     * Becomes true after the first successful refresh and is never reset. getTimeFormat reads it
     * to switch from the compact input format of the node's own content to the T-separated format
     * of refreshed data, so every row bound afterwards is parsed the refreshed way.
     */
    private var timelineLoaded = false

    /**
     * Builds the most-read page address for the trend and culture-style sections, and any branch
     * that cannot resolve a section slug falls back to the home-thumb path. Example: querySection
     * "content" with an override that maps to "sports" gives the sports-section path under
     * culture-style, and the plain sports path under trend.
     */
    private fun buildMostReadUrl(children: SectionNode): String {
        val baseUrl = "https://www.news.example/most-read/"
        val outputType = "outputType=native"
        val thumb = "home-thumb"
        
        return if (children.customFields.querySection.isNullOrEmpty()) {
            "${baseUrl}${thumb}/?${outputType}"
        } else {
            when (children.customFields.querySection) {
                "global" -> {
                    "${baseUrl}${thumb}/?${outputType}"
                }
                "content" -> {
                    // Only the content query with a non-empty override reaches mapSectionToSlug.
                    // The !! below depends on this null check.
                    if (children.customFields.querySectionOverride.isNullOrEmpty()) {
                        "${baseUrl}${thumb}/?${outputType}"
                    } else {
                        val section = mapSectionToSlug(children.customFields.querySectionOverride!!)
                        // A name that mapSectionToSlug does not know maps to an empty slug, which
                        // takes the home-thumb fallback instead of building a path with an empty
                        // segment.
                        if (section.isNotEmpty()) {
                            // Only trend and culture-style get a section-specific path here; every
                            // other code falls back. makeWebView calls this method only for those
                            // two codes.
                            when(CApplication.currentSectionCode) {
                                "trend" -> {
                                    "${baseUrl}${section}/?${outputType}"
                                }
                                "culture-style" -> {
                                    "${baseUrl}${section}-section/?${outputType}"
                                }
                                else -> {
                                    "${baseUrl}${thumb}/?${outputType}"
                                }

                            }
                        } else {
                            "${baseUrl}${thumb}/?${outputType}"
                        }
                    }
                }
                else -> {
                   "${baseUrl}${thumb}/?${outputType}"
                }
            }
        }
    }

    // Maps a section name to its most-read URL slug
    private fun mapSectionToSlug(section: String): String {
        // Matches the listed section names exactly. Any other input, including names with
        // different spacing or punctuation, returns an empty string, which buildMostReadUrl treats
        // as no match.
        return when (section) {
            "정치"-> "politics"
            "사회"-> "national"
            "국제"-> "international"
            "오피니언"-> "opinion"
            "연예"-> "entertainments"
            "스포츠"-> "sports"
            "조선경제"-> "economy"
            "건강"-> "medical"
            "문화·라이프"-> "culture-life"
            "영상·포토"-> "video_photo"
            else -> {
                ""
            }
        }
    }

    // --- Timeline View ---
    private fun setupTimelineView(timelineView: View, children: SectionNode): View {
        // <스크롤 인터셉션 관련 작업>
        // timeline아이템을 피드에 가장 상단/가장 하단에 두기 위해서, 스크롤 방향에 따라서 상위뷰(피드)가 스크롤을 인터셉트하거나, 하위뷰(타임라인)아이템이 스크롤을 인터셉트하도록 해야 함.
        var recyclerviewScrolledSize: Int = 0
                
        // The title gets the arrow and the click handler only when one of the three URL fields is
        // non-blank. This is the same test onArticleClick uses, so the arrow appears exactly when
        // a tap has a URL to load.
        timelineView.findViewById<TextView>(R.id.tv_title).apply {
            // Only show arrow if there's a valid URL
            val hasValidUrl = (children.customFields.url?.isNotBlank() == true) ||
                              (children.customFields.headingURL?.isNotBlank() == true) ||
                              (children.customFields.headingURLOverride?.isNotBlank() == true)
            if (!hasValidUrl) {
                // No arrow
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(mContext, R.drawable.icon_arrow_right),
                    null
                )
                setOnClickListener {
                    onArticleClick(children, it)
                }
            }
            // Title precedence works by overwriting: each later non-blank field replaces the
            // earlier one, so headingTitleOverride beats headingTitle, which beats title. If
            // showHeading is false or all three are blank, the layout's default text stays.
            if (children.customFields.showHeading && (!children.customFields.headingTitleOverride.isNullOrBlank() || !children.customFields.title.isNullOrBlank() || !children.customFields.headingTitle.isNullOrBlank())) {
                if (!children.customFields?.title.isNullOrBlank()) {
                    text = children.customFields.title
                }
                if (children.customFields.headingTitle?.isNotBlank() == true) {
                    text = children.customFields.headingTitle
                }
                if (children.customFields.headingTitleOverride?.isNotBlank() == true) {
                    text = children.customFields.headingTitleOverride
                }
            }
        }

        // The refresh button and the icon it spins both come from the timeline layout, so a
        // refresh is only possible after this setup has run.
        val refreshView = timelineView.findViewById<LinearLayout>(R.id.ll_refresh_view)
        val ivRefresh = timelineView.findViewById<ImageView>(R.id.iv_refresh)
        refreshView.setOnClickListener {
            onRefreshClick(ivRefresh, children, it)
        }

        // The adapter is assigned to the property before updateTimelineData runs, because that
        // method writes into timelineAdapter. Swapping these lines would hit an uninitialized
        // lateinit property.
        val rv = timelineView.findViewById<RecyclerView>(R.id.rv_timeline)
        timelineAdapter = TimelineAdapter(mContext)
        updateTimelineData(children)
        rv.adapter = timelineAdapter
        
        // Use addOnItemTouchListener to intercept DOWN event without consuming it
        rv.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // Runs for every event before RecyclerView handles it, but only records and compares
            // positions. It returns false, so the list's own scrolling is left untouched.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchStartX = e.x
                        touchStartY = e.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val x = e.x
                        val y = e.y
                        // With no recorded DOWN both deltas stay 0, so the diffX < diffY test
                        // fails and this move makes no decision.
                        val diffX = if (touchStartX != null) Math.abs(x - touchStartX!!) else 0f
                        var isDownward = false
                        var diffY = 0f
                        if (touchStartY != null) {
                            val deltaY = y - touchStartY!!
                            isDownward = deltaY >= 0f // finger moving down
                            diffY = Math.abs(deltaY)
                        }

                        // only vertical gestures decide who handles the scroll
                        if (diffX < diffY) {
                            if (scrollDirection == 0) {
                                if (isDownward) rv.parent.requestDisallowInterceptTouchEvent(false)
                                else rv.parent.requestDisallowInterceptTouchEvent(true)
                            } else if (scrollDirection == 2) {
                                if (isDownward) rv.parent.requestDisallowInterceptTouchEvent(true)
                                else rv.parent.requestDisallowInterceptTouchEvent(false)
                            } else {
                                rv.parent.requestDisallowInterceptTouchEvent(true)
                            }
                        }
                    }
                }
                return false // Do not intercept, let RecyclerView handle touch events
            }
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            // Any scroll of the list blocks the parent from intercepting, which overrides a false
            // set by the touch listener for the current gesture.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                recyclerView.parent.requestDisallowInterceptTouchEvent(true)

                // recyclerviewScrolledSize is a running sum of dy captured by this
                // setupTimelineView call. It returns to 0 only when the list is back at its
                // starting offset, and that is what marks the top state.
                recyclerviewScrolledSize += dy

                if (recyclerView.adapter == null) {
                    return
                }

                // Bottom is checked before top, so a list short enough that its last item is fully
                // visible is classed as bottom even at offset 0.
                val lastItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                val pos: Int = recyclerView.adapter!!.itemCount - 1
                when  {
                    lastItemPosition == pos -> {
                        scrollDirection = 2 // reached bottom
                    }
                    recyclerviewScrolledSize == 0 -> {
                        scrollDirection = 0 // reached top
                    }
                    else ->{
                        scrollDirection = 1 // helping scroll
                    }
                }
            }
        })
        
        return timelineView
    }
    private fun loadTimeline(children: SectionNode) {
        // Does nothing when offline: no request is sent, yet the icon still spins because
        // onRefreshClick animates first.
        if (CommonUtils.getNetworkConnected(mContext)) {
            try {
                // The node's content config values are sent as their toString() form. If
                // contentConfig or its values are null, this argument is null.
                val timelineSourcesQueryData = children.customFields.contentConfig?.contentConfigValues?.toString()

                // A new Retrofit client is built on every refresh. The long string names the
                // nested properties requested for each element, but only display_date,
                // headlines.basic and canonical_url are read back below.
                val timelineRetrofitClient = RetrofitClient(ChosunUrls.CHOSUN_DOMAIN)
                val timelineRefreshCall = timelineRetrofitClient.retrofitObject?.getTimelineRefresh(
                    timelineSourcesQueryData,
                    "{" +
                        "content_elements{" +
                            "_id," +
                            "canonical_url," +
                            "credits{by{_id,additional_properties{original{affiliations,byline}},name,org,url}}," +
                            "description{basic}," +
                            "display_date," +
                            "headlines{basic,mobile}," +
                            "label{shoulder_title{text,url}}," +
                            "last_updated_date," +
                            "promo_items{" +
                                "basic{" +
                                    "_id," +
                                    "additional_properties{focal_point{max,min}}," +
                                    "alt_text," +
                                    "caption,content_elements{" +
                                        "_id," +
                                        "alignment," +
                                        "alt_text," +
                                        "caption," +
                                        "content," +
                                        "credits{affiliation{name},by{_id,byline,name,org}}," +
                                        "height," +
                                        "resizedUrls{16x9_lg,16x9_md,16x9_sm,16x9_xs,16x9_xxl,1x1_lg,1x1_md,1x1_sm,1x1_xs,1x1_xxl}," +
                                        "subtype," +
                                        "type," +
                                        "url,width" +
                                    "}," +
                                    "credits{affiliation{byline,name},by{byline,name}}," +
                                    "description{basic}," +
                                    "embed_html," +
                                    "focal_point{x,y}," +
                                    "headlines{basic}," +
                                    "height,promo_items{" +
                                        "basic{" +
                                            "_id," +
                                            "height," +
                                            "resizedUrls{16x9_lg,16x9_md,16x9_sm,16x9_xs,16x9_xxl,1x1_lg,1x1_md,1x1_sm,1x1_xs,1x1_xxl}," +
                                            "subtype," +
                                            "type," +
                                            "url," +
                                            "width" +
                                        "}" +
                                    "}," +
                                    "resizedUrls{" +
                                        "16x9_lg,16x9_md,16x9_sm,16x9_xs,16x9_xxl,1x1_lg,1x1_md,1x1_sm,1x1_xs,1x1_xxl" +
                                    "}," +
                                    "streams{height,width}," +
                                    "subtype," +
                                    "type," +
                                    "url,websites,width" +
                                "}," +
                                "lead_art{duration,type}" +
                            "}," +
                            "related_content{" +
                                "basic{" +
                                    "_id,absolute_canonical_url," +
                                    "headlines{basic,mobile}," +
                                    "referent{id,type}," +
                                    "type" +
                                "}" +
                            "}," +
                            "subtype," +
                            "taxonomy{" +
                                "primary_section{_id,name}," +
                                "tags{slug,text}" +
                            "}," +
                            "type," +
                            "website_url" +
                        "}," +
                        "count,next",
                    "chosun")
                // retrofitObject is nullable, so a missing client skips the request silently.
                // enqueue runs asynchronously, and on Android Retrofit delivers callbacks on the
                // main thread, which lets the adapter be updated directly.
                timelineRefreshCall?.enqueue(object : Callback<LoadMoreData> {
                    override fun onResponse(
                        call: Call<LoadMoreData>,
                        response: Response<LoadMoreData>
                    ) {
                        // An unsuccessful HTTP status, an empty body or a call ending in onFailure
                        // leaves the current list unchanged.
                        if (response.isSuccessful && response.body() != null) {
                            val timelineRefreshResponse = response.body()!!
                            val timelineItems = timelineRefreshResponse.result
                            // Set before the new rows are bound, so getTimeFormat parses their
                            // dates with the refreshed format.
                            timelineLoaded = true

                            val timelineDataList = ArrayList<TimelineListData>()
                            timelineItems.forEachIndexed { index, item ->
                                timelineDataList.add(
                                    TimelineListData(item.display_date, item.headlines.basic, item.canonical_url)
                                )
                            }

                            // The whole list is replaced, not appended to. notifyDataSetChanged
                            // rebinds every row, which also recomputes the first-row and last-row
                            // dot and line styling.
                            timelineAdapter.timelineData = timelineDataList
                            timelineAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun onFailure(call: Call<LoadMoreData>, t: Throwable) {
                    }
                })

            } catch (e: Exception) {
                // refresh failures are ignored
            }
        }
    }
    /**
     * An inner class, so bind can read the outer mContext and timelineLoaded. One instance is
     * created per setupTimelineView call and kept in timelineAdapter, so refreshes write to the
     * timeline that was set up most recently.
     */
    private inner class TimelineAdapter(private val context: Context): RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder>() {

        var timelineData: ArrayList<TimelineListData> = arrayListOf()

        /**
         * Returns the first index equal to item, or -1 when absent. bind uses this content lookup,
         * not the holder's adapter position, to decide first-row and last-row styling.
         */
        fun getItemPosition(item: TimelineListData): Int {
            return timelineData.indexOf(item)
        }

        inner class TimelineViewHolder(view: View): RecyclerView.ViewHolder(view) {
            val timeText: TextView = itemView.findViewById(R.id.tv_time)
            val headlineText: TextView = itemView.findViewById(R.id.tv_headline)

            //timeline icon & line ui
            val dotIcon: ImageView = itemView.findViewById(R.id.iv_dot_bg)
            val lineTop: View = itemView.findViewById(R.id.view_line_top)
            val lineBottom: View = itemView.findViewById(R.id.view_line_bottom)

            /**
             * The view argument is unused. A row without a URL keeps its click listener, but
             * tapping it does nothing.
             */
            fun openArticleOnClick(item: TimelineListData, view: View) {
                // Only navigate if valid URL exists
                if (!item.urlLink.isNullOrEmpty()) {
                    articleURLload(item.urlLink)
                }
            }

            fun bind(item: TimelineListData) {
                // getTimeFormat returns an empty string when parsing fails, so a bad date shows as
                // blank text.
                if (!item.time.isNullOrEmpty()) {
                    timeText.text = getTimeFormat(item.time)
                }
                if (!item.headlines.isNullOrEmpty()) {
                    headlineText.text = item.headlines
                }
                //set timeline icon & line ui
                val params = headlineText.layoutParams as ViewGroup.MarginLayoutParams
                // Together the rows form one continuous rail. The first row gets the "on" dot and
                // only a bottom line, the last row only a top line, and all others both lines.
                // Rows with a line below get a 12 dp bottom margin (36 px at density 3.0), while
                // the last row and a lone first row get 0.
                val outerContext = this@StoryFeedItemView.mContext
                when {
                    this@TimelineAdapter.getItemPosition(item) == 0 -> { // in case of first item
                        dotIcon.setImageDrawable(ContextCompat.getDrawable(outerContext, R.drawable.view_timeline_item_dot_bg_on))
                        // A one-item list hides both lines, so the dot stands alone.
                        if (this@TimelineAdapter.itemCount > 1) {
                            lineTop.visibility = View.GONE
                            lineBottom.visibility = View.VISIBLE
                            // The existing top margin is written back unchanged; 12 dp becomes 12
                            // × density pixels, truncated by toInt.
                            params.setMargins(headlineText.marginStart, (headlineText.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, headlineText.marginEnd, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, outerContext.resources.displayMetrics).toInt())
                        } else {
                            lineTop.visibility = View.GONE
                            lineBottom.visibility = View.GONE
                            params.setMargins(headlineText.marginStart, (headlineText.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, headlineText.marginEnd, 0)
                        }
                    }
                    this@TimelineAdapter.getItemPosition(item) == this@TimelineAdapter.itemCount - 1 -> { // in case of last item
                        dotIcon.setImageDrawable(ContextCompat.getDrawable(outerContext, R.drawable.view_timeline_item_dot_bg_off))
                        lineTop.visibility = View.VISIBLE
                        lineBottom.visibility = View.GONE
                        params.setMargins(headlineText.marginStart, (headlineText.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, headlineText.marginEnd, 0)
                    }
                    else -> { // every cases of items
                        dotIcon.setImageDrawable(ContextCompat.getDrawable(outerContext, R.drawable.view_timeline_item_dot_bg_off))
                        lineTop.visibility = View.VISIBLE
                        lineBottom.visibility = View.VISIBLE
                        params.setMargins(headlineText.marginStart, (headlineText.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, headlineText.marginEnd, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, outerContext.resources.displayMetrics).toInt())
                    }
                }

                // The listener is set again on every bind, so a recycled row opens the link of the
                // item it now shows.
                itemView.setOnClickListener { this.openArticleOnClick(item, itemView) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineViewHolder {
            // Inflates against the parent so the row gets proper layout params, but with
            // attachToRoot false, because RecyclerView attaches rows itself.
            return TimelineViewHolder(LayoutInflater.from(context).inflate(R.layout.view_timeline_list_item, parent, false))
        }

        override fun getItemCount(): Int {
            return timelineData.size
        }

        override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {
            holder.bind(timelineData[position])
        }
        /**
         * Turns a date string into a relative label. Elapsed seconds since the parsed time are
         * split into hours, minutes and seconds, and the largest non-zero unit is shown with its
         * suffix. Example: 5,000 s elapsed gives hour 1 and min 23, so the hour label is used.
         * More than 24 hours, or zero or negative elapsed time, shows a yyyy.MM.dd date, and any
         * parse error returns an empty string.
         */
        fun getTimeFormat(dateStr: String): String {
            var formattedDate = ""
            try {
                var inputPattern = "yyyyMMddHHmmss"
                // Node content dates use a compact 14-digit stamp read in the device's default
                // zone. Refreshed data uses the T-separated form, which is read as GMT below.
                if (timelineLoaded) {
                    inputPattern = "yyyy-MM-dd'T'HH:mm:ss"
                }
                val inputFormatter: DateFormat = SimpleDateFormat(inputPattern, Locale.KOREA)
                // refreshed timeline dates are given in GMT
                if (inputPattern.contains("T")) {
                    inputFormatter.timeZone = TimeZone.getTimeZone("GMT")
                }
                val date = inputFormatter.parse(dateStr)
                // count is negative for a future timestamp. Then hour, min and sec are all zero or
                // less, so the date branch is taken; for example, -30 gives sec -30.
                val count = (Calendar.getInstance().timeInMillis - date.time) / 1000
                val hour = count / 3600
                val min = count % 3600 / 60
                val sec = count % 3600 % 60
                if (hour > 24) {
                    // These formatters use no explicit locale or zone, so the displayed date
                    // follows the device defaults.
                    formattedDate = SimpleDateFormat("yyyy.MM.dd").format(date)
                } else if (hour > 0) { // hours
                    formattedDate = "${hour}" + "시간" + " 전"
                } else if (min > 0) { // mins
                    formattedDate = "${min}" + "분" + " 전"
                } else if (sec > 0) { // secs
                    formattedDate = "${sec}" + "초" + " 전"
                } else {
                    formattedDate = SimpleDateFormat("yyyy.MM.dd").format(date)
                }
            } catch (e: Exception) {
                formattedDate = ""
            }
            return formattedDate
        }
    }

    /**
     * A one-shot, linear spin from 0 to 360 degrees. Each tap starts a new animator on the same
     * rotation property, which jumps the icon back to 0.
     */
    private fun animateRefreshIcon(refreshIcon: View) {
        val rotateAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0f, 360f)
        rotateAnimator.duration = 600 // 0.6s
        rotateAnimator.repeatCount = 0
        rotateAnimator.interpolator = LinearInterpolator()
        rotateAnimator.start()
    }
    
    /**
     * Assigned only inside setupTimelineView. loadTimeline and updateTimelineData both use it, so
     * the timeline must be set up before either runs.
     */
    private lateinit var timelineAdapter: TimelineAdapter
    /**
     * Returns a vertical container holding an optional heading, then one of three bodies: a
     * timeline, per-item story views or the most-read web view. The heading is added here only
     * without a timeline, because the timeline layout shows the title in its own tv_title. The 16
     * dp top padding comes only with that heading.
     */
    override fun make(children: SectionNode): View {
        var view: View
        val containerLayout = LinearLayout(mContext)
        containerLayout.orientation = LinearLayout.VERTICAL

        if (children.customFields.showHeading && (!children.customFields.headingTitleOverride.isNullOrBlank() || !children.customFields.title.isNullOrBlank() || !children.customFields.headingTitle.isNullOrBlank())) {
            if (!children.customFields.showTimeline) {
                containerLayout.addView(HeadingTitleMaker(mContext).make(children))

                val dpValue = 16f
                val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mContext.resources.displayMetrics)
                containerLayout.setPadding(0, px.toInt(),0,0)
            }
        }

        // Content takes priority: a node with content never gets the web view, even if its type
        // contains most-read. The web view also needs a network connection; without one, the
        // container holds at most the heading.
        if (children.content != null) {
            if (children.customFields.showTimeline) {
                // Inflated with a null parent, so the root's XML layout params are not applied and
                // the container supplies its own defaults when adding it.
                view = LayoutInflater.from(mContext).inflate(R.layout.type_timeline, null, false)

                val timelineView = setupTimelineView(view, children)
                containerLayout.addView(timelineView)
            } else {
                // Each content item gets its own inflated layout and a fresh StoryViewRenderer.
                // mContentIndex is set before makeViewAndListener so setStory draws the item at
                // that index.
                children.content?.forEachIndexed { index, contentItem ->
                    DebugLog.d(TAG, "dev storyfeed children >> $contentItem")
                    DebugLog.d(TAG, "dev children >> ${children.isParent}")
                    // artColumnsMobile is a string. Values above 4 pick the wide image layout, for
                    // example "6" gives wide and "4" gives thumbnail. Null or empty picks
                    // thumbnail, and a non-numeric value makes toInt throw NumberFormatException.
                    view = when(children.customFields.artColumnsMobile?.isNotEmpty()) {
                        true -> {
                            // more than four columns use the wide image layout
                            val columns: Int = children.customFields.artColumnsMobile!!.toInt()
                            if (columns > 4) {
                                LayoutInflater.from(mContext).inflate(R.layout.type_wide_image, null, false)
                            } else {
                                LayoutInflater.from(mContext).inflate(R.layout.type_thumbnail, null, false)
                            }
                        }
                        else -> {
                            LayoutInflater.from(mContext).inflate(R.layout.type_thumbnail, null, false)
                        }
                    }

                    mStoryManager = StoryViewRenderer(mContext)
                    mContentIndex = index

                    containerLayout.addView(makeViewAndListener(children, view))
                }
            }
        } else if (children.type.contains("most-read") && CommonUtils.getNetworkConnected(mContext)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.content_web, null, false)

            containerLayout.addView(makeWebView(view, children))
        }
        return containerLayout
    }
    
    /**
     * Delegates to the renderer created in make, passing the current mContentIndex.
     */
    override fun makeViewAndListener(children: SectionNode, view: View): View {
        return mStoryManager.setStory(children, view, this.mContentIndex)
    }

    /**
     * Configures the web view through settingWebView using the node's flexChainId, picks the
     * most-read address for the current section, then loads it and returns the inflated root.
     */
    fun makeWebView(view: View, children: SectionNode): View {
        val mWebView = view.findViewById<WebView>(R.id.webview_content)
        settingWebView(mWebView, children.flexChainId.toString())

        // Only codes listed in SectionCodes.SECTION_CODE get a section page. investment and
        // qatar-2022 map to fixed economy and sports pages, trend and culture-style go through
        // buildMostReadUrl, and any other listed code is put into the path as code-section. Codes
        // not in the list get the home page.
        val mostReadUrl = if (SectionCodes.SECTION_CODE.contains(CApplication.currentSectionCode)) {
            when(CApplication.currentSectionCode) {
                "investment" -> {
                    "https://www.news.example/most-read/economy-section/?outputType=native"
                }
                "trend" -> {
                    buildMostReadUrl(children)
                }
                "culture-style" -> {
                   buildMostReadUrl(children)
                }
                "qatar-2022" -> {
                    "https://www.news.example/most-read/sports-section/?outputType=native"
                }
                else -> {
                    "https://www.news.example/most-read/${CApplication.currentSectionCode}-section/?outputType=native"
                }
            }
        } else {
            "https://www.news.example/most-read/home-section/?outputType=native"
        }

        // leave a small gap below the web view
        val marginBottom = 1
        // The cast needs the web view's parent in content_web to be a FrameLayout. The params are
        // reassigned so the margin takes effect, and that margin is 1 raw pixel, not dp.
        val params = mWebView.layoutParams as FrameLayout.LayoutParams
        params.bottomMargin = marginBottom
        mWebView.layoutParams = params

        mWebView.loadUrl(mostReadUrl)
        return view
    }

    /**
     * Maps each content item to a timeline row. An item without canonical_url falls back to the
     * node's link, then to an empty string, which the row's click handler ignores. No notify call
     * is needed, because setupTimelineView calls this before the adapter is attached to the list.
     */
    private fun updateTimelineData(children: SectionNode) {
        val timelineDataList = ArrayList<TimelineListData>()
        children.content?.forEachIndexed { index, item ->
            val timelineWebsiteUrl =
                if (!item?.canonical_url.isNullOrEmpty()) item.canonical_url
                else {
                    if (!children.customFields.link.isNullOrEmpty()) children.customFields.link
                    else ""
                }
            timelineDataList.add(TimelineListData(item.display_date, item.headlines, timelineWebsiteUrl))
        }
        timelineAdapter.timelineData = timelineDataList
    }

    companion object {
        /**
         * Tag used by the DebugLog calls in make.
         */
        private val TAG = StoryFeedItemView::class.java.simpleName
    }
}
