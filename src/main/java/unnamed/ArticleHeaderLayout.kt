/*
 * Lays out one article header card from a section node: it places the overline, headline, image
 * and deck views, chooses which pieces are shown, and wires click handlers that log a GA4
 * "click_content" event and open a URL. start hands the view and node to the base card's init
 * before layoutContent reads the inherited views and the customField settings. layoutContent first
 * adjusts margins and relative-layout rules, then fills the image, overline and headline. Last, it
 * attaches listeners that capture the selected story and the resolved headline text.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.pelvimex.android.R
import com.pelvimex.android.CApplication
import app.analytics.GA4Manager
import app.content.Content
import app.content.Children as SectionNode
import app.renderer.BaseCardView
import app.util.CommonUtils

open class ArticleHeaderLayout(context: Context) : BaseCardView(context) {
    
    override var mContext: Context = context

    /**
     * The base init runs on this view and node first; layoutContent then reads the inherited child
     * views and customField.
     */
    open fun start(content: SectionNode, view: View, index: Int): View {
        super.init(view, content)
        return layoutContent(content, view, index)
    }

    /**
     * Returns the same view it was given, after mutating its children. index selects which story
     * in content.content feeds the image, headline and click target.
     */
    fun layoutContent(content: SectionNode, view: View, index: Int): View {
        (imageContainer.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Each block below zeroes the left and right margins and keeps the existing top and
            // bottom margins.
            setMargins(0, (imageContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, 0, (imageContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        }
        (contentHeadLine.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(0, (imageContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, 0, (imageContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        }
        (contentHeadLine.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(0, (contentHeadLine.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, 0, (contentHeadLine.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        }
        (overLine.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(0, (overLine.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, 0, (overLine.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        }
        (headContainer.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(0, (headContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, 0, (headContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        }

        // Stores the placement in currentType. Only "art-below-head" changes the layout: the
        // overline loses its BELOW rule, the image goes below R.id.content and the deck below the
        // image container. Any other value keeps the rules from the inflated layout.
        customField.artPlacementMobile?.let { currentType = it
            when (it) {
                "art-below-head" -> {
                    overLine.layoutParams = (overLine.layoutParams as RelativeLayout.LayoutParams).apply {
                        removeRule(RelativeLayout.BELOW)
                    }
                    imageContainer.layoutParams = (imageContainer.layoutParams as RelativeLayout.LayoutParams).apply {
                        addRule(RelativeLayout.BELOW, R.id.content)
                    }
                    deckContainer.layoutParams = (deckContainer.layoutParams as RelativeLayout.LayoutParams).apply {
                        addRule(RelativeLayout.BELOW, com.pelvimex.android.R.id.image_container)
                    }
                }
            }
        }

        setHeading(content.type, customField, headContainer)

        // Resolved in order of increasing priority: the story's headlines, then the mobile
        // headline override, then, for external types only, customField.headline. For example, an
        // external node with headline "A" and override "B" shows "A".
        var headLineText: CharSequence? = null

        // External nodes take their image straight from customField.image. The image is hidden
        // when placement is "none", the image is null or it is empty.
        if (content.type.contains("external")) {
            if (customField != null) {
                if (customField.artPlacementMobile != "none" && customField.image != null) {
                    if (customField.image!!.length > 0) {
                        setStoryImage(
                            content.type,
                            innerImageContainer,
                            customField,
                            customField.image,
                            contentImage
                        )
                    } else {
                        imageContainer.visibility = View.GONE
                    }
                } else {
                    imageContainer.visibility = View.GONE
                }
            }
        }

        // Stays null when index is not below the list size or the list is null. The story image
        // and the canonical-URL click path are then skipped.
        var story_ctnt: Content? = null

        content.content?.let { contentList ->
            if (index < contentList.size) {
                story_ctnt = contentList[index]
            }
        }

        // Non-external nodes build the image URL from the story's promo_items. radius falls back
        // to 0 when artRadiusMobile is absent.
        if (customField.artRatioMobile != null) {
            val radius: Int = customField.artRadiusMobile?.toInt() ?: 0
            var clip = ""
            var isAppendString = true
            if (!content.type.contains("external")) {
                if (customField.artPlacementMobile != null) {
                    if (customField.artPlacementMobile != "none") {
                        // With no story at this index, imageContainer keeps whatever visibility it
                        // already had.
                        story_ctnt?.let {
                            val onedot = customField.artColumnsMobile?.toInt()
                            // A column span of exactly 12 turns isAppendString off for
                            // getImageUrl; any other value, including a missing one, leaves it on.
                            isAppendString = onedot != 12

                            val onePath = it.promo_items

                            if (onePath != null && customField != null && customField.artRatioMobile != null) {
                                clip =
                                    getImageUrl(onePath, customField?.artRatioMobile!!, isAppendString)!!
                            }

                            if (clip != null && clip.isNotEmpty()) {
                                setStoryImage(
                                    innerImageContainer,
                                    customField,
                                    clip,
                                    radius,
                                    contentImage
                                )
                            } else {
                                // Hides the image when the URL built from promo_items is empty.
                                imageContainer.visibility = View.GONE
                            }
                        }
                    } else {
                        imageContainer.visibility = View.GONE
                    }
                } else {
                    imageContainer.visibility = View.GONE
                }
            }
        }

        val show_overline = customField.overlineDisplay

        if (overLine != null) {
            // Shown only when overlineDisplay is true and overlineTextOverride is non-empty. An
            // unlisted overlineColor keeps the current text color.
            if (show_overline) {
                overLine.visibility = View.VISIBLE
                if (content.customFields.overlineColor != null) {
                    when (content.customFields.overlineColor) {
                        "red" -> overLine.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                com.pelvimex.android.R.color.day_dark_red
                            )
                        )
                        "blue" -> overLine.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                com.pelvimex.android.R.color.day_dark_blue
                            )
                        )
                        "black" -> overLine.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                com.pelvimex.android.R.color.day_black_night_white
                            )
                        )
                        "grey-80" -> overLine.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                com.pelvimex.android.R.color.day_g80_night_g40
                            )
                        )
                    }
                }
                if (content.customFields.overlineTextOverride != null && content.customFields.overlineTextOverride.isNotEmpty()) {
                    overLine.maxLines = 1
                    overLine.text = content.customFields.overlineTextOverride
                } else {
                    // An enabled overline with no override text is still hidden.
                    overLine.visibility = View.GONE
                }
            } else {
                overLine.visibility = View.GONE
            }
        }

        // Both sizes are applied in sp, so they scale with the user's font-size setting.
        val headline_fontSize = getHeadLineFontSize(customField)

        contentHeadLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, headline_fontSize.toFloat())

        val subhead_fontSize = getSubHeadlineFontSize(customField)
        subHeadline.setTextSize(TypedValue.COMPLEX_UNIT_SP, subhead_fontSize.toFloat())

        setSubHeadline(customField, content)
        setHeadlineGravity(customField)
        setSubHeadlineGravity(customField)

        val headFont: Typeface? = getHeadlineFont(customField, contentHeadLine)
        var hLabel: String
        var hLabelcount: Int
        val headLineLabel: String? =
            if (customField.headlineLeftLabelDisplay == true) customField.headlineLeftLabel else null

        // A label "LIVE" gives hLabel "LIVE " and hLabelcount 4, the label length without the
        // trailing space. A blank or disabled label leaves both empty or zero.
        if (headLineLabel != null && !headLineLabel.isBlank()) {
            hLabel = "$headLineLabel "
            hLabelcount = headLineLabel.length
        } else {
            hLabel = ""
            hLabelcount = 0
        }

        story_ctnt?.headlines?.let { headLineText = it }
        if (customField.headlineTextOverrideMobile != null && customField.headlineTextOverrideMobile != "") {
            headLineText = customField.headlineTextOverrideMobile
        }

        if (content.type.contains("external")) {
            if (customField != null && customField.headline != null) {
                if (customField.headline!!.length > 0) {
                    headLineText = customField.headline
                }
            }
        }

        if (headLineText != null) {
            if (headLineText!!.length > 0) {
                // Tags are stripped from the headline before the label prefix is added, so the
                // label's own text is never passed through removeHtmlTag.
                contentHeadLine.text =
                    hLabel + CommonUtils.removeHtmlTag(headLineText as String)

                if (customField.headlineBoldMobile) {
                    // When the headline font is the Noto Sans KR bold resource, that font is set
                    // as is. Any other font gets Typeface.BOLD applied through setTypeface.
                    if (headFont == ResourcesCompat.getFont(mContext, com.pelvimex.android.R.font.notosans_kr_bold)) {
                        contentHeadLine.setTypeface(
                            ResourcesCompat.getFont(
                                mContext,
                                com.pelvimex.android.R.font.notosans_kr_bold
                            )
                        )
                    } else {
                        contentHeadLine.setTypeface(headFont, Typeface.BOLD)
                    }
                }

                // Runs only when a label was prefixed; it receives the label length and both font
                // sizes so it can treat the first characters apart from the headline.
                if (!hLabel.isNullOrBlank()) {
                    this.setHeadlineLabel(
                        hLabelcount,
                        customField,
                        contentHeadLine,
                        getHeadLineLabelFontSize(customField),
                        headline_fontSize
                    )
                }
            } else {
                // An empty or null resolved headline hides the headline view.
                contentHeadLine.visibility = View.GONE
            }
        } else {
            contentHeadLine.visibility = View.GONE
        }

        val url_override: String? = customField.headingURLOverride
        // Clicking the card prefers the story's canonical_url, logging a GA4 event with the
        // current sub-tab's subCode, the headline and the URL before loading it. With no story or
        // no canonical URL, it loads customField.link without logging, and does nothing if that is
        // empty.
        containerView.setOnClickListener { v ->
            var message: String?
            if (story_ctnt != null) {
                message = story_ctnt!!.canonical_url
                if (!message.isNullOrEmpty()) {
                    val strSubCode =
                        CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].subCode

                    val ga4manager = GA4Manager(
                        "click_content",
                        strSubCode,
                        null,
                        null,
                        headLineText.toString(),
                        message,
                        mFlexChainId
                    )
                    ga4manager.sendData()

                    articleURLload(message)
                    return@setOnClickListener
                }
            }
            // Fall back to the custom field link when the story has no canonical URL
            message = customField.link
            if (!message.isNullOrEmpty()) {
                articleURLload(message)
            }
        }

        // The head container gets its own handler only for a non-blank headingURLOverride, which
        // it logs and then opens.
        if (url_override != null && !url_override.isBlank()) {
            headContainer.setOnClickListener { v ->
                val strSubCode =
                    CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].subCode

                val ga4manager = GA4Manager(
                    "click_content",
                    strSubCode,
                    null,
                    null,
                    headLineText.toString(),
                    customField.headingURLOverride.toString(),
                    mFlexChainId
                )
                ga4manager.sendData()

                val message = customField.headingURLOverride!!
                articleURLload(message)
            }
        }
        // The overline gets its own handler only when overlineUrlOverride is non-empty; it logs
        // the event with that URL, then opens it.
        if (!customField.overlineUrlOverride.isNullOrEmpty()) {
            overLine.setOnClickListener { v ->
                val strSubCode =
                    CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].subCode

                val ga4manager = GA4Manager(
                    "click_content",
                    strSubCode,
                    null,
                    null,
                    headLineText.toString(),
                    customField.overlineUrlOverride.toString(),
                    mFlexChainId
                )
                ga4manager.sendData()

                val message = customField.overlineUrlOverride!!
                articleURLload(message)
            }
        }

        return view
    }

    companion object {
        val TAG: String = ArticleHeaderLayout::class.java.simpleName
    }
}
