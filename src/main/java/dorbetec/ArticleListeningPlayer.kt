/*
 * Plays an article's audio stream through one lazily created MediaPlayer and keeps a menu item's
 * speaker icon in step with play, pause and release. initMediaPlayer must run before playback,
 * since startPlayback returns at once when no player exists. playArticleListening swaps the icon
 * on the caller's thread, then prepares and starts the player on a new thread, where the mIsPause
 * flag decides whether that thread loads the source or only resumes. Failures come back to the UI
 * thread, where the icon is reset, the player is reset and a toast is shown.
 */
package dorbetec

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.MenuItem
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.pelvimex.android.R
import java.io.IOException

class ArticleListeningPlayer (context : Context?){
    var mMediaPlayer : MediaPlayer? = null
    /**
     * Set by pauseArticleListening so the next play resumes from the same position without setting
     * the data source again; it is cleared on release and on failure.
     */
    var mIsPause : Boolean = false
    var mContext : Context? = context

    companion object {
        private val TAG : String = ArticleListeningPlayer::class.java.simpleName
        var ARTICLE_LISTENING_URL : String = "https://article-audio.example/mp3/"
        var ARTICLE_LISTENING_MP3 : String = ".mp3"
        var DEFAULT : Int = 0;
        var HOME_KEY : Int = 1;
    }

    var mButtonCheck : Int = DEFAULT;

    fun initMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer()
            mMediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    fun pauseArticleListening(item: MenuItem?) {
        if ((mMediaPlayer != null) && (item != null)) {
            mMediaPlayer!!.pause();
            mIsPause = true;

            val actionView = item.actionView
            if (actionView != null) {
                val speaker_view = actionView.findViewById<ImageView>(R.id.speaker_icon)
                if (speaker_view != null) {
                    speaker_view.setImageDrawable(ContextCompat.getDrawable(mContext!!, R.drawable.speaker_active))
                }
            }
        }
    }

    fun playArticleListening(url: String, activity: Activity?, item: MenuItem?) {
        val actionView = item?.actionView
        if (actionView != null) {
            val speaker_view = actionView.findViewById<ImageView>(R.id.speaker_icon)
            if (speaker_view != null) {
                speaker_view.setImageDrawable(ContextCompat.getDrawable(mContext!!, R.drawable.speaker_filled))
            }
        }

        // MediaPlayer.prepare blocks while it loads the stream, so it runs off the calling thread
        // and only the icon change happens here.
        Thread{ startPlayback(url, activity, item) }.start()
    }

    fun releaseArticleListening(item: MenuItem?) {
        if ((mMediaPlayer != null) && (item != null)) {
            val actionView = item.actionView
            if (actionView != null) {
                val speaker_view = actionView.findViewById<ImageView>(R.id.speaker_icon)
                if (speaker_view != null) {
                    speaker_view.setImageDrawable(ContextCompat.getDrawable(mContext!!, R.drawable.speaker_active))
                }
            }

            // Stop, release and null run in this order so that the next initMediaPlayer builds a
            // fresh player and the next play loads the source again.
            mMediaPlayer!!.stop()
            mMediaPlayer!!.release()
            mMediaPlayer = null
            mIsPause = false
        }
    }

    private fun startPlayback(url: String, activity: Activity?, item: MenuItem?) {
        val player = mMediaPlayer ?: return
        try {
            if(!mIsPause) {
                var transUrl = url
                // Every space is removed from the URL before it is set, so "a b.mp3" becomes
                // "ab.mp3".
                transUrl = Regex(" ").replace(transUrl, "")
                player.setDataSource(transUrl);

                player.prepare();
            }

            player.start();
        } catch (e : IOException) {
            e.printStackTrace()
            mIsPause = false
            // The icon and toast touch views, so they are posted to the activity's UI thread; with
            // a null activity nothing is shown.
            activity?.runOnUiThread({ onIoError(item, activity) })
        } catch (e : IllegalStateException) {
            e.printStackTrace()
            mIsPause = false
            activity?.runOnUiThread({ onIllegalStateError(item, activity) })
        }
    }

    private fun onIoError(item: MenuItem?, activity: Activity?) {
        pauseArticleListening(item)
        mIsPause = false
        mMediaPlayer?.reset()
        Toast.makeText(activity, activity?.getString(R.string.not_poly_play), Toast.LENGTH_SHORT).show()
    }

    private fun onIllegalStateError(item: MenuItem?, activity: Activity?) {
        pauseArticleListening(item)
        mIsPause = false
        mMediaPlayer?.reset()
        Toast.makeText(activity, activity?.getString(R.string.not_poly_play), Toast.LENGTH_SHORT).show()
    }
}
