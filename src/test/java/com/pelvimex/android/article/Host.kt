/*
 * Helpers shared by the article, router and web-article tests. settle advances the main looper's
 * clock in steps before calling AppHost.settle. bookmarkSignsIn walks a signed-out bookmark tap
 * through sign-in and back. all and views flatten a window's view tree.
 */
package com.pelvimex.android.article

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.pelvimex.android.AppHost
import com.pelvimex.android.view.LoginWActivity
import com.pelvimex.android.web.Web
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What these tests need beyond AppHost: time passing on the main looper, the views of a screen. */
object Host {
    /** AppHost.settle after the main looper's clock has run on (Picasso's batches and posted delays wait on it). */
    fun settle(): Activity {
        // Fifteen 100 ms steps move the looper's clock on by 1.5 s. The 40 ms sleeps give other
        // threads about 0.6 s of real time in total.
        repeat(15) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(40) }
        return AppHost.settle()
    }

    /** A signed-out tap on [bookmark] of [a]: sign-in opens for result 800, and the page signs in back to [a]. */
    fun bookmarkSignsIn(a: Activity, bookmark: View) {
        bookmark.performClick()
        // The peek leaves the recorded start in place instead of consuming it. 800 is the sign-in
        // request code that UrlRouterTest also expects.
        assertEquals(800, shadowOf(a).peekNextStartedActivityForResult().requestCode)
        val login = settle()
        assertTrue(login is LoginWActivity)
        // The sign-in page hands its result to the app through the web bridge.
        assertSame(a, Web.signIn(login))
    }

    /**
     * Pre-order traversal: the view itself comes first, then each child's subtree in index order.
     */
    fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /**
     * reified keeps T available at runtime, so filterIsInstance can select by it.
     */
    inline fun <reified T : View> views(a: Activity): List<T> = all(a.window.decorView).filterIsInstance<T>()
}
