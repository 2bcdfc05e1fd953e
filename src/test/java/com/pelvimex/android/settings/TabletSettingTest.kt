/*
 * Drives the tablet settings screen under a large-screen qualifier. Each test starts the Served
 * rule's content, launches TabletSettingActivity and taps rows of its header ListView, then reads
 * which fragment class sits in R.id.fragment_container. The first test walks the headers from last
 * to first, so every click has to change the pane. The second opens the breaking-news header and
 * checks two things: the switch stays on only once a token exists, and a registration request
 * carrying that token has reached the server.
 */
package com.pelvimex.android.settings

import android.widget.ListView
import androidx.appcompat.widget.SwitchCompat
import com.pelvimex.android.CApplication
import androidx.appcompat.app.AppCompatActivity
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.R
import com.pelvimex.android.view.tablet.TabletSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The tablet settings: the headers of R.xml.pref_headers beside the pane of the chosen one. */
@RunWith(AppRunner::class)
@Config(qualifiers = "sw600dp-w800dp-h1280dp")
class TabletSettingTest {
    @get:Rule val served = Served()

    @Test
    fun eachHeaderOpensItsFragment() {
        served.serve()
        // Cast to AppCompatActivity so the pane can be read through its supportFragmentManager.
        val setting = AppHost.launch(AppHost.intentFor(".view.tablet.TabletSettingActivity"), 3000) as AppCompatActivity
        val headers = setting.findViewById<ListView>(android.R.id.list)
        // A local helper, read again after every click. The !! fails the test at once if the
        // container is empty. It compares classes, not instances, so a newly created fragment of
        // the right kind still matches.
        fun pane() = setting.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.javaClass
        // Before any click, the first header's pane is already shown.
        assertEquals(TabletSettingActivity.LetterSettingPreferenceFragment::class.java, pane())
        val fragments = listOf(TabletSettingActivity.LetterSettingPreferenceFragment::class.java,
            TabletSettingActivity.BreakingNewsNotificationPreferenceFragment::class.java,
            TabletSettingActivity.CustomerSupportPreferenceFragment::class.java,
            TabletSettingActivity.AppInformaitionPreferenceFragment::class.java)
        // One header per fragment, in the same order, so list index i maps to fragments[i].
        assertEquals(fragments.size, headers.adapter.count)
        // Reversed order matters: clicking index 0 first would leave the pane unchanged and prove
        // nothing. Going 3, 2, 1, 0 makes every click replace the fragment shown before it.
        for (i in fragments.indices.reversed()) {
            // performItemClick runs the list's item-click listener with a row view built from the
            // adapter, as a tap on that row would.
            headers.performItemClick(headers.adapter.getView(i, null, headers), i, i.toLong())
            AppHost.settle(1000)
            assertEquals(fragments[i], pane())
        }
    }

    @Test
    fun breakingNewsPaneRegistersTheTokenAndRollsBackAFailure() {
        served.serve()
        val setting = AppHost.launch(AppHost.intentFor(".view.tablet.TabletSettingActivity"), 3000) as AppCompatActivity
        val headers = setting.findViewById<ListView>(android.R.id.list)
        // Index 1 is the breaking-news header, matching fragments[1] in the first test.
        headers.performItemClick(headers.adapter.getView(1, null, headers), 1, 1L)
        AppHost.settle(1000)
        val switch = setting.findViewById<SwitchCompat>(R.id.breakingnews_switch)
        // stored "Y" but no token registered yet: shown off
        assertFalse(switch.isChecked)
        // no token from FCM: the shown switch goes back off
        switch.tap()
        // Waits for the rollback, because the switch only turns back off after the token attempt
        // has failed.
        Served.until { !switch.isChecked }
        assertFalse(switch.isChecked)
        assertEquals("기사 알림을 등록을 실패하였습니다.", progressMessage())

        // From here a token request answers tokT, so the next tap has a token to register.
        Served.fcmIssued("tokT")
        switch.tap()
        Served.until { served.requests(Served.PUSH + "I").isNotEmpty() }
        assertTrue(switch.isChecked)
        assertEquals("기사 알림을 등록하였습니다.", progressMessage())
        // Exactly one registration arrived with the issued token as device_id.
        assertEquals(1, served.requests(Served.PUSH + "I&device_id=tokT").size)
        // After the successful registration, the stored preference is still Y.
        assertEquals("Y", CApplication.prefs!!.settingBreakingNews)
    }
}
