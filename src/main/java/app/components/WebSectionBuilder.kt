/*
 * Renders a section's HTML inside a WebView. make falls back to EmptySectionMaker when the node
 * has no customFields. Otherwise makeViewAndListener sets up the WebView and detects YouTube
 * embeds to size the video and pick a full-screen orientation. It then loads the processed HTML,
 * or hides the layout when there is none. Bottom padding is assigned several times in sequence,
 * and the last assignment wins. Several of those choices read shared state on CApplication
 * (currentChildren, allChildren, currentSectionCode) rather than the node passed in.
 */
package app.components

import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import app.content.Children as SectionNode
import app.renderer.SectionBaseView
import app.renderer.SectionMaker
import app.ui.ChromeClient
import app.util.AppUrls as ChosunUrls
import app.util.CommonUtils
import app.util.UrlRouter
import com.pelvimex.android.CApplication
import com.pelvimex.android.R

class WebSectionBuilder(context: Context) : SectionBaseView(context), SectionMaker {

    /**
     * Only applyYoutubeEmbed sets this, and nothing resets it. A later call on the same instance
     * with non-matching HTML therefore keeps the earlier orientation.
     */
    var screenOrientation: Int? = null
    override var mContext: Context = context
    val quarterMargin = mContext.resources.getDimensionPixelSize(R.dimen.default_quarter_margin)

    override fun make(children: SectionNode): View? {

        //customFields 가 없으면 빈 섹션으로 처리
        if (children.customFields != null) {
            val layout =
                LayoutInflater.from(this.mContext).inflate(R.layout.content_web, null, false)
            return this.makeViewAndListener(children, layout)
        }
        return EmptySectionMaker(this.mContext).make(children)
    }

    override fun makeViewAndListener(children: SectionNode, layout: View): View? {
        CApplication.separatorBlack = false


        val webView = layout.findViewById<WebView>(R.id.webview_content)
        // 0 is fully transparent ARGB, so the parent's background shows through the page.
        webView.setBackgroundColor(0)

        settingWebView(webView, children.flexChainId)

        webView.settings.textZoom = 100

        when {
            // This single-branch when turns off forced dark rendering only on WebView builds that
            // support it. On other builds nothing is set.
            WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK) -> {
                WebSettingsCompat.setForceDark(webView.settings, WebSettingsCompat.FORCE_DARK_OFF)
            }
        }

        val chromeClient = ChromeClient(mContext, null, null, children.flexChainId)

        // This must run before the screenOrientation check below, because it is what assigns that
        // field.
        applyYoutubeEmbed(children.customFields?.html, webView)

        screenOrientation?.let {
            chromeClient.setFullScreenOrientation(it)
        }


        webView.webChromeClient = chromeClient

        // This reads the globally current node, not the children argument. For example, mobileRows
        // 2 gives the small margin, while 1 or null gives 1 pixel.
        val paddingBottom = if (CApplication.currentChildren.customFields?.mobileRows != null && CApplication.currentChildren.customFields?.mobileRows?.toInt()!! > 1) {
            mContext.resources.getDimensionPixelSize(R.dimen.default_small_margin)
        } else {
            1
        }

        layout.setPadding(0, 0, 0, paddingBottom)

        // The cast requires the WebView's layout params in content_web to be FrameLayout params.
        // Only the first item (mIndex 0) loses its side and top margins.
        if (children.mIndex != null && children.mIndex == 0) {
            val lp =
                webView.layoutParams as FrameLayout.LayoutParams

            lp.leftMargin = 0
            lp.rightMargin = 0
            lp.topMargin = 0
            webView.layoutParams = lp
        }

        // This overrides the bottom padding chosen above.
        if (isStockSlideNext()) {
            layout.setPadding(0, 0, 0, 0)
        }

        val html = children.customFields?.html

