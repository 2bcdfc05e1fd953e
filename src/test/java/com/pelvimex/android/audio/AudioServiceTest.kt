/*
 * Drives the audio service behind a home screen that AudioRun.twoInList leaves playing a two-item
 * playlist, and checks each way the service can be steered: a clip running out, audio focus
 * changes, the notification's buttons, a removal broadcast, the home screen finishing, and the
 * bottom player's buttons. Every action is followed by AppHost.settle so that posted work has run.
 * Results are then read from AudioRun.player, from the broadcasts recorded on the application
 * shadow and from the notification manager's shadow.
 */
package com.pelvimex.android.audio

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.FrameLayout
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.audio.AudioService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** AudioService as HomeActivity binds it: playback on the shared player, focus, broadcasts, notification, bottom player. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class AudioServiceTest {
    /**
     * Runs before every test, so no case depends on the state an earlier one left behind in
     * AudioRun.
     */
    @Before fun reset() = AudioRun.reset()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Moves the main looper's fake clock 3.1 seconds on, which is far enough for the current clip
     * to reach its end, then settles so the completion handling and the switch to the next item
     * finish.
     */
    private fun playToTheEnd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        AppHost.settle(3000)
    }

    /**
     * Every COMPLETION broadcast so far, in order, as (PLAYING_INDEX, LOTTIE_CHECK) pairs, with a
     * missing index reading as -9. The record only grows during a test, so a later call repeats
     * the earlier pairs before the new ones.
     */
    private fun completions() = shadowOf(app).broadcastIntents.filter { it.action == "COMPLETION" }
        .map { it.getIntExtra("PLAYING_INDEX", -9) to it.getBooleanExtra("LOTTIE_CHECK", true) }

    @Test
    fun completionMovesToTheNextItemAndStopsAfterTheLast() {
        AudioRun.twoInList()
        playToTheEnd()
        // The playlist is [aud-02, aud-01], so the first end moves on to index 1 with the flag
        // true and keeps playing.
        assertEquals(listOf(1 to true), completions())
        assertEquals(AudioRun.source("aud-01"), AudioRun.player.dataSource)
        assertTrue(AudioRun.playing)

        playToTheEnd()
        // At the end of the last item nothing wraps around: the broadcast repeats index 1, now
        // with the flag false, and playback stops.
        assertEquals(listOf(1 to true, 1 to false), completions())
        assertFalse(AudioRun.playing)
    }

    @Test
    fun aTransientFocusLossPausesUntilFocusReturns() {
        AudioRun.twoInList()
        val am = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // This is the listener from the last focus request the service gave AudioManager; calling
        // it directly does what the system would do.
        val listener = shadowOf(am).lastAudioFocusRequest.audioFocusRequest.onAudioFocusChangeListener
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(AudioRun.playing)
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(AudioRun.playing)
        // A permanent loss behaves differently: a later gain leaves playback paused.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertFalse(AudioRun.playing)
    }

    @Test
    fun theNotificationsButtonsReachTheService() {
        val home = AudioRun.twoInList()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Without this, the first nextStartedService would be the bind's intent instead of the
        // button's.
        shadowOf(app).clearStartedServices() // the bind's intent
        fun tap(id: Int) {
            // Inflates the big layout of the service's notification into a throwaway parent and
            // clicks one button; the click fires that button's PendingIntent, which the
            // application shadow records as a started service.
            shadowOf(nm).getNotification(989).bigContentView.apply(app, FrameLayout(app)).findViewById<View>(id).performClick()
            val sent = shadowOf(app).nextStartedService
            assertEquals(AudioService::class.java.name, sent.component?.className)
            // The recorded intent is not delivered on its own, so the test hands it to the bound
            // service's onStartCommand and then settles.
            CApplication.mService!!.onStartCommand(sent, 0, 1)
            AppHost.settle(3000)
        }
        tap(R.id.noti_toggle)
        assertFalse(AudioRun.playing)
        assertTrue(AudioRun.shows(home.findViewById(R.id.bottom_togglePlay), R.drawable.ic_play_enable))
        tap(R.id.noti_toggle)
        assertTrue(AudioRun.playing)
        tap(R.id.noti_skip_fwd)
        assertEquals(AudioRun.source("aud-01"), AudioRun.player.dataSource)
        assertEquals("오디오 기사 하나", AudioRun.notificationTexts(app).first())
    }

    @Test
    fun removingTheTopPlayerStopsAndLeavingTheAppEndsTheService() {
        val home = AudioRun.twoInList()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        app.sendBroadcast(Intent("TOP_PLAYER_REMOVE"))
        AppHost.settle(2000)
        assertFalse(AudioRun.playing)
        assertNull(shadowOf(nm).getNotification(989))

        // The reference is taken before finish, because finishing the home screen clears
        // CApplication.mService.
        val service = CApplication.mService!!
        home.finish()
        AppHost.settle(2000)
        assertNull(CApplication.mService)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun theBottomPlayersButtonsToggleAndSkip() {
        val home = AudioRun.twoInList()
        val toggle = home.findViewById<ImageButton>(R.id.bottom_togglePlay)
        val back = home.findViewById<View>(R.id.skip_back)
        // On the first of two items there is nothing to go back to; after skipping forward to the
        // last item, back is enabled and forward is not.
        assertFalse(back.isEnabled)
        home.findViewById<View>(R.id.skip_fwd).performClick()
        AppHost.settle(3000)
        assertEquals(AudioRun.source("aud-01"), AudioRun.player.dataSource)
        assertTrue(back.isEnabled)
        assertFalse(home.findViewById<View>(R.id.skip_fwd).isEnabled)

        toggle.performClick()
        AppHost.settle(2000)
        assertFalse(AudioRun.playing)
        assertTrue(AudioRun.shows(toggle, R.drawable.ic_play_enable))
        toggle.performClick()
        AppHost.settle(2000)
        assertTrue(AudioRun.playing)
        assertTrue(AudioRun.shows(toggle, R.drawable.ic_pause_enable))

        back.performClick()
        AppHost.settle(3000)
        assertEquals(AudioRun.source("aud-02"), AudioRun.player.dataSource)
        AudioRun.assertShown(AppHost.texts(home), "오디오 기사 둘")
    }
}
