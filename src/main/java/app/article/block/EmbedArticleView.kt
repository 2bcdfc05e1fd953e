/*
 * Builds the view for one embedded article block: a vertical LinearLayout that holds a WebView
 * showing embed HTML and, when a description exists, a caption TextView below it. The HTML and
 * caption come from the ContentElement given at construction, or from the article's lead art when
 * that element is null. The aspect ratio read from the HTML sets screenOrientation before it is
 * passed to setCommonWebView.
 */
package app.article.block

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.article.ContentElement
import app.article.api.ArticleViewMaker
import app.article.model.Article2
import app.article2.ArticleViewHelper
import app.util.CommonUtils as DeviceUtils
import com.pelvimex.android.R

class EmbedArticleView : ArticleViewHelper, ArticleViewMaker {

    companion object {
        @JvmField
        val TAG = EmbedArticleView::class.java.simpleName
    }
    var mWebView: WebView? = null
    var mTopLayout: LinearLayout? = null

    var mContentElement: ContentElement? = null

    /**
     * Holds 0 or 1 as set by parseAspectRatio; it is not reset between calls, so a missing or
     * unparsable ratio keeps the last value, 0 at first.
     */
    var screenOrientation = 0

    /**
     * A null context throws here through the !! before any field is set.
     */
    constructor(context: Context?, d: ContentElement?) : super(context!!) {
        mContentElement = d
    }

    /**
     * Reads the first data-aspect-ratio="..." value, e.g. "0.5625" gives 0 and "1.7778" gives 1; a
     * missing attribute, unclosed quote, empty value or non-number returns without changing
     * screenOrientation.
     */
    fun parseAspectRatio(embed: String) {
        val ARStr = "data-aspect-ratio=\""
        var index: Int
        var index2: Int
        var subData: String
        var aspectRatioStr: String
        index = embed.indexOf(ARStr)
        if (index < 0) return
        subData = embed.substring(index+ARStr.length)
        index2 = subData.indexOf("\"")
        if (index2 < 0) return
        aspectRatioStr = subData.substring(0, index2)
        if (aspectRatioStr.isNotEmpty()) {
            val ratio = aspectRatioStr.toFloatOrNull() ?: return
            // taller than wide -> 0, otherwise 1
            if (ratio < 1f) {
                screenOrientation = 0
            } else {
                screenOrientation = 1
            }
        }
    }

    /**
     * Only key 1 yields a value, the built layout; every other key returns null.
     */
    override fun make(articleData: Article2, key: Int): Any? {
        when(key) {
            0 -> {
                mInflater
            }
            1 -> {
                return makeViewAndListener(articleData)
            }
        }
        return null
    }

    override fun makeViewAndListener(articleData: Article2): Any? {
        val resources = mContext!!.getResources()

        val topLayout = LinearLayout(mContext!!)
        topLayout.orientation = LinearLayout.VERTICAL
        topLayout.id = R.id.test_article_video
        var layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.bottomMargin =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                24f,
                resources.displayMetrics
            ).toInt()
        topLayout.layoutParams = layoutParams

        var embedHtml = ""
        var description = ""
        // A null element means this block is the lead art, read only if the article reports it
        // initialised; otherwise both strings stay empty.
        if (mContentElement == null) {
            if (articleData.isLeadArtInit()) {
                embedHtml =
                    if (!articleData.leadArt.embedHtml.isNullOrEmpty()) articleData.leadArt.embedHtml else ""

                description =
                    if (!articleData.leadArt?.description?.basic.isNullOrEmpty())
                        articleData.leadArt.description.basic
                    else ""
            }
        } else {
            embedHtml =
                if (!mContentElement?.embedHtml.isNullOrEmpty()) mContentElement?.embedHtml!!
                else ""

            // The caption stays empty when the element has no description object or its basic text
            // is null or empty.
            if (mContentElement?.description != null) {
                description =
                    if (!mContentElement?.description?.basic.isNullOrEmpty()) mContentElement?.description?.basic!!
                    else ""
            }
        }

        mWebView = WebView(mContext!!)
        // Must run before setCommonWebView, which receives the orientation this parse leaves
        // behind.
        parseAspectRatio(embedHtml)
        setCommonWebView(mWebView!!, screenOrientation)
        val width: Int
        // Element blocks size the WebView to its content width, while lead art fills the parent
        // width.
        if (mContentElement != null) width = LinearLayout.LayoutParams.WRAP_CONTENT
        else width = LinearLayout.LayoutParams.MATCH_PARENT


        layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)

        mWebView?.layoutParams = layoutParams
        mWebView?.setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.transparent))

        embedHtml = embedHtml.replace(Regex("(?<!:)//"), "https://")

        val html = DeviceUtils.getHtmlLocal(embedHtml)
        // When getHtmlLocal returns null, nothing is loaded, but the empty WebView is still added
        // to the layout.
        if (html != null) {
            mWebView?.loadData(html, "text/html", "UTF-8")
        }
        topLayout.addView(mWebView)

        if (!description.isNullOrEmpty()) {
            val caption = TextView(mContext!!)
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            caption.id = R.id.caption
            // Only lead art captions get left gravity and 16dp side margins; both kinds get the
            // 8dp top gap below the WebView.
            if (mContentElement == null) {
                caption.gravity = Gravity.LEFT
                layoutParams.rightMargin =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f,
                        resources.displayMetrics
                    ).toInt()
                layoutParams.leftMargin =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f,
                        resources.displayMetrics
                    ).toInt()
            }
            layoutParams.topMargin =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
            caption.layoutParams = layoutParams
            caption.setTextColor(ContextCompat.getColor(mContext!!, R.color.gray_80))
            setFont(caption, R.font.notosans_kr_regular)
            caption.text = description

            topLayout.addView(caption)
        }


        return topLayout
    }
}
