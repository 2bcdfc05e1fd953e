/*
 * Opens the audio tab on the home screen, against either the served sample content or an empty
 * folder. It checks the list, paging through the footer row, the offline panel's retry and
 * pull-to-refresh. It also checks how a row's add and play taps reach the bound service's
 * playlist, the shared player, the bottom player and the notification. Items are identified by
 * their metadata ids and by their titles on screen.
 */
package com.pelvimex.android.audio

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.HomeActivity
import com.pelvimex.android.view.audio.AudioCoachMarkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date

/** The audio tab: its list, paging, refresh and offline panel, and what a row's buttons do. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class AudioTabTest {
    /**
     * Gives each test fresh directories; an empty one serves no content, and that is what brings
     * up the offline panel.
     */
    @get:Rule val folder = TemporaryFolder()
    @Before fun reset() = AudioRun.reset()

    private fun list(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.listView)
    private fun row(home: HomeActivity, i: Int) = AudioRun.row(home, i)

    @Test
    fun coachMarkFirstThenSampleListPagesToTheEnd() {
        val home = AudioRun.home()
        home.findViewById<View>(R.id.menu_bottom1).performClick()
        // The first visit to the tab opens the coach mark screen; the list appears only once that
        // screen is closed.
        val coach = AppHost.settle(5000)
        assertTrue(coach is AudioCoachMarkActivity)
        coach.findViewById<View>(R.id.close).performClick()
        AppHost.settle(10000)
        AudioRun.assertShown(AppHost.texts(home), "오디오 기사 하나", "오디오 기사 둘", "오디오 기사 셋")
        // Three articles plus a row at position 3 that carries the footer area, whose tap loads
        // the next page.
        assertEquals(4, list(home).adapter!!.itemCount)

        row(home, 3).findViewById<View>(R.id.footerArea).performClick()
        AppHost.settle(5000)
        // After the next page the list holds six rows, and with nothing more to load the footer
        // area is no longer shown.
        assertEquals(6, list(home).adapter!!.itemCount)
        list(home).scrollToPosition(5)
        AppHost.settle(1000)
        AudioRun.assertShown(AppHost.texts(home), "오디오 기사 다섯")
        assertFalse(home.findViewById<View>(R.id.footerArea).isShown)
    }

    @Test
    fun offlinePanelRetriesAndPullToRefreshStartsOver() {
        val home = AudioRun.audioTab(AudioRun.home(folder.newFolder()))
        assertTrue(home.findViewById<View>(R.id.offline_area).isShown)

        // Content is served only now, after the offline panel appeared, so the panel's tap is a
        // real retry.
        AppHost.serve()
        home.findViewById<View>(R.id.offline_area).performClick()
        AppHost.settle(5000)
        assertFalse(home.findViewById<View>(R.id.offline_area).isShown)
        row(home, 3).findViewById<View>(R.id.footerArea).performClick()
        AppHost.settle(5000)
        assertEquals(6, list(home).adapter!!.itemCount)

        pullToRefresh(home.findViewById(R.id.audioRefresh))
        AppHost.settle(5000)
        // A refresh starts again from the first page, dropping the rows paged in earlier, and ends
        // with the spinner off.
        assertEquals(4, list(home).adapter!!.itemCount)
        assertFalse(home.findViewById<SwipeRefreshLayout>(R.id.audioRefresh).isRefreshing)
    }

    @Test
    fun addThenPlayRunThroughTheBoundServiceToPlaylistPlayerAndNotification() {
        val home = AudioRun.audioTab(AudioRun.home())
        // The row's add button carries the appcompat add id, which is why the androidx.appcompat.R
        // reference is used.
        row(home, 0).findViewById<View>(androidx.appcompat.R.id.add).performClick()
        AppHost.settle(3000)
        AudioRun.assertSays(home, R.string.audio_msg_07)
        row(home, 1).findViewById<View>(R.id.audio_content).performClick()
        AppHost.settle(3000)

        val service = CApplication.mService!!
        assertTrue(AudioRun.playing)
        assertEquals(AudioRun.source("aud-02"), AudioRun.player.dataSource)
        // Playing a row puts it at the head of the playlist, ahead of the item added earlier;
        // playing row 0 afterwards moves aud-01 back in front.
        assertEquals(listOf("aud-02", "aud-01"), service.mPlayList.map { it.metadata_id })
        AudioRun.assertShown(AppHost.texts(home), "오디오 기사 둘")
        assertTrue(AudioRun.shows(home.findViewById(R.id.bottom_togglePlay), R.drawable.ic_pause_enable))
        assertEquals("오디오 기사 둘", AudioRun.notificationTexts(home).first())

        row(home, 0).findViewById<View>(R.id.audio_content).performClick()
        AppHost.settle(3000)
        assertEquals(AudioRun.source("aud-01"), AudioRun.player.dataSource)
        assertEquals(listOf("aud-01", "aud-02"), service.mPlayList.map { it.metadata_id })
    }

    @Test
    fun todaysArticlesReplaceThePlaylistWhenThereAreAny() {
        val content = folder.newFolder()
        AppHost.SAMPLE.copyRecursively(content)
        val home = AudioRun.audioTab(AudioRun.home(content))
        row(home, 2).findViewById<View>(androidx.appcompat.R.id.add).performClick()
        AppHost.settle(3000)
        // With no article dated today, the button only shows audio_msg_05 and leaves the playlist
        // as it was.
        home.findViewById<View>(R.id.listen_to_toady_article).performClick()
        AppHost.settle(3000)
        AudioRun.assertSays(home, R.string.audio_msg_05)
        assertEquals(listOf("aud-03"), CApplication.mService!!.mPlayList.map { it.metadata_id })

        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Rewrites every first-page file of the copied content so its articles carry today's date,
        // in the same yyyy-MM-dd form. After a refresh, the button swaps the whole playlist for
        // aud-01 and aud-02 and plays the first of them.
        content.walk().filter { it.name.contains("page=1") }.forEach { it.writeText(it.readText().replace("2026-12-03", today)) }
        pullToRefresh(home.findViewById(R.id.audioRefresh))
        AppHost.settle(5000)
        home.findViewById<View>(R.id.listen_to_toady_article).performClick()
        AppHost.settle(3000)
        assertEquals(listOf("aud-01", "aud-02"), CApplication.mService!!.mPlayList.map { it.metadata_id })
        assertEquals(AudioRun.source("aud-01"), AudioRun.player.dataSource)
        assertTrue(AudioRun.playing)
    }

    /** The end of a pull on the list: SwipeRefreshLayout calls its listener once its spinner has settled. */
    private fun pullToRefresh(v: SwipeRefreshLayout) {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls it directly, since
        // no touch gesture is simulated. Setting isRefreshing first puts the layout in the state a
        // real pull leaves, so the tests can check that the code turns it off again.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        v.isRefreshing = true
        (listener.get(v) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
