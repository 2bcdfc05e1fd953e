/*
 * Opens the bookmark tab, logged out or logged in, and follows it from the login panel through the
 * sync panel to the list page, which is a WebPageFragment inside the tab. The second test writes a
 * scrap.xml where the tab looks for the old app's bookmarks. It captures the JSON body sent to the
 * server through the okhttp3.OkHttpClient logger and checks that each id keeps the article address
 * it resolved to.
 */
package com.pelvimex.android.audio

import android.app.Activity
import android.view.View
import app.audio.BookmarkFragment
import app.audio.WebPageFragment
import app.util.AppPreferences
import app.util.CommonUtils
import com.google.gson.JsonParser
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.HomeActivity
import com.pelvimex.android.view.LoginWActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.io.File
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** The bookmark tab: the login panel, the carrying over of the old app's bookmarks, then the list page. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class BookmarkTest {
    /**
     * Every test starts logged out; the second test signs in by setting the same flag itself.
     */
    @Before fun reset() {
        AudioRun.reset()
        CApplication.isLogin = false
    }

    /**
     * The tab is looked up by the tag Fragment3.
     */
    private fun tab(home: HomeActivity) = home.supportFragmentManager.findFragmentByTag("Fragment3") as BookmarkFragment

    private fun openTab(home: HomeActivity): BookmarkFragment {
        home.findViewById<View>(R.id.menu_bottom3).performClick()
        AppHost.settle(3000)
        return tab(home)
    }

    private fun assertListPage(home: HomeActivity) {
        assertTrue(tab(home).binding.bookmarkList.isShown)
        assertTrue(tab(home).childFragmentManager.findFragmentById(R.id.bookmark_list) is WebPageFragment)
    }

    @Test
    fun loggedOutItAsksForLoginAndComesBackToTheSyncPanel() {
        val home = AudioRun.home()
        openTab(home).binding.loginBtn.performClick()
        val login = AppHost.settle(3000)
        assertTrue(login is LoginWActivity)
        // What the login screen does on success: the member is signed in, the screen answers RESULT_OK.
        CApplication.isLogin = true
        login.setResult(Activity.RESULT_OK)
        login.finish()
        AppHost.settle(3000)
        assertTrue(tab(home).binding.bookmarkSync.isShown)

        // The old app left no scrap.xml: nothing to carry over, the list at once.
        tab(home).binding.loginSyncBtn.performClick()
        AppHost.settle(3000)
        assertListPage(home)
        // Finishing the carry-over, even with nothing to carry, stores Y in
        // checkBookmarkMigration.
        assertEquals("Y", AppPreferences(home).checkBookmarkMigration)
    }

    @Test
    fun eachCarriedOverBookmarkKeepsItsOwnArticle() {
        val sent = ArrayList<String>()
        val okhttp = Logger.getLogger("okhttp3.OkHttpClient")
        // Records every message logged under the okhttp3.OkHttpClient logger; the test later picks
        // the one holding scrapinfos and parses it as the request body.
        val capture = object : Handler() {
            override fun publish(record: LogRecord) { sent.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        okhttp.addHandler(capture)
        // The handler is removed in finally because the logger is shared by every test in the JVM.
        try {
            val home = AudioRun.home()
            CApplication.isLogin = true
            CApplication.uuid = "member-1"
            // The old app's scrap.xml: two saved articles, then one whose address no longer resolves.
            File(CommonUtils.getBaseDirectory(home) + "/scrap").mkdirs()
            File(CommonUtils.getBaseDirectory(home) + "/scrap/scrap.xml").writeText("<SCRAP>" +
                listOf("A1" to "https://news.newsportal.example/scrap/weblink?id=A1",
                    "B2" to "https://news.newsportal.example/scrap/weblink?id=B2", "C3" to "old-entry-C3")
                    .joinToString("") { (id, url) ->
                        "<ARTICLE><ID>$id</ID><URL>$url</URL><TITLE>제목 $id</TITLE>" +
                            "<PUBDATE>20190102030405</PUBDATE><AUTHOR>기자 $id</AUTHOR></ARTICLE>"
                    } + "</SCRAP>")
            openTab(home).binding.loginSyncBtn.performClick()
            AppHost.settle(5000)
            // The completion panel shows once the entries have been sent.
            assertTrue(tab(home).binding.syncComplete.isShown)

            val body = JsonParser.parseString(sent.first { it.contains("scrapinfos") }).asJsonObject
            assertEquals("member-1", body["uuid"].asString)
            // Each scrapinfos entry is an array whose element 0 is the scrap id and element 2 is
            // its link. A1 and B2 arrive with the article addresses their weblinks resolved to,
            // while C3, which resolves to nothing, keeps the text it had in the file.
            val links = body["scrapinfos"].asJsonArray.associate { it.asJsonArray[0].asString to it.asJsonArray[2].asString }
            assertEquals(mapOf("A1" to "https://www.newsdaily.example/national/2026/12/01/BOOKMARKONE00000000000000A/",
                "B2" to "https://www.newsdaily.example/national/2026/12/01/BOOKMARKTWO00000000000000B/",
                "C3" to "old-entry-C3"), links)

            // This is a real-time sleep rather than a looper advance, lasting just past the two
            // seconds; the settle that follows lets the tab switch to the list page.
            Thread.sleep(2200) // the completion panel stays for two seconds
            AppHost.settle(2000)
            assertListPage(home)
        } finally {
            okhttp.removeHandler(capture)
        }
    }
}
