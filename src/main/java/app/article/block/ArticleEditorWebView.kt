/*
 * Selects a paragraph in a WebView by faking a long press on it. setWebView enables JavaScript,
 * registers TextPosition as HybridApp, loads the HTML and calls getDivPosition() once each page
 * finishes. The page answers through getTextPoision with the paragraph's box. TextPosition
 * converts that box to view pixels and presses there on the main thread. When the press ends it
 * makes the paragraph's whole contents the selection.
 */
package app.article.block

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

/**
 * Shows the text copy page: the article HTML with a script that selects one paragraph (see
 * ArticleTextCopy). When the page has loaded, the paragraph's box is read through the page's
 * getDivPosition() and HybridApp.getTextPoision, a long press on the paragraph opens the
 * selection handles and the copy menu, and the whole paragraph is selected again.
 */
class ArticleEditorWebView(private val mContext: Context) {

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun setWebView(html: String, webView: WebView) {
        webView.settings.javaScriptEnabled = true
        // The interface is registered before loading, so the page's scripts can reach HybridApp.
        webView.addJavascriptInterface(TextPosition(webView), "HybridApp")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                view.evaluateJavascript("getDivPosition();", null)
            }
        }
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    private inner class TextPosition(private val webView: WebView) {

        /** Gets {x, y, width, height, scroll} of the paragraph in CSS pixels. */
        @JavascriptInterface
        fun getTextPoision(json: String) {
            val box = JSONObject(json)
            // CSS pixels times density give view pixels, and subtracting scroll moves y into the
            // visible area. The point lies at most 4 px in and 8 px down from the box's corner.
            // For example x=20, y=300, scroll=100, width 200, height 40 at density 2 gives
            // (20+4)*2=48 and (300-100+8)*2=416.
            val density = mContext.resources.displayMetrics.density
            val x = (box.optDouble("x") + minOf(box.optDouble("width"), 8.0) / 2) * density
            val y = (box.optDouble("y") - box.optDouble("scroll") + minOf(box.optDouble("height"), 16.0) / 2) * density
            // JavaScript interface methods are not called on the main thread, so the touches are
            // posted to the main looper.
            Handler(Looper.getMainLooper()).post { longPress(x.toFloat(), y.toFloat()) }
        }

        private fun longPress(x: Float, y: Float) {
            // Down and up share one down time, so the WebView sees a single gesture. The up comes
            // 100 ms after the system long-press timeout, so the press counts as long.
            val down = SystemClock.uptimeMillis()
            touch(down, MotionEvent.ACTION_DOWN, x, y)
            webView.postDelayed({
                touch(down, MotionEvent.ACTION_UP, x, y)
                // The long press has selected only part of the paragraph, so the selection is
                // replaced by all of textDiv, a name the loaded page must define.
                webView.evaluateJavascript(
                    "var r = new Range(); r.selectNodeContents(textDiv);" +
                        "document.getSelection().removeAllRanges(); document.getSelection().addRange(r);", null
                )
            }, ViewConfiguration.getLongPressTimeout() + 100L)
        }

        private fun touch(downTime: Long, action: Int, x: Float, y: Float) {
            // obtain takes the event from a pool, which is why it is recycled once dispatched;
            // meta state 0 means no modifier keys.
            val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
            webView.dispatchTouchEvent(event)
            event.recycle()
        }
    }
}
