/*
 * Builds one article card inside a section list: bindContent reads the section node's custom
 * fields and the content item at the card's index, then lays out, fills, shows or hides the card's
 * image, deck, overline, sigline, headline, live-blog entries and borders. Layout comes first,
 * then text, then borders, then click listeners, which capture the resolved headline and item.
 * start runs the base init and then bindContent. The three click handlers send a "click_content"
 * GA4Manager event and then open a URL through articleURLload. State is shared through inherited
 * views, customField and app-wide values on CApplication.
 */
package app.renderer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.analytics.GA4Manager
import app.content.Content
import app.content.LivebloggingContent as LiveBlogging
import app.content.Children as SectionNode
import app.ui.IconSpan
import app.util.CommonUtils
import app.util.DateUtils
import com.pelvimex.android.CApplication
import com.pelvimex.android.R

/**
 * Card view for one content item; the base class supplies the views (imageContainer,
 * deckContainer, overLine and others), customField, sizes and helpers that bindContent uses.
 */
@SuppressLint("NewApi", "SetTextI18n")
open class ArticleCardView(context: Context) : BaseCardView(context) {
    /**
     * Overrides the inherited context with the one passed to the constructor; it is used to
     * resolve colors and fonts.
     */
    override var mContext: Context = context

    /**
     * Entry point for a card: bindContent reads inherited views and customField, so super.init
     * runs first with the same view and node. It returns the view that bindContent fills.
     */
    open fun start(view: View, children: SectionNode, index:Int): View {
        super.init(view, children)
        return bindContent(children, view, index)
    }

