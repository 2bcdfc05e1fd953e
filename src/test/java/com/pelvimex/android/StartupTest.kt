/*
 * Checks the launch path from the launcher icon on served content. It covers the consent screen on
 * the first run, the update dialogs driven by the served version file, the fallback to the bundled
 * tabs when the layout is broken or the server is gone, and the refusal on a device built with
 * test keys. content() copies the sample into a temporary folder and overwrites chosen files, so
 * one test's edits never reach another test.
 */
package com.pelvimex.android

import android.os.Looper
import android.widget.Button
import android.app.AlertDialog
import com.pelvimex.android.view.HomeActivity
import com.pelvimex.android.view.IntroActivity
import com.pelvimex.android.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The launch from the launcher icon: splash -> intro on the first run -> home, and its fallbacks. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class StartupTest {
    /**
     * A fresh folder for each test, removed after it. content() can run only once per test,
     * because newFolder throws when the name already exists.
     */
    @get:Rule val temp = TemporaryFolder()

    /** The sample content with some files replaced. */
    private fun content(vararg files: Pair<String, String>): File {
        val dir = temp.newFolder("content")
        AppHost.SAMPLE.copyRecursively(dir)
        // Paths are relative to the content root. Missing parent directories are created, so a
        // file can be added as well as replaced.
        for ((path, text) in files) File(dir, path).apply { parentFile.mkdirs() }.writeText(text)
        return dir
    }

    private fun tapButton(activity: android.app.Activity) {
        val root = activity.window.decorView as android.view.ViewGroup
        // Depth-first search. The !! fails the test at once when the screen has no button.
        fun find(v: android.view.View): Button? = if (v is Button) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
    }

    @Test
    fun firstRunShowsIntroThenHomeAndLaterRunsGoStraightHome() {
        AppHost.serve()
        val intro = AppHost.launch()
        assertTrue(intro is IntroActivity)
        tapButton(intro)
        // Tapping the consent button leads on to home and stores the confirmation in prefs. The
        // tabs then come from the served layout, so isdefault is false.
        val home = AppHost.settle(15000)
        assertTrue(home is HomeActivity)
        assertTrue(CApplication.prefs!!.confirmPermission)
        assertFalse(CApplication.mainTab.isdefault)
        // Every sub-tab name of the first tab must appear among the home screen's texts.
        assertTrue(AppHost.texts(home).containsAll(CApplication.mainTab.tabs[0].subTabs.map { it.subName }))
        // the next launch finds the intro confirmed
        assertTrue(AppHost.launch() is HomeActivity)
    }

    @Test
    fun newerForcedVersionShowsTheUpdateDialog() {
        // A served version of 9.0.0 with isForce Y brings up the first update dialog while
        // MainActivity is still on top.
        AppHost.serve(content("news.newsportal.example/smart/apps/apps_version.xml" to
            "<app><version>9.0.0</version><isForce>Y</isForce></app>"))
        val screen = AppHost.launch(settleMs = 5000)
        assertTrue(screen is MainActivity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The positive button, followed by a settle, opens a second dialog. The negative button of
        // that second dialog finishes the activity, but only once the looper has run the posted
        // work.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.settle(2000)
        // forced: the second dialog offers only the store or leaving
        val force = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(force !== dialog && force.isShowing)
        force.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun cancellingTheOptionalUpdateGoesOnToHome() {
        // Marking consent as given beforehand skips the intro, so launch goes from the splash
        // straight on.
        CApplication.prefs!!.confirmPermission = true
        AppHost.serve(content("news.newsportal.example/smart/apps/apps_version.xml" to
            "<app><version>9.0.0</version><isForce>N</isForce></app>"))
        assertTrue(AppHost.launch(settleMs = 5000) is MainActivity)
        (ShadowDialog.getLatestDialog() as AlertDialog).cancel()
        assertTrue(AppHost.settle(15000) is HomeActivity)
    }

    @Test
    fun malformedLayoutFallsBackToTheBundledTabs() {
        CApplication.prefs!!.confirmPermission = true
        // Broken JSON in the served layout makes the app use its bundled tabs: isdefault becomes
        // true and the first tab's code is "news".
        AppHost.serve(content("any-host/layout_native.json" to "{\"tabs\": [ not json"))
        val home = AppHost.launch()
        assertTrue(home is HomeActivity)
        assertTrue(CApplication.mainTab.isdefault)
        assertEquals("news", CApplication.mainTab.tabs[0].code)
    }

    @Test
    fun serverThatDoesNotAnswerStillReachesHome() {
        CApplication.prefs!!.confirmPermission = true
        AppHost.serve()
        // Stopping the server after serving leaves every request unanswered. Home must still
        // appear, with the first bundled sub-tab's name shown.
        AppHost.stopServer()
        val home = AppHost.launch()
        assertTrue(home is HomeActivity)
        assertTrue(CApplication.mainTab.isdefault)
        assertTrue(AppHost.texts(home).contains(CApplication.mainTab.tabs[0].subTabs[0].subName))
    }

    @Test
    fun rootedDeviceIsRefused() {
        AppHost.serve()
        // Setting Build.TAGS to test-keys triggers the refusal dialog. buildActivity().setup()
        // runs create through resume directly instead of going through AppHost.launch.
        ShadowBuild.setTags("test-keys")
        val main = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
    }
}
