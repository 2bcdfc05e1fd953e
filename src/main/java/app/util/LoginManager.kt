/*
 * Manages the app's sign-in state. It logs in with an ID and password or a refresh token over
 * Retrofit, validates the access token, fetches a membership code, and copies the session into
 * CApplication fields, preferences and WebView cookies. A successful login or refresh stores the
 * returned auth data as login JSON, writes cookies through setLoginCookie and requests the member
 * code; a refresh then validates the token, and the profile reply fills missing cookie values. A
 * failed refresh falls back to the stored ID and encrypted password. logout clears what these
 * flows set, and callers learn outcomes through the optional listeners and the shared CApplication
 * fields.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.webkit.CookieManager
import app.article.model.AuthDataSet
import app.article.model.LoginDataSet
import app.article.model.MembershipCodeRequest
import app.article.model.MembershipCodeResponse
import app.article.model.TokenRequest
import app.download.RetrofitClient
import com.auth0.android.jwt.DecodeException
import com.auth0.android.jwt.JWT
import com.chartbeat.androidsdk.Tracker
import com.pelvimex.android.CApplication
import com.pelvimex.android.view.LoginWActivity
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.util.DebugLog as AppLogger

/**
 * Holds no instance state; all behavior lives in the companion object and in the nested listener
 * and callback types.
 */
class LoginManager {
    

