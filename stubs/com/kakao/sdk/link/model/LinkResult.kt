// Stand-in for the Kakao SDK v2's LinkResult: the intent that opens the share in KakaoTalk.
package com.kakao.sdk.link.model

import android.content.Intent

data class LinkResult(val intent: Intent, val warningMsg: Map<String, String>, val argumentMsg: Map<String, String>)
