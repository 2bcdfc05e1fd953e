/*
 * Every navigation in the WebView this client is attached to is handed to another app as a view
 * intent, and returning true stops the WebView from loading that URL itself.
 */
package com.pelvimex.android.view

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

class ExternalLinkWebViewClient(val activity: WebviewLayerActivity) : android.webkit.WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // 두 번째 웹창(팝업)에서 발생하는 URL을 가로채서 처리합니다.

        // 외부 브라우저에서 링크를 엽니다
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        activity.startActivity(browserIntent)

        // true를 반환하여 기본 동작 방지(외부 브라우저로 이동)
        return true
    }
}
