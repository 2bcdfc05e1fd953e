// Stand-in for the Kakao SDK v2's LinkClient: checks for the KakaoTalk app and hands it the URL
// to share (no Kakao link service is rebuilt: the scrap is the URL itself).
package com.kakao.sdk.link

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.kakao.sdk.link.model.LinkResult

class LinkClient {
    fun isKakaoLinkAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(TALK_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun scrapTemplate(context: Context, requestUrl: String, callback: (LinkResult?, Throwable?) -> Unit) {
        val intent = Intent(Intent.ACTION_SEND).setPackage(TALK_PACKAGE).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, requestUrl)
        Handler(Looper.getMainLooper()).post { callback(LinkResult(intent, emptyMap(), emptyMap()), null) }
    }

    companion object {
        private const val TALK_PACKAGE = "com.kakao.talk"
        val instance by lazy { LinkClient() }
    }
}
