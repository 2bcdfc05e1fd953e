/*
 * Launches each web screen under Robolectric and checks three things: the URL its WebView loads
 * from the caller's extras, the JavaScript interfaces and chrome client it installs, and how its
 * WebViewClient treats links. Tests drive the page by calling the installed WebViewClient and
 * WebChromeClient directly with hand-built WebResourceRequests. They then read the next started
 * activity or the shadow WebView's recorded loads, reloads and history moves. Every test starts
 * signed out with AppHost serving, and screens opened by clicks or links are picked up with
 * AppHost.settle.
 */
package com.pelvimex.android.web

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.EventLogger
import app.ui.ChromeClient
import app.util.AppUrls
import app.util.JsBridge
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.R
import com.pelvimex.android.view.AlertActivity
import com.pelvimex.android.view.LoginWActivity
import com.pelvimex.android.view.MypageActivity
import com.pelvimex.android.view.SearchActivity
import com.pelvimex.android.view.WebviewActivity
import com.pelvimex.android.view.WebviewLayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The web screens: what each loads from its caller's extras, what it offers the page, what it does with the page's links. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class WebScreensTest {
    /**
     * The signed-out state is set before AppHost.serve, for every test.
     */
    @Before fun start() { Web.signedOut(); AppHost.serve() }

    /**
     * The first WebView under the activity's decor view; first() throws if the screen holds none.
     */
    private fun web(a: Activity): WebView = Web.webViews(a.window.decorView).first()
    /**
     * A main-frame GET with a user gesture, no redirect and no headers, as a tapped link reaches
     * shouldOverrideUrlLoading.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
    /** The page opens a window (window.open); the new WebView the app hands back. */
    private fun windowOpen(a: Activity): WebView {
        // WebViewTransport is an inner class of WebView, so it is made from the screen's own
        // WebView; the chrome client is expected to put the new window on it.
        val transport = web(a).WebViewTransport()
        // Called with isDialog false and isUserGesture true; the message carries the transport as
        // obj, and transport.webView is read straight after without waiting for the message to be
        // sent.
        Web.page(a).webChromeClient.onCreateWindow(web(a), false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
        return transport.webView
    }
    private fun launch(name: String, vararg extras: Pair<String, Any>) = AppHost.launch(AppHost.intentFor(name).apply {
        // Boolean values are put as booleans and every other value is cast to String, so any other
        // type fails with ClassCastException.
        for ((k, v) in extras) if (v is Boolean) putExtra(k, v) else putExtra(k, v as String)
    }, 5000)

    @Test
    fun homeIconsOpenAlertsAndSearchWhoseLinksLeaveForTheLayer() {
        val home = AppHost.launch()
        home.findViewById<View>(R.id.alarm_area).performClick()
        // settle returns the screen now on top, here the alerts screen the click opened.
        val alerts = AppHost.settle(3000)
        assertTrue(alerts is AlertActivity)
        // Alerts load a fixed list page, with ChromeClient installed and no android bridge.
        assertEquals("http://news.example/breakingnews/todayNewsList.do", Web.page(alerts).lastLoadedUrl)
        assertTrue(Web.page(alerts).webChromeClient is ChromeClient)
        assertNull(Web.page(alerts).getJavascriptInterface("android"))
        alerts.finish()
        // Alerts are finished and settled so the search click lands on home again.
        AppHost.settle(1000)
        home.findViewById<View>(R.id.search_area).performClick()
        val search = AppHost.settle(3000)
        assertTrue(search is SearchActivity)
        // Without param_url the search screen loads the empty-query search with app_check and
        // native output.
        assertEquals(AppUrls.CHOSUN_DOMAIN + "nsearch/?query=&app_check=1&outputType=native", Web.page(search).lastLoadedUrl)
        // a result on another site opens in the layered browser
        assertTrue(Web.page(search).webViewClient.shouldOverrideUrlLoading(web(search), request("https://blog.other.example/post")))
        // The layered browser receives the outside address as param_url.
        assertEquals("https://blog.other.example/post", AppHost.settle(3000).intent.getStringExtra("param_url"))
        // a caller's own search page
        val url = AppUrls.CHOSUN_DOMAIN + "nsearch/?query=x"
        // Given param_url, the search screen loads that page instead of its default.
        assertEquals(url, Web.page(launch(".view.SearchActivity", "param_url" to url)).lastLoadedUrl)
    }

    @Test
    fun commonWebShowsTheNamedPageOrClosesWithoutOne() {
        val url = AppUrls.CHOSUN_DOMAIN + "national/?outputType=native"
        // COMMON_TRACKING goes through launch's Boolean branch.
        val screen = launch(".view.CommonWebActivity", "COMMON_NAME" to "사회", "COMMON_URL" to url, "COMMON_TRACKING" to true)
        // The screen's only text is the COMMON_NAME title.
        assertEquals(listOf("사회"), AppHost.texts(screen))
        assertEquals(url, Web.page(screen).lastLoadedUrl)
        // With no page history, back finishes the screen.
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        // With a name but no COMMON_URL, the screen finishes as soon as it is launched.
        assertTrue(launch(".view.CommonWebActivity", "COMMON_NAME" to "사회").isFinishing)
    }

    @Test
    fun myPageCertificationRunsInWebviewAndItsResultReachesThePage() {
        val mypage = launch(".view.MypageActivity")
        // the page's popup asks for the profile: the certification page opens for a result
        val popup = windowOpen(mypage)
        // The profile link inside the popup is handled by the app and opens the certification
        // screen.
        assertTrue(shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, request(AppUrls.CHOSUN_DOMAIN + "mypage/profile/")))
        val cert = AppHost.settle(3000)
        assertTrue(cert is WebviewActivity)
        assertTrue(AppHost.texts(cert).contains("인증"))
        assertTrue(Web.page(cert).lastLoadedUrl.contains("/login/arc/arc_pcc_check.jsp"))
        // Besides the android JsBridge, the certification page gets EventLogger as
        // AnalyticsWebInterface.
        assertTrue(Web.page(cert).getJavascriptInterface("AnalyticsWebInterface") is EventLogger)
        (Web.page(cert).getJavascriptInterface("android") as JsBridge).authResult("""{"ci":"c1"}""")
        // authResult returns to my page, which receives the JSON unchanged as the argument of
        // authEventFromApp in a javascript: URL.
        assertSame(mypage, AppHost.settle(3000))
        assertEquals("""javascript:authEventFromApp({"ci":"c1"});""", Web.page(mypage).lastLoadedUrl)
        // the close menu
        val plain = launch(".view.WebviewActivity", "param_title" to "약관", "param_url" to AppUrls.CHOSUN_DOMAIN)
        // The close menu item finishes a plain WebviewActivity.
        shadowOf(plain).clickMenuItem(R.id.menu_close)
        assertTrue(plain.isFinishing)
    }

    @Test
    fun layerBrowserHandsAppLinksAndPopupLinksOut() {
        // The terms link on the login screen opens the layer browser on the account terms page.
        AppHost.launch(AppHost.intentFor(".view.LoginWActivity"), 5000).findViewById<View>(R.id.text_terms).performClick()
        val layer = AppHost.settle(3000)
        assertTrue(layer is WebviewLayerActivity)
        assertEquals("http://account.portal.example/cms_user/term/index.jsp", Web.page(layer).lastLoadedUrl)
        // Unlike alerts, the layer browser exposes JsBridge as android.
        assertTrue(Web.page(layer).getJavascriptInterface("android") is JsBridge)
        // The application's shadow records starts from any of its activities, so starts made for
        // the popup are seen too.
        val started = shadowOf(layer.application)
        // Asserts the given WebView's client handles the link, using the layer's own view by
        // default, and returns the intent started for it.
        fun opens(url: String, view: WebView = web(layer)): Intent {
            assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request(url)))
            return started.nextStartedActivity
        }
        // An intent: URI naming a package, tried before and after that package is installed.
        val intentUrl = "intent://scan/#Intent;scheme=qr;package=com.example.scanner;end"
        // Package not installed: the store page for it opens instead.
        assertEquals("market://details?id=com.example.scanner", opens(intentUrl).dataString)
        shadowOf(layer.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.scanner" })
        // Package installed: the parsed intent is addressed to the package itself.
        assertEquals("com.example.scanner", opens(intentUrl).`package`)
        // a link that names a component reaches only what a browser link may
        opens("intent://scan/#Intent;package=com.example.scanner;component=com.pelvimex.android/.view.SettingActivity;end")
            .run { assertNull(component); assertTrue(hasCategory(Intent.CATEGORY_BROWSABLE)) }
        // Store links pass through as data.
        assertEquals("market://details?id=com.example.app", opens("market://details?id=com.example.app").dataString)
        // A mailto: link becomes ACTION_SENDTO with the link as data.
        opens("mailto:desk@newsdaily.example").run { assertEquals(Intent.ACTION_SENDTO, action); assertEquals("mailto:desk@newsdaily.example", dataString) }
        // An ordinary outside https page returns false, so it loads in the layer's own WebView.
        assertFalse(Web.page(layer).webViewClient.shouldOverrideUrlLoading(web(layer), request("https://www.other.example/")))
        // window.open: the popup's links go to the browser
        opens("https://www.other.example/x", windowOpen(layer)).run { assertEquals(Intent.ACTION_VIEW, action); assertEquals("https://www.other.example/x", dataString) }
        // a secure page loads no insecure scripts; a mail link with no mail app leaves the page
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web(layer).settings.mixedContentMode)
        // From here on, an intent that no app resolves makes Robolectric throw.
        started.checkActivities(true)
        // The mail link is still expected to count as handled, leaving the page in place.
        assertTrue(shadowOf(web(layer)).webViewClient.shouldOverrideUrlLoading(web(layer), request("mailto:desk@newsdaily.example")))
    }

    @Test
    fun layerBrowserSendsSignInAndMyPageToTheAppThenReloads() {
        val layer = launch(".view.WebviewLayerActivity", "param_url" to AppUrls.CHOSUN_DOMAIN + "members-event/")
        val client = Web.page(layer).webViewClient
        // The site's login path is taken over by the app's login screen.
        assertTrue(client.shouldOverrideUrlLoading(web(layer), request(AppUrls.CHOSUN_DOMAIN + AppUrls.LOGIN_URL)))
        val login = AppHost.settle(3000)
        assertTrue(login is LoginWActivity)
        // Web.signIn is expected to bring the layer back, and the layer then reloads once.
        assertSame(layer, Web.signIn(login))
        assertEquals(1, Web.page(layer).reloadInvocations)
        // My page also opens as an app screen.
        assertTrue(client.shouldOverrideUrlLoading(web(layer), request(AppUrls.CHOSUN_DOMAIN + AppUrls.MEMBERSHIP_MYPAGE_URL)))
        val mypage = AppHost.settle(3000)
        assertTrue(mypage is MypageActivity)
        mypage.onBackPressed()
        assertSame(layer, AppHost.settle(3000))
        // Coming back from my page by back does not reload again, so the count stays at 1.
        assertEquals(1, Web.page(layer).reloadInvocations)
    }

    @Test
    fun layerBrowserControlsAndOfflineView() {
        // Web.offline cuts the connection and returns the function that restores it, called later
        // as online().
        val online = Web.offline()
        val layer = launch(".view.WebviewLayerActivity", "param_url" to "https://blog.other.example/")
        val offlineArea = layer.findViewById<View>(R.id.offline_area)
        // Opened offline, the layer shows its offline area in place of the WebView.
        assertTrue(offlineArea.isShown && !web(layer).isShown)
        online()
        // Retry after going back online brings the WebView back and hides the offline area.
        layer.findViewById<View>(R.id.retry).performClick()
        assertTrue(web(layer).isShown && !offlineArea.isShown)
        // back and forward follow the page's history
        Web.page(layer).run { pushEntryToHistory("https://blog.other.example/"); pushEntryToHistory("https://blog.other.example/2") }
        // The two pushed entries give back and forward something to act on; each button press is
        // counted once.
        layer.findViewById<View>(R.id.back).performClick()
        assertEquals(1, Web.page(layer).goBackInvocations)
        layer.findViewById<View>(R.id.forward).performClick()
        assertEquals(1, Web.page(layer).goForwardInvocations)
        // pull to refresh reloads, and the spinner runs until the page is done
        val refresh = layer.findViewById<SwipeRefreshLayout>(R.id.webview_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called as a pull would call it, which reloads once.
        assertEquals(1, Web.page(layer).reloadInvocations)
        Web.page(layer).webViewClient.onPageStarted(web(layer), "https://blog.other.example/2", null)
        // onPageStarted turns the spinner on and onPageFinished turns it off.
        assertTrue(refresh.isRefreshing)
        Web.page(layer).webViewClient.onPageFinished(web(layer), "https://blog.other.example/2")
        assertFalse(refresh.isRefreshing)
        layer.findViewById<View>(R.id.close).performClick()
        // The close button finishes the layer.
        assertTrue(layer.isFinishing)
    }
}
