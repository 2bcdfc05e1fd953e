/*
 * Decides where a row of author bylines or hashtags must wrap to a new line, and builds horizontal
 * rows whose margins are given in dp. getViewWidth gets its list through getModelType. It measures
 * each text in one reused TextView and compares a running width against the screen width.
 */
package app.ui

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.article.model.Article2
import com.pelvimex.android.R
import kotlin.math.roundToInt

class ArticleTagLayout {
    val mContext: Context

    constructor(context: Context) {
        this.mContext = context
    }

    /**
     * Counts the wrap points found by getViewWidth on this instance. Every call adds to it and
     * nothing here resets it, so callers that measure twice get a cumulative count.
     */
    var totalLineCount = 0

    /**
     * Each argument is in dp and is multiplied by display density, then rounded. For example, 8 at
     * density 2.5 becomes a 20 px margin.
     */
    fun getMakeLayout(left: Int, top: Int, right: Int, bottom: Int): LinearLayout {
        val layout = LinearLayout(mContext)
        layout.orientation = LinearLayout.HORIZONTAL
        val layoutParamsView = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParamsView.leftMargin = (left * mContext.resources.displayMetrics.density).roundToInt()
        layoutParamsView.topMargin = (top * mContext.resources.displayMetrics.density).roundToInt()
        layoutParamsView.rightMargin = (right * mContext.resources.displayMetrics.density).roundToInt()
        layoutParamsView.bottomMargin = (bottom * mContext.resources.displayMetrics.density).roundToInt()
        layout.layoutParams = layoutParamsView
        return layout
    }

    /**
     * Any type other than "Author" or "Tag" gives an empty list, and getViewWidth then returns an
     * empty map.
     */
    fun getModelType(type: String, articleData: Article2): List<*> {
        var modelList: List<*> = emptyList<Any>()
        if (type == "Author") {
            modelList = articleData.authorList
        } else if (type == "Tag") {
            modelList = articleData.tags
        }
        return modelList
    }

    // Marks with 1 each item index that starts a new line when laid out across the screen width
    fun getViewWidth(type: String, articleData: Article2): Map<Int, Int> {
        val defaultMargin = mContext.resources.getDimensionPixelSize(R.dimen.default_margin)
        val modelList = getModelType(type, articleData)
        val displayWidth = mContext.resources?.displayMetrics?.widthPixels
        var viewWidth = 0
        val tv = TextView(mContext)
        val totalWidthMap = LinkedHashMap<Int, Int>()

        for (i in modelList.indices) {
            val layoutParamsView = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParamsView.rightMargin = mContext.resources.getDimension(R.dimen.default_margin).toInt()
            tv.layoutParams = layoutParamsView
            tv.textSize = 16f
            if (type == "Author") {
                tv.text = articleData.authorList[i].byline
            } else {
                tv.text = "#"+articleData.tags[i].text
            }
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.black))
            // Measuring with 0, 0 (unspecified specs) gives the text's natural width, with no
            // parent limit.
            tv.measure(0, 0)
            viewWidth += tv.measuredWidth + defaultMargin

            // i > 0 keeps the first item on the first line even if it alone is wider than the
            // screen. On a wrap the running width restarts at the item's own width, without its
            // margin. Example on a 1080 px screen with 500 px items and a 40 px margin: 540, then
            // 1080 (no wrap), then 1620 > 1080 marks index 2 and restarts at 500.
            if (i > 0 && (viewWidth > displayWidth!!)) {
                totalWidthMap[i] = 1
                viewWidth = tv.measuredWidth
                totalLineCount++
            } else {
                totalWidthMap[i] = 0
            }
        }
        return totalWidthMap
    }
}
