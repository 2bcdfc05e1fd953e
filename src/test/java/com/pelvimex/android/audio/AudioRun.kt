/*
 * Shared steps for the audio tests. reset clears the static player, the database instance, the
 * view-model factory and the app-wide audio fields, and gives every data source 3 s of media. home
 * launches on served content and closes the consent screen and the event popup; audioTab opens the
 * audio tab past its coach mark; row and twoInList work on the audio list. The rest are probes:
 * the shared player's shadow and state, the audio address for an id, drawables, window texts and
 * the texts of the foreground notification.
 */
package com.pelvimex.android.audio

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.audio.coachmark.FocusedMediaPlayer
import com.pelvimex.android.AppHost
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.room.PlayListDatabase
import com.pelvimex.android.view.HomeActivity
import com.pelvimex.android.view.audio.AudioCoachMarkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import com.pelvimex.android.view.EventModalActivity
import com.pelvimex.android.view.IntroActivity

/** The audio tests' start: statics an earlier test left cleared (each test is a new process), 3 s of media behind every data source. */
object AudioRun {
    fun reset() {
        // Each source lasts 3000 ms and prepares with no delay. Tests rely on the 3000 ms length
        // to reach a track's end.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        // The singleton field is private, so reflection sets it to null and the next use does not
        // find an earlier test's player.
        FocusedMediaPlayer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        FocusedMediaPlayer.mIsPause = false
        FocusedMediaPlayer.mFocusRequest = null
        PlayListDatabase.destroyInstance()
        // One process is one application: the factory's singleton would keep an earlier test's.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // Clears the app-wide audio state that would otherwise carry over into the next test.
        CApplication.mService = null
        CApplication.mAudioItem = null
        CApplication.mArticleAudioMetaId = ""
    }

    /** Launches the app on [content] and passes the first run's consent screen. */
    fun home(content: File = AppHost.SAMPLE): HomeActivity {
        AppHost.serve(content)
        var screen = AppHost.launch()
        if (screen is IntroActivity) {
            // The !! fails the test if the consent screen has no button.
            button(screen.window.decorView)!!.performClick()
            screen = AppHost.settle(15000)
        }
        // the event popup (tablets, in the sample) is closed as a user would
        if (screen is EventModalActivity) {
            screen.findViewById<View>(R.id.iv_close).performClick()
            screen = AppHost.settle(5000)
        }
        // The cast fails the test if anything other than home ends up on top.
        return screen as HomeActivity
    }

    /** Taps the bottom item of the audio tab; the first time the coach mark comes first and is closed. */
    fun audioTab(home: HomeActivity): HomeActivity {
        // menu_bottom1 is the audio tab's bottom item.
        home.findViewById<View>(R.id.menu_bottom1).performClick()
        val coach = AppHost.settle(5000)
        // The coach mark shows only on the first visit, so on later visits the settle already
        // returns home.
        if (coach is AudioCoachMarkActivity) coach.findViewById<View>(R.id.close).performClick()
        return AppHost.settle(10000) as HomeActivity
    }

    /** The audio list's row [i], scrolled into view. */
    fun row(home: HomeActivity, i: Int): View {
        val list = home.findViewById<RecyclerView>(R.id.listView)
        // A row not yet laid out has no view holder. Scrolling to it and settling lays it out, and
        // the !! below fails if it is still missing.
        if (list.findViewHolderForAdapterPosition(i) == null) {
            list.scrollToPosition(i)
            AppHost.settle(1000)
        }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The audio tab with aud-01 added, then aud-02 played: the list [aud-02 (playing), aud-01]. */
    fun twoInList(): HomeActivity {
        val home = audioTab(home())
        // Row 0's add button, which uses the appcompat id, adds aud-01. Tapping row 1's content
        // then plays aud-02.
        row(home, 0).findViewById<View>(androidx.appcompat.R.id.add).performClick()
        AppHost.settle(3000)
        row(home, 1).findViewById<View>(R.id.audio_content).performClick()
        AppHost.settle(3000)
        assertEquals(source("aud-02"), player.dataSource)
        return home
    }

    /**
     * Getters, so every read sees the current instance, including one created after reset.
     */
    val player get() = shadowOf(FocusedMediaPlayer.instance)
    val playing get() = FocusedMediaPlayer.instance.isPlaying

    fun button(v: View): Button? = when (v) {
        is Button -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { button(v.getChildAt(it)) }
        else -> null
    }

    /**
     * The message names the missing text and the whole list, so a failure shows what was there.
     */
    fun assertShown(texts: List<String>, vararg wanted: String) =
        wanted.forEach { assertTrue("$it in $texts", texts.contains(it)) }

    /**
     * The served audio address for an id, in the player's data-source form, for comparing with
     * player.dataSource.
     */
    fun source(id: String) = DataSource.toDataSource("https://audio.example/mp3/$id.mp3")

    /** Whether the image view shows the drawable resource [res]. */
    fun shows(v: ImageView, res: Int) = shadowOf(v.drawable).createdFromResId == res

    /** A snackbar (or any text on the window) with the string [res]. */
    fun assertSays(activity: Activity, res: Int) {
        val text = activity.getString(res)
        // A text counts when it contains the string, so a string inside a longer snackbar message
        // still matches.
        assertTrue(text, AppHost.texts(activity).any { it.contains(text) })
    }

    /** The texts of the foreground notification 989 (its expanded view, as the shade shows it). */
    fun notificationTexts(context: Context): List<String> {
        val app = context.applicationContext
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Inflates the notification's big RemoteViews into a real view tree under a throwaway
        // FrameLayout parent so its texts can be read. If notification 989 was never posted, the
        // test fails here.
        val view = shadowOf(nm).getNotification(989).bigContentView.apply(app, FrameLayout(app))
        val out = ArrayList<String>()
        fun walk(v: View) {
            // Blank texts are skipped, and the texts come out in depth-first order.
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }
}
