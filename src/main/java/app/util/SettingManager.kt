/*
 * Fetches, creates and updates the user's settings record through a Retrofit service, then applies
 * the fetched values on the device. lookUpSettingInfo enqueues a request. Its
 * LookUpSettingCallback converts the body's font values with changeSettingValue, syncs push
 * registration when the breaking-news flag changed, stores the flag and record dates in
 * AppPreferences, and then writes the font cookie with setFontCookie. addSettingInfo and
 * modifySettingInfo only send data, and their callbacks act on nothing but a failure log. All
 * requests are asynchronous, so callers get no result back; AppPreferences and the WebView cookie
 * store are the state these paths share.
 */
package app.util

import android.content.Context
import android.webkit.CookieManager

import app.download.RetrofitClient

import com.pelvimex.android.CApplication
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import app.article.model.SettingInfo

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.util.AppUrls as UrlConstants

class SettingManager {

    companion object {

        /**
         * Log tag used by the companion functions and by the nested callback classes.
         */
        val TAG = SettingManager::class.java.simpleName

        /**
         * 설정 정보 조회
         */
        fun lookUpSettingInfo(context: Context, userId: String) {
            // Each call builds its own client; if retrofitObject is null, the safe calls below
            // skip the request without any error.
            val retrofitObject =
                RetrofitClient("https://api-gateway.news.example/").retrofitObject
            val call = retrofitObject?.getSettingInfo(userId)
            // enqueue returns at once; the outcome arrives later in the callback, so nothing is
            // stored when this function returns.
            call?.enqueue(LookUpSettingCallback(context))
        }


        /**
         * 설정 정보 저장
         */
        fun addSettingInfo(context: Context, settingInfo: SettingInfo) {

            val retrofitObject =
                RetrofitClient("https://api-gateway.news.example/").retrofitObject
            val call = retrofitObject?.requestSettingAdd(settingInfo)
            call?.enqueue(AddSettingCallback())
        }


        /**
         * 설정 정보 수정
         */
        fun modifySettingInfo(context: Context, settingInfo: SettingInfo) {

            val retrofitObject =
                RetrofitClient("https://api-gateway.news.example/").retrofitObject
            // The record's userId goes as a separate second argument next to the whole settingInfo
            // body.
            val call = retrofitObject?.requestSettingModify(
                settingInfo, settingInfo.userId
            )
            call?.enqueue(ModifySettingCallback())
        }

        /**
         * The context is kept only to open AppPreferences for each read and write in onResponse.
         */
        class LookUpSettingCallback internal constructor(private val context: Context) :
            Callback<SettingInfo> {
            override fun onResponse(
                call: Call<SettingInfo>,
                response: Response<SettingInfo>,
            ) {

                DebugLog.d(
                    TAG, "1009 settingData response.toString() : $response"
                )

                // A non-success response falls through, so no preference or cookie is changed.
                if (response.isSuccessful) {
                    val settingData: SettingInfo? = response.body()

                    // Flag 0 rewrites the body's fontSize and fontType in place, from cookie
                    // strings to index strings, before the object is logged.
                    changeSettingValue(0, settingData!!)

                    DebugLog.d(TAG, "1009 settingData : $settingData")
                    DebugLog.e(
                        "devuser",
                        "설정 정보 서버 세팅 완료 현재 값 ${AppPreferences(context).settingBreakingNews} : ${settingData?.alarm?.breakingNews!!}",
                    )

                    // Push registration is touched only when the server flag differs from the
                    // stored one. For example, stored "N" and server "Y" enters the registration
                    // branch, while equal values skip straight to storing.
                    if (AppPreferences(context).settingBreakingNews != settingData?.alarm?.breakingNews!!) {

                        if (settingData?.alarm?.breakingNews!! == "Y") {

                            DebugLog.e("devuser", "설정 정보 속보가 on")

                            // 토큰 값을 가져온다.
                            if (CApplication.prefs!!.fcmDeviceToken.equals("0")) {
                                // A stored token of "0" counts as no token yet. The token is
                                // fetched asynchronously and registered in onTokenFetched; if a
                                // token is already stored, nothing is sent.
                                DebugLog.e(
                                    "devuser",
                                    "설정 정보 속보 토큰 값이 비어 있는 경우."
                                )

                                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                                    onTokenFetched(task)
                                }
                            }
                        } else {

                            // Any server value other than "Y" counts as off.
                            DebugLog.e("devuser", "설정 정보 속보 off.")

                            // Unregistration runs in a GlobalScope coroutine, so it is not tied to
                            // this callback or to any screen.
                            GlobalScope.launch {
                                CommonUtils.sendUnRegistrationToServer()
                            }
                        }
                    }

                    // The flag is stored only after the comparison above, so the next lookup
                    // compares against this value.
                    AppPreferences(context).settingBreakingNews =
                        settingData?.alarm?.breakingNews!!
                    // The server's record dates: later saves modify that record.
                    AppPreferences(context).createdDate = settingData.createdDate
                    AppPreferences(context).modifiedDate = settingData.modifiedDate


                    // The font type index is reset to 0 whatever fontType the server sent.
                    AppPreferences(context).settingFontTypeIdx = 0


                    // The cookie is built from the locally stored text size index, not from the
                    // converted fontSize in settingData.
                    setFontCookie(AppPreferences(context).settingArticleTextSizeIdx)

                }
            }

            override fun onFailure(call: Call<SettingInfo>, t: Throwable) {
                println("onFailure() " + t.message)
            }


            companion object {
                /**
                 * A failed task is logged and dropped, and a null or blank token is dropped; only
                 * a usable token is sent, in a background coroutine.
                 */
                fun onTokenFetched(task: Task<String>) {

                    if (!task.isSuccessful) {
                        DebugLog.w(
                            "FirebaseMsgService",
                            "Fetching FCM registration token failed",
                            task.exception!!
                        )
                        return
                    }

                    // Get new FCM registration token
                    val token = task.result

                    if (token == null || token.isBlank()) {
                        return
                    }

                    GlobalScope.launch {
                        CommonUtils.sendRegistrationToServer(token)
                    }
                }
            }
        }

