/*
 * Checks that an outside link on the deep-link host resolves to MainActivity and reaches
 * HomeActivity with its data intact. It then checks that link data handed later to HomeActivity's
 * session callback opens either an article or a live blog. branchAnswers reads the private
 * sessionCallback field by reflection and calls onInitFinished with the given JSON and no error,
 * so each call stands for one resolved link.
 */
package com.pelvimex.android.settings

import android.content.Intent
import android.net.Uri
import app.article.model.ArticleItem
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.view.ArticleActivity
import com.pelvimex.android.view.ArticleWebActivity
import com.pelvimex.android.view.HomeActivity
import com.pelvimex.android.view.MainActivity
import io.branch.referral.Branch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A link on the deep-link host, opened from outside the app. Branch's server is out of reach here, so
 * the real library never answers its session; HomeActivity's session callback is handed the link data
 * as Branch hands it after resolving a link.
 */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class DeepLinkTest {
    @get:Rule val served = Served()

    private fun branchAnswers(home: HomeActivity, data: JSONObject) {
        // Tied to the field's name: renaming sessionCallback makes getDeclaredField throw
        // NoSuchFieldException.
        val callback = HomeActivity::class.java.getDeclaredField("sessionCallback").apply { isAccessible = true }
        (callback.get(home) as Branch.BranchReferralInitListener).onInitFinished(data, null)
    }

    @Test
    fun linkReachesHomeAndBranchDataRoutesArticlesAndLiveBlogs() {
        served.serve(Story.file)
        CApplication.prefs!!.confirmPermission = true
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://link.newsdaily.example/a1b2c3"))
        // Resolving through the package manager shows that the manifest routes this host to
        // MainActivity.
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(MainActivity::class.java.name, target.name)

        val home = AppHost.launch(link.setClassName(target.packageName, target.name)) as HomeActivity
        assertEquals(link.data, home.intent.data)

        // A canonical URL of the served story opens the native ArticleActivity with that story's
        // id.
        branchAnswers(home, JSONObject().put("\$canonical_url", Story.URL))
        val article = AppHost.settle() as ArticleActivity
        assertEquals(Story.ID, article.intent.getParcelableExtra<ArticleItem>("DATA")!!.mArticleId)

        // With liveBlogging Y, the link goes to ArticleWebActivity instead, and the URL is kept
        // without its host and with outputType=native added.
        branchAnswers(home, JSONObject().put("\$canonical_url", "https://www.newsdaily.example/newsq/live1/").put("liveBlogging", "Y"))
        val live = AppHost.settle() as ArticleWebActivity
        assertTrue(live.intent.getBooleanExtra("LIVEBLOGGING_CHECK", false))
        assertEquals("newsq/live1/?outputType=native",
            live.intent.getBundleExtra("DATAbundle")!!.getParcelable<ArticleItem>("DATA")!!.mUrl)
    }
}
