/*
 * Builds one article block: a centered RelativeLayout holding a WebView that renders a single
 * content element's HTML. A caller invokes make with flag 1, which leads to makeViewAndListener.
 * That method decides the HTML source from the element's type. For oembed responses it uses the
 * embed HTML, adding an Instagram embed script or setting the inherited isYoutube flag. For other
 * elements it uses the raw content. Both paths pass through DeviceUtils.getHtmlLocal before
 * loading. The container is returned as Any?.
 */
package app.article.block

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import app.article.ContentElement
import app.article.api.ArticleViewMaker
import app.article.model.Article2
import app.article2.ArticleViewHelper
import app.util.CommonUtils as DeviceUtils
import com.pelvimex.android.R

class ArticleHtmlView(context: Context, contentElement: ContentElement) : ArticleViewHelper(context), ArticleViewMaker {
    companion object {
        private val TAG = ArticleHtmlView::class.java.simpleName
    }
    var mTopLayout: LinearLayout? = null
    var mWebView: WebView? = null
    var mContentElement: ContentElement

    init {
        mContentElement = contentElement; mContext = context
    }

    /**
     * Only flag 1 produces a view. Flag 0 and any other value return null.
     */
    override fun make(articleData: Article2, flag: Int): Any? {
        return when (flag) {
            0 -> {
                mInflater
                null
            }
            1 -> makeViewAndListener(articleData)
            else -> null
        }
    }

    override fun makeViewAndListener(articleData: Article2): Any? {
        // mContext is assigned in init from the non-null constructor argument, so these non-null
        // assertions rely on it not being cleared later.
        val relativeLayout = RelativeLayout(mContext!!)
        val relativeLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        relativeLayout.layoutParams = relativeLayoutParams
        mWebView = WebView(mContext!!)
        setCommonWebView(mWebView!!)
        val dispatchMetrics: DisplayMetrics? = mContext?.getResources()?.getDisplayMetrics()
        // applyDimension multiplies by the display density. At density 2.625, 24dp gives 63.0, and
        // toInt truncates to 63 px of bottom margin.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, dispatchMetrics).toInt() // 마진은 스펙상의 24dp
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.bottomMargin = margin
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        mWebView?.layoutParams = layoutParams
        mWebView?.setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.transparent))
        // The type check picks the HTML source. Only "oembed_response" reads rawOembed.html. Every
        // other type reads content.
        if (mContentElement.type == "oembed_response") {
            // 이미지 로드시 js 태그 삽입 {"type":"oembed_response","subtype":"instagram"} InstagramContent
            val addingData = when (mContentElement.subtype) {
                "instagram" -> "<script async src=\"https://platform.instagram.com/en_US/embeds.js\"></script>"
                "youtube" -> {
                    // The inherited isYoutube flag is passed to getHtmlLocal below. YouTube adds
                    // no script, so addingData stays empty.
                    isYoutube = true
                    ""
                }
                else -> ""
            }

            val htmlData = DeviceUtils.getHtmlLocal(mContentElement.rawOembed.html + addingData, isYoutube)

            // A null base URL makes the page load as about:blank, and the content is decoded as
            // UTF-8.
            mWebView?.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null)
        } else {
            val htmlData = DeviceUtils.getHtmlLocal(mContentElement.content, false)

            mWebView?.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null)
            // This runs only for non-oembed content on API 27 and lower. Oembed content skips this
            // layer change.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                mWebView?.setLayerType(View.LAYER_TYPE_NONE, null)
            }
        }
        relativeLayout.addView(mWebView)

        return relativeLayout
    }
}
