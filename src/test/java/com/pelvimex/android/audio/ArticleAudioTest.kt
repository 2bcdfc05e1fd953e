/*
 * Opens an article from the first row of the audio tab and plays its audio. On a phone, the native
 * article's audio block toggles playback through the app's player service and adds its entry to
 * the playlist, and the listen button reads the article through to its end. On a large landscape
 * screen, the web article's speaker icon plays a recording on a MediaPlayer of its own.
 * AudioRun.reset runs first to clear players and singletons left from before, and it gives every
 * data source 3 s of media, which the listen test relies on to reach the end.
 */
package com.pelvimex.android.audio

import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelvimex.android.AppHost
import com.pelvimex.android.AppRunner
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.ArticleActivity
import com.pelvimex.android.view.ArticleWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Listening inside an article opened from the audio tab: its audio blocks through the service, its speaker menu. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ArticleAudioTest {
    /**
     * Must run before each test so the shared player and singletons start empty.
     */
    @Before fun reset() = AudioRun.reset()

    private fun openArticle(): android.app.Activity {
        val home = AudioRun.audioTab(AudioRun.home())
        // Row 0's article area opens its article, and the settle allows up to 8000 of its time
        // units.
        AudioRun.row(home, 0).findViewById<View>(R.id.view_article_area).performClick()
        return AppHost.settle(8000)
    }

    @Test
    fun theArticlesAudioBlockPlaysThroughTheServiceAndJoinsThePlaylist() {
        val article = openArticle()
        assertTrue(article is ArticleActivity)
        val toggle = article.findViewById<ImageView>(R.id.toggleBtn)
        toggle.performClick()
        AppHost.settle(3000)
        assertTrue(AudioRun.playing)
        // The audio block plays the shared player's source for aud-01.
        assertEquals(AudioRun.source("aud-01"), AudioRun.player.dataSource)
        // The playlist then holds exactly this one metadata id.
        assertEquals(listOf("a0d10000-0000-4000-8000-000000000001"), CApplication.mService!!.mPlayList.map { it.metadata_id })
        // The toggle's background shows pause while playing and play once paused.
        assertEquals(R.drawable.icon_player_pause_outlined, shadowOf(toggle.background).createdFromResId)

        toggle.performClick()
        AppHost.settle(3000)
        assertFalse(AudioRun.playing)
        assertEquals(R.drawable.icon_player_play_outlined, shadowOf(toggle.background).createdFromResId)
    }

    @Test
    fun theListenButtonReadsTheArticleOnceToTheEnd() {
        val article = openArticle()
        val listen = article.findViewById<TextView>(R.id.listen_btn)
        listen.performClick()
        AppHost.settle(3000)
        assertTrue(AudioRun.playing)
        // Listen plays the article's own recording, and the button text changes to stop.
        assertEquals(DataSource.toDataSource("http://cdndown.media.example/news/entertainment/native/ENGLISH-20261203.mp3"),
            AudioRun.player.dataSource)
        assertEquals(article.getString(R.string.article_sound_stop), listen.text)

        // Every source lasts 3000 ms from reset, so 3100 ms of looper time runs playback past its
        // end. The button text then returns to listen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        AppHost.settle(2000)
        assertFalse(AudioRun.playing)
        assertEquals(article.getString(R.string.article_sound_listen), listen.text)
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    fun theSpeakerMenuPlaysTheArticlesRecordingOnItsOwnPlayer() {
        val players = ArrayList<MediaPlayer>()
        // Records every MediaPlayer created from here on, so the speaker's player is the last one
        // in the list.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        val article = openArticle()
        assertTrue(article is ArticleWebActivity)
        val speaker = article.findViewById<ImageView>(R.id.speaker_icon)
        assertTrue(speaker.isShown)
        speaker.performClick()
        // Looper idling does not cover that thread, so real time has to pass.
        Thread.sleep(500) // it prepares on a thread of its own
        AppHost.settle(2000)
        val own = players.last()
        assertTrue(own.isPlaying)
        assertEquals(DataSource.toDataSource("https://article-audio.example/mp3/AUDIOARTICLE01000000000000.mp3"),
            shadowOf(own).dataSource)
        // The speaker icon is speaker_filled while playing and speaker_active once paused.
        assertEquals(R.drawable.speaker_filled, shadowOf(speaker.drawable).createdFromResId)

        speaker.performClick()
        AppHost.settle(1000)
        assertFalse(own.isPlaying)
        assertEquals(R.drawable.speaker_active, shadowOf(speaker.drawable).createdFromResId)
    }
}