        when {
            // Null or empty HTML hides the whole section, and nothing is loaded into the WebView.
            html.isNullOrEmpty() -> {
                layout.visibility = View.GONE
            }
            else -> {
                var result = ""

                result = when {
                    // HTML holding a YouTube iframe is prepared with the extra flag true; all
                    // other HTML uses the default call.
                    html.contains("iframe") && html.contains("youtube.com") -> CommonUtils.getHtmlLocal(html, true)
                    else -> CommonUtils.getHtmlLocal(html)
                }

                if (!result.contains("https://")) {
                    layout.setPadding(0, 0, 0, 0)
                }

                // With a null base URL, the page has no site origin, so relative links in the HTML
                // do not resolve against any domain.
                webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null)
                // For stock-input pages, every finger lift anywhere on the page opens the stock
                // search through UrlRouter. Returning false still lets the WebView handle the
                // touch itself.
                if (html.contains("stockInput") && html.contains("/economy/global-stock")) {
                    webView.setOnTouchListener { view, event ->
                        if (event.action == MotionEvent.ACTION_UP) {
                            var urlRouter = UrlRouter(context = mContext)
                            urlRouter.start(
                                "${ChosunUrls.CHOSUN_DOMAIN}nsearch/?query=&siteid=www&category=%2Feconomy%2Fglobal-stock",
                                null,
                                webView
                            )

                        }
                        false
                    }
                }
            }
        }

        // A view holds a single OnTouchListener, so slider content replaces the stock listener set
        // above.
        if (children.customFields?.appSlider != null && children.customFields?.appSlider == true) {
            webView.setOnTouchListener(ParentScrollTouchListener())
        }

        // This is the final padding override: the first item of the "trend" section gets a 1-pixel
        // bottom padding.
        if (CApplication.currentSectionCode == "trend" && children.mIndex != null && children.mIndex == 0) {
            layout.setPadding(0, 0, 0, 1)
        }

        return layout
    }

    /**
     * On DOWN and MOVE, this stops nested scrolling on the view's third ancestor and asks the
     * direct parent not to intercept, so gestures stay inside the slider. UP releases that
     * request. These return false, so the WebView still receives the events. Any other action, or
     * a null event, returns true and is consumed here.
     */
    internal class ParentScrollTouchListener : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            when (event?.action) {
                MotionEvent.ACTION_UP -> {
                    view?.parent?.requestDisallowInterceptTouchEvent(false)
                    return false
                }
                MotionEvent.ACTION_DOWN -> {
                    view?.parent?.parent?.parent?.onStopNestedScroll(view)

                    view?.parent?.requestDisallowInterceptTouchEvent(true)

                    return false
                }
                MotionEvent.ACTION_MOVE -> {
                    view?.parent?.parent?.parent?.onStopNestedScroll(view)

                    view?.parent?.requestDisallowInterceptTouchEvent(true)
                    return false
                }
                else -> return true
            }
        }
    }

    /**
     * 현재 컨텐츠 다음에 주식 슬라이드(global/stock-slide)가 오는지 확인
     */
    fun isStockSlideNext() : Boolean {
        // The checks use CApplication's current node, not the node being built, and mIndex must be
        // non-null. For example, with mIndex 3 and 5 siblings, this looks at allChildren[4].
        if (CApplication.allChildren.size > CApplication.currentChildren.mIndex?.plus(1)!!) {
            if (CApplication.allChildren[CApplication.currentChildren.mIndex?.plus(1)!!] != null && CApplication.allChildren[CApplication.currentChildren.mIndex?.plus(1)!!].type!! == "global/stock-slide") {

                return true
            }
        }

        // This second case looks inside the current node: the first child is raw-html and the
        // second is the stock slide.
        if (CApplication.currentChildren.children != null && CApplication.currentChildren.children!!.size > 1 && CApplication.currentChildren.children!![0].type == "raw-html/default") {
            if (CApplication.currentChildren.children!![1].type == "global/stock-slide") {
                return true
            }
        }

        // This third case covers current and next siblings that each wrap exactly one child,
        // raw-html followed by the stock slide.
        if (CApplication.allChildren.size > CApplication.currentChildren.mIndex?.plus(1)!!) {
                if (CApplication.allChildren[CApplication.currentChildren.mIndex!!].children != null
                    && CApplication.allChildren[CApplication.currentChildren.mIndex!!].children!!.size == 1
                    && CApplication.allChildren[CApplication.currentChildren.mIndex!!].children!![0].type == "raw-html/default"
                ) {
                    if (CApplication.allChildren[CApplication.currentChildren.mIndex?.plus(
                            1
                        )!!].children != null
                        && CApplication.allChildren[CApplication.currentChildren.mIndex?.plus(1)!!].children!!.size == 1
                        && CApplication.allChildren[CApplication.currentChildren.mIndex?.plus(1)!!].children!![0].type == "global/stock-slide"
                    ) {
                        return true
                    }
                }
        }

        return false
    }

    /**
     * Nothing changes unless the HTML has both "iframe" and "youtube.com", in which case the
     * inherited setVideoHeight is applied.
     */
    fun applyYoutubeEmbed(html: String?, webView: WebView) {

        if (!html.isNullOrEmpty() && html.contains("iframe") && html.contains("youtube.com")) {
            setVideoHeight(webView)
        } else {
            return
        }

        // The order matters because "div.ytb-temp" is a substring of both specific markers. For
        // example, "div.ytb-temp-916" hits the portrait branch first, and only other ytb-temp
        // variants become landscape.
        if (html.contains("div.ytb-temp-916") || html.contains("div.ytb-temp-34")) {
            screenOrientation = SCREEN_ORIENTATION_PORTRAIT
        } else if (html.contains("div.ytb-temp")) {
            screenOrientation = SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    companion object {
        val TAG = WebSectionBuilder::class.java.simpleName
    }
}