        /**
         * A successful add has an empty body, and nothing is done with it.
         */
        class AddSettingCallback internal constructor() : Callback<Void> {

            override fun onResponse(call: Call<Void?>?, response: Response<Void?>?) {
                if (response?.isSuccessful!!) {
                }
            }

            override fun onFailure(call: Call<Void?>?, t: Throwable?) {
                DebugLog.d(TAG, "onFailure : $t")
            }
        }

        class ModifySettingCallback internal constructor() : Callback<Void> {


            override fun onResponse(
                call: Call<Void?>?,
                response: Response<Void?>?,
            ) {
                if (response?.isSuccessful!!) {
                }
            }

            override fun onFailure(call: Call<Void?>?, t: Throwable?) {
                DebugLog.d(TAG, "onFailure() $t")
            }
        }


        /**
         * 설정 값 변환
         * flag 0: 쿠키 문자열 값을 내부 인덱스 값으로 변환
         * flag 1: 내부 인덱스 값을 쿠키 문자열 값으로 변환
         */
        fun changeSettingValue(flag: Int, settingData: SettingInfo) {

            // Only flags 0 and 1 are handled; any other flag leaves settingData unchanged.
            when (flag) {

                // 문자열 -> 인덱스 ====================================================================
                0 -> {

                    // 폰트 크기 Index 변환
                    if (settingData?.article?.fontSize == FontSettings.fontSizeCookieValue[0]) {
                        // For example, a fontSize equal to fontSizeCookieValue[2] becomes "2"; a
                        // value matching none of the four entries stays as it was.
                        settingData.article.fontSize = "0"
                    } else if (settingData?.article?.fontSize == FontSettings.fontSizeCookieValue[1]) {
                        settingData.article.fontSize = "1"
                    } else if (settingData?.article?.fontSize == FontSettings.fontSizeCookieValue[2]) {
                        settingData.article.fontSize = "2"
                    } else if (settingData?.article?.fontSize == FontSettings.fontSizeCookieValue[3]) {
                        settingData.article.fontSize = "3"
                    }

                    // 폰트 타입 Index 변환
                    if (settingData?.article?.fontType == FontSettings.fontStyleCookieValue[0] || settingData?.article?.fontType == FontSettings.fontStyleCookieValue[1]) {
                        // Both of the first two style values become "0", so this direction never
                        // yields type index "1".
                        settingData.article.fontType = "0"
                    }
                }

                // 인덱스 -> 문자열 =======================================================
                1 -> {

                    // 폰트 크기 문자열 변환
                    if (settingData?.article?.fontSize.equals("0")) {
                        // This is the reverse of flag 0: "2" becomes fontSizeCookieValue[2], and
                        // strings other than "0" to "3" are left unchanged.
                        settingData?.article?.fontSize = FontSettings.fontSizeCookieValue[0]
                    } else if (settingData?.article?.fontSize.equals("1")) {
                        settingData?.article?.fontSize = FontSettings.fontSizeCookieValue[1]
                    } else if (settingData?.article?.fontSize.equals("2")) {
                        settingData?.article?.fontSize = FontSettings.fontSizeCookieValue[2]
                    } else if (settingData?.article?.fontSize.equals("3")) {
                        settingData?.article?.fontSize = FontSettings.fontSizeCookieValue[3]
                    }

                    // 폰트 타입 문자열 변환
                    if (settingData?.article?.fontType.equals("0") || settingData?.article?.fontType.equals(
                            "1"
                        )
                    ) {
                        // "0" and "1" both map to the first style value, so a type that arrived as
                        // fontStyleCookieValue[1] comes back as fontStyleCookieValue[0] after a
                        // flag 0 then flag 1 round trip.
                        settingData?.article?.fontType = FontSettings.fontStyleCookieValue[0]
                    }
                }
            }

        }


