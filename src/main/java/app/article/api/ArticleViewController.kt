/*
 * Turns the article JSON into an Article2 and stacks the top, content and bottom views into the
 * root layout in that order. initArea has to run before start, since a missing top or bottom view
 * makes the cast to LinearLayout throw. setContentData should also run first, so that the content
 * view receives the holder.
 */
package app.article.api

import android.content.Context
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.article.ArticleJsonData
import app.article.model.Article2
import app.article2.ArticleBottomView
import app.article2.ArticleContentView
import app.article2.ArticleTopView
import app.textcopy.ArticleMapper
import dorbetec.ArticleListeningPlayer
import com.pelvimex.android.R

class ArticleViewController(val mContext : Context, val mRootLayout : LinearLayout, val mArticleData : ArticleJsonData) {

    var mArticleTop : ArticleTopView? = null
    var mArticleContent : ArticleContentView? = null
    var mArticleBottom : ArticleBottomView? = null
    var mContentData : ArticleLayoutHolder? = null
    var mBottomLayout : LinearLayout? = null
    var mArticleNativeData : Article2? = null
    var mObjArticleListening : ArticleListeningPlayer? = ArticleListeningPlayer(mContext)

    fun renderArticle(articleData : Article2?) {
        mRootLayout?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.day_white_night_black))

        mRootLayout?.addView(mArticleTop?.make(articleData!!, 0) as LinearLayout)

        // The content area is always built from a fresh view with the current content data
        val contentView = ArticleContentView(mContext, mContentData).make(articleData!!, 0) as LinearLayout
        // Both views are built before either is added. The bottom block is kept in mBottomLayout
        // once it has been inserted.
        val tempBottomLayout = mArticleBottom?.make(articleData, 0) as LinearLayout

        mRootLayout?.addView(contentView)
        mRootLayout?.addView(tempBottomLayout)
        mBottomLayout = tempBottomLayout

    }

    fun initArea(top : ArticleTopView, content : ArticleContentView, bottom : ArticleBottomView) {
        mArticleTop = top
        mArticleContent = content
        mArticleBottom = bottom
    }

    fun setContentData(contentData : ArticleLayoutHolder) {
        mContentData = contentData
    }

    fun start(articleJson : ArticleJsonData?) {
        // The argument only decides whether rendering happens; the mapper always converts the
        // mArticleData given to the constructor.
        if(articleJson!= null) {
            val converter = ArticleMapper()
            mArticleNativeData = converter.start(mArticleData)
            renderArticle(mArticleNativeData)
        }
    }

    companion object {
        val TAG = ArticleViewController::class.java.simpleName
    }
}
