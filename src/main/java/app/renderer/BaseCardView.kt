/*
 * Binds the views of a section card and fills them from a content node's CustomFields: headline,
 * left label, overline, subheadline, heading, images and related-link rows. init must run first,
 * because it assigns every lateinit view and resets optional parts to their default visibility;
 * the setters then show only what the data asks for. customField, mSliderIdx and mFlexChainId are
 * shared across calls. Every tap handler sends a "click_content" GA4 event with the current
 * section's subCode and mFlexChainId before calling articleURLload, so analytics records the click
 * before navigation starts.
 */
package app.renderer

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import app.analytics.GA4Manager
import app.content.CustomFields
import app.content.LivebloggingContent
import app.content.PromoItems as PromoItems2
import app.content.Children as SectionNode
import app.util.CommonUtils
import app.util.DateUtils
import app.util.RoundedCornerSpan
import unnamed.CustomTypefaceSpan
import kotlin.text.Regex
import java.util.regex.Pattern
import android.view.View.GONE
import android.view.View.VISIBLE

/**
 * Open base for card renderers. The view fields stay unassigned until init(view, node) runs.
 */
open class BaseCardView(context: Context) : SectionBaseView(context) {
    /**
     * Overrides the parent's context with the constructor context, which every resource, font and
     * Glide call below uses.
     */
    override val mContext: Context = context

    /**
     * Each lateinit view here is assigned only in init; touching one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var containerView: LinearLayout
    lateinit var imageContainer: ConstraintLayout
    lateinit var contentImage: ImageView
    lateinit var headContainer: LinearLayout
    lateinit var deckContainer: LinearLayout
    lateinit var overLine: TextView

    lateinit var contentArea: LinearLayout
    lateinit var contentHeadLine : TextView
    lateinit var deck: TextView
    lateinit var date: TextView
    lateinit var dateCenterLine: View
    lateinit var author: TextView
    lateinit var relatedContent: LinearLayout
    lateinit var borderContent: LinearLayout
    lateinit var siglineContainer: LinearLayout
    lateinit var subHeadline: TextView
    lateinit var innerImageContainer: ConstraintLayout
    companion object{
        val TAG: String = BaseCardView::class.java.getSimpleName()
    }
    /**
     * Set only when init receives a non-null node; check isCustomFieldInit before reading it from
     * code that may run earlier.
     */
    lateinit var customField: CustomFields
    var mContentIndex = 0
    val size8 = CommonUtils.getDpToPix(context, 8.0)
    /**
     * Pixel size of the default margin; setImageDimension subtracts it twice, once for each
     * horizontal side.
     */
    val size16 = context.resources.getDimensionPixelSize(R.dimen.default_margin)


    var currentType: String = ""
    /**
     * Copied from the app-wide current node's mIndex in init, and only when that node has been
     * initialised.
     */
    var currentIdx = 0
    /**
     * Slider position that setSliderImgProperty advances on each image it handles and wraps to 0
     * at the end of the slider list.
     */
    open var mSliderIdx = 0

    /**
     * Becomes the node's index minus one when that index is above 0; for index 0 or a missing
     * index it keeps its earlier value.
     */
    var beforeIndex = 0

    val isCustomFieldInit: Boolean
        get() = ::customField.isInitialized

    /**
     * Assigns all view fields from the inflated card, resets optional parts, then records indexes,
     * custom fields and the flex chain id for later setters.
     */
    open fun init(view: View, node: SectionNode?) {
        containerView = view.findViewById(R.id.container)
        imageContainer = view.findViewById(R.id.image_container)
        contentImage = view.findViewById(R.id.content_image)
        headContainer = view.findViewById(R.id.head_container)
        deckContainer = view.findViewById(R.id.deck_container)
        overLine = view.findViewById(R.id.overline)
        contentArea = view.findViewById(R.id.content)
        contentHeadLine = view.findViewById(R.id.headline)
        deck = view.findViewById(R.id.deck)
        date = view.findViewById(R.id.date)
        dateCenterLine = view.findViewById(R.id.dateCenterLine)
        author = view.findViewById(R.id.author)
        relatedContent = view.findViewById(R.id.related_content)
        borderContent = view.findViewById(R.id.border_content)
        siglineContainer = view.findViewById(R.id.sigline_container)
        subHeadline = view.findViewById(R.id.subHeadline)
        innerImageContainer = view.findViewById(R.id.inner_img_container)
        // Hides the overline, date line, deck, related links, sigline and subheadline, and shows
        // the image container, so each card starts from the same state and later setters only
        // switch on what the node needs.
        if (overLine.getVisibility() === VISIBLE) overLine.setVisibility(
            GONE
        )
        if (dateCenterLine.getVisibility() === VISIBLE) dateCenterLine.setVisibility(
            GONE
        )
        if (imageContainer.getVisibility() === GONE) imageContainer.setVisibility(
            VISIBLE
        )
        if (deck.getVisibility() === VISIBLE) deck.setVisibility(GONE)
        if (relatedContent.getVisibility() === VISIBLE) relatedContent.setVisibility(
            GONE
        )
        if (siglineContainer.getVisibility() === VISIBLE) siglineContainer.setVisibility(
            GONE
        )
        if (subHeadline.getVisibility() === VISIBLE) subHeadline.setVisibility(GONE)

        // currentChildren is read only after currentChildrenInit is true, so currentIdx stays at
        // its old value until the app has a current node.
        val appState = CApplication.Companion
        if (appState.currentChildrenInit) {
            appState.currentChildren?.mIndex?.let {
                currentIdx = it.toInt()
            }
        }

        if (node != null) {
            customField = node.customFields
            node.mIndex?.let {
                val index = it.toInt()
                if ( index > 0) {
                    beforeIndex = index - 1
                }
            }
        }

        // With a null node the safe call yields null and toString turns it into the text "null",
        // which is what GA4 events then receive as the flex chain id.
        mFlexChainId = node?.flexChainId.toString()

    }

