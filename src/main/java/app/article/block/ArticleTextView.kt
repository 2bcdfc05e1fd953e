/*
 * Turns one ContentElement into a styled TextView, rebuilt on every makeViewAndListener call. The
 * size comes from the user's article text size setting, replaced per level for headers.
 * Interstitial links return early as one whole-view link. Every other element's HTML, with list
 * items appended, is parsed by HtmlCompat and covered by a bullet margin span. Each URLSpan is
 * then swapped for a RoutedLink, so taps go through UrlRouter.
 */
package app.article.block

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.article.ContentElement
import app.article.api.ArticleViewMaker
import app.article.model.Article2
import app.article2.ArticleViewHelper
import app.util.BulletLeadingMarginSpan
import app.util.FontSettings
import app.util.UrlRouter
import com.pelvimex.android.CApplication
import com.pelvimex.android.R

/**
 * Builds the TextView of a text, header, list or interstitial_link element of an article, the
 * same way ArticleImageView fills the text that flows beside an image. Links go through UrlRouter.
 */
class ArticleTextView(context: Context, contentElement: ContentElement) : ArticleViewHelper(context), ArticleViewMaker {

    private val mContentElement = contentElement

    /** Only type 1 builds a view; any other type returns null. */
    override fun make(articleData: Article2, type: Int): Any? = if (type == 1) makeViewAndListener(articleData) else null

    override fun makeViewAndListener(articleData: Article2): Any? {
        val element = mContentElement
        val textView = TextView(mContext)
        textView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
        // CApplication.prefs must already be initialized when a block is built.
        textView.textSize = FontSettings.defaultTextSizeValue[CApplication.prefs!!.settingArticleTextSizeIdx]
        // Gson may leave the content and the items null.
        val raw: String? = element.content
        // Null content becomes empty. A list appends its items to it, so ordered items "a" and "b"
        // after "Intro" give "Intro<b>1. </b>a<p><b>2. </b>b<p>"; null items add nothing.
        var content = raw ?: ""
        val items: List<ContentElement>? = element.items

        when (element.type) {
            // The whole text is one link, tapped as one.
            "interstitial_link" -> {
                // setLinkTextView comes from ArticleViewHelper. A null or empty element url makes
                // the tap do nothing.
                setLinkTextView(textView, content)
                textView.setOnClickListener {
                    val url: String? = element.url
                    if (!url.isNullOrEmpty()) UrlRouter(mContext!!).start(url, null, null)
                }
                return textView
            }
            // Items follow the content, each ending a paragraph: "<b>1. </b>a<p>" or a grey bullet.
            "list" -> items?.forEachIndexed { i, item ->
                content += (if (element.list_type == "ordered") "<b>${i + 1}. </b>" else "<font color='#808080'>\u2022 </font>") +
                    item.content + "<p>"
            }
            // Levels are 1-based and clamped to the fourth size; level 0 keeps the body size.
            "header" -> if (element.level > 0) {
                // For example level 1 takes index 0, and levels 4 and up all take index 3.
                textView.textSize = FontSettings.textHeaderSizeValue[minOf(element.level - 1, 3)]
            }
        }

        setFont(textView, R.font.notosans_kr_regular)
        // Legacy mode separates blocks such as <p> with blank lines. The builder copy lets spans
        // be added and removed.
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY))
        text.setSpan(BulletLeadingMarginSpan(textView, -1), 0, text.length, 0)
        // Links are collected once. Each is replaced over the same range by a RoutedLink and then
        // removed, so only the routed handler answers a tap.
        val links = text.getSpans(0, text.length, URLSpan::class.java)
        for (link in links) {
            text.setSpan(RoutedLink(link.url), text.getSpanStart(link), text.getSpanEnd(link), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.removeSpan(link)
        }
        textView.text = text
        // ClickableSpan taps only fire with LinkMovementMethod, so it is set just for text that
        // has links.
        if (links.isNotEmpty()) textView.movementMethod = LinkMovementMethod.getInstance()
        return textView
    }

    /** A link inside the text, opened through UrlRouter instead of an outside browser. */
    private inner class RoutedLink(private val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            UrlRouter(mContext!!).start(url, null, null)
        }
    }
}
