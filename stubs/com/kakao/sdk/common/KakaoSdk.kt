// Stand-in for the Kakao SDK v2's KakaoSdk: keeps the app key that the link clients use.
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    lateinit var appKey: String
        private set

    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }
}
