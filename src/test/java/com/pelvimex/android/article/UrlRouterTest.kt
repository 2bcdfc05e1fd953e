/*
 * Drives UrlRouter from a launched article screen under Robolectric and checks, for each kind of
 * link, which screen or outside app it starts and with what extras. Each test builds a UrlRouter
 * on the current `from` activity and calls start with a link and null for the other two arguments.
 * The audio test is the exception: it passes a WebView as the third argument. route and next then
 * poll the main looper until the started activity is recorded. `from` is set afresh in open()
 * before every test, and tests that need another calling screen reassign it. Screen qualifiers
 * pick the phone or tablet layout.
 */
package com.pelvimex.android.article

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import app.article.model.ArticleItem
import app.util.AppUrls
import app.util.CommonUtils
import app.util.UrlRouter
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.view.ArticleActivity
import com.pelvimex.android.view.ArticleWebActivity
import com.pelvimex.android.view.MypageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Links as the article screen's blocks and web views hand them to UrlRouter, one test per kind of target. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class UrlRouterTest {
    /**
     * The calling screen handed to every UrlRouter; set in open() and replaced where a test needs
     * a different caller.
     */
    private lateinit var from: Activity
    private val site = "https://www.newsdaily.example/"
    /**
     * Site-relative article path whose last segment is the id the tests expect in
     * ArticleItem.mArticleId.
     */
    private val politics = "politics/2026/12/14/POLITICS000000000000000001/"

    @Before
    fun open() {
        AppHost.serve()
        // The cast makes setup fail at once if the launched screen is not an ArticleActivity.
        from = AppHost.launch(AppHost.intentFor(".view.ArticleActivity")) as ArticleActivity
    }

    @Test
    fun articleLinkOpensTheNativeArticleOnPhones() {
        // A lite page's link keeps its one output type (the json form of it asks for the article).
        val intent = route("$site$politics?outputType=lite")
        assertEquals(ArticleActivity::class.java.name, intent.component!!.className)
        // The article travels as a Parcelable ArticleItem under the DATA extra.
        val item = intent.getParcelableExtra<ArticleItem>("DATA")!!
        // mUrl is expected as the site-relative path with outputType=native in place of lite, with
        // id, title, author, section and site filled in as well.
        assertEquals(listOf("POLITICS000000000000000001", "$politics?outputType=native", "국회 예산안 통과", "이기자", "정치", "newsdaily"),
            with(item) { listOf(mArticleId, mUrl, mArticleTitle, mAuthor, mCanonicalSection, mWebsite) })
    }

    @Test
    @Config(qualifiers = "sw720dp-w720dp-h1280dp")
    fun articleLinkOpensTheWebArticleOnTablets() {
        // Started directly rather than through route(), because the check is on the new screen's
        // WebView, not on a recorded intent.
        UrlRouter(from).start(site + politics, null, null)
        assertTrue(Host.settle() is ArticleWebActivity)
        // Exactly one WebView is expected, and it loads the full address with outputType=native
        // appended.
        assertEquals(listOf("$site$politics?outputType=native"), Host.views<WebView>(AppHost.top).map { shadowOf(it).lastLoadedUrl })
    }

    @Test
    fun sectionLinkSelectsItsHomeTabElseOpensItsListPage() {
        val intent = route(site + "politics/")
        // The section link selects home tab 1 through param_index; -1 would mean the extra was
        // never put.
        assertEquals(listOf(".view.HomeActivity", "1"), listOf(intent.component!!.shortClassName, intent.getIntExtra("param_index", -1).toString()))
        // From a list page's own links: the menu's list page.
        from = AppHost.launch(AppHost.intentFor(".view.CommonWebActivity").putExtra("COMMON_URL", site + "economy/"))
        // Called from the economy list page, the same link opens the list screen with the politics
        // name and URL instead of switching home tabs.
        with(route(site + "politics/")) {
            assertEquals(listOf(".view.CommonWebActivity", "정치", site + "politics/"),
                listOf(component!!.shortClassName, getStringExtra("COMMON_NAME"), getStringExtra("COMMON_URL")))
        }
    }

    @Test
    fun articleIdOpensTheSavedFileElseFetchesItsPage() {
        // A file holding just {} and named after the article id in the article directory is enough
        // to count as saved.
        val saved = File(CommonUtils.getArticleDirectory(from), "NATIONAL000000000000000001.json").apply { parentFile!!.mkdirs(); writeText("{}") }
        UrlRouter(from).goArticle("PDF", "NATIONAL000000000000000001")
        // Read without polling: with the file present, the article screen is expected to start at
        // once.
        assertEquals("NATIONAL000000000000000001", shadowOf(from).nextStartedActivity.getParcelableExtra<ArticleItem>("DATA")!!.mArticleId)
        // With the file gone, the second id has no saved copy, so it takes the fetch path; next()
        // polls because that start comes later.
        saved.delete()
        UrlRouter(from).goArticle("PDF", "POLITICS000000000000000001")
        assertEquals("$politics?outputType=native", next().getParcelableExtra<ArticleItem>("DATA")!!.mUrl)
    }

    @Test
    fun signinLinkOpensLoginForResult() {
        UrlRouter(from).start(site + "subscribe/signin/?outputType=native", null, null)
        // Sign-in is started for a result with request code 800, read from the shadow's recorded
        // request.
        with(shadowOf(from).nextStartedActivityForResult) { assertEquals(listOf(".view.LoginWActivity", "800"), listOf(intent.component!!.shortClassName, requestCode.toString())) }
    }

    @Test
    fun liveBlogLinkOpensTheWebArticleAsLiveBlog() {
        val intent = route(site + "newsq/2026/12/14/LIVE00000000000000000000001/")
        assertEquals(ArticleWebActivity::class.java.name, intent.component!!.className)
        // LIVEBLOGGING_CHECK defaults to false here, so true means the router set it.
        assertTrue(intent.getBooleanExtra("LIVEBLOGGING_CHECK", false))
        // For live blogs the ArticleItem sits in a bundle under DATAbundle rather than directly in
        // the intent.
        assertEquals("newsq/2026/12/14/LIVE00000000000000000000001/?outputType=native",
            intent.getBundleExtra("DATAbundle")!!.getParcelable<ArticleItem>("DATA")!!.mUrl)
    }

    @Test
    fun siteAndMemberPagesOpenInTheWebLayer() {
        // Pairs of link and expected param_url: the first two gain outputType=native, while the
        // subscription plan link passes unchanged.
        for ((link, shown) in listOf(site + "members-event/winter" to site + "members-event/winter/?outputType=native",
                "https://biz.newsdaily.example/a/" to "https://biz.newsdaily.example/a/?outputType=native",
                site + "subscribe/plan/" to site + "subscribe/plan/")) {
            val intent = route(link)
            // The link is the assertion message, so a failure names its case.
            assertEquals(link, listOf(".view.WebviewLayerActivity", shown), listOf(intent.component!!.shortClassName, intent.getStringExtra("param_url")))
        }
        // Member certification and subscription mapping stay in the page that links them.
        for (page in listOf(AppUrls.MYPAGE_CERTIFI_URL, AppUrls.MYPAGE_SUBSCRIPTION_URL)) {
            UrlRouter(from).start(page, null, null)
            // Nothing is started for these two pages.
            assertNull(page, shadowOf(from).nextStartedActivity)
        }
    }

    @Test
    fun englishSiteOpensItsAppOrStore() {
        // The English section link is expected to become a store link.
        assertEquals("market://details?id=english.chosun.com.android", route(site + "english/").dataString)
    }

    @Test
    fun outsideLinksOpenInTheirApps() {
        // Each link, including both archive and file PDF links, is expected as ACTION_VIEW with
        // the link unchanged as data.
        for (link in listOf("https://www.video.example/watch", "mailto:desk@newsdaily.example", "market://details?id=x",
                "https://archive.newsdaily.example/pdf/i_service/read_pdf_s.jsp?id=1", site + "files/notice.pdf")) {
            val intent = route(link)
            assertEquals(link, listOf(Intent.ACTION_VIEW, link), listOf(intent.action, intent.dataString))
        }
        // with no app for them, mail and store links leave the article as it is
        shadowOf(from.application).checkActivities(true)
        // checkActivities(true) makes Robolectric throw when no app resolves an intent; start is
        // still expected to return true for these two links.
        for (link in listOf("mailto:desk@newsdaily.example", "market://details?id=x")) assertTrue(UrlRouter(from).start(link, null, null))
    }

    @Test
    fun deepLinkStartsHomeWithABranchSession() {
        val intent = route("https://link.newsdaily.example/abc")
        // The deep link goes in as the branch extra, with branch_force_new_session set to true.
        assertEquals(listOf(".view.HomeActivity", "https://link.newsdaily.example/abc", "true"),
            listOf(intent.component!!.shortClassName, intent.getStringExtra("branch"), intent.getBooleanExtra("branch_force_new_session", false).toString()))
    }

    @Test
    fun audioLinkLoadsInThePageThatHasIt() {
        val page = WebView(from)
        // The WebView is passed as the third argument and the link loads there; no activity is
        // checked.
        UrlRouter(from).start("https://audio.newsdaily.example/app.html?id=7", null, page)
        assertEquals("https://audio.newsdaily.example/app.html?id=7", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun paperLinkOpensTheEPaper() {
        assertEquals(".view.PdfActivity", route("https://archive.newsdaily.example/pdf/i_service/index_s.jsp").component!!.shortClassName)
    }

    @Test
    fun homeLinkClosesMyPage() {
        val mypage = AppHost.launch(AppHost.intentFor(".view.MypageActivity")) as MypageActivity
        UrlRouter(mypage).start(site, null, null)
        // Home from my page finishes that screen with RESULT_OK instead of starting another.
        assertTrue(mypage.isFinishing)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(mypage).resultCode)
    }

    /** Routes the link from the article screen; the activity it starts (waited for, not opened). */
    private fun route(link: String): Intent {
        UrlRouter(from).start(link, null, null)
        return next()
    }

    private fun next(): Intent {
        // Up to 100 rounds of idling the main looper and sleeping 50 ms, about five seconds, for a
        // start that may follow background work.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(from).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        // fail always throws; the throw after it only gives the function an end that type-checks
        // as returning an Intent.
        fail("nothing started")
        throw AssertionError()
    }
}
