/*
 * Base for section views, with shared helpers for web view setup, heading titles, bottom borders,
 * padding and color lookups, and opening article links. A heading link runs from setHeadingTitle
 * through trackAndOpenArticle, which sends a GA4 click event, into articleURLload. articleURLload
 * then opens ArticleActivity, a live-blogging page or UrlRouter. Web views set up by
 * settingWebView get a SectionWebViewClient that logs each link and hands it to UrlRouter. Both
 * click paths read the current sub-tab code from CApplication for the event.
 */
package app.renderer

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.analytics.GA4Manager
import app.article.model.ArticleItem
import app.util.AppUrls
import app.util.CommonUtils
import app.util.ThemeColors
import app.util.UrlRouter
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.ArticleActivity

/**
 * Open so subclasses can override the context and the helpers; MostReadNewsView overrides mContext
 * with its own property.
 */
open class SectionBaseView(context: Context) {

    open val mContext: Context = context

    open var mFlexChainId: String = ""

    /**
     * After each layout pass with a positive height, the current pixel height is written back into
     * layoutParams, fixing the view at that size from then on.
     */
    open fun setVideoHeight(webView: WebView) {
        webView.addOnLayoutChangeListener { v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
            if (webView.height > 0) {
                val params = webView.layoutParams
                params.height = webView.height
                webView.layoutParams = params
            }
        }
    }

    /**
     * testArea becomes the area label that SectionWebViewClient sends with each click event.
     */
    open fun settingWebView(webView: WebView, testArea: String?) {
        CommonUtils.webviewSetting(webView)
        webView.isFocusable = false
        webView.isVerticalScrollBarEnabled = false
        webView.webViewClient = SectionWebViewClient(testArea, this)
    }