        fun setFontCookie(fontIdx: Int) {

            val cookieUrl = UrlConstants.CHOSUN_DOMAIN

            // This is the process-wide WebView cookie store, so the cookie applies to every
            // WebView loading cookieUrl.
            val cookieManager = CookieManager.getInstance()

            DebugLog.e("Font", "cookie setting before : " + cookieManager.getCookie(cookieUrl))

            // 쿠키 설정을 허용한다.
            cookieManager.setAcceptCookie(true)

            // 범위를 벗어난 인덱스는 마지막 크기 값을 사용한다.
            val jsonQuotedString = JsonObject()


            // An index below the table size is used directly; any other index uses entry 3. With a
            // four-entry table, fontIdx 4 gets fontSizeCookieValue[3].
            if (FontSettings.fontSizeCookieValue.size > fontIdx) {
                jsonQuotedString.addProperty(
                    "size", FontSettings.fontSizeCookieValue[fontIdx]
                )
            } else {
                jsonQuotedString.addProperty(
                    "size", FontSettings.fontSizeCookieValue[3]
                )
            }

            // The style is always the first style value, whatever the stored font type.
            jsonQuotedString.addProperty(
                "style", FontSettings.fontStyleCookieValue[0]
            )

            // Gson serializes the object as compact JSON, giving
            // fontSettings={"size":…,"style":…}; as the cookie text.
            val cookieStr = "fontSettings=" + jsonQuotedString + ";"

            DebugLog.e("cookie", "json 값. " + cookieStr)

            cookieManager.setCookie(
                cookieUrl, cookieStr
            )

            // Compare this log with the one taken before setCookie to see whether the new value
            // took effect.
            DebugLog.e("cookie", "변경 쿠키값. " + cookieManager.getCookie(cookieUrl))
        }

    }
}
