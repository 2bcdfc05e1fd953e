/*
 * Returns the prebuilt code_for_line layout as an article block without binding any article data.
 * For flag 0, make inflates the layout and makeViewAndListener just hands it back.
 */
package app.article.block

import android.content.Context
import android.widget.LinearLayout
import app.article.ContentElement
import app.article.api.ArticleViewMaker
import app.article.model.Article2
import app.article2.ArticleViewHelper
import com.pelvimex.android.R

/**
 * 미리 만들어진 레이아웃(code_for_line)만을 인플레이트
 * */
class InflatedArticleView(context: Context?, contentElement: ContentElement?) : ArticleViewHelper(context!!), ArticleViewMaker {
    companion object {
        private val TAG = InflatedArticleView::class.java.simpleName
    }
    var mTopLayout: LinearLayout? = null

    init {
        mContext = context
    }

    override fun make(articleData: Article2, flag: Int): Any? {
        return when (flag) {
            0 -> {
                if (mInflater != null) {
                    // Inflating with a null root attaches no parent layout params. The cast throws
                    // if the layout's root is not a LinearLayout.
                    mTopLayout = mInflater?.inflate(R.layout.code_for_line, null) as LinearLayout
                }
                // If mInflater is null, nothing is inflated and the current mTopLayout is
                // returned, possibly null.
                makeViewAndListener(articleData)
            }

            else -> null
        }
    }

    override fun makeViewAndListener(articleData: Article2): Any? {
        return mTopLayout
    }


}
