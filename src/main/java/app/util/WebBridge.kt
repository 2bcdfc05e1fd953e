/*
 * Forwards JavaScript calls from a WebView page to a WebActivityCallbacks listener. Every call
 * does nothing when the listener is null, and getPermission then returns "N".
 */
package app.util

import android.webkit.JavascriptInterface
import app.audio.WebActivityCallbacks

class WebBridge(javascriptlistener: WebActivityCallbacks) {
    companion object {
        private val logTag = WebBridge::class.java.simpleName
    }

    private var listener: WebActivityCallbacks? = javascriptlistener

    @JavascriptInterface
    fun getPermission(): String {
        return listener?.getPermission() ?: "N"
    }

    @JavascriptInterface
    fun requestPermission() {
        listener?.requestPermission()
    }

    @JavascriptInterface
    fun getToken() {
        listener?.getToken()
    }

    @JavascriptInterface
    fun savePhoto(saveImage: String) {
        listener?.savePhoto(saveImage)
    }

    @JavascriptInterface
    fun snsShare(shareUrl: String) {
        listener?.snsShare(shareUrl)
    }

    @JavascriptInterface
    fun openExternalWeb(url: String) {
        // Blank URLs are dropped before they reach the listener.
        if (listener != null && !url.isBlank())
            listener?.openExternalWeb(url)
    }

    @JavascriptInterface
    fun webClose() {
        listener?.webClose()
    }
}