    /**
     * Returns ratio16x9md straight away when ratio is "16x9" and that URL is not blank. Otherwise
     * it walks PromoItems2's declared fields by reflection and returns the first non-null value
     * whose field name contains ratio. Field names containing "sm" are skipped unless sqr is true.
     * Reflection does not promise any field order, so with several matches the winner is not
     * fixed. When nothing matches, the result falls back to ratio1x1md if sqr is true, otherwise
     * to ratio16x9md, and to "" when that fallback is null or empty.
     */
    fun getImageUrl(promoItems: PromoItems2, ratio: String, sqr: Boolean): String {
        var imgs: String? = promoItems.ratio16x9md
        if (imgs.isNullOrBlank() || ratio != "16x9") {
            val df = PromoItems2::class.java.declaredFields
            for (f in df) {
                f.isAccessible = true
                if (!sqr && f.getName().contains("sm")) {
                    continue
                } else if (sqr) {
                    imgs = promoItems.ratio1x1md
                }
                if (f.getName().contains(ratio)) {
                    val o = f[promoItems]
                    if (o != null) {
                        return o.toString()
                    }
                }
            }
        }

        return if (imgs.isNullOrEmpty()) "" else imgs
    }


    /**
     * Styles the first labelLeng characters of the TextView's current text as a rounded left
     * label, so the text must already start with the label, as setSlickHeadLineText writes it. An
     * extra space is inserted at labelLeng first: with label "AB" and text "AB title", the result
     * is "AB  title". The method does nothing when customField has no non-blank headlineLeftLabel.
     */
    fun setHeadlineLabel(
        labelLeng: Int,
        customField: CustomFields,
        headlineContent: TextView,
        leftlabelfontSize: Float,
        titlefontSize: Float
    ) {

        var headlineLeftLabel = customField.headlineLeftLabel
        var leftColor = ContextCompat.getColor(mContext, R.color.black)

        // insertSpaceAt throws StringIndexOutOfBoundsException if labelLeng is longer than the
        // current text.
        val headlineText = insertSpaceAt(headlineContent.text.toString(), labelLeng)


        if ( !headlineLeftLabel.isNullOrBlank() ) {
            val span1: Spannable = SpannableStringBuilder(headlineText)

            //leftLabelColor 설정
            if(customField.headlineLeftLabelColor != null) {
                // Colour names other than these four, and a null colour, leave the label black.
                when (customField.headlineLeftLabelColor) {
                    "red" -> leftColor = ContextCompat.getColor(mContext, R.color.day_dark_red)
                    "blue" -> leftColor = ContextCompat.getColor(mContext, R.color.day_dark_blue)
                    "black" -> leftColor = ContextCompat.getColor(mContext, R.color.day_black_night_white)
                    "grey-80" -> leftColor = ContextCompat.getColor(mContext, R.color.day_g80_night_g40)
                }
            }

            //leftlabel roundedbox 설정
            val padding = mContext.resources.displayMetrics.scaledDensity * titlefontSize - mContext.resources.displayMetrics.scaledDensity * leftlabelfontSize
            var leftlabelfontrate : Float = 1F
            // The label is scaled relative to the title. With a label of 20 and a title of 24 the
            // rate is 20/24 ≈ 0.83; if either size is -1 or less, the rate stays 1.
            if (leftlabelfontSize > -1f && titlefontSize > -1f) {
                leftlabelfontrate = leftlabelfontSize / titlefontSize
            }
            //label foregroudcolor 설정
            span1.setSpan(ForegroundColorSpan(leftColor), 0, labelLeng, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //label size 설정
            span1.setSpan(RelativeSizeSpan(leftlabelfontrate), 0, labelLeng, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //label font medium
            val mediumTypeface: Typeface = Typeface.create(ResourcesCompat.getFont(mContext, R.font.notosans_kr_medium), Typeface.NORMAL)
            span1.setSpan(CustomTypefaceSpan(mediumTypeface), 0, labelLeng, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // RoundedCornerSpan covers the same range as the colour, size and typeface spans, so
            // the box wraps exactly the label characters.
            span1.setSpan(RoundedCornerSpan(mContext, padding.toInt()), 0, labelLeng, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //헤드라인 몇%
            span1.setSpan(RelativeSizeSpan(1.0f), labelLeng, headlineText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // getHeadlineFont also sets the typeface on contentHeadLine, whichever TextView was
            // passed in. A null font falls back to the platform default family in Typeface.create.
            val typeface = CustomTypefaceSpan(Typeface.create(getHeadlineFont(customField, contentHeadLine), Typeface.NORMAL))
            span1.setSpan(typeface, labelLeng, headlineText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


            headlineContent.setText(span1)
        }

    }


    /**
     * Adds one related-link row per related item of content[contentIndex], capped by
     * relatedLinksMaxMobile. Positions 0 to 3 can take override titles from custom fields; other
     * positions, or empty overrides, use the item's headline. The method can only hide
     * relatedLayout, never show it.
     */
    fun setRelatedData(
        children: SectionNode,
        contentIndex: Int,
        relatedLayout: LinearLayout,
        borderContent: LinearLayout
    ) {
        var max = 0

        // The left side of && stops content[contentIndex] from being read when content is empty. A
        // contentIndex beyond the list still throws.
        if (children.content.isNotEmpty() && children.content[contentIndex]!!.related_content.isNotEmpty()) {
            // max is the smaller of the configured cap and the item count: cap "3" with 5 items
            // gives 3 rows, cap "6" with 2 items gives 2. A null cap throws at !!, and a
            // non-numeric cap throws at toInt.
            max =
                if (children.customFields.relatedLinksMaxMobile!!
                        .toInt() > children.content[contentIndex]!!.related_content.size
                ) children.content[contentIndex]!!.related_content.size else children.customFields.relatedLinksMaxMobile!!
                    .toInt()

            for (i_a in 0 until max) {
                // Null entries are skipped but still count toward max, so fewer than max rows can
                // appear.
                if ((children.content[contentIndex]!!.related_content.get(i_a) == null)) continue
                val item = children.content[contentIndex]!!.related_content.get(i_a)

                var linkedTitle: String? = null

                when (i_a) {
                    0 -> linkedTitle = children.customFields.relatedLinksOverrideText1
                    1 -> linkedTitle = children.customFields.relatedLinksOverrideText2
                    2 -> linkedTitle = children.customFields.relatedLinksOverrideText3
                    3 -> linkedTitle = children.customFields.relatedLinksOverrideText4
                }

                if (linkedTitle.isNullOrEmpty()) {
                    linkedTitle = item.headlines
                }

                addRelatedLink(linkedTitle, item.canonical_url, relatedLayout)
            }


        } else {
            relatedLayout.visibility = GONE
        }

    }

    /**
     * Inflates one related-link row, shows title with HTML tags removed in the regular font, and
     * appends the row to containerView. A tap logs the click and then opens url.
     */
    fun addRelatedLink(title: String?, url: String, containerView: LinearLayout) {

        val relatedLinecontainer_inflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent, so the row's root layout_* attributes are not applied, and
        // addView gives it the container's default layout params.
        val itemPrefixrelatedLinecontainerView: View =
            relatedLinecontainer_inflater.inflate(R.layout.type_relatedlinks, null)
        val contentTitle: TextView = itemPrefixrelatedLinecontainerView.findViewById(
            R.id.related_text
        )

        contentTitle.text = CommonUtils.removeHtmlTag(title)
        contentTitle.typeface = ResourcesCompat.getFont(mContext, R.font.notosans_kr_regular)
        itemPrefixrelatedLinecontainerView.setOnClickListener {
            // The section code comes from the first main tab's sub-tab at
            // CApplication.currentSectionIdx, so that index must be valid for that tab when the
            // tap happens.
            GA4Manager(
                "click_content",
                CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].subCode,
                null,
                null,
                null,
                url,
                mFlexChainId
            ).sendData()
            articleURLload(url)
        }
        containerView.addView(itemPrefixrelatedLinecontainerView)


    }

    /**
     * Builds a live-blog row from the same layout as related links, but also shows the entry's
     * formatted time and switches the dot to the red circle. A tap logs content.url and then opens
     * it.
     */
    open fun addLiveBloggingChildView(
        content: LivebloggingContent,
        relatedLayout: LinearLayout
    ) {

        val relatedLinecontainer_inflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemPrefixrelatedLinecontainerView: View =
            relatedLinecontainer_inflater.inflate(R.layout.type_relatedlinks, null)

        // The entry date is passed to DateUtils together with this ISO-like pattern, and whatever
        // string it returns is shown in the time view.
        val dd = DateUtils.formatTimeString(content.date, "yyyy-MM-dd'T'HH:mm:ss")

        val mDate = itemPrefixrelatedLinecontainerView.findViewById<TextView>(
            R.id.time
        )
        mDate.setVisibility(VISIBLE)
        mDate.setText(dd)

        val mcircle = itemPrefixrelatedLinecontainerView.findViewById<ImageView>(R.id.dot)
        mcircle.background = ContextCompat.getDrawable(mContext, R.drawable.related_circle_red)

        val contentTitle: TextView = itemPrefixrelatedLinecontainerView.findViewById(
            R.id.related_text
        )



        contentTitle.text = CommonUtils.removeHtmlTag(content.headline)
        contentTitle.typeface = ResourcesCompat.getFont(mContext, R.font.notosans_kr_regular)
        itemPrefixrelatedLinecontainerView.setOnClickListener {
            GA4Manager(
                "click_content",
                CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].subCode,
                null,
                null,
                null,
                content.url,
                mFlexChainId
            ).sendData()
            articleURLload(content.url)
        }
        relatedLayout.addView(itemPrefixrelatedLinecontainerView)


    }


    fun toSecureUrl(url: String?): String? {
        var url = url

        if (!url.isNullOrEmpty()) {
            if (url.startsWith(" ")) url = url.replace(" ", "")
            if (!url.startsWith("https://")) {
                //if no protocol add https to url
                if (url.startsWith("http://")) url = url.replace("http://", "https://") else url = "https://$url"
            }

        }


        return url
    }

    /**
     * Subheadline size in sp. Headline levels "3", "4" and "5" give 16; any other level, including
     * null (which becomes the text "null"), gives 18.
     */
    fun getSubHeadlineFontSize( customField: CustomFields): Float{
        var fontsize: Float = 18F
        when(customField.headlineLevelMobile.toString()) {
            "3", "4", "5" -> {
                fontsize = 16F
            }
        }

        return fontsize
    }

    /**
     * Returns src with one space inserted at index i; i must lie between 0 and src.length or
     * StringBuffer.insert throws.
     */
    fun insertSpaceAt(src: String, i: Int): String {
        var src = src
        val s1 = StringBuffer(src)
        s1.insert(i, " ")
        src = s1.toString()

        return src
    }

    /**
     * Headline size in sp by headlineLevelMobile: "1" 24, "2" 20, "4" 16, "s1" 40, "s2" 36, "s3"
     * 26, "s4" 22. "3", null and unknown levels give 18.
     */
    fun getHeadLineFontSize(customField: CustomFields): Float {
        var fontsize: Float = 18F

        when (customField.headlineLevelMobile) {
            "1" -> {
                fontsize = 24F
            }
            "2" -> {
                fontsize = 20F
            }
            "4" -> {
                fontsize = 16F
            }
            "s1" -> {
                fontsize = 40F
            }
            "s2" -> {
                fontsize = 36F
            }
            "s3" -> {
                fontsize = 26F
            }
            "s4" -> {
                fontsize = 22F
            }
            else -> {
                fontsize = 18F
            }
        }
        return fontsize
    }

    /**
     * Left-label size in sp. Level "3" gives 18, "4" gives 16, and every other level gives 20. At
     * level "1" the label is 20 against a 24 title, which is the rate setHeadlineLabel uses.
     */
    fun getHeadLineLabelFontSize(customField: CustomFields): Float {
        var fontsize: Float = 18F

        when (customField.headlineLevelMobile) {
            "3" -> {
                fontsize = 18F
            }
            "4" -> {
                fontsize = 16F
            }
            else -> {
                fontsize = 20F
            }
        }
        return fontsize
    }

    /**
     * Sizes the image container by ratio, adds optional rounded corners, loads customField.image
     * over https with Glide, and makes the container open customField.link when tapped.
     */
    fun setExternalImage(imageContainer: ConstraintLayout, customField: CustomFields, contentImage: ImageView) {
        val params = imageContainer.layoutParams as ConstraintLayout.LayoutParams
        var radiusdrawableId = 0

        //colum 12정보 가져오기
        var isColumns12 = false
        // The flag is true when the column count is below 12, and then only 4:3 or 1:1 ratios are
        // allowed. A non-numeric column value throws at toInt.
        if (customField.artColumnsMobile != null && customField.artColumnsMobile?.toInt()!! < 12) isColumns12 = true

        // 이미지 비율 설정
        var size = "16:9"
        if (customField.artRatioMobile != null) {
            if (!isColumns12)
                // Full-width cards turn the configured ratio from "WxH" into ConstraintLayout's
                // "W:H" form, so "3x2" becomes "3:2". Narrow cards give "4:3" for "4x3" and "1:1"
                // for anything else.
                size = customField.artRatioMobile!!.replace("x", ":")
            else {
                size = if (customField.artRatioMobile.equals("4x3")) "4:3"
                else "1:1"
            }
        }

        contentImage.scaleType = ImageView.ScaleType.CENTER_CROP
        params.dimensionRatio = size

        var url = customField.image
        url = toSecureUrl(url)

        val radius:Int = if (customField.artRadiusMobile != null) customField.artRadiusMobile!!.toInt() else 0

        // Only radii 6, 8, 16 and 50 have drawables; any other value leaves radiusdrawableId at 0,
        // so no rounding is applied.
        when (radius) {
            6 -> {
                radiusdrawableId = R.drawable.type_radius_6
            }
            8 -> {
                radiusdrawableId = R.drawable.type_radius_8
            }
            16 -> {
                radiusdrawableId = R.drawable.type_radius_16
            }
            50 -> {
                radiusdrawableId = R.drawable.type_radius_50
            }
        }



        if (!url.isNullOrEmpty()) {

            if (radius > 0 && radiusdrawableId != 0) {
                contentImage.background = mContext.resources.getDrawable(radiusdrawableId, null)
                // clipToOutline clips the image to the outline of the rounded background drawable,
                // which is what makes the corners round.
                contentImage.clipToOutline = true
            }
            Glide.with(mContext)
                .load(url)
                .into(contentImage)
            imageContainer.setLayoutParams(params)
        } else {
            // With no URL the whole container is hidden instead of showing an empty frame.
            imageContainer.setVisibility(GONE)
        }

        Glide.with(mContext)
            .load(url)
            .into(contentImage)
        imageContainer.setLayoutParams(params)

        // The listener is attached only for a non-empty link, so containers without a link stay
        // non-clickable through this method.
        if ( !customField.link.isNullOrEmpty() ) {
            imageContainer.setOnClickListener {
                GA4Manager(
                    "click_content",
                    CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].subCode,
                    null,
                    null,
                    null,
                    customField.link,
                    mFlexChainId
                ).sendData()
                articleURLload(customField.link)
            }
        }



    }

    /**
     * Runs only when showHeading is true: it shows headContainer, picks headingTitleOverride over
     * headingTitle, and adds the title unless type contains "story-feed". The right arrow on
     * heading_title appears only when headingURLOverride is non-blank. When showHeading is false,
     * the container's visibility is left as it was.
     */
    fun setHeading(type: String, customField: CustomFields, headContainer: LinearLayout) {
        if (customField.showHeading) {
            headContainer.visibility = VISIBLE

            var headingText: String = if (customField.headingTitle != null) getHeadingTitleText(customField.headingTitle!!) else ""

            if (customField.headingTitleOverride != null) {
                headingText = getHeadingTitleText(customField.headingTitleOverride!!)
            }

            if (headingText.length > 0) {
                if (!type.contains("story-feed")) {
                    addHeadingTitle(headingText, headContainer)
                }
            }

            val headTitle = headContainer.findViewById<TextView>(R.id.heading_title)
            // findViewById can return null here when the container has no heading_title view, so
            // the arrow step is skipped.
            if (headTitle != null) {
                if (customField.headingURLOverride == null || customField.headingURLOverride!!.isBlank()) {
                    headTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                } else {
                    headTitle.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(mContext, R.drawable.icon_arrow_right),
                        null
                    )
                }
            }
        }
    }

    /**
     * Maps headlineFontMobile to a font: "secondary" is medium, "tertiary" is bold, any other
     * value is regular. It also applies the font and removes font padding on the given TextView.
     * When the field is null it returns null and leaves the view untouched.
     */
    open fun getHeadlineFont(customField: CustomFields, contentHeadLine: TextView): Typeface? {
        var tp: Typeface? = null
        if (customField.headlineFontMobile != null) {
            when (customField.headlineFontMobile) {
                "secondary" -> tp = ResourcesCompat.getFont(mContext, R.font.notosans_kr_medium)
                "tertiary" -> tp = ResourcesCompat.getFont(mContext, R.font.notosans_kr_bold)
                else -> tp = ResourcesCompat.getFont(mContext, R.font.notosans_kr_regular)
            }

            contentHeadLine.setIncludeFontPadding(false)
            contentHeadLine.typeface = tp
        }

        return tp
    }

    /**
     * Only "center" centres the headline; any other non-null value sets left, and null leaves the
     * gravity as it was.
     */
    fun setHeadlineGravity(customField: CustomFields) {
        if (customField.headlineAlignmentMobile != null) {
            if (customField.headlineAlignmentMobile == "center") {
                contentHeadLine.gravity = Gravity.CENTER
            } else {
                contentHeadLine.gravity = Gravity.LEFT
            }
        }
    }

    /**
     * Returns the image height in pixels for the screen width minus both default margins, at 16:9
     * or at a "WxH" size. Integer division runs before multiplication: a width of 1048 gives
     * 1048/16*9 = 585, and with "4x3" gives 1048/4*3 = 786. A size without "x" makes indexOf
     * return -1, and substring then throws.
     */
    fun setImageDimension(size: String?): Int {
        var height: Int

        val display = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val scale = mContext.resources.displayMetrics.density
        val width = display.width - (size16 * 2)
        height = width / 16 * 9
        if (!size.isNullOrEmpty()) {
            val sizeW = size.substring(0, size.indexOf("x"))
            val sizeH = size.substring(size.indexOf("x") + 1)
            height = width / sizeW.toInt() * sizeH.toInt()
        }

        return height

    }

    /**
     * Splits an HTML headline into an overline and a headline. The overline is the text between
     * the end of the first div tag and the start of the last div tag; the headline is everything
     * after the last div tag. The first href found in the overline becomes its tap target.
     */
    open fun makeSlickOverlinAndHeadline(str: String, customField: CustomFields){

        val p = Pattern.compile("<(\\/div|div)([^>]*)>")
        val m = p.matcher(str)
        var firstidx = 0
        var begin = 0
        var last = 0
        var end = 0

        // text between the first opening div and the last div tag is the overline
        while (m.find()) {
            // The first match fixes begin, and every later match overwrites last and end. For
            // "<div a>News</div>Title", the overline is "News" and the headline is "Title". With
            // only one div tag, last stays 0 and subSequence throws.
            if (firstidx == 0) {
                begin = m.end()
                firstidx++
            } else {
                last = m.start()
                end = m.end()
            }
        }

        var ancTerms  = ""

        val slickOverline = str.subSequence(begin, last).toString()

        //오버라인 링크 따기
        if ( slickOverline.contains("a href") ) {
            val regLink = "<a[^>]*href=(\\\\\\\"([^\\\\\\\"]*)\\\\\\\"|\\\\'([^\\\\']*)\\\\'|([^\\\\\\\\s>]*))[^>]*>(.*?)</a>"
            val pattern_link = Pattern.compile(regLink)
            val matcher_link = pattern_link.matcher(slickOverline)

            // For each anchor found, the last non-empty group with an index below groupCount wins.
            // The highest-numbered group is never read, and a later anchor replaces an earlier
            // one.
            while (matcher_link.find()) {
                val linkLeng = matcher_link.groupCount()
                for (j in 0 until linkLeng) {

                    val txtlen = matcher_link.group(j)
                    if (!txtlen.isNullOrEmpty()) {
                        ancTerms = matcher_link.group(j)
                    }

                }


            }
        }

        //헤드라인 따기
        val headlineText = str.subSequence(end, str.length).toString()

        //alignment 적용
        if(customField.headlineAlignmentMobile != null) {
            when (customField.headlineAlignmentMobile) {
                "center" -> overLine.gravity = Gravity.CENTER_HORIZONTAL
                "left" -> overLine.gravity = Gravity.LEFT
                "right" -> overLine.gravity = Gravity.LEFT
            }
        }

        overLine.visibility = VISIBLE
        overLine.text = CommonUtils.removeHtmlTag(slickOverline)
        overLine.setTextColor(ContextCompat.getColorStateList(mContext, R.color.chosun_blue))
        contentHeadLine.text = CommonUtils.removeHtmlTag(headlineText)
        // The listener is always attached, but it logs and opens a page only when a link was
        // found.
        overLine.setOnClickListener {
            if(ancTerms.isNotEmpty()) {
                GA4Manager(
                    "click_content",
                    CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].subCode,
                    null,
                    null,
                    null,
                    ancTerms,
                    mFlexChainId
                ).sendData()
                articleURLload(ancTerms)
            }
        }

    }

    /**
     * Sets the headline's size, gravity and font from customField, then writes the text,
     * optionally prefixed with a left label, and returns that text, or null when hiding applies. A
     * null or empty result hides the headline view. leftLabelLength acts only as a switch: any
     * value other than 1 lets headlineTextHiding blank the headline.
     */
    open fun setSlickHeadLineText(customField: CustomFields, contentheadline: String?, leftLabelLength: Int): String?{

        var headlineText = contentheadline

        val leftlabelfontSize = getHeadLineLabelFontSize(customField)
        val titlefontSize = getHeadLineFontSize(customField)

        //타이틀 폰트
        contentHeadLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, titlefontSize)

        //alignment 적용
        setHeadlineGravity(customField)

        val fontte = getHeadlineFont(customField, contentHeadLine)

        //leftlabel 추출
        var headlineLEFTlabel: String? = ""
        var labelLength = 0
        // labelLength excludes the trailing space added to the prefix; setHeadlineLabel's inserted
        // space then follows the label.
        if( customField.headlineLeftLabelDisplay == true) {
            val headlineLeftLabel = customField.headlineLeftLabel
            if (headlineLeftLabel != null && headlineLeftLabel.isNotBlank()) {
                headlineLEFTlabel = headlineLeftLabel + " "
                labelLength = headlineLeftLabel.length
            }
        }


        if(leftLabelLength != 1) {
            if ( customField.headlineTextHiding == true) {
                headlineText = null
                headlineLEFTlabel = null
            }
        }

        // Text containing "slick-overline" goes to makeSlickOverlinAndHeadline, which writes both
        // the overline and the headline. Other text gets the label prefix, which is an empty
        // string when no label is set, plus the text with HTML tags removed.
        if (!headlineText.isNullOrEmpty()) {

            //상위 overline 이 있을 경우 둘로 나누어서 텍스트 넣기

           if (headlineText.contains("slick-overline")) {

                makeSlickOverlinAndHeadline(headlineText, customField)

            } else {

                contentHeadLine.text = headlineLEFTlabel + CommonUtils.removeHtmlTag(headlineText)

            }


            //볼드체 여부
            if (customField.headlineBoldMobile) {
                // A headline already in the bold font file is set to that bold font again. Any
                // other font is given the BOLD style through setTypeface, and a null font gets the
                // default family in bold.
                if(fontte == ResourcesCompat.getFont(mContext, R.font.notosans_kr_bold) ) {
                    contentHeadLine.typeface = ResourcesCompat.getFont(mContext, R.font.notosans_kr_bold)
                }else {
                    contentHeadLine.setTypeface(fontte, Typeface.BOLD)
                }
            }

            //leftlabel
            if(!headlineLEFTlabel.isNullOrBlank()){
                // This must run after the headline text is set, because setHeadlineLabel restyles
                // the text already in contentHeadLine.
                setHeadlineLabel(labelLeng = labelLength, customField, contentHeadLine, leftlabelfontSize, titlefontSize)
            }

        } else {
            contentHeadLine.visibility = GONE
        }

        return headlineText
    }