    /**
     * The line layout is attached directly to borderContent, then its bottom_line view is styled
     * through ThemeColors under the key SECTION_STORY_CARD_LINE.
     */
    fun addBottomBorder(borderContent: LinearLayout) {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.section_default_line, borderContent, true)
        val colors = ThemeColors(mContext)
        val lineSetting = colors.LineLocationBinder()
        val line = borderContent.findViewById<View>(R.id.bottom_line)
        lineSetting.location("SECTION_STORY_CARD_LINE", line)
    }

    open fun addHeadingTitle(headingTitle: String?, headContainer: LinearLayout) {
        if (headingTitle != null) {
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            inflater.inflate(R.layout.type_heading_title, headContainer, true)

            val headingTitleTextView = headContainer.findViewById<TextView>(R.id.heading_title)
            // HTML tags are stripped before the text is set.
            headingTitleTextView.setText(CommonUtils.removeHtmlTag(headingTitle))
        }
    }

    /**
     * Empty URLs are ignored. Without an article id, a relative URL gets the AppUrls domain
     * constant prepended after dropping its first character, which assumes a leading "/". With an
     * id, "/newsq/" URLs open as live blogging, while relative ones open ArticleActivity. For
     * example, "/politics/ABCDEFGHIJKLMNOPQRSTUVWXYZ/" yields id ABCDEFGHIJKLMNOPQRSTUVWXYZ and
     * mUrl "politics/ABCDEFGHIJKLMNOPQRSTUVWXYZ/". Absolute URLs always go to UrlRouter.
     */
    open fun articleURLload(url: String) {
        if (url.isNotEmpty()) {
            val articleId = findArticleId(url)

            if (articleId == null || articleId.isBlank()) {
                if (!url.contains("http")) {
                    UrlRouter(mContext).start(AppUrls.CHOSUN_DOMAIN + url.substring(1), null, null)
                } else {
                    UrlRouter(mContext).start(url, null, null)
                }
            } else {
                val item = ArticleItem()
                if (checkNewsQ(url)) {
                    UrlRouter(mContext).goLiveBloggingArticle(url)
                } else if (!url.contains("http")){
                    val intent = Intent(mContext, ArticleActivity::class.java)
                    item.mUrl = url.substring(1)
                    item.mArticleId = articleId
                    intent.putExtra("DATA", item)
                    mContext.startActivity(intent)
                } else {
                    UrlRouter(mContext).start(url, null, null)
                }
            }
        }
        return
    }

    // an article id is a path segment of 26 upper-case letters or digits
    fun findArticleId(url: String): String? {
        // The first matching segment wins; any lower-case letter or other symbol disqualifies a
        // segment even at length 26.
        for (segment in url.split("/")) {
            val regex1 = Regex("^[A-Z0-9]*$")
            if (segment.length == 26 && regex1.containsMatchIn(segment)) {
                return segment
            }
        }
        return null
    }

    open fun checkArticleUrl(url: String): String {
        val result: String
        // Every occurrence of the domain constant becomes "/", turning an absolute article URL
        // into a path.
        result = url.replace(AppUrls.CHOSUN_DOMAIN, "/")
        return result
    }

    open fun checkNewsQ(url: String?): Boolean {
        return (url != null && !url.isBlank() && url.contains("/" + "newsq/"))
    }

    open fun getColorResource(colorThemeCode: String?): Int {
        // Null or unknown codes fall back to the same color as "grey-20".
        return when(colorThemeCode) {
            "blue" -> ContextCompat.getColor(mContext, R.color.day_dark_blue)
            "red" -> ContextCompat.getColor(mContext, R.color.day_dark_red)
            "grey-80" -> ContextCompat.getColor(mContext, R.color.day_g80_night_g40)
            "grey-40" -> ContextCompat.getColor(mContext, R.color.day_g40_night_g80)
            "grey-20" -> ContextCompat.getColor(mContext, R.color.day_g20_night_g90)
            "black" -> ContextCompat.getColor(mContext, R.color.day_black_night_white)
            else -> ContextCompat.getColor(mContext, R.color.day_g20_night_g90)
        }
    }

    open fun getHeadingTitleText(headingTitle: String): String {
        return if (headingTitle.contains(">")) headingTitle.replace(">", "") else headingTitle
    }

    /**
     * A size token becomes a dp value, which is converted to pixels by CommonUtils.getDpToPix. For
     * example, "md" gives 16 dp. Null gives 0, and any unlisted token, including "xl", gives 24.
     */
    open fun getPaddingSize(propertyValue: String?): Int {
        val size = when (propertyValue) {
            "xxs" -> 4
            "xs" -> 8
            "sm" -> 12
            "md" -> 16
            "lg" -> 20
            "xxl" -> 28
            "xxl-3" -> 36
            null -> 0
            else -> 24
        }
        return CommonUtils.getDpToPix(mContext, size.toDouble())
    }

    open fun setBottomBorder(sectionType: String, cardTypeMobile: String, borderContent: LinearLayout) {
        // For story-feed sections, the border's visibility is left unchanged.
        if (!sectionType.contains("story-feed")) {
            if (cardTypeMobile == "basic-nth") {
                borderContent.visibility = View.VISIBLE
                // utils 에 구분선 추가
                addBottomBorder(borderContent)
            } else {
                borderContent.visibility = View.GONE
            }
        }
    }

    open fun setHeadingTitle(headTitleOptional: String?, headingLinkOptional: String?, headContainer: LinearLayout, flexChain: String) {
        // Every ">" is removed, so "Sports >" becomes "Sports ".
        val headTitle = headTitleOptional?.let { getHeadingTitleText(it) } ?: ""
        val headingLink = headingLinkOptional ?: ""
        // heading title
        if (headTitle.isNotEmpty()) {
            // heading title 이 있으면 '>' 문자 제거 후 layout 추가
            headContainer.visibility = View.VISIBLE
            addHeadingTitle(headTitle, headContainer)
        } else {
            headContainer.visibility = View.GONE
        }


        // link 가 있으면 view 를 click 했을 때 해당 url 로 이동
        if (headingLink.isNotEmpty()) {
            // The lookup is nullable because no heading view is inflated when the title is empty.
            // The click listener is still set on the container in that case.
            val headingTitleTextView: TextView? = headContainer.findViewById(R.id.heading_title)
            headingTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.icon_arrow_right), null)
            headContainer.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    trackAndOpenArticle(headingLink, flexChain, this@SectionBaseView, v)
                    return
                }
            })
        }
    }

    /**
     * Each URL the page tries to load sends a click event; area becomes "null" text when absent.
     * UrlRouter's return value tells the WebView whether to skip loading the URL itself.
     */
    private class SectionWebViewClient(private val area: String?, private val owner: SectionBaseView) : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val da = CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].subCode
            GA4Manager("click_content",
                    da, null, null, null, url, area.toString()).sendData()

            return UrlRouter(owner.mContext).start(url, null, view)
        }
    }

    companion object {
        private val TAG = SectionBaseView::class.java.simpleName

        /**
         * The event is sent before navigation, with the current sub-tab code and the flex chain id
         * as labels.
         */
        private fun trackAndOpenArticle(headingLink: String, currentFlexChain: String, currentSectionBaseView: SectionBaseView, v: View?) {
            val da = CApplication.mainTab.tabs[0].subTabs[CApplication.currentSectionIdx].subCode
            GA4Manager("click_content",
                    da, null, null, null, headingLink, currentFlexChain).sendData()

            currentSectionBaseView.articleURLload(headingLink)
            return
        }
    }
}
