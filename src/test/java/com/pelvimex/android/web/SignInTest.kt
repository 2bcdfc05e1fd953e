/*
 * Covers signing in through the web sign-in page and what the app does with the result.
 * Web.signedOut() clears the login before each test. Web.signIn drives a LoginWActivity page to
 * completion and returns the activity shown next. AppHost.serve with Web.content replaces single
 * server answers so failure paths can be forced. The tests check stored preferences, login
 * cookies, CApplication's login flag and member code, and the home header text. They also check
 * that bookmark, drawer and bottom-tab entries send the user to login or onward depending on the
 * login state.
 */
package com.pelvimex.android.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import androidx.core.view.GravityCompat
import app.article.model.ArticleItem
import app.util.AesCrypto
import app.util.AppUrls
import app.util.CommonUtils
import app.util.JsBridge
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.BigCareActivity
import com.pelvimex.android.view.HomeActivity
import com.pelvimex.android.view.LoginWActivity
import com.pelvimex.android.view.MypageActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Sign-in through the page's callbacks, the token login at start, logout, member code and what needs a login. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class SignInTest {
    @get:Rule val temp = TemporaryFolder()
    private val prefs get() = CApplication.prefs!!
    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Before fun signedOut() = Web.signedOut()

    private fun header(home: Activity) = home.findViewById<TextView>(R.id.top_login_status).text.toString()
    /**
     * getCookie gives null when no cookie is set. It is turned into an empty string so contains
     * and equals still work after logout.
     */
    private fun cookies() = CookieManager.getInstance().getCookie(".newsportal.example") ?: ""

    /** The drawer opens and one of its entries is tapped. */
    private fun drawer(home: Activity, id: Int): Activity {
        (home as HomeActivity).drawerLayout.openDrawer(GravityCompat.START)
        // Taps the entry inside the opened drawer; settle returns whichever activity that entry
        // started.
        home.findViewById<View>(id).performClick()
        return AppHost.settle(5000)
    }

    /** An article as the router opens a story link. */
    private fun article() = AppHost.launch(AppHost.intentFor(".view.ArticleActivity").putExtra("DATA", ArticleItem().apply {
        // mUrl is built from mArticleId, so the id must be set first inside apply.
        mArticleId = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; mWebsite = "news"; mType = "story"
        mUrl = "news/2026/12/14/$mArticleId/?outputType=native"
    }), 5000)

    private fun bookmark(article: Activity): Activity {
        // Signed out, the bookmark opens login with a toast. Signed in, the article stays on top.
        article.window.decorView.findViewById<View>(R.id.bookmark_icon).performClick()
        return AppHost.settle(3000)
    }

    @Test
    fun signInOnThePageStoresTheLoginForBookmarkAndDrawer() {
        AppHost.serve()
        val article = article()
        val login = bookmark(article)
        assertEquals(text(R.string.login_bookmark_requird), ShadowToast.getTextOfLatestToast())
        assertTrue(login is LoginWActivity)
        // the sign-in page, told in its own cipher who asks
        val url = Web.page(login).lastLoadedUrl
        // The sign-in URL ends in a mobileObj parameter.
        assertTrue(url.startsWith(AppUrls.CHOSUN_DOMAIN + AppUrls.LOGIN_URL + "&mobileObj="))
        // mobileObj is AES-encrypted JSON, and decrypting it must give agent android.
        assertEquals("android", JSONObject(AesCrypto.decrypt(Uri.parse(url).getQueryParameter("mobileObj")!!)!!).getString("agent"))
        assertTrue(Web.page(login).getJavascriptInterface("AnalyticsWebInterface") != null)

        // signIn ends on the article that asked for the login.
        assertSame(article, Web.signIn(login))
        assertTrue(CApplication.isLogin)
        assertEquals("refresh-1", prefs.authToken)
        assertEquals("reader@example.com", prefs.loginId)
        assertEquals("user-1", prefs.uuid)
        // The password is stored encrypted and decrypts back to the entered value.
        assertEquals("secret", AesCrypto.decrypt(prefs.loginPw!!))
        assertEquals("""{"refreshToken":"refresh-1","accessToken":"access-1","uuid":"user-1"}""", prefs.loginJson)
        // The user-info cookie holds the token JSON in URL-encoded, quoted form.
        assertTrue(cookies().contains("ArcId.USER_INFO=%22%7B%5C%22refreshToken"))
        // the sample's member code is no subscription
        assertEquals(1, CApplication.memberCode)
        assertFalse(CommonUtils.isCheckSubscribe())

        ShadowToast.reset()
        assertSame(article, bookmark(article))
        assertTrue(ShadowToast.getTextOfLatestToast() != text(R.string.login_bookmark_requird))
        // A newly launched home screen shows the login id in its header.
        assertEquals("reader@example.com", header(AppHost.launch()))
    }

    @Test
    fun memberCodeNineAloneMakesASubscriber() {
        fun signIn() {
            // Each sign-in starts signed out, so the second run in this test is independent of the
            // first.
            Web.signedOut()
            val login = AppHost.launch(AppHost.intentFor(".view.LoginWActivity"), 5000) as LoginWActivity
            // the page sends the app back to the sign-in screen (single top) with ?param=
            fun back(param: String) = login.onNewIntent(Intent(Intent.ACTION_VIEW,
                Uri.parse(AppUrls.CHOSUN_DOMAIN).buildUpon().appendQueryParameter("param", param).build()))
            // A param that is not the page's encrypted payload is ignored: no login, and the
            // screen stays open.
            back("not-encrypted")
            assertFalse(CApplication.isLogin || login.isFinishing)
            // The encrypted payload logs the user in and closes the sign-in screen.
            back(Web.encrypted())
            AppHost.settle(3000)
            assertTrue(CApplication.isLogin && login.isFinishing)
        }
        // A member-code answer of 9 turns on the subscription check.
        AppHost.serve(Web.content(temp, Web.MEMBER_CODE to """{"status":"success","data":{"memb_kind_cd":"9"}}"""))
        signIn()
        assertEquals(9, CApplication.memberCode)
        assertTrue(CommonUtils.isCheckSubscribe())
        // no answer on the member code: no subscription
        AppHost.serve(Web.content(temp, Web.MEMBER_CODE to null))
        signIn()
        // With no answer, the member code stays 0.
        assertEquals(0, CApplication.memberCode)
        assertFalse(CommonUtils.isCheckSubscribe())
    }

    @Test
    fun savedTokenLogsInAtStartOrFallsBackOrLogsOut() {
        fun start(vararg files: Pair<String, String?>): Activity {
            Web.signedOut()
            // Stores a refresh token, id and encrypted password as an earlier session would, then
            // serves the overrides and launches home, whose start-up runs the token login.
            prefs.authToken = "refresh-1"; prefs.loginId = "reader@example.com"; prefs.loginPw = AesCrypto.encrypt("secret")
            AppHost.serve(Web.content(temp, *files))
            return AppHost.launch()
        }
        var home = start()
        assertTrue(CApplication.isLogin)
        assertEquals("reader@example.com", header(home))
        // The refresh yields access-2, which tells it apart from the access-1 that an id and
        // password sign-in gives.
        assertTrue(prefs.loginJson!!.contains("access-2"))
        // Token login also sets the member-number and login-id cookies.
        assertTrue(cookies().contains("dz_no=1001") && cookies().contains("biz_un=reader@example.com"))
        // the token refused: the saved id and password sign in
        home = start(Web.IDENTITY + "token" to null)
        assertTrue(CApplication.isLogin)
        // access-1 shows that the id and password fallback was used.
        assertTrue(prefs.loginJson!!.contains("access-1"))
        assertEquals("reader@example.com", header(home))
        // the validation refused: signed out
        home = start(Web.IDENTITY + "validate" to null)
        assertFalse(CApplication.isLogin)
        // The stored token is cleared as well.
        assertNull(prefs.authToken)
        assertEquals(text(R.string.login_need), header(home))
    }

    @Test
    fun logoutOnMyPageClearsTheLogin() {
        AppHost.serve()
        val home = AppHost.launch()
        // Signed out, the user area opens login, and signing in there returns to home.
        assertSame(home, Web.signIn(drawer(home, R.id.menu_user_area)))
        // Web.resume brings home back to the front before its header is read.
        Web.resume(home)
        assertEquals("reader@example.com", header(home))
        val mypage = drawer(home, R.id.menu_user_area)
        assertTrue(mypage is MypageActivity)
        (Web.page(mypage).getJavascriptInterface("android") as JsBridge).logout()
        assertSame(home, AppHost.settle(3000))
        Web.resume(home)
        assertEquals(text(R.string.login_need), header(home))
        assertFalse(CApplication.isLogin)
        // The elvis chain is null only when all three values are null.
        assertNull(prefs.authToken ?: prefs.loginJson ?: prefs.loginId)
        // Logout leaves no cookie for the site.
        assertEquals("", cookies())
        // After logout, the bookmark requires a login again.
        assertTrue(bookmark(article()) is LoginWActivity)
    }

    @Test
    fun myPageAndBigcareOpenOnlyAfterLogin() {
        AppHost.serve()
        val home = AppHost.launch()
        // Signed out, the my page entry opens login, and back returns home.
        drawer(home, R.id.menu_mypage_area).let { assertTrue(it is LoginWActivity); it.onBackPressed() }
        assertSame(home, AppHost.settle(3000))
        home.findViewById<View>(R.id.menu_bottom2).performClick()
        val login = AppHost.settle(5000)
        // The login screen's guide text starts with this tab's feature label.
        assertTrue(AppHost.texts(login).contains("건강챌린지" + text(R.string.login_guide_text).trim()))
        // after login the tab goes on to the bigcare page, with the access token
        val bigcare = Web.signIn(login)
        assertTrue(bigcare is BigCareActivity)
        assertEquals(AppUrls.BIGCARE_URL, Web.page(bigcare).lastLoadedUrl)
        // After login, the tab goes on to BigCareActivity, which loads its URL with the access
        // token as a Bearer Authorization header.
        assertEquals("Bearer access-1", Web.page(bigcare).lastAdditionalHttpHeaders["Authorization"])
        bigcare.onBackPressed()
        assertSame(home, AppHost.settle(3000))
        val tabs = home.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        // Leaving the bigcare screen leaves the first tab selected.
        assertEquals(R.id.menu_bottom0, tabs.selectedItemId)
        // logged in: my page, told who asks
        val mypage = drawer(home, R.id.menu_mypage_area)
        assertTrue(mypage is MypageActivity)
        // The my page URL also carries the encrypted mobileObj.
        assertTrue(Web.page(mypage).lastLoadedUrl.startsWith(AppUrls.CHOSUN_DOMAIN + AppUrls.MEMBERSHIP_MYPAGE_URL + "&mobileObj="))
        assertTrue(Web.page(mypage).getJavascriptInterface("android") is JsBridge)
        mypage.finish()
        AppHost.settle(2000)
        // offline the bigcare screen says so, and a tap takes the user back
        Web.offline()
        home.findViewById<View>(R.id.menu_bottom2).performClick()
        val offline = AppHost.settle(3000) as BigCareActivity
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.offline_area).visibility)
        // Offline, the bigcare screen shows its offline area and loads no URL at all.
        assertNull(Web.page(offline).lastLoadedUrl)
        offline.findViewById<View>(R.id.finishView).run { assertTrue(isShown); performClick() }
        assertSame(home, AppHost.settle(3000))
        // After the offline screen closes, the first tab is still selected.
        assertEquals(R.id.menu_bottom0, tabs.selectedItemId)
    }
}
