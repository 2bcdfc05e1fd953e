/*
 * Builds one article card view from a content item and its display settings. make inflates a
 * wide-image or thumbnail layout based on the column setting and hands it to the base card's init.
 * It then rearranges or hides the image, headline, deck and sign-line parts according to the
 * placement, ratio, label, date and author settings. getImageUrl picks the image address by
 * reflecting over the item's resized URL fields. The returned view carries a click listener that
 * sends a GA4 event and then opens the article's canonical URL.
 */
package app.components

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import app.analytics.GA4Manager
import app.content.LoadMoreChildren
import app.content.CustomFields
import app.content.LoadMoreResizeUrls
import app.renderer.BaseCardView
import app.util.CommonUtils
import app.util.DateUtils
import com.pelvimex.android.CApplication
import com.pelvimex.android.R

open class ArticleItemView(context: Context) :  BaseCardView(context) {

    companion object {
        private val TAG = ArticleItemView::class.java.simpleName
    }

    /**
     * Overrides the base card's context with the constructor's; make inflates layouts and loads
     * fonts through it.
     */
    override var mContext: Context = context

    // Falls back to the first non-null resized url whose field name contains the ratio
    fun getImageUrl(resizedUrls: LoadMoreResizeUrls?, ratio: String, is2Columns: Boolean): String? {
        // The 16x9 medium URL is both the default and a shortcut: when ratio is "16x9" and that
        // URL is non-blank, the reflective scan is skipped.
        var imageUrl: String? = resizedUrls?.ratio16x9md
        if (resizedUrls != null && (imageUrl.isNullOrBlank() || ratio != "16x9")) {

            // getDeclaredFields has no guaranteed order on the JVM, so when several fields contain
            // ratio, which one is returned depends on the runtime. Example: ratio "4x3" in
            // single-column mode skips every field whose name contains "sm" and returns the first
            // other non-null field whose name contains "4x3"; with no such value, the 16x9 medium
            // URL comes back.
            for (field in LoadMoreResizeUrls::class.java.getDeclaredFields()) {

                // Kotlin property backing fields are private, so without this field.get throws
                // IllegalAccessException.
                field.setAccessible(true);

                if (!is2Columns) {
                    if (field.getName().contains("sm")) {
                        continue;
                    }
                } else {
                    // In two-column mode the fallback becomes the 1x1 medium URL as soon as any
                    // field is visited, and small-size fields are not skipped.
                    imageUrl = resizedUrls.ratio1x1md
                }

                if (field.getName().contains(ratio)) {
                    // A non-null but blank value is still returned; make then hides the image
                    // container.
                    field.get(resizedUrls)?.let {
                        return it.toString()
                    }
                }
            }
        }
        return imageUrl
    }

    open fun make(loadMoreChildren: LoadMoreChildren, loadMoreCustomFields: CustomFields, pos: Int): View {
        val view: View

        // toInt throws NumberFormatException on a non-numeric setting, while a null or empty
        // setting picks the thumbnail layout. Example: "6" gives the wide layout and "4" the
        // thumbnail.
        if (!loadMoreCustomFields.artColumnsMobile.isNullOrEmpty() && loadMoreCustomFields.artColumnsMobile!!.toInt() > 4) {
            view = LayoutInflater.from(mContext).inflate(R.layout.type_wide_image, null, false)
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.type_thumbnail, null, false)
        }

        // Runs on the freshly inflated view before any of the card's child views are adjusted
        // below.
        super.init(view, null)

        loadMoreCustomFields.artPlacementMobile?.let {
            currentType = it

            // Only the exact value 12 counts here; "6" or "3" takes the else branch.
            val is2Columns = (loadMoreCustomFields.artColumnsMobile?.toInt() == 12)

            if (is2Columns) {
                when (it) {
                    "none" -> {
                        imageContainer.visibility = View.GONE
                    }
                    "art-only" -> {
                        imageContainer.setPadding(0, 0, 0, 0)
                        contentHeadLine.visibility = View.GONE
                        deckContainer.visibility = View.GONE
                    }
                    "art-below-head" -> {
                        // Dropping overLine's BELOW rule and moving the image under the content
                        // block, with the deck under the image, puts the art between headline and
                        // deck.
                        val ovlParams = overLine.layoutParams as RelativeLayout.LayoutParams
                        ovlParams.removeRule(RelativeLayout.BELOW)
                        overLine.setLayoutParams(ovlParams)

                        val params = imageContainer.layoutParams as RelativeLayout.LayoutParams
                        params.addRule(RelativeLayout.BELOW, R.id.content)
                        imageContainer.setLayoutParams(params)

                        val deckParams = deckContainer.layoutParams as RelativeLayout.LayoutParams
                        deckParams.addRule(RelativeLayout.BELOW, R.id.image_container)
                        deckContainer.setLayoutParams(deckParams)
                    }
                }
            } else {
                currentType = it

                // Placement values not matched here leave the inflated layout unchanged.
                when (it) {
                    "art-right-of-head", "art-right-of-deck", "art-right" -> {
                        // The image container's params are replaced, not edited, so any rules from
                        // the layout XML are lost. The image is pinned right, and the deck fills
                        // the remaining width to its left, top-aligned with it.
                        var deckParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                        deckParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        imageContainer.setLayoutParams(deckParams)

                        deckParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                        deckParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        deckParams.addRule(RelativeLayout.ALIGN_TOP, R.id.image_container)
                        deckParams.addRule(RelativeLayout.LEFT_OF, R.id.image_container)
                        deckContainer.setLayoutParams(deckParams)
                    }
                    "art-only" -> {
                        deckContainer.visibility = View.GONE
                    }
                    "none" -> {
                        imageContainer.visibility = View.GONE
                    }
                }
            }
        }

