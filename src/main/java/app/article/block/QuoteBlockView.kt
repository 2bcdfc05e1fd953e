/*
 * Renders an article blockquote: a body TextView built from the element's child contents, and a
 * citation TextView, both sized by the user's article text-size preference. Either view is hidden
 * when it has nothing to show. Only index 0 produces a view. `setIndex` and `setContentData` must
 * run before `make`, or the copy helper receives index -1 and null content data.
 */
package app.article.block

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.article.ContentElement
import app.article.api.ArticleLayoutHolder
import app.article.api.ArticleViewMaker
import app.article2.ArticleViewHelper
import article.textcopy.TextCopyHelper
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import app.article.model.Article2
import app.util.FontSettings

/**
 * A null context throws at construction.
 */
class QuoteBlockView(context: Context?, codeElement: ContentElement?) :
    ArticleViewHelper(context!!), ArticleViewMaker {

    var mTopLayout: LinearLayout? = null
    var mIndex: Int
    var mContentElement: ContentElement? = null
    var mContentData: ArticleLayoutHolder? = null

    init {
        mIndex = -1
        mContentElement = codeElement
        mContext = context
    }

    override fun make(articleData: Article2, index: Int): Any? {
        return when (index) {
            0 -> {
                if (mInflater != null) mTopLayout =
                    mInflater?.inflate(R.layout.code_for_blockquote, null) as LinearLayout
                makeViewAndListener(articleData)
            }
            else -> null
        }
    }

    override fun makeViewAndListener(articleData: Article2): Any? {

        // The stored size index picks an entry from `quoteTextSizeValue`, and a null `prefs`
        // throws.
        val textSize = FontSettings.quoteTextSizeValue[CApplication.prefs!!.settingArticleTextSizeIdx]

        val tvContent: TextView? = mTopLayout?.findViewById(R.id.block_first_text)

        // A null `contentElements` list makes `isEmpty()` yield null and the `!!` throw; only a
        // non-empty list is rendered.
        if (mContentElement?.contentElements?.isEmpty()!!.not()) {
            var divider = "<br>"
            var stringBuilder = StringBuilder()

            mContentElement?.contentElements!!.forEachIndexed { index, contentElement ->
                divider =
                    if (index == mContentElement?.contentElements?.lastIndex) "" else "<br>"
                stringBuilder.append(contentElement.content + divider)
            }

            // Flag 0 is HtmlCompat's legacy parsing mode.
            tvContent?.text = HtmlCompat.fromHtml(stringBuilder.toString(), 0)
            tvContent?.textSize = textSize
            tvContent?.tag = "blockquote"
        } else {
            tvContent?.visibility = View.GONE
        }

        val tvCitation: TextView? = mTopLayout?.findViewById(R.id.block_second_text)

        // The citation is hidden when its content is null or empty.
        if (mContentElement?.citation?.content.isNullOrEmpty().not()) {
            tvCitation?.textSize = textSize
            tvCitation?.text = HtmlCompat.fromHtml(mContentElement?.citation?.content!!, 0)
            tvCitation?.tag = "blockquote"
        } else {
            tvCitation?.visibility = View.GONE
        }

        // Copy support is attached to the body text only, not to the citation.
        TextCopyHelper.Builder(tvContent)
            .setTextIndex(mIndex)
            .setContentData(mContentData)
            .build()

        return mTopLayout
    }

    override fun setContentData(contentData: ArticleLayoutHolder) {
        mContentData = contentData
    }

    override fun setIndex(index: Int) {
        mIndex = index
    }

    companion object {
        private val TAG = QuoteBlockView::class.java.simpleName
    }
}