    /**
     * Every helper here reads and writes CApplication and its prefs directly, so prefs must be
     * initialized before any of them runs, since the !! accesses throw on null.
     */
    companion object LoginHelper {
        val TAG: String = LoginManager::class.java.simpleName

        /**
         * Returns the process-wide CookieManager with cookie acceptance turned on, so the later
         * setCookie calls are accepted.
         */
        fun getCookieManager(): CookieManager {
            return CookieManager.getInstance().apply {
                setAcceptCookie(true)
            }
        }

        /**
         * Builds a query fragment for a sign-in URL. A JSON object holding the return service and
         * the agent is serialized, encrypted with CipherUtil and prefixed with &mobileObj=; with
         * the default, the JSON carries returnService section and agent android.
         */
        fun getSigninParams(
            returnService: String = "section"
        ): String {
            val obj = com.google.gson.JsonObject()

            obj.addProperty("returnService", returnService);
            obj.addProperty("agent", "android");
            return "&mobileObj=" + CipherUtil.encrypt(obj.toString())

        }

        /**
         * Requests the membership code only when both a uuid and a stored login ID exist;
         * otherwise it returns silently and the listener is never called.
         */
        fun getMemberCode(c: MembersResultListener?)  {
            if(!CApplication.uuid.isNullOrEmpty() &&
                !CApplication.prefs!!.loginId.isNullOrEmpty()) {
                // A new RetrofitClient is built on each call, and if its retrofitObject is null
                // nothing is sent and no listener hears back.
                val retrofitClient: RetrofitClient = RetrofitClient("https://api-gateway.newsportal.example/")
                val service = retrofitClient.retrofitObject
                if (service != null) {
                    val call = service.requestMembershipCode(
                        MembershipCodeRequest(CApplication.uuid!!,CApplication.prefs!!.loginId!!))

                    call?.enqueue(MemberCodeCallback(c))
                }
            }
        }

        /**
         * Sends an ID and password login. LoginResponseCallback stores the session and reports
         * success, but on any failure it only clears isLogin and never calls the listener.
         */
        fun loginIdPw(loginDataSet: LoginDataSet,
            b: LoginResultListener?
        )  {
            val retrofitClient: RetrofitClient = RetrofitClient("https://api-newsportal-prod.cdn.arcpublishing.example/identity/public/v1/")
            val service = retrofitClient.retrofitObject
            if (service != null) {
                val call = service.requestMembershipLogin(loginDataSet)
                call?.enqueue(LoginResponseCallback(b))
            }
        }

        /**
         * Exchanges the stored refresh token in prefs.authToken for a new session, so authToken
         * must be non-null. TokenRefreshCallback then either validates the result or falls back to
         * a password login.
         */
        fun loginToken(
             b: LoginResultListener?
        )  {
            val retrofitClient: RetrofitClient = RetrofitClient("https://api-newsportal-prod.cdn.arcpublishing.example/identity/public/v1/")
            val service = retrofitClient.retrofitObject
            if (service != null) {
                val call = service.requestMembershipToken(
                    TokenRequest(CApplication.prefs!!.authToken!!,"refresh-token" ))
                call?.enqueue(TokenRefreshCallback(b))
            }
        }

        /**
         * Ends the session by clearing the in-memory login fields, the stored token, password, ID,
         * login JSON, uuid and cookie values, then removing all WebView cookies and marking the
         * tracker user anonymous. memberCode 0 is the same value used when the code lookup fails.
         */
        fun logout() {
            CApplication.isLogin = false
            CApplication.uuid = null
            CApplication.nickName = null
            CApplication.memberCode = 0
            CApplication.prefs!!.authToken = null
            CApplication.prefs!!.loginPw = null
            CApplication.prefs!!.loginId = null
            CApplication.prefs!!.loginJson = null
            CApplication.prefs!!.uuid = null
            CApplication.prefs?.dzNo = null
            CApplication.prefs?.bizUn = null
            if (CApplication.mGoogleAnalytics != null) {
                CApplication.mGoogleAnalytics?.setUserId("")
            }
            // Passing null means no completion callback is run when the removal finishes.
            CookieManager.getInstance().removeAllCookies(null)
            Tracker.setUserAnonymous()
        }

        /**
         * Writes the session into WebView cookies for the shared domain and requires
         * prefs.loginJson to be non-null.
         */
        fun setLoginCookie() {
            val cookieManager = getCookieManager()
            val str = CApplication.prefs!!.loginJson!!
            // The login JSON is stored as a quoted, URL-encoded cookie value
            val newStr = str.replace("\"", "\\\"")
            val newStr2 = "\"$newStr\""
            // For stored JSON {"a":1}, escaping gives {\"a\":1}, wrapping gives "{\"a\":1}", and
            // encoding yields %22%7B%5C%22a%5C%22%3A1%7D%22.
            val newStr3 = URLEncoder.encode(newStr2, "UTF-8")
            val cookie = "ArcId.USER_INFO=" + newStr3
            cookieManager.setCookie(".newsportal.example", cookie)
            // dz_no and biz_un are added only when their prefs are non-empty; syncCookiesFromJson
            // fills those prefs from the validation reply.
            if(!CApplication.prefs?.dzNo.isNullOrEmpty()) {
                cookieManager.setCookie(".newsportal.example", "dz_no=" + CApplication.prefs?.dzNo)
            }

            if(!CApplication.prefs?.bizUn.isNullOrEmpty()) {
                cookieManager.setCookie(".newsportal.example","biz_un=" + CApplication.prefs?.bizUn)
            }
        }

        /**
         * Completes a login made on the web sign-in page. The decrypted payload must be JSON, or
         * the JSONObject constructor throws. Each field is optional: refreshToken sets the token
         * and isLogin, password is stored re-encrypted, and username and uuid update the login ID
         * and uuid. Empty input or an empty decryption returns before anything changes.
         */
        fun webLoginComplete(
            context: Context,
            encryptedData: String?
        ) {
            if (encryptedData.isNullOrEmpty()) return
            val str = CipherUtil.decrypt(encryptedData)
            if (str.isNullOrEmpty()) return
            val jsonObject = JSONObject(str)
            var extras = ""
            if (jsonObject.has("refreshToken")) {
                val refreshToken = jsonObject.getString("refreshToken")
                CApplication.prefs!!.authToken = refreshToken
                CApplication.isLogin = true
            }
            if (jsonObject.has("password")) {
                val password = jsonObject.getString("password")
                CApplication.prefs!!.loginPw =
                    CipherUtil.encrypt(password)
            }
            if (jsonObject.has("username")) {
                val username = jsonObject.getString("username")
                CApplication.prefs!!.loginId = username

            }
            if (jsonObject.has("uuid")) {
                val uuid = jsonObject.getString("uuid")
                CApplication.uuid = uuid
                CApplication.prefs!!.uuid = CApplication.uuid
            }

            // storeLoginJson removes the password, username and returnService keys from this same
            // object before it is saved.
            storeLoginJson(jsonObject)
            // Passing null fetches the member code without a listener, so the result lands only in
            // CApplication.memberCode.
            getMemberCode(null)
            Tracker.setUserLoggedIn()

            if (jsonObject.has("returnService")) {
                extras = jsonObject.getString("returnService")
                AppLogger.error("devlog", "return 서비스 : $extras")
            }

            if (CApplication.mGoogleAnalytics != null) {
                if (CApplication.mGoogleAnalytics != null) {
                    CApplication.mGoogleAnalytics?.setUserId(
                        CApplication.prefs!!.loginId
                    )
                }
            }

            // Only the login activity gets cookies written and is closed with RESULT_OK; for any
            // other context no cookies are written here.
            if (context is LoginWActivity) {
                setLoginCookie()
                AppLogger.error(
                    "1213",
                    "로그인 완료 메소드 호출. 로그인 창 닫기 시도"
                )
                context.setResult(Activity.RESULT_OK)
                context.finish()

            }



        }

        /**
         * Strips password, username and returnService in place, then saves the rest as login JSON
         * only if uuid, accessToken and refreshToken are all present; otherwise the earlier login
         * JSON stays, though the caller's object is still changed.
         */
        fun storeLoginJson(obj: JSONObject) {
            if (obj.has("password")) {
                obj.remove("password")
            }
            if (obj.has("returnService")) {
                obj.remove("returnService")
            }
            if (obj.has("username")) {
                obj.remove("username")
            }
            if (obj.has("uuid") && obj.has("accessToken") && obj.has("refreshToken")) {
                CApplication.prefs!!.loginJson = obj.toString()
            }
        }

        /**
         * Copies the dn, un and uuid claims into the nickname, login ID and uuid. A missing claim
         * gives a null string that overwrites the old value; an undecodable token throws
         * DecodeException, which is caught and leaves all three unchanged.
         */
        fun tokenGetData(token: String?) {
            if(token.isNullOrEmpty()) return
            try {
                val jwt = JWT(token)
                val dn = jwt.getClaim("dn")
                val un = jwt.getClaim("un")
                val uuid = jwt.getClaim("uuid")
                CApplication.nickName = dn.asString()
                CApplication.prefs!!.loginId = un.asString()
                CApplication.uuid = uuid.asString()


            } catch (exception: DecodeException) {
                //Invalid token
                exception.printStackTrace()
            }

        }

        /**
         * Sends the access token in a Bearer header; TokenValidationCallback reports the result
         * and logs out when the token is rejected.
         */
        fun  validateToken(
            authDataSet: AuthDataSet,
            b: LoginResultListener?
        ) {
            val retrofitClient: RetrofitClient = RetrofitClient("https://api-newsportal-prod.cdn.arcpublishing.example/identity/public/v1/")
            val service = retrofitClient.retrofitObject

            if (service != null) {
                val call = service.requestTokenValidation("Bearer " + authDataSet.accessToken)
                call?.enqueue(TokenValidationCallback(b))
            }

        }

        /**
         * Fills biz_un and dz_no from a profile JSON only while their prefs are still empty, so an
         * existing value is never replaced. biz_un comes from the email field, and dz_no from the
         * value of the attributes entry named entrNo.
         */
        fun syncCookiesFromJson(obj: JSONObject) {
            val cookieManager = getCookieManager()

            if(CApplication.prefs?.bizUn.isNullOrEmpty()) {
                if (obj.has("email")) {
                    CApplication.prefs?.bizUn = obj.opt("email")?.toString()
                    val cookie = cookieManager.getCookie(".newsportal.example")
                    // getCookie returns null when no cookie exists, so the != true test writes the
                    // cookie in that case too; any cookie string containing the name skips the
                    // write.
                    if (cookie?.contains("biz_un") != true) {
                        cookieManager.setCookie(
                            ".newsportal.example", "biz_un=" + CApplication.prefs?.bizUn
                        )
                    }
                }
            }

            if(CApplication.prefs?.dzNo.isNullOrEmpty()) {
                if (obj.has("attributes")) {
                    val attributes = obj.opt("attributes");

                    if (attributes is JSONArray) {
                        val jsonArray = attributes as JSONArray
                        // Each entry named entrNo overwrites dzNo, so the last such entry ends up
                        // in prefs; getJSONObject throws if an element is not an object.
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject: JSONObject = jsonArray.getJSONObject(i)

                            if (jsonObject.optString("name") == "entrNo") {
                                CApplication.prefs?.dzNo = jsonObject.optString("value")
                                val cookie = cookieManager.getCookie(".newsportal.example")
                                if (cookie?.contains("dz_no") != true) {
                                    cookieManager.setCookie(
                                        ".newsportal.example",
                                        "dz_no=" + CApplication.prefs?.dzNo
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Reports whether a login, a refresh or a validation ended signed in.
     */
    interface LoginResultListener {
        fun onLoginResult(loggedIn: Boolean)
    }

    /**
     * Receives the parsed membership code; it is called only when the reply status is success.
     */
    interface MembersResultListener {
        fun onMembersResult(memberCode: Int)
    }


    /**
     * Handles the ID and password reply. Only a 200 with a non-empty refresh token counts as
     * success: the token and the whole body are stored, cookies are set, the member code lookup
     * starts and the listener hears true. Every other outcome sets isLogin false without calling
     * the listener.
     */
    class LoginResponseCallback(private val listener: LoginResultListener?) :
        Callback<AuthDataSet> {
        override fun onResponse(call: Call<AuthDataSet>, response: Response<AuthDataSet>) {
            if (response.isSuccessful) {
               if(response.code() == 200) {
                   val token = response.body()?.refreshToken
                   if (token.isNullOrEmpty()) {
                       // An empty token also clears any earlier stored token, so no refresh token
                       // remains.
                       CApplication.prefs!!.authToken = null
                       CApplication.isLogin = false
                       return
                   }

                   CApplication.prefs!!.authToken = response.body()?.refreshToken
                   CApplication.prefs!!.loginJson = com.google.gson.Gson().toJson(response.body())
                   CApplication.isLogin = true
                   // uuid must be set before getMemberCode runs, because that call is skipped
                   // without it; setLoginCookie likewise reads the login JSON written above.
                   CApplication.uuid = response.body()?.uuid
                   setLoginCookie()
                   getMemberCode(null)

                   listener?.onLoginResult(true)

               } else {
                   CApplication.isLogin = false
               }
            } else {
                CApplication.isLogin = false
            }
        }

        override fun onFailure(call: Call<AuthDataSet>, t: Throwable) {
            CApplication.isLogin = false
        }
    }

    /**
     * A 200 reply counts as a valid session and its body feeds syncCookiesFromJson. Any other HTTP
     * reply logs the user out, while a network failure only reports false and keeps the stored
     * session.
     */
    class TokenValidationCallback(private val listener: LoginResultListener?) :
        Callback<Any> {
        override fun onFailure(call: Call<Any>, t: Throwable) {
            listener?.onLoginResult(false)
        }
        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            if (response.isSuccessful) {
                if (response.code() == 200) {
                    // Gson reserializes the untyped body to text so org.json can parse it; a body
                    // that is not a JSON object makes the constructor throw.
                    val jsonObject = JSONObject(com.google.gson.Gson().toJson(response.body()))
                    syncCookiesFromJson(jsonObject)
                    listener?.onLoginResult(true)
                } else {
                    logout()
                    listener?.onLoginResult(false)
                }
            } else {
                logout()
                listener?.onLoginResult(false)
            }
        }
    }


    /**
     * Parses the membership code reply; successMemberCode becomes true on any reply and false only
     * on a network failure.
     */
    class MemberCodeCallback(private val listener: MembersResultListener?) :
        Callback<MembershipCodeResponse> {
        override fun onResponse(call: Call<MembershipCodeResponse>, response: Response<MembershipCodeResponse>) {
            val membersResponse: MembershipCodeResponse?
            CApplication.successMemberCode = true
            if (response.isSuccessful) {
                membersResponse = response.body()
                if(!membersResponse?.status.isNullOrEmpty()) {
                    // memb_kind_cd is parsed as an integer, so "2" stores 2 and the listener
                    // receives 2; a null code gives 0 and a non-numeric one throws
                    // NumberFormatException. Any other status leaves memberCode unchanged and
                    // skips the listener.
                    if(membersResponse!!.status == "success") {
                        val memberCodeStr = membersResponse.data?.memb_kind_cd
                        CApplication.memberCode = memberCodeStr?.toInt() ?: 0
                        listener?.onMembersResult(CApplication.memberCode)

                    }
                }
            } else {
                // An HTTP error resets memberCode to 0 without notifying the listener.
                CApplication.memberCode = 0

            }
        }

        override fun onFailure(call: Call<MembershipCodeResponse>, t: Throwable) {
            CApplication.memberCode = 0

            CApplication.successMemberCode = false
        }

    }

    /**
     * Handles the refresh-token reply. A 200 stores the new session like a password login and then
     * validates it, and that validation decides what the listener hears. Other successful codes
     * and network failures never call the listener.
     */
    class TokenRefreshCallback(private val listener: LoginResultListener?) :
        Callback<AuthDataSet> {
        override fun onResponse(call: Call<AuthDataSet>, response: Response<AuthDataSet>) {
            if (response.isSuccessful) {
                if(response.code() == 200) {
                    CApplication.isLogin = true
                    // Unlike LoginResponseCallback, authToken is not updated here, so the refresh
                    // token sent for this call stays stored.
                    CApplication.prefs!!.loginJson = com.google.gson.Gson().toJson(response.body())
                    CApplication.uuid = response.body()?.uuid
                    setLoginCookie()
                    getMemberCode(null)
                    // The listener is passed on, so TokenValidationCallback delivers the final
                    // result; the body must be non-null here.
                    validateToken(response.body()!!,listener)
                }

            } else {
                // An HTTP error falls back to a password login, attempted only when both the
                // stored ID and the stored password exist.
                if (!CApplication.prefs!!.loginId.isNullOrEmpty() && !CApplication.prefs!!.loginPw.isNullOrEmpty()) {

                    val loginId = CApplication.prefs!!.loginId!!
                    val loginPw = CApplication.prefs!!.loginPw!!
                    // The stored password is encrypted, as webLoginComplete writes it; if
                    // decryption yields nothing, no login is attempted and the listener is never
                    // called.
                    val decLoginPw = CipherUtil.decrypt(loginPw)
                    if (loginId.isNotEmpty() && !decLoginPw.isNullOrEmpty()) {

                        loginIdPw(LoginDataSet(loginId, decLoginPw), listener)
                    }
                }
            }
        }


        override fun onFailure(call: Call<AuthDataSet>, t: Throwable) {
            CApplication.isLogin = false
        }
    }



}
