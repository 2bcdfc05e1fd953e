/*
 * Exposes methods that page JavaScript in a WebView calls for login, sign-up, logout, closing,
 * auth results, image viewing and sharing. Each method acts on the Context passed in at
 * construction. Some finish it when it is a particular Activity type, others start activities from
 * it, and authResult forwards to the optional callback. WebView calls these methods on a
 * background thread, not the main thread.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import android.widget.Toast
import app.ui.BaseWebFragment
import com.pelvimex.android.CApplication
import com.pelvimex.android.view.MypageActivity
import com.pelvimex.android.view.PhotoFullActivity
import com.pelvimex.android.view.WebviewActivity
import org.json.JSONObject
import app.util.DebugLog as AppLogger
import app.util.LoginManager as AuthManager

class JsBridge(val context: Context, val callBack: BaseWebFragment.ImAuthCallback?) {
    companion object {
        private val logTag = JsBridge::class.java.simpleName
    }

    @JavascriptInterface
    fun showToast() {
        AppLogger.e(logTag, "showToast")
        Toast.makeText(
            CApplication.applicationContext(),
            "TOAST",
            Toast.LENGTH_SHORT
        ).show()
    }
    @JavascriptInterface
    fun setLoginData(data: String?) {
        AppLogger.e("devlog", "AndroidBridge.setLoginData ${data}")
        // 로그인 성공시 콜백을 받는다
        if (data.isNullOrEmpty()) return
        // Null or empty data returns early without starting login.
        AuthManager.webLoginComplete(context, data)
    }

    // 회원가입이 성공되었을때 콜백을 받는다.
    @JavascriptInterface
    fun registMember() {
        AppLogger.e("devlog", "AndroidBridge.registMember")
        // 이전 화면으로 돌아간다
        (context as? WebviewActivity)?.let {
            it.setResult(android.app.Activity.RESULT_OK)
            it.finish()
        }
    }
    // 로그아웃
    @JavascriptInterface
    fun logout() {
        AppLogger.e("devlog", "AndroidBridge.logout")
        // 로그아웃 수행
        AuthManager.logout()
        // 마이페이지 WebView를 닫고, 메인화면으로 돌아간다
        (context as? MypageActivity)?.let {
            it.setResult(android.app.Activity.RESULT_OK)
            it.finish()
        }
    }

    // 로그인 화면에서 닫기 버튼을 클릭
    @JavascriptInterface
    fun close() {
        AppLogger.e("devlog", "AndroidBridge.close")
        // 닫기 버튼을 클릭했으므로, 이전 화면으로 돌아간다
        if (context is Activity)
            context.finish()
    }

    @JavascriptInterface
    fun authResult(resultData: String) {
        AppLogger.e("devlog", "AndroidBridge.authResult ${resultData}")

        // 유효한 JSON인지 확인한다
        JSONObject(resultData).let {

        }
        // Reached only when the JSONObject above parsed resultData, because invalid JSON throws
        // JSONException from the constructor. The callback then always receives true.
        callBack?.onImAuthResult(true, resultData.toString())
    }

    @JavascriptInterface
    fun openImage(value: String) {
        val intent = Intent(context, PhotoFullActivity::class.java)
        intent.putExtra("photo_url", value)
        context.startActivity(intent)
    }
    @JavascriptInterface
    fun snsShare(value: String) {
        var intent = Intent(Intent.ACTION_SEND)
        intent.setType("text/plain")
        intent.putExtra(Intent.EXTRA_TEXT, value);
        // The chooser lets the user pick the target app, which receives value as plain text.
        context.startActivity(Intent.createChooser(intent, "공유하기"));

    }
}
