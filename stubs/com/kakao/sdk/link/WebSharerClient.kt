// Stand-in for the Kakao SDK v2's WebSharerClient: builds the web sharer page URI for a URL.
package com.kakao.sdk.link

import android.net.Uri
import com.kakao.sdk.common.KakaoSdk

class WebSharerClient {
    fun scrapTemplateUri(url: String): Uri = Uri.Builder().scheme("https").authority("sharer.kakao.com")
        .path("talk/friends/picker/link")
        .appendQueryParameter("app_key", KakaoSdk.appKey)
        .appendQueryParameter("url", url)
        .build()

    companion object {
        val instance by lazy { WebSharerClient() }
    }
}
