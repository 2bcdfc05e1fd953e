/*
 * Builds the scrollable body of an article as one vertical LinearLayout, adding one child view per
 * entry of the article's contentElements in list order and choosing the block view by each
 * element's type string. While rendering, it fills the shared ArticleLayoutHolder: text-like views
 * go into mTextArray, gallery timers into mTimerArray, and mFixBottomAd is set at the end. An
 * ArticleTextCopy helper tags elements by their 1-based textCopyIndex, and some block views
 * receive that index and the holder. start() makes a fresh styled root and then calls
 * renderArticle(), which fills and returns that root.
 */
package app.textcopy

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.article.TextType
import app.article.api.ArticleAdView
import app.article.api.ArticleLayoutHolder
import app.article.api.ArticleLinkListView
import app.article.api.ArticleTableView
import app.article.block.ArticleGallery
import app.article.block.ArticleHtmlView
import app.article.block.ArticleImageView
import app.article.block.DorbeTecView
import app.article.block.ArticlePullquoteView
import app.article.block.ArticleTextView
import app.article.block.AudioBlockView
import app.article.block.EmbedArticleView
import app.article.block.InflatedArticleView
import app.article.block.QuoteBlockView
import app.article.model.Article2
import app.article2.ArticleViewHelper
import article.textcopy.TextCopyHelper
import app.util.DebugLog
import app.util.ThemeColors
import com.pelvimex.android.R

class ArticleContentView(mContext: Context, contentData: ArticleLayoutHolder) : ArticleViewHelper(mContext) {

    /**
     * Root container that every rendered block is appended to; init creates a bare one and start()
     * replaces it with a vertical, styled layout before rendering.
     */
    var mTopLayout: LinearLayout?
    var mContentData: ArticleLayoutHolder

    init {
        mTopLayout = LinearLayout(mContext)
        mContentData = contentData
    }

    companion object {
        /**
         * Log tag used for the debug output of raw_html and oembed content.
         */
        val TAG: String = ArticleContentView::class.java.simpleName
    }

