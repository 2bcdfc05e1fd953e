/*
 * Opens ArticleWebActivity with the extras UrlRouter gives it, then checks its page and its menu.
 * A tablet article passes the item both inside the DATAbundle bundle and as DATA with a referrer,
 * while a live blog passes it only in the bundle, plus the live flag. The text-size choice reaches
 * the page as a javascript URL, and bookmarking goes through sign-in as the native article does. A
 * live blog hides every menu item but share and offers back and home buttons.
 */
package com.pelvimex.android.article

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import app.article.model.ArticleItem
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.R
import com.pelvimex.android.article.Host.settle
import com.pelvimex.android.view.ArticleWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The web article (ArticleWebActivity), opened with the extras UrlRouter gives it on tablets and for live blogs. */
@RunWith(AppRunner::class)
@Config(qualifiers = "sw720dp-w720dp-h1280dp")
class WebArticleTest {
    /**
     * Path of the served politics article, already in the native output type.
     */
    private val path = "politics/2026/12/14/POLITICS000000000000000001/?outputType=native"

    @Before
    fun serve() {
        AppHost.serve()
    }

    @Test
    fun textSizeGoesToThePageAndBookmarkLogsInFirst() {
        val a = open(ArticleItem().apply { mArticleId = "POLITICS000000000000000001"; mUrl = path; mType = "story"; mWebsite = "newsdaily"
            mArticleTitle = "국회 예산안 통과"; mPubDate = "2026-12-14T01:00:00Z" }, false)
        // single() also checks that the screen holds exactly one web view.
        val page = shadowOf(Host.views<WebView>(a).single())
        assertEquals("https://www.newsdaily.example/$path", page.lastLoadedUrl)
        assertTrue(AppHost.texts(a).contains("12"))
        a.mMenu!!.findItem(R.id.menu_textsize).actionView!!.performClick()
        a.findViewById<View>(R.id.text_size_btn4).performClick()
        // Size button 4 becomes 'xl' in the page's own font call, which shows up as the last
        // loaded URL.
        assertEquals("javascript:chosun.settingFontSize('xl');", page.lastLoadedUrl)

        val bookmark = a.mMenu!!.findItem(R.id.menu_bookmark).actionView!!.findViewById<View>(R.id.bookmark_icon)
        Host.bookmarkSignsIn(a, bookmark)
        // After sign-in the page loads the article address again.
        assertEquals("https://www.newsdaily.example/$path", page.lastLoadedUrl)
        bookmark.performClick()
        settle()
        assertEquals(a.getString(R.string.add_bookmark), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun liveBlogKeepsShareAndHasBackAndHome() {
        val a = open(ArticleItem().apply { mUrl = "newsq/2026/12/14/LIVE00000000000000000000001/?outputType=native" }, true)
        // On a live blog only share stays visible, in the order comment, bookmark, text size,
        // share.
        assertEquals(listOf(false, false, false, true), listOf(R.id.menu_comment, R.id.menu_bookmark, R.id.menu_textsize, R.id.menu_share)
            .map { a.mMenu!!.findItem(it).isVisible })
        a.supportActionBar!!.customView.findViewById<View>(R.id.home).performClick()
        with(shadowOf(a).nextStartedActivity) {
            // The home button passes LIVEBLOGGING_CHECK on to HomeActivity.
            assertEquals(listOf(".view.HomeActivity", "true"), listOf(component!!.shortClassName, getBooleanExtra("LIVEBLOGGING_CHECK", false).toString()))
        }
        a.supportActionBar!!.customView.findViewById<View>(R.id.back).performClick()
        // The back button finishes the web article.
        assertTrue(a.isFinishing)
    }

    private fun open(item: ArticleItem, live: Boolean): ArticleWebActivity {
        val intent = AppHost.intentFor(".view.ArticleWebActivity").putExtra("DATAbundle", Bundle().apply { putParcelable("DATA", item) })
        // A live blog carries the item only in the bundle. Otherwise it is also a direct DATA
        // extra with referrer CHECK_ARTICLE_TYPE.
        if (live) intent.putExtra("LIVEBLOGGING_CHECK", true) else intent.putExtra("DATA", item).putExtra("param_referrer", "CHECK_ARTICLE_TYPE")
        AppHost.launch(intent)
        return settle() as ArticleWebActivity
    }
}