        val headlineSize = getHeadLineFontSize(loadMoreCustomFields)
        contentHeadLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, headlineSize)

        // Gravity comes from the base class's customField, not from loadMoreCustomFields, and is
        // applied only once that field is initialised.
        if (isCustomFieldInit) {
            setHeadlineGravity(customField)
        }

        getHeadlineFont(loadMoreCustomFields, contentHeadLine)

        //headline label
        val labelText = if (loadMoreCustomFields.headlineLeftLabelDisplay == true) {
            // The label appears only when display is explicitly true and the text is non-blank; a
            // trailing space separates it from the headline. Example: label "Live" gives "Live "
            // and a length of 4.
            loadMoreCustomFields.headlineLeftLabel?.let {
                if (it.isNotBlank()) "$it " else ""
            } ?: ""
        } else {
            ""
        }
        // length of the label itself, without the trailing space
        val labelLength = if (labelText.isEmpty()) 0 else labelText.length - 1
        val headlineText = loadMoreChildren.headlines.basic

        //headlineText
        if (headlineText != null) {

            if (headlineText.isNotEmpty()) {

                contentHeadLine.text = labelText + CommonUtils.removeHtmlTag(headlineText)

                if (loadMoreCustomFields.headlineBoldMobile) {
                    contentHeadLine.typeface =
                        ResourcesCompat.getFont(mContext, R.font.notosans_kr_bold)
                }

                // Label styling runs after the text and bold typeface are set, and it receives the
                // label length (4 in the example above) plus both font sizes.
                if (labelText.isNotBlank()) {
                    setHeadlineLabel(
                        labelLength,
                        loadMoreCustomFields,
                        contentHeadLine,
                        getHeadLineLabelFontSize(loadMoreCustomFields),
                        headlineSize
                    )
                }
            } else {
                // A null or empty headline hides the headline view, so the label is not shown
                // either.
                contentHeadLine.visibility = View.GONE
            }
        } else {
            contentHeadLine.visibility = View.GONE
        }

        //convert string to int
        loadMoreCustomFields.artRatioMobile?.let {
            // A null radius means 0, and a non-numeric one throws NumberFormatException. The whole
            // block is skipped when no ratio is set, leaving the container as layout and placement
            // left it.
            val imageRadius = (loadMoreCustomFields.artRadiusMobile ?: "0").toInt()

            if (loadMoreCustomFields.artPlacementMobile == null || loadMoreCustomFields.artPlacementMobile == "none") {
                imageContainer.visibility = View.GONE
            } else {
                val is2Columns = (loadMoreCustomFields.artColumnsMobile?.toInt() == 12)
                // The negated flag makes getImageUrl skip small-size fields only when the column
                // setting is 12, and it uses the 1x1 fallback otherwise.
                var storyImage =
                    getImageUrl(loadMoreChildren.promo_items?.basic?.resizedUrls, loadMoreCustomFields.artRatioMobile!!, !is2Columns)

                if (storyImage.isNullOrBlank()) {
                    imageContainer.visibility = View.GONE
                } else {
                    setStoryImage(innerImageContainer, loadMoreCustomFields, storyImage, imageRadius, contentImage)
                }
            }
        }

        if (loadMoreCustomFields.siglineDateDisplay) {
            siglineContainer.visibility = View.VISIBLE
            date.visibility = View.VISIBLE

            val dateCreated = loadMoreChildren.display_date
            dateCreated?.let {
                // When display_date is null, the date view stays visible with the layout's own
                // text.
                date.text = DateUtils.formatTimeString(it, "yyyy-MM-dd'T'HH:mm:ss")
            }
        }

        if (loadMoreCustomFields.siglineAuthorDisplay) {
            loadMoreChildren.credits?.let { credits ->
                if (loadMoreCustomFields.siglineDateDisplay
                    && loadMoreChildren.display_date != null && loadMoreChildren.display_date?.isNotBlank() == true
                ) {
                    // The separator shows only when both date and author are present. Otherwise
                    // the date view is hidden too, even with date display on, if the date is
                    // blank.
                    dateCenterLine.visibility = View.VISIBLE
                } else {
                    date.visibility = View.GONE
                    dateCenterLine.visibility = View.GONE
                }

                siglineContainer.visibility = View.VISIBLE
                author.visibility = View.VISIBLE

                val authorList = credits.by
                if (authorList.size > 0) {
                    // Bylines are joined with ", " and null ones are skipped; a null or blank
                    // running value is replaced rather than appended to. Example: bylines null,
                    // "A", "B" give "A, B".
                    var authors: String? = authorList.get(0).additionalProperties?.original?.byline

                    for (i in 1 until authorList.size) {
                        val byline = authorList[i].additionalProperties?.original?.byline
                        if (byline != null) {
                            if (authors.isNullOrBlank()) {
                                authors = byline
                            } else {
                                authors += ", $byline"
                            }
                        }
                    }

                    // No usable byline hides both the author and the separator.
                    if (authors.isNullOrBlank()) {
                        dateCenterLine.visibility = View.GONE
                        author.visibility = View.GONE
                    } else {
                        author.text = authors
                    }
                } else {
                    dateCenterLine.visibility = View.GONE
                    author.visibility = View.GONE
                }
            }
        }

        addBottomBorder(borderContent)
        containerView.setOnClickListener() {
            // The sub-tab is looked up at tap time, so it follows the section selected then; an
            // index out of range throws here.
            val subTab = CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx]
            val commerce = GA4Manager(
                "click_content",
                subTab.subCode,
                null,
                null,
                headlineText,
                loadMoreChildren.canonical_url,
                mFlexChainId)
            // The analytics event is sent before the article is loaded.
            commerce.sendData()

            articleURLload(loadMoreChildren.canonical_url)
        }
        return view
    }
}