    /**
     * Returns the root layout from renderArticle as Any?, so callers must cast it; calling start
     * again discards the previous root and renders into a new one.
     */
    fun start(articleData: Article2): Any? {

        var resources = mContext?.resources!!
        mTopLayout = LinearLayout(mContext).apply {
            orientation = LinearLayout.VERTICAL
        }
        mTopLayout?.setBackgroundColor(ContextCompat.getColor(
            mContext!!, R.color.gray_10))
        // RelativeLayout params with 16dp left and right margins, converted to pixels with the
        // screen density (for example 16dp becomes 48px at density 3.0).
        val new_params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT)
        new_params.rightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f,
            resources.displayMetrics).toInt()
        new_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f,
            resources.displayMetrics).toInt()


        mTopLayout?.layoutParams = new_params
        return renderArticle(articleData)
    }

    fun renderArticle(article: Article2): Any? {
        // The shared static flag is reset before rendering and is read after the loop to decide on
        // the ad block, so anything that sets it must run during this loop.
        ArticleViewHelper.isYoutube = false
        var skip_text: Boolean = false
        var resources = mContext!!.resources
        //Make helper class object
        var mTextCOpyHelper = ArticleTextCopy(mContentData)

       //If nie news
        if (article.listenId.contains("/national/nie/")){
            // An audio player block for these listen ids goes in before any content element, so it
            // is always the first child.
            var audio_listen = DorbeTecView(mContext!!, article.listenId)
            var audio_listen_view: RelativeLayout =
                    audio_listen.make(article,0) as RelativeLayout
            mTopLayout?.addView(audio_listen_view)
        }

        //Get contentElements
        val contentElements = article.contentElements
        // counter feeds the 1-based textCopyIndex, while position is the 0-based list position
        // used to look ahead; link_list elements advance counter further, so the two can drift
        // apart.
        var counter = 0
        var position = 0

        val iterator = contentElements.iterator()
        while (iterator.hasNext()) {
            val textCopyIndex: Int
            val contentElement = iterator.next()
            val elementPosition = position++
            textCopyIndex = ++counter

            //Render text, header and list type content
            if (("text" == contentElement.type || "header" == contentElement.type) || "list" == contentElement.type) {

                //Skip the element that follows a left or right aligned image
                if (skip_text) {
                    // The flag is cleared on the first text-like element after a left or right
                    // image, so only that one element is dropped; other types in between leave it
                    // set.
                    skip_text = false
                    continue
                }

                //Render text to mTopLayout
                var text_view: TextView = ArticleTextView(mContext!!, contentElement).make(
                    article,
                    1) as TextView

                // Attaches the text-copy behaviour to this view using the same index that is
                // passed to makeTagForTextCopy below.
                TextCopyHelper.Builder(text_view).setTextIndex(textCopyIndex)
                    .setContentData(mContentData).build()


                // Headers are tagged for text copy but are not added to mTextArray; only text and
                // list views are.
                if (contentElement.type == "text" || contentElement.type == "list")
                    mContentData.mTextArray.add(TextType(text_view, contentElement.type))

                // Add margin bottom in text_view object
                setOsMargin(text_view, 0, 0, 0,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f,
                        resources.getDisplayMetrics()).toInt())

                //Add text_view in top layout
                mTopLayout?.addView(text_view)


                //Get textCopyHelper objectand make tag for that text
                if (contentElement.type == "list") mTextCOpyHelper.makeTagForTextCopy(
                    "list",
                    contentElement,
                    textCopyIndex)
                else if (contentElement.type == "header") mTextCOpyHelper.makeTagForTextCopy(
                    "header",
                    contentElement,
                    textCopyIndex)
                else mTextCOpyHelper.makeTagForTextCopy("text", contentElement, textCopyIndex)
            }
            // Render image type like , left , center , right etc
           else if ("image" == contentElement.type) {
                //Get textCopyHelper objectand make tag for that image
                mTextCOpyHelper.makeTagForTextCopy("image", contentElement, textCopyIndex)

                //Left or right aligned image: tag the next element as text and skip rendering it
                if (!contentElement.alignment.isNullOrEmpty() && (contentElement.alignment == "left" || contentElement.alignment == "right")) {

                    // The bounds check prevents an out-of-range lookup when the image is last;
                    // skip_text is still set in that case, which has no effect because nothing
                    // follows.
                    if (elementPosition + 1 < contentElements.size) {
                        // elementPosition is the 0-based position of the current image, so the
                        // element right after it is at elementPosition + 1.
                        val nextContent = contentElements[elementPosition + 1]

                        if (nextContent != null) {
                            // If the following element has an alignment of its own, the image is
                            // changed to center in the shared model before ArticleImageView reads
                            // it.
                            if (!nextContent.alignment.isNullOrBlank()) {
                                contentElement.alignment = "center"
                            }

                            // The following element is tagged as text under the image's index, so
                            // both share one index even though the text branch will skip rendering
                            // it.
                            mTextCOpyHelper.makeTagForTextCopy("text", nextContent, textCopyIndex)

                        }
                    }
                    skip_text = true
                }

                // Make image view object
                val image_view = ArticleImageView(mContext!!, contentElement)
                // The image block gets the holder and the index, so it can take part in the same
                // text-copy indexing as the tag above.
                image_view.setContentData(mContentData)
                image_view.setIndex(textCopyIndex)


                val image_view_objet: LinearLayout =
                        image_view.make(article, 0) as LinearLayout
                setOsMargin(image_view_objet, 0, 0, 0,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f,
                        resources.displayMetrics).toInt())
                mTopLayout?.addView(image_view_objet)
            }

            //Render gallery layout
            //Gallery timer is kept in mTimerArray
           else if ("gallery" == contentElement.type) {
                val gallery = ArticleGallery(mContext, contentElement)

                val gallery_layout = gallery.make(article, 1) as LinearLayout
                // The gallery's timer is kept in the holder so that whoever owns the holder can
                // reach it after rendering.
                mContentData.mTimerArray.add(gallery.getTimer())
                mTopLayout?.addView(gallery_layout)
            }

            // Render raw html and oembed content
            else if ("raw_html" == contentElement.type || "oembed_response" == contentElement.type) {

                DebugLog.d(TAG, "contentElement.content : " + contentElement.content)

                // Only content mentioning that player host takes the audio path; all other
                // raw_html and oembed_response content is rendered as an HTML block.
                if (contentElement.content != null &&
                    contentElement.content!!.isNotEmpty() &&
                    contentElement.content!!.contains("cdn.flowplayer.com")
                ) {

                    // Flowplayer embed: read the audio meta id and the player id
                    val splitJson = contentElement.content!!.split(":")
                    val splitEmbededId = contentElement.content!!.split("data-player-id")

                    // If the content has no "data-player-id" marker, splitEmbededId has one entry,
                    // getOrNull(1) is null, and the id stays empty.
                    val bookIdBlank = splitEmbededId.getOrNull(1).isNullOrBlank()
                    var embededId: String = ""

                    if (!bookIdBlank) {
                        val trimmed = splitEmbededId[1].trim()
                        // For example, a remainder of `="` followed by a 36-character id gives
                        // substring(2, 38), which is exactly that id.
                        val embededIdStr = trimmed.toString()
                        // This takes 36 characters after skipping the first two of the trimmed
                        // text following "data-player-id". A shorter remainder leaves the id
                        // blank.
                        if (embededIdStr.length >= 38) embededId = embededIdStr.substring(2, 38)
                    }

                    var audioId: String = ""
                    // The audio id is whatever follows the first colon, with quotes removed and
                    // cut at the first comma; getOrNull(0) is never null because split always
                    // returns at least one part.
                    if (splitJson.getOrNull(1) != null) {
                        val audio = splitJson[1].trim()
                        val audioStr = audio.toString()
                        val removeQuotes = audioStr.replace("\"", "")
                        val removeComma = removeQuotes.split(",")

                        audioId = removeComma.getOrNull(0).toString()
                    }
                    val audioIdblank = audioId.isBlank()
                    val embededIdblank = embededId.isBlank()

                    // Both ids must be exactly 36 characters; otherwise this element adds no view
                    // at all, since the HTML fallback is in the other branch.
                    if (!audioIdblank && audioId.length == 36 && !embededIdblank && embededId.length == 36) {
                        // The ids are written onto the article model, which is then passed to
                        // AudioBlockView.make.
                        article.audioMetaId = audioId
                        article.playerId = embededId

                        var audio_listen_view = AudioBlockView(mContext!!)
                        var audio_view = audio_listen_view.make(article, 0) as RelativeLayout
                        mTopLayout?.addView(audio_view)

                    }
                } else {
                    val embed_view = ArticleHtmlView(mContext!!, contentElement)
                    val embed_view_layout = embed_view.make(article, 1) as RelativeLayout
                    mTopLayout?.addView(embed_view_layout)
                }
            }

            // Render interstitial_link type content as text view
            else if ("interstitial_link" == contentElement.type) {
                // interstitial_link also uses up a pending skip, so it can be the element dropped
                // after a side-aligned image.
                if (skip_text) {
                    skip_text = false
                    continue
                }
                val text_view = ArticleTextView(mContext!!, contentElement).make(
                    article,
                    1) as TextView
                // This view is registered in mTextArray but gets neither a text-copy tag nor the
                // index.
                mContentData.mTextArray.add(TextType(text_view, contentElement.type))
                mTopLayout?.addView(text_view)
            }

            //Render article video layout
            else if ("video" == contentElement.type) {
                val video_view: LinearLayout = EmbedArticleView(mContext,
                    contentElement).make(article,
                    1) as LinearLayout
                mTopLayout?.addView(video_view)
            }

            //Render layout for divider type article content
            else if ("divider" == contentElement.type) {
                val divider_view: LinearLayout = InflatedArticleView(mContext,
                    contentElement).make(article, 0) as LinearLayout
                mTopLayout?.addView(divider_view)
            }
                  // Render article type like pullquote , blockquote etc
            else if ("quote" == contentElement.type) {
                // Only the blockquote and pullquote subtypes add a view; other quote subtypes are
                // still tagged below but render nothing.
                if (contentElement.subtype == "blockquote") {
                    val blockquote_view =
                        QuoteBlockView(mContext, contentElement)
                    blockquote_view.setIndex(textCopyIndex)
                    blockquote_view.setContentData(mContentData)
                    val blockquote_view_layout =
                        blockquote_view.make(article, 0) as LinearLayout
                    // Both text views of the block are registered, so one quote adds two entries
                    // to mTextArray.
                    mContentData.mTextArray.add(TextType(blockquote_view_layout.findViewById(
                        R.id.block_first_text), contentElement.type))
                    mContentData.mTextArray.add(TextType(blockquote_view_layout.findViewById(
                        R.id.block_second_text), contentElement.type))
                    mTopLayout?.addView(blockquote_view_layout)
                } else if (contentElement.subtype == "pullquote") {
                    val pullquote_view =
                        ArticlePullquoteView(mContext, contentElement)
                    pullquote_view.setIndex(textCopyIndex)
                    pullquote_view.setContentData(mContentData)
                    var pullquote_view_layout =
                        pullquote_view.make(article, 0) as LinearLayout

                    var tempL: TextType? = null
                    tempL = TextType(pullquote_view_layout.findViewById(
                        R.id.pull_first_text), contentElement.type)


                    // As with blockquote, the first and second pull-quote texts are each
                    // registered as separate entries.
                    mContentData.mTextArray.add(TextType(
                        pullquote_view_layout.findViewById(R.id.pull_first_text),
                        contentElement.type))

                    mContentData.mTextArray.add(TextType(
                        pullquote_view_layout.findViewById(R.id.pull_second_text),
                        contentElement.type))

                    mTopLayout?.addView(pullquote_view_layout)
                }
                // The tag happens after the subtype check, so it also applies to quotes that added
                // no view.
                mTextCOpyHelper.makeTagForTextCopy("quote", contentElement, textCopyIndex)
            }

            //Render article content of a 'LINK_LIST' type
            else if ("link_list" == contentElement.type) {
                val link_list_view =
                    ArticleLinkListView(mContext!!, contentElement)
                // The link list gets the holder and its starting index before make, and may use
                // later indices for its own rows.
                link_list_view.setData(mContentData, textCopyIndex)
                val linear_layout_obj =
                    link_list_view.make(article, 1) as View
                mTextCOpyHelper.makeTagForTextCopy("link_list", contentElement, textCopyIndex)
                val array_text_views = link_list_view.getTextViewArr()
                if (array_text_views != null) for (textView in array_text_views) {
                    // Each row text view advances counter, so the next element's index skips past
                    // them: with three rows at index 2, counter goes to 5 and the next element
                    // gets 6.
                    counter++
                    mContentData.mTextArray.add(TextType(textView, contentElement.type))
                }
                mTopLayout?.addView(linear_layout_obj)
            }

            //Render table view
            else if ("table" == contentElement.type) {

                val table_view = ArticleTableView(mContext!!, contentElement)
                // Tables get the holder and index but are not tagged and do not advance counter.
                table_view.setData(mContentData, textCopyIndex)
                val layout = table_view.make(article, 1) as View
                mTopLayout?.addView(layout)
            }
        }
        // The ad block is built with the number of content elements and is skipped when rendering
        // has set isYoutube.
        if (!ArticleViewHelper.isYoutube) {
            val add_ad: ArticleAdView =
                ArticleAdView(mContext, mTopLayout, mContentData)
            contentElements.let { add_ad.make(it.size) }
        }

        // Records for the holder's owner whether a bottom ad goes with this article, using the
        // same condition as the block above.
        mContentData.mFixBottomAd = !ArticleViewHelper.isYoutube


        // Sets 16dp margins on the root in the left and right slots, matching the argument order
        // used for the bottom margin on text views.
        setOsMargin(mTopLayout!!,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f,
                resources.displayMetrics).toInt(),
            0,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f,
                resources.displayMetrics).toInt(),
            0)

        val applyTheme = ThemeColors(mContext!!)
        val binder = applyTheme.ArticleBgBinder()
        // Registers the root with the theme binder under the content-background key so the theme
        // can color it.
        binder.location("ARTICLE_CONTENT_BG", mTopLayout!!)

        // Returns the filled root; the caller adds it to the screen.
        return mTopLayout
    }
}