    /**
     * Aligns the subheadline only while it is visible, so it belongs after setSubHeadline.
     * "center" and "right" apply only when artColumnsMobile is "12"; every other case aligns left,
     * and a null alignment changes nothing.
     */
    fun setSubHeadlineGravity(customField: CustomFields) {
        if (customField.headlineAlignmentMobile != null) {
            if (customField.headlineAlignmentMobile == "center") {
                if (subHeadline.visibility == VISIBLE) {
                    if (customField.artColumnsMobile.equals("12")) {
                        subHeadline.setGravity(Gravity.CENTER)
                    } else {
                        subHeadline.setGravity(Gravity.LEFT)
                    }
                }

            } else if (customField.headlineAlignmentMobile == "right") {
                if (subHeadline.visibility == VISIBLE) {
                    if (customField.artColumnsMobile.equals("12")) {
                        subHeadline.setGravity(Gravity.RIGHT)
                    } else {
                        subHeadline.setGravity(Gravity.LEFT)
                    }
                }
            } else {
                if (subHeadline.visibility == VISIBLE) {
                    subHeadline.setGravity(Gravity.LEFT)
                }
            }
        }
    }


    /**
     * Loads imageurl over https into contentImage, or hides the container when the URL is empty.
     * For types containing "external", a non-empty customField.link also makes the container open
     * that link when tapped.
     */
    fun setStoryImage(
        type: String,
        imageContainer: ConstraintLayout,
        customField: CustomFields,
        imageurl: String?,
        contentImage: ImageView
    ) {
        var url = imageurl
        url = toSecureUrl(url)

        if (!url.isNullOrEmpty()) {
            val builder = Glide.with(mContext)
            builder.load(url).into(contentImage)
        } else {
            imageContainer.visibility = GONE
        }

        if(type.contains("external")){
            if ( customField.link != null) {
                if ( !customField.link.isNullOrEmpty() ) {
                    imageContainer.setOnClickListener {
                        GA4Manager(
                            "click_content",
                            CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].subCode,
                            null,
                            null,
                            null,
                            customField.link,
                            mFlexChainId
                        ).sendData()
                        articleURLload(customField.link)
                    }
                }
            }
        }
    }

    /**
     * Same ratio and rounding rules as setExternalImage, but the image URL and radius come from
     * the caller and no tap handler is set; an empty URL hides the container.
     */
    fun setStoryImage(
        imageContainer: ConstraintLayout,
        customField: CustomFields,
        subImage: String?,
        radius: Int,
        contentImage: ImageView
    ){
        //set layoutparam
        val params = imageContainer.layoutParams as ConstraintLayout.LayoutParams

        //colum 12정보 가져오기
        var isColumns12 = false
        if (customField.artColumnsMobile != null && customField.artColumnsMobile?.toInt()!! < 12) isColumns12 = true

        // 이미지 비율 설정
        var size = "16:9"
        if (customField.artRatioMobile != null) {
            if (!isColumns12)
                size = customField.artRatioMobile!!.replace("x", ":")
            else {
                size = if (customField.artRatioMobile.equals("4x3")) "4:3"
                else "1:1"
            }
        }

        params.dimensionRatio = size

        //url 체크
        var url = subImage
        url = toSecureUrl(url)
        contentImage.scaleType = ImageView.ScaleType.CENTER_CROP

        //radius 체크
        var radiusdrawableId = 0
        when (radius) {
            6 -> {
                radiusdrawableId = R.drawable.type_radius_6
            }
            8 -> {
                radiusdrawableId = R.drawable.type_radius_8
            }
            16 -> {
                radiusdrawableId = R.drawable.type_radius_16
            }
            50 -> {
                radiusdrawableId = R.drawable.type_radius_50
            }
        }

        if (!url.isNullOrEmpty()) {

            if (radius > 0 && radiusdrawableId != 0) {
                contentImage.background = mContext.resources.getDrawable(radiusdrawableId, null)
                contentImage.clipToOutline = true
            }

            Glide.with(mContext)
                .load(url)
                .into(contentImage)
            imageContainer.setLayoutParams(params)
        } else {
            imageContainer.setVisibility(GONE)
        }

    }


    /**
     * Picks the CustomFields for the current slide: the child at mSliderIdx for
     * "carousel-slick-chain" types, or the node's own fields for "slider-slick" types. Any other
     * type does nothing. The image is then shown in innerImageContainer through setStoryImage, or
     * imageContainer is hidden when there is no URL or placement is "none".
     */
    open fun setSliderImgProperty(
        children: SectionNode,
        innerImageContainer: ConstraintLayout,
        imageUrl: String?,
        contentImage: ImageView,
        imageContainer: ConstraintLayout,
        contentIndex: Int
    ) {
        var inst: CustomFields? = null
        var sliderList: Map<Int,Map<String,String>>? = null

        if ( children.type.contains("carousel-slick-chain") ){
            // children[mSliderIdx] must exist for the current index, or the lookup fails at !!.
            inst = children.children[mSliderIdx]!!.customFields
            sliderList = children.carousel1LayerList
        }else if ( children.type.contains("slider-slick")) {
            inst = children.customFields
            sliderList = children.customFields.getSliderList(contentIndex, children.flexChainId.toString())
        }


        if (inst != null) {

            if (inst.artRatioMobile != null) {
                val radius = if (inst.artRadiusMobile != null) inst.artRadiusMobile!!.toInt() else 0
                if ( inst.artPlacementMobile != null && inst.artPlacementMobile != "none") {
                    // 이미지가 있을 경우 이미지 보여주기 설정
                    if (imageUrl.isNullOrEmpty() || imageUrl == "null"){
                        imageContainer.visibility = GONE
                    } else {
                        setStoryImage(
                            imageContainer = innerImageContainer,
                            inst,
                            subImage = imageUrl,
                            radius = radius,
                            contentImage = contentImage
                        )
                    }

                    // The index advances only when a ratio is set and placement is not "none", and
                    // it wraps when it reaches the list size. With 3 entries it runs 0→1→2→0.
                    mSliderIdx++
                    if(sliderList != null){
                        if( sliderList.size == mSliderIdx) mSliderIdx = 0
                    }

                } else {
                    // show image no
                    imageContainer.visibility = GONE

                }
            }
        }
    }

    /**
     * Shows the subheadline only when subheadlineDisplay is true; a null flag counts as false and
     * leaves the view as init set it. subheadlineTextOverride wins over the first content item's
     * subheadlines. When both are empty and content is not empty, the view is hidden.
     */
    fun setSubHeadline(customField: CustomFields, children: SectionNode) {
        val isVisibility = if (customField.subheadlineDisplay != null) customField.subheadlineDisplay!! else false

        if (isVisibility) {
            if (customField.subheadlineTextOverride.isNullOrEmpty() && children.content.isNotEmpty()
                && children.content[0]!!.subheadlines.isNullOrEmpty()) {
                subHeadline.visibility = GONE
                return
            }

            subHeadline.visibility = VISIBLE
            // headline 수정 값이 있을 경우 null 체크 한 후 표시 해주기
            if (!customField.subheadlineTextOverride.isNullOrEmpty()){
                makeHtmlTagSubheadline(customField.subheadlineTextOverride.toString(), customField)
            } else if (children.content.isNotEmpty() && children.content[0]!!.subheadlines != null && children.content[0]!!.subheadlines!!.isNotEmpty()) {
                makeHtmlTagSubheadline(children.content[0]!!.subheadlines, customField)
            }
        }

    }


    /**
     * Turns every <br>, in any letter case, into a newline. The text from the end of the first
     * span tag to the start of the last span tag becomes a red prefix, followed by a space and the
     * rest of the text. For "<span>Excl</span>Body", the result is "Excl Body", with red on the
     * first 4 characters. With no span tags, the whole text is shown unchanged, with no prefix and
     * no space. A single span tag leaves last at 0, and subSequence then throws.
     */
    open fun makeHtmlTagSubheadline(text: String, customField: CustomFields){
        val color = ContextCompat.getColor(mContext, R.color.chosun_red)
        var subhead = Regex("(?i)<br>").replace(text, "\n")
        var firstidx = 0
        var last = 0
        var begin = 0
        var end = 0

        val p = java.util.regex.Pattern.compile("<(\\/span|span)([^>]*)>")

        val m = p.matcher(subhead)

        while ( m.find() ) {
            if ( firstidx==0) {
                begin = m.end()

                firstidx++
            } else {
                last = m.start()
                end = m.end()
            }
        }

        if ( !subhead.isNullOrBlank() ) {
            val subText = subhead.subSequence(begin , last ).toString()
            var spaceText = ""
            if (subText.length > 0) spaceText = " "

            val remainHead = subhead.subSequence(end, subhead.length).toString()

            var ssb = SpannableStringBuilder(subText + spaceText + remainHead )

            var leftfontSize = getSubHeadlineFontSize(customField).toInt()
            var mediumTypeface: Typeface? = null

            //단락 컬러 설정
            val span1 = ForegroundColorSpan(color)
            // The colour span covers exactly the prefix; the space and the remaining text keep the
            // view's text colour.
            ssb.setSpan(span1, 0, subText.length , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //단락 사이즈 설정
            var smolRelativeSizeSpan = RelativeSizeSpan(1.0f)
            // Both RelativeSizeSpan(1.0f) spans keep the prefix and the rest at the view's own
            // size, which comes from getSubHeadlineFontSize.
            ssb.setSpan(smolRelativeSizeSpan, 0, subText.length , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            var smolRelativeSizeSpan2 = RelativeSizeSpan(1.0f)
            ssb.setSpan(smolRelativeSizeSpan2, subText.length, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            subHeadline.setText(ssb)
            // setTextSize with a bare float uses sp units, matching the sp sizes that
            // getSubHeadlineFontSize returns.
            subHeadline.setTextSize(leftfontSize.toFloat())

            mediumTypeface =
                ResourcesCompat.getFont(mContext, R.font.notosans_kr_medium)
            // The medium font is applied to the whole subheadline view, prefix and remaining text
            // alike.
            subHeadline.typeface = mediumTypeface

        }

    }



}
