/*
 * Renders an article's pull-quote block. make inflates the layout only for position 0 and then
 * calls makeViewAndListener. That method fills the first text view with the quote parts and the
 * second with the citation, both parsed as HTML at the user's chosen quote size. A text view with
 * nothing to show is hidden rather than left empty. setIndex and setContentData only store values
 * that makeViewAndListener passes to the copy helper, so they matter only when called before make.
 */
package app.article.block

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.article.ContentElement
import app.article.api.ArticleViewMaker
import app.article.model.Article2
import app.article.api.ArticleLayoutHolder
import app.article2.ArticleViewHelper
import article.textcopy.TextCopyHelper
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import app.util.FontSettings

class ArticlePullquoteView(context: Context?, contentElement: ContentElement?): ArticleViewHelper(context!!),
    ArticleViewMaker {

    companion object {
        private val TAG = ArticlePullquoteView::class.java.simpleName
    }

    var mTopLayout:LinearLayout? = null
    var mContentElement:ContentElement? = null
    var mIndex = 0
    var mContentData:ArticleLayoutHolder? = null

    init {
        this.mContentElement = contentElement
        // Stays -1 until setIndex is called; the value is passed to the copy helper unchanged.
        this.mIndex = -1
        this.mContext = context
    }

    override fun make(articleData: Article2, position: Int): Any? {
        // Any other position returns null without inflating anything.
        if (position != 0) return null
        if (mInflater != null) {
            mTopLayout = mInflater?.inflate(R.layout.code_for_pullquote, null) as LinearLayout
        }

        return makeViewAndListener(articleData)
    }

    override fun makeViewAndListener(articleData: Article2): Any? {
        val uiTextSizes: Array<Float> = FontSettings.quoteTextSizeValue
        // The saved text-size index picks one entry of the quote sizes, and that size is used for
        // both the quote and the citation.
        val curTextSize: Float = uiTextSizes[CApplication.prefs!!.settingArticleTextSizeIdx]

        val tvContent1: TextView? = mTopLayout?.findViewById(R.id.pull_first_text)

        val hasContentElements = !mContentElement?.contentElements?.isEmpty()!!
        if (hasContentElements) {
            tvContent1?.setTextSize(curTextSize)
            var quoteContent =""
            // For parts "A", "B", "C" this builds "A<br/>B<br/>C".
            mContentElement?.contentElements?.forEachIndexed { index, contentElement ->
                quoteContent += contentElement.content
                // Line break between quote parts, none after the last one
                if (!(index == mContentElement?.contentElements?.size?.minus(1))){
                    quoteContent += "<br/>"
                }
            }
            // Legacy mode turns the inserted <br/> tags, and any markup inside the parts, into
            // styled text.
            tvContent1?.text = HtmlCompat.fromHtml(quoteContent, HtmlCompat.FROM_HTML_MODE_LEGACY)
            tvContent1?.tag = "pullquote"
        } else {
            tvContent1?.visibility = View.GONE
        }

        val tvContent2: TextView? = mTopLayout?.findViewById(R.id.pull_second_text)

        // A null citation or citation content hides the second text.
        val hasCitation = mContentElement?.citation?.content?.isNotEmpty() == true
        if (hasCitation) {
            tvContent2?.setTextSize(curTextSize)
            tvContent2?.text = HtmlCompat.fromHtml(mContentElement?.citation?.content!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
            tvContent2?.tag = "pullquote"
        } else {
            tvContent2?.visibility = View.GONE
        }

        // Only the quote text gets copy support; the citation view is not passed to the helper.
        TextCopyHelper.Builder(tvContent1)
            .setTextIndex(mIndex)
            .setContentData(mContentData)
            .build()

        // This is the same view inflated in make; it is null if make had no inflater on its first
        // call.
        return mTopLayout
    }

    override fun setContentData(contentData: ArticleLayoutHolder) {
        mContentData = contentData
    }

    override fun setIndex(index: Int) {
        mIndex = index
    }
}
