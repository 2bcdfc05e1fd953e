/*
 * Builds one vertical block for a link-list content element: a black divider, an optional bold
 * title, one row per link for at most ten links, and a closing divider. setData must run before
 * makeViewAndListener, because the lateinit holder and the starting text index it stores go to
 * TextCopyHelper for the title and every row. Each row's text view is also collected in
 * mTextViewArr, which getTextViewArr exposes. Tapping a row looks its item up again by position
 * and routes its URL.
 */
package app.article.api

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.article.ContentElement
import app.article.model.Article2
import app.article2.ArticleViewHelper
import app.util.BulletLeadingMarginSpan
import app.util.FontSettings
import app.util.UrlRouter
import article.textcopy.TextCopyHelper
import com.bumptech.glide.Glide
import com.pelvimex.android.CApplication
import com.pelvimex.android.R

class ArticleLinkListView(c: Context, contentElement: ContentElement) : ArticleViewHelper(c), ArticleViewMaker {

    var mContentElement: ContentElement = contentElement
    /**
     * Gains one entry for each shown row whose layout has a title view, in row order.
     */
    var mTextViewArr = arrayListOf<TextView>()
    /**
     * Starting text index for TextCopyHelper; only the title advances it, and only by one.
     */
    var mIndex = 0
    lateinit var mContent: ArticleLayoutHolder

    /**
     * viewPosition is not used, so the block is built the same wherever it sits.
     */
    override fun make(articleData: Article2, viewPosition: Int): Any? {
        return makeViewAndListener(articleData)
    }

    override fun makeViewAndListener(articleData: Article2): Any? {

        val px = mContext!!.resources
        val pxOne = mContext!!.resources.displayMetrics.density
        val articleTag = LinearLayout(mContext)
        articleTag.orientation = LinearLayout.VERTICAL
        articleTag.id = R.id.test_article_link_list
        var params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, px.displayMetrics).toInt()
        articleTag.layoutParams = params

        val topLine = View(mContext)
        // Density is truncated before use, so a density of 2.75 gives a 2px line and any density
        // below 1 gives a zero-height line.
        val topLineParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pxOne.toInt() * 1)
        topLine.background = ContextCompat.getDrawable(mContext!!, R.color.black)
        topLine.layoutParams = topLineParams

        articleTag.addView(topLine)

        if (!mContentElement.title.isNullOrBlank()) {
            val title = TextView(mContext!!)
            title.id = R.id.content_text
            val titleParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            titleParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, px.displayMetrics).toInt()
            titleParams.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, px.displayMetrics).toInt()
            title.layoutParams = titleParams
            title.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
            title.textSize = 16f
            title.includeFontPadding = false
            setFont(title, R.font.notosans_kr_bold)
            title.text = mContentElement.title

            // Post-increment: with a start index of 5 the title takes 5 and the rows then number
            // from 6; without a title the rows start at 5.
            TextCopyHelper.Builder(title)
                .setTextIndex(mIndex++)
                .setContentData(mContent)
                .build()


            articleTag.addView(title)
        }

        // Only the first ten links are shown
        for ((index, item) in mContentElement.items.withIndex()) {
            if (index > 9) continue
            val linkListLayout = LayoutInflater.from(mContext).inflate(R.layout.article_link_list, null, false)
            val linkTitleTextView = linkListLayout.findViewById<TextView>(R.id.title)
            val linkListImg = linkListLayout.findViewById<ImageView>(R.id.imageView)
            val lineBottom = linkListLayout.findViewById<View>(R.id.bottom_line)

            // The extra spacing is 8 pixels, not dp, so it does not scale with screen density.
            linkTitleTextView?.setLineSpacing(8f, 1f)
            linkTitleTextView?.includeFontPadding = false

            val title = item.content

            linkTitleTextView?.let {
                // The grey bullet is prepended as HTML and parsed together with the item content,
                // so markup inside the link text is rendered rather than shown literally.
                val listTextTemp = HtmlCompat.fromHtml("<font color='#999999'>\u2022 </font>" + title, HtmlCompat.FROM_HTML_MODE_LEGACY)
                val wordToSpan = SpannableStringBuilder(listTextTemp)
                // The span covers the whole text, bullet included.
                wordToSpan.setSpan(BulletLeadingMarginSpan(it, -1), 0, wordToSpan.length, 0)
                it.text = wordToSpan
            }

            // The size is picked per row from the saved text-size index. prefs must be set and the
            // index must fall within linkListTextSizeValue, or this throws.
            val mLinkListFontSize = FontSettings.linkListTextSizeValue[CApplication.prefs!!.settingArticleTextSizeIdx]

            linkTitleTextView?.textSize = mLinkListFontSize
            // The lambda captures the item's position, and openLink uses it to fetch the URL when
            // the row is tapped.
            linkTitleTextView?.setOnClickListener { v ->
                openLink(index, v)
            }

            linkTitleTextView?.let { mTextViewArr.add(it) }

            // When the item has no image data, the thumbnail keeps whatever visibility the
            // inflated layout gives it; only an empty image URL hides it.
            item.image?.linkListImgUrls?.let { urls ->
                if (urls.linkListImg.isNullOrEmpty()) {
                    linkListImg.visibility = View.GONE
                } else {
                    linkListImg.visibility = View.VISIBLE
                    Glide.with(mContext!!).load(urls.linkListImg).into(linkListImg)
                }
            }

            // The divider is hidden only under the row of the item at the last position of the
            // full item list, not the last of the ten shown.
            if (index == mContentElement.items.size - 1) {
                lineBottom.visibility = View.GONE
            }

            articleTag.addView(linkListLayout)

            // Rows are numbered from mIndex plus their position, and mIndex has already moved past
            // the title if there was one.
            TextCopyHelper.Builder(linkTitleTextView)
                .setTextIndex(mIndex + index)
                .setContentData(mContent)
                .build()


        }

        val bottomLine = View(mContext)
        val bottomLineParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pxOne.toInt() * 1)
        bottomLineParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, px.displayMetrics).toInt()
        bottomLine.layoutParams = bottomLineParams
        bottomLine.background = ContextCompat.getDrawable(mContext!!, R.color.black)

        articleTag.addView(bottomLine)

        return articleTag
    }

    private fun openLink(position: Int, v: View) {
        // Items whose url is null do nothing when tapped.
        mContentElement.items[position].url?.let { url ->
            UrlRouter(mContext!!).start(url, null, null)
        }
    }

    /**
     * Must be called before building: contentData fills the lateinit mContent, and
     * currentTextIndex sets where text indices begin.
     */
    fun setData(contentData: ArticleLayoutHolder, currentTextIndex : Int) {
        mContent = contentData
        mIndex = currentTextIndex
    }

    fun getTextViewArr(): ArrayList<TextView> {
        return mTextViewArr
    }

    companion object {
        val TAG = ArticleLinkListView::class.java.simpleName
    }
}
