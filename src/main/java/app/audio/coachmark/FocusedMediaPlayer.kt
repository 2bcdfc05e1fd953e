/*
 * Supplies one shared MediaPlayer, created lazily with double-checked locking, and keeps pause
 * state, an audio focus request and an AudioManager in shared mutable companion fields.
 */
package app.audio.coachmark

import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer

class FocusedMediaPlayer private constructor() : MediaPlayer() {
    companion object {
        var mIsPause = false
        var mFocusRequest: AudioFocusRequest? = null
        var mAudioManager: AudioManager? = null
        private val logTag = FocusedMediaPlayer::class.java.simpleName
        @Volatile
        private var sInstance: FocusedMediaPlayer? = null
        @JvmStatic
        val instance: FocusedMediaPlayer
            get() = sInstance ?: synchronized(this) {
                // The second null check inside the lock stops two racing threads from each
                // creating a player.
                sInstance ?: FocusedMediaPlayer().also { sInstance = it }
            }
    }
}