    /**
     * The text is given a trailing " #" and the IconSpan covers only that last character. For
     * "Title" the span runs from 6 to 7 in "Title #", so the icon takes the place of the
     * placeholder '#'.
     */
    fun appendHeadlineIcon(headline: TextView, inputText: String, @DrawableRes iconType:Int) {
        //insert icon image at the end of title text
        val text = "$inputText #"
        val ssb = SpannableStringBuilder(text)
        val context = headline.context
        ssb.setSpan(IconSpan(context, iconType), text.length - 1, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        headline.text = ssb
    }

    /**
     * Prefers the item's canonical_url and falls back to customField.link; if both are null or
     * empty, the click neither logs nor navigates. Each branch logs the same URL it loads. The
     * section code comes from the first main tab's sub-tab at CApplication.currentSectionIdx.
     */
    private fun onContentClick(item: Content?, headLineText: String?, v: View) {
        if (item?.canonical_url != null && item?.canonical_url!!.isNotEmpty()) {
            GA4Manager(
                "click_content",
                CApplication.mainTab.tabs.get(0).subTabs.get(CApplication.currentSectionIdx).subCode,
                null,
                null,
                headLineText.toString(),
                item.canonical_url!!,
                mFlexChainId
            ).sendData()
            articleURLload(item.canonical_url!!)
        } else if (customField.link != null && customField.link!!.isNotEmpty()) {
            GA4Manager(
                "click_content",
                CApplication.mainTab.tabs.get(0).subTabs.get(CApplication.currentSectionIdx).subCode,
                null,
                null,
                headLineText.toString(),
                customField.link!!,
                mFlexChainId
            ).sendData()
            articleURLload(customField.link!!)
        }
    }

    /**
     * Used only when headingURLOverride is set and not blank, because bindContent attaches this
     * handler only in that case.
     */
    private fun onHeadingClick(headLineText: String?, v: View) {
        GA4Manager(
            "click_content",
            CApplication.mainTab.tabs.get(0).subTabs.get(CApplication.currentSectionIdx).subCode,
            null,
            null,
            headLineText.toString(),
            customField.headingURLOverride.toString(),
            mFlexChainId
        ).sendData()
        articleURLload(customField.headingURLOverride!!)
    }

    /**
     * The logged URL is passed through checkArticleUrl, while articleURLload receives the raw
     * overlineUrlOverride.
     */
    private fun onOverlineClick(headLineText: String?, v: View) {
        GA4Manager(
            "click_content",
            CApplication.mainTab.tabs.get(0).subTabs.get(CApplication.currentSectionIdx).subCode,
            null,
            null,
            headLineText.toString(),
            checkArticleUrl(customField.overlineUrlOverride.toString()).toString(),
            mFlexChainId
        ).sendData()
        articleURLload(customField.overlineUrlOverride!!)
    }

    /**
     * Fills the card for content[index] of the section. Later steps read visibilities set by
     * earlier ones, such as collapsing the deck container and the first-card top margin, so the
     * step order carries meaning. Returns the same view it was given.
     */
    fun bindContent(section: SectionNode, view: View, index : Int) : View {
        // Stored so the border and separator checks below can compare it against the content size.
        mContentIndex = index

        var item: Content? = null

        // Resets the app-wide chainHeading flag for this card before setHeading runs.
        CApplication.chainHeading = false

        if (customField.artPlacementMobile != null) {
            currentType = customField.artPlacementMobile!!
            // A value of 12 selects the first placement branch; any other value, or null, goes to
            // the else branch. artColumnsMobile must parse as an integer or toInt throws
            // NumberFormatException.
            if (customField.artColumnsMobile?.toInt() == 12) {
                when(customField.artPlacementMobile) {
                    "art-only" -> {
                        imageContainer.setPadding(0,0,0,0)
                        contentHeadLine.visibility = View.GONE
                        deckContainer.visibility = View.GONE
                    }
                    "art-below-head" -> {
                        // For art-below-head the overline loses its BELOW rule, the image moves
                        // below R.id.content with size8 top padding, and the deck moves below the
                        // image, giving the order headline, image, deck.
                        val lp = overLine.layoutParams as  RelativeLayout.LayoutParams
                        lp.removeRule(RelativeLayout.BELOW)
                        overLine.layoutParams = lp

                        val imgparams = imageContainer.layoutParams as RelativeLayout.LayoutParams
                        imgparams.addRule(RelativeLayout.BELOW, R.id.content)
                        imageContainer.setPadding(0,size8,0,0)
                        imageContainer.layoutParams = imgparams

                        val dlp = deckContainer.layoutParams as  RelativeLayout.LayoutParams
                        dlp.addRule(RelativeLayout.BELOW, R.id.image_container)
                        deckContainer.layoutParams = dlp

                    }
                    "none" -> {
                        imageContainer.visibility = View.GONE
                        contentHeadLine.setPadding(0,0,0,0)
                    }
                }

                // Only for the first section when the current section code lacks "contentspan" and
                // the current node is not a carousel chain: the image's left, right and top
                // margins are zeroed in place. The params are changed without being set again, so
                // they apply at the next layout.
                if (section.mIndex == 0 && !CApplication.currentSectionCode.contains("contentspan") && CApplication.currentChildren.type != "carousel-slick-chain") {
                    val imgparams = imageContainer.layoutParams as RelativeLayout.LayoutParams
                    imgparams.leftMargin = 0
                    imgparams.rightMargin = 0
                    imgparams.topMargin = 0
                }
            }else {
                currentType = customField.artPlacementMobile!!
                when (customField.artPlacementMobile) {
                    "art-right", "art-right-of-deck", "art-right-of-head" -> {
                        // The three right-art placements share one layout: the image is pinned to
                        // the parent's right and the deck fills the space to its left, aligned to
                        // its top.
                        val lp = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        imageContainer.layoutParams = lp

                        val dlp = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                        dlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        dlp.addRule(RelativeLayout.ALIGN_TOP, R.id.image_container)
                        dlp.addRule(RelativeLayout.LEFT_OF, R.id.image_container)
                        deckContainer.layoutParams = dlp
                    }
                    "none" -> {
                        imageContainer.visibility = View.GONE
                    }
                    "art-only" -> {
                        deckContainer.visibility = View.GONE
                    }
                }
            }
        }

        setHeading(section.type, customField, headContainer)

        val content = section.content

        // When content exists and live blogging is enabled, related links are switched off. The
        // next block then hides relatedContent if a max is set, and the live-blog block below
        // shows the same container again for its own entries.
        if (!content.isNullOrEmpty() && customField.liveBloggingsDisplayMobile) {
            customField.relatedLinksDisplayMobile = false
        }

        if (customField.relatedLinksDisplayMobile != null && customField.relatedLinksMaxMobile != null && customField.relatedLinksMaxMobile != "") {
            if (customField.relatedLinksDisplayMobile == true) {
                relatedContent.visibility = View.VISIBLE
                setRelatedData(section, index, relatedContent, borderContent)
            } else {
                relatedContent.visibility = View.GONE
            }
        }

        var showLiveblogging = false
        if (!content.isNullOrEmpty()) {
            if (!content[0].liveblogging_content.isNullOrEmpty() && customField.liveBloggingsDisplayMobile) {
                showLiveblogging = true
            }
        }

        if (showLiveblogging) {
            relatedContent.visibility = View.VISIBLE
            var liveBlogDataSize = content!![0].liveblogging_content.size
            var blocksOffset = 0
            // An offset outside 0 until size is ignored and stays 0. Example: with 8 entries,
            // offset "3" starts at the fourth entry, while "9" or "-1" starts at the first.
            var blocksOffsetString = customField.liveBloggingsOffset
            if (!blocksOffsetString.isNullOrEmpty()) {
                val blocksOffsetInt = blocksOffsetString.toString().toInt()
                if (blocksOffsetInt > -1 && blocksOffsetInt < liveBlogDataSize) {
                    blocksOffset = blocksOffsetInt
                }
            }

            // The maximum is capped at 5; when liveBloggingsMax is empty it stays 0, and the loop
            // adds no entries.
            var blocksMax = 0
            var blocksMaxString = customField?.liveBloggingsMax
            if (!blocksMaxString.isNullOrEmpty()) {
                blocksMax = blocksMaxString.toString().toInt()
                if (blocksMax > 5) {
                    blocksMax = 5
                }
            }

            // give Up maximum 5
            var showIndex = 0
            // Iterates from the offset to the end and stops at blocksMax. Example: 8 entries,
            // offset 3 and max "10" (capped to 5) add entries 3 to 7.
            for (blockData: LiveBlogging in content!![0].liveblogging_content.subList(blocksOffset,liveBlogDataSize)) {
                if (showIndex >= blocksMax) {
                    break
                }
                addLiveBloggingChildView(blockData, relatedContent)
                showIndex++
            }
        }

        // for image
        if (section.type.contains("external") && customField.artPlacementMobile != null) {
            var imageUrl = customField.image
            if (customField.artPlacementMobile != "none" && imageUrl != null) {
                if (imageUrl!!.length > 0) {
                    setExternalImage(innerImageContainer, customField, contentImage)
                } else {
                    imageContainer.visibility = View.GONE
                }
            } else {
                imageContainer.visibility = View.GONE
            }
        }

        // item stays null when index is past the end of content; the deck, date, author and image
        // steps below then hide or skip their parts.
        if (content != null && content!!.size > index) {
            item = content!!.get(index)
        }

        // Non-external cards get their image from the item's promo_items. isCommSubtab is true
        // whenever the column value is not 12 and is passed to getImageUrl. artRadiusMobile, when
        // set, becomes the padding argument for setStoryImage.
        if (customField.artRatioMobile != null) {
            var isCommSubtab = false
            val artPadding = if (customField.artRadiusMobile != null) customField.artRadiusMobile!!.toInt() else 0
            if (!section.type.contains("external")) {
                if (customField.artPlacementMobile != null) {
                    if (customField.artPlacementMobile != "none") {
                        if (item != null) {
                            isCommSubtab = customField.artColumnsMobile?.toInt() != 12
                            var imageUrl = ""
                            if (item.promo_items != null && customField?.artRatioMobile != null) {
                                imageUrl = getImageUrl(item.promo_items, customField?.artRatioMobile!!, isCommSubtab)
                            }
                            // An empty URL from getImageUrl, or missing promo_items, hides the
                            // whole image container.
                            if (!imageUrl.isNullOrEmpty()) {
                                setStoryImage(innerImageContainer, customField, imageUrl, artPadding, contentImage)
                            } else {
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

        // The deck shows the item's description only when it is not empty; otherwise the deck text
        // view is hidden, but its container stays visible here.
        if (customField.deckDisplayMobile) {
            if (deck != null) {
                deckContainer.visibility = View.VISIBLE
                deck.visibility = View.VISIBLE
                if (item != null) {
                    val desc = item.description
                    if (!desc.isNullOrEmpty()) {
                        deck.text = item.description
                    } else {
                        deck.visibility = View.GONE
                    }
                } else {
                    deck.visibility = View.GONE
                }
            }
        } else {
            deck.visibility = View.GONE
        }

        // The overline text and color are read from section.customFields. A color outside red,
        // blue, black and grey-80 leaves the current text color unchanged.
        val overlineText = section.customFields.overlineTextOverride
        if (!overlineText.isNullOrEmpty()) {
            overLine.visibility = View.VISIBLE
            overLine.text = section.customFields.overlineTextOverride
            if (!section.customFields.overlineColor.isNullOrEmpty()) {
                when (section.customFields.overlineColor) {
                    "red" -> overLine.setTextColor(ContextCompat.getColor(mContext, R.color.day_dark_red))
                    "blue" -> overLine.setTextColor(ContextCompat.getColor(mContext, R.color.day_dark_blue))
                    "black" -> overLine.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.day_black_night_white
                        )
                    )
                    "grey-80" -> overLine.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.day_g80_night_g40
                        )
                    )
                }
            }
            // override
            if (section.type.contains("external")) {
                // left
                overLine.gravity = Gravity.START
            } else if (customField.overlineDisplay == false) {
                overLine.visibility = View.GONE
            } else {
                when (customField.headlineAlignmentMobile) {
                    "center" -> overLine.gravity = Gravity.CENTER_HORIZONTAL
                    "left", "right" -> overLine.gravity = Gravity.START
                }
            }
        } else {
            overLine.visibility = View.GONE
        }

        // ################# If [Display Date] text is existed, Display Date On Article Card
        if (customField.siglineDateDisplay) {
            deckContainer.visibility = View.VISIBLE
            siglineContainer.visibility = View.VISIBLE
            date.visibility = View.VISIBLE
            if (item != null) {
                var displayDate = item.display_date
                if (displayDate != null) {
                    date.text = DateUtils.formatTimeString(displayDate, "yyyyMMddHHmmss")
                }
            }
        }

        // The author block also fixes the date row: the center line between date and author shows
        // only when the date is displayed and present. Without a date display the date view is
        // hidden again.
        if (customField.siglineAuthorDisplay) {
            if (item != null) {
                var credits = item.credits
                if (credits != null) {
                    var combinedCreditString: String? = null
                    if (customField.siglineDateDisplay) {
                        val displayDate = item.display_date
                        if (!displayDate.isNullOrEmpty()) {
                            dateCenterLine.visibility = View.VISIBLE
                        } else {
                            date.visibility = View.GONE
                            dateCenterLine.visibility = View.GONE
                        }
                    } else {
                        date.visibility = View.GONE
                        dateCenterLine.visibility = View.GONE
                    }
                    deckContainer.visibility = View.VISIBLE
                    siglineContainer.visibility = View.VISIBLE
                    author.visibility = View.VISIBLE
                    // Bylines are joined with ", ", and a leading null or blank byline is replaced
                    // by the next one. Example: ["", "X", "Y"] gives "X, Y". An empty credits list
                    // hides the author and the center line.
                    if (credits.size > 0) {
                        combinedCreditString = credits[0].byline
                        for (index in 1 until credits.size) {
                            if (combinedCreditString != null && !combinedCreditString.isBlank()) {
                                combinedCreditString += ", ${credits[index].byline}"
                            } else {
                                combinedCreditString = credits[index].byline
                            }
                        }
                        author.text = combinedCreditString
                    } else {
                        dateCenterLine.visibility = View.GONE
                        author.visibility = View.GONE
                    }
                }
            }
        }

        // In the 12-column layout the deck container collapses only when the deck, date and author
        // were all hidden by the steps above.
        if (customField.artColumnsMobile?.toInt() == 12) {
            if (deck.visibility == View.GONE && date.visibility == View.GONE && author.visibility == View.GONE) {
                deckContainer.visibility = View.GONE
            }
        }

        // Headline
        val headLineFontSize = getHeadLineFontSize(customField)
        contentHeadLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, headLineFontSize)
        setHeadlineGravity(customField)

        // SubHeadline
        val subHeadLineFontSize = getSubHeadlineFontSize(customField)
        subHeadline.setTextSize(TypedValue.COMPLEX_UNIT_SP, subHeadLineFontSize)
        setSubHeadline(customField, section)
        setSubHeadlineGravity(customField)

        val headLineFont = getHeadlineFont(customField, contentHeadLine)

        // The label adds a trailing space to the headline text, but headlineLabelTextLength counts
        // only the label. Example: "LIVE" gives "LIVE " in the text and a length of 4 for
        // setHeadlineLabel.
        var headlineLabelText = ""
        var headlineLabelTextLength = 0
        var headlineLabel = customField.headlineLeftLabel
        if (customField.headlineLeftLabelDisplay == true && headlineLabel != null && !headlineLabel.isBlank()) {
            headlineLabelText = "$headlineLabel "
            headlineLabelTextLength = headlineLabel.length
        }

        // Headline priority, lowest to highest: the item's headlines, headlineTextOverrideMobile,
        // then customField.headline for external cards. The final value also goes to the click
        // events.
        var headLineOut = item?.headlines
        val headLineOverrideText = customField.headlineTextOverrideMobile
        if (!headLineOverrideText.isNullOrEmpty()) {
            headLineOut = headLineOverrideText
        }
        if (section.type.contains("external")) {
            customField.headline.let {
                if(it != null && !it.isNullOrEmpty()) {
                    headLineOut = customField.headline
                }
            }
        }

        // HTML tags are stripped from the headline before the label is prepended. With no headline
        // at all, the headline is hidden and the image padding is cleared.
        if (headLineOut != null && headLineOut!!.isNotEmpty()) {
            contentHeadLine.text = "$headlineLabelText${CommonUtils.removeHtmlTag(headLineOut!!)}"
            if (customField.headlineBoldMobile) {
                // If the resolved font equals the bold resource font, that font is set as it is.
                // Otherwise the font gets the BOLD style through setTypeface.
                if (headLineFont == ResourcesCompat.getFont(mContext, R.font.notosans_kr_bold)) {
                    contentHeadLine.typeface =
                        ResourcesCompat.getFont(mContext, R.font.notosans_kr_bold)
                } else {
                    contentHeadLine.setTypeface(headLineFont, Typeface.BOLD)
                }
            }
            if (!headlineLabelText.isBlank()) {
                setHeadlineLabel(
                    headlineLabelTextLength, customField, contentHeadLine,
                    getHeadLineLabelFontSize(customField), headLineFontSize
                )
            }
            //Story card with video icon at the right end of title.
            if(section.type.contains("story-card")){
                if(item?.label?.videoIcon?.text?.equals("Yes", true) == true){
                    appendHeadlineIcon(contentHeadLine, contentHeadLine.text.toString(), R.drawable.ic_headline_player)
                }
            }
        } else {
            imageContainer.setPadding(0, 0, 0, 0)
            contentHeadLine.visibility = View.GONE
        }

        if (customField.cardTypeMobile != null) {
            setBottomBorder(section.type, customField.cardTypeMobile!!, borderContent)
        }

        // The last separator is drawn only under the final item of the section, where
        // mContentIndex equals content.size - 1.
        if (customField.showLastSeparatorMobile) {
            if (item != null) {
                if (borderContent != null) {
                    if (mContentIndex == section.content.size - 1) {
                        borderContent.visibility = View.VISIBLE
                        addBottomBorder(borderContent)
                    }
                }
            }
        }

        // Story feeds draw a border between items but not after the last. Example: with 3 items,
        // indexes 0 and 1 get a border and index 2 does not.
        if (section.type.contains("story-feed")) {
            if (item != null) {
                if (borderContent != null) {
                    if (section.content.size > 1 && (section.content.size - 1) > mContentIndex) {
                        borderContent.visibility = View.VISIBLE
                        addBottomBorder(borderContent)
                    }
                }
            }
        }

        // For video promos, a column value above 4 shows the play overlay with its duration. A
        // smaller value, or none, shows only the small play icon.
        if (section.type.contains("story-card")) {
            val typeJs = item?.promo_items_type?.type as? String
            if (!typeJs.isNullOrEmpty()) {
                if (typeJs.equals("video",  true)) {
                    if (!section.customFields.artColumnsMobile.isNullOrEmpty())  {
                        if (section.customFields.artColumnsMobile!!.toInt() > 4) {
                            val playView = innerImageContainer.findViewById<View>(R.id.cl_play_icon_view)
                            val playDuration = innerImageContainer.findViewById<TextView>(R.id.tv_play_duration)
                            playView.visibility = View.VISIBLE
                            val duration = item?.promo_items_type?.duration
                            // mili sec -> sec
                            var playrunTime = duration as? String
                            if(!playrunTime.isNullOrEmpty()) {
                                // The duration string is in milliseconds and is cut to whole
                                // seconds. Example: "3725000" gives 3725 s, so h = 1, m = 2, s = 5
                                // and "01:02:05"; "125000" gives "02:05" without hours.
                                // Non-numeric text makes toLong throw.
                                val st = (playrunTime.toLong()/1000)
                                val h = (st / 3600)     // when > 0 hh:mm:ss -> 0:00:00 || h/m/s
                                val m = ((st % 3600) / 60)  // m/s
                                val s = (st % 60)   // s
                                var playTime = if(h > 0) String.format("%02d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
                                playDuration.text = playTime
                            } else {
                                playView.visibility = View.GONE
                            }

                        } else {
                            innerImageContainer.findViewById<View>(R.id.iv_play_icon).visibility = View.VISIBLE
                        }
                    } else {  // null or empty
                        innerImageContainer.findViewById<View>(R.id.iv_play_icon).visibility = View.VISIBLE
                    }
                }
            }
        }

        // The first card of the first section gets a size16 top margin on the heading when it has
        // no image. The params are changed in place.
        if (section.mIndex == 0 && mContentIndex == 0 && imageContainer.visibility == View.GONE) {
            (headContainer.layoutParams as LinearLayout.LayoutParams).also {
                it.topMargin = size16
            }
        }

        // The listener captures item and the resolved headLineOut, so a click uses the values from
        // this bind.
        containerView.setOnClickListener {
            onContentClick(item, headLineOut, it)
        }

        // override Heading
        if (customField.headingURLOverride != null && !customField.headingURLOverride!!.isBlank()) {
            headContainer.setOnClickListener {
                onHeadingClick(headLineOut, it)
            }
        }

        // override OverLine
        if (customField.overlineUrlOverride != null && customField.overlineUrlOverride!!.isNotEmpty()) {
            overLine.setOnClickListener {
                onOverlineClick(headLineOut, it)
            }
        }

        return view
    }

    companion object {
        private val TAG15 = ArticleCardView::class.java.simpleName
    }
}
