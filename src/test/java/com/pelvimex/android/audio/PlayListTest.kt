/*
 * Builds a playlist through the audio tab and the bottom player's playlist sheet, then checks the
 * order held in the bound service's mPlayList. It covers rows being tapped, dragged and deleted, a
 * list that is already at fifty entries, and a new start after AudioRun.reset. Sheet rows are
 * found by adapter position, so each step settles first to have the sheet's RecyclerView laid out.
 */
package com.pelvimex.android.audio

import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.article.model.AudioItem
import app.article.model.VideoInfo
import app.audio.coachmark.PlayListDialogFragment
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.HomeActivity
import com.pelvimex.android.viewmodel.PlayListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The play list kept in Room, as the audio tab and the playlist sheet change it. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class PlayListTest {
    @Before fun reset() = AudioRun.reset()

    private fun row(home: HomeActivity, i: Int) = AudioRun.row(home, i)
    /**
     * The playlist's metadata ids, in the order the bound service holds them.
     */
    private fun ids() = CApplication.mService!!.mPlayList.map { it.metadata_id }

    /** The playlist [aud-02 (playing), aud-01, aud-03]. */
    private fun threeInList(): HomeActivity {
        val home = AudioRun.twoInList()
        // The add button on row 2 appends aud-03 after the two items twoInList leaves.
        row(home, 2).findViewById<View>(androidx.appcompat.R.id.add).performClick()
        AppHost.settle(3000)
        assertEquals(listOf("aud-02", "aud-01", "aud-03"), ids())
        return home
    }

    /** The bottom player's playlist sheet, opened. */
    private fun sheet(home: HomeActivity): PlayListDialogFragment {
        home.findViewById<View>(R.id.bottom_view_playlist).performClick()
        AppHost.settle(3000)
        // The sheet is found by the tag 1.
        return home.supportFragmentManager.findFragmentByTag("1") as PlayListDialogFragment
    }

    /**
     * The item view at adapter position i; the !! fails the test when that row has not been laid
     * out.
     */
    private fun PlayListDialogFragment.row(i: Int) =
        requireView().findViewById<RecyclerView>(R.id.playlist).findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun sheetPlaysATappedRowReordersDeletesAndCloses() {
        val home = threeInList()
        val sheet = sheet(home)
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.playlist)

        sheet.row(2).findViewById<View>(R.id.content_area).performClick()
        AppHost.settle(3000)
        // Tapping a row in the sheet plays it without moving it, so before the drag the order is
        // still aud-02, aud-01, aud-03.
        assertEquals(AudioRun.source("aud-03"), AudioRun.player.dataSource)

        // A drag of the first row below the second, as ItemTouchHelper reports it to the adapter.
        val adapter = rows.adapter as PlayListDialogFragment.PlaylistAdapter
        // 2 and 0 are ItemTouchHelper's ACTION_STATE_DRAG and ACTION_STATE_IDLE. The drag starts
        // on row 0, moves it to position 1 and is released before the settle, giving aud-01,
        // aud-02, aud-03.
        adapter.onSelectedChanged(rows.findViewHolderForAdapterPosition(0), 2)
        adapter.onItemMove(0, 1)
        adapter.onSelectedChanged(null, 0)
        AppHost.settle(3000)
        assertEquals(listOf("aud-01", "aud-02", "aud-03"), ids())

        // In delete mode, tapping a row selects it and the delete button removes the selection,
        // here aud-02 at index 1.
        sheet.requireView().findViewById<View>(R.id.playlist_del).performClick()
        AppHost.settle(1000)
        sheet.row(1).performClick()
        sheet.requireView().findViewById<View>(R.id.delete).performClick()
        AppHost.settle(3000)
        assertEquals(listOf("aud-01", "aud-03"), ids())

        sheet.requireView().findViewById<View>(R.id.close).performClick()
        AppHost.settle(2000)
        // Closing removes the sheet from its fragment manager.
        assertFalse(sheet.isAdded)
    }

    @Test
    fun deletingARowAboveThePlayingOneStillPlaysTheNext() {
        // After aud-03 and then aud-01 are played, aud-02 at index 0 is deleted, so the playing
        // item moves from index 1 to index 0. At the end of aud-01, the next item played is
        // aud-03, the one now after it.
        val sheet = sheet(threeInList())
        // aud-03, then aud-01 (index 1) tapped in the sheet
        for (i in listOf(2, 1)) {
            sheet.row(i).findViewById<View>(R.id.content_area).performClick()
            AppHost.settle(3000)
        }
        assertEquals(AudioRun.source("aud-01"), AudioRun.player.dataSource)
        sheet.requireView().findViewById<View>(R.id.playlist_del).performClick()
        AppHost.settle(1000)
        sheet.row(0).performClick()
        sheet.requireView().findViewById<View>(R.id.delete).performClick()
        AppHost.settle(3000)
        assertEquals(listOf("aud-01", "aud-03"), ids())
        // aud-01 plays to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        AppHost.settle(3000)
        assertEquals(AudioRun.source("aud-03"), AudioRun.player.dataSource)
        assertTrue(AudioRun.playing)
    }

    @Test
    fun aFullListMakesRoomForAnAddedItem() {
        val app = RuntimeEnvironment.getApplication()
        // Fifty items at positions 0 to 49, all pointing at the same clip, fill the stored list
        // before the home screen opens. Adding aud-01 keeps the count at 50: old-1 is dropped,
        // old-0 stays first and the new item goes last.
        val full = (0 until 50).map { i ->
            AudioItem(pos = i, metadata_id = "old-$i", title = "old $i", image = "https://audio.example/img/thumb.png",
                link = "https://www.newsdaily.example/old/$i/",
                video_info = VideoInfo(null, null, null, null, "https://audio.example/mp3/aud-01.mp3", null))
        }
        PlayListViewModel(app).insertAll(*full.toTypedArray())
        val home = AudioRun.audioTab(AudioRun.home())
        row(home, 0).findViewById<View>(androidx.appcompat.R.id.add).performClick()
        AppHost.settle(3000)
        val list = ids()
        assertEquals(50, list.size)
        assertEquals(listOf("old-0", "old-2"), list.take(2))
        assertEquals("aud-01", list.last())
    }

    @Test
    fun theListAndItsPlaceOutliveARestart() {
        // After the new start, the bottom player shows aud-02, the item that was playing, paused
        // with the play icon in the enabled colour, and its toggle resumes that same item.
        threeInList()
        AudioRun.reset()
        val home = AudioRun.audioTab(AudioRun.home())
        AudioRun.assertShown(AppHost.texts(home), "오디오 기사 둘")
        val toggle = home.findViewById<ImageButton>(R.id.bottom_togglePlay)
        assertTrue(AudioRun.shows(toggle, R.drawable.ic_play_enable))
        assertEquals(ContextCompat.getColor(home, R.color.bottom_player_enable_btn), (toggle.colorFilter as PorterDuffColorFilter).color)
        toggle.performClick()
        AppHost.settle(3000)
        assertEquals(AudioRun.source("aud-02"), AudioRun.player.dataSource)
        assertTrue(AudioRun.playing)
    }
}
