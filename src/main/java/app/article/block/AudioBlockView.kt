/*
 * Builds an article's audio block: a play/pause toggle, a label and a broadcast receiver that keep
 * the toggle icon in step with a shared media player. `make` inflates the layout for index 0 and
 * hands off to `makeViewAndListener`. That method starts an asynchronous fetch that later fills
 * `audioItem`, sets the first icon, wires the tap handler, and installs and registers the receiver
 * on the hosting activity. Taps read and write app-wide state on `CApplication` (`mAudioItem`,
 * `mArticleAudioMetaId`, `mAudioTabCheck`) and broadcast START, TOGGLE or NOT_INIT. `topLayout`
 * must be inflated first, or every icon update silently does nothing.
 */
package app.article.block

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.article.api.ArticleViewMaker
import app.article.model.Article2
import app.article.model.AudioItem
import app.article2.ArticleViewHelper
import app.audio.coachmark.FocusedMediaPlayer
import app.download.RetrofitClient
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.ArticleActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AudioBlockView(context: Context) : ArticleViewHelper(context), ArticleViewMaker {
    var topLayout: RelativeLayout? = null
    var audioItem: AudioItem? = null

    init {
        mContext = context
    }

    /**
     * Only index 0 yields a view and any other index returns null; with a null `mInflater`,
     * `topLayout` is left as it was.
     */
    override fun make(articleData: Article2, index: Int): Any? {
        when (index) {
            0 -> {
                if (mInflater != null) {
                    topLayout =
                        mInflater?.inflate(R.layout.code_for_article_audio, null) as RelativeLayout
                }
                return makeViewAndListener(articleData)
            }
            else -> return null
        }
    }

    override fun makeViewAndListener(articleData: Article2): Any? {
        // The fetch completes later, so `audioItem` is usually still null right after this, and
        // taps do nothing until the response arrives.
        fetchAudioItem(articleData, "YOUR_AUDIO_ACCESS_KEY")
        updateToggleIcon(articleData)
        topLayout?.findViewById<TextView>(R.id.audioText)?.apply {
            // Non-breaking spaces stop the TextView from wrapping the label at its spaces.
            text = mContext!!.getString(R.string.audio_article_text).replace(" ", "\u00A0")
        }
        topLayout?.findViewById<ImageView>(R.id.toggleBtn)?.setOnClickListener { v ->
            onToggleClicked(articleData, v)
        }

        (mContext as ArticleActivity).mAudioBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "COMPLETION" -> {
                        topLayout?.findViewById<ImageView>(R.id.toggleBtn)?.background =
                            ContextCompat.getDrawable(mContext!!, R.drawable.icon_player_play_outlined)
                    }
                    "ARTICLE_OR_BOTTOM_PLAYER" -> {
                        // The icon is refreshed only when this block's `standard_url` equals the
                        // shared item's, and two null urls also count as equal.
                        val url1 = audioItem?.video_info?.standard_url
                        val url2 = CApplication.mAudioItem?.video_info?.standard_url
                        if (url1 == url2) {
                            updateToggleIcon(null)
                        }
                    }
                }
            }
        }
        registerBroadcast()
        return topLayout
    }

    // ToggleButton Click Listener
    private fun onToggleClicked(articleData: Article2, v: View) {
        if (audioItem != null) {
            // The icon is flipped ahead of the player: while playing, the tap is about to pause,
            // so the play icon is shown.
            if (FocusedMediaPlayer.instance.isPlaying) {
                topLayout?.findViewById<ImageView>(R.id.toggleBtn)?.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.icon_player_play_outlined)
            } else {
                topLayout?.findViewById<ImageView>(R.id.toggleBtn)?.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.icon_player_pause_outlined)
            }
            CApplication.mAudioItem = audioItem
            // The tapped item becomes the app-wide current item, marked as started from inside an
            // article.
            CApplication.mAudioItem?.checkInArticle = "IN_ARTICLE"
            if (CApplication.mAudioTabCheck) {
                // This is true only when an id list exists and lacks this article's `audioMetaId`,
                // for example list ["a1"] and article "b2" gives START, while a null list gives
                // TOGGLE. A null `audioMetaId` throws.
                val isArticleTapStartButton =
                    !(CApplication.mArticleAudioMetaId?.contains(articleData.audioMetaId!!) ?: true)

                if (isArticleTapStartButton) {
                    sendBroadcast(audioItem!!, "START")
                    FocusedMediaPlayer.mIsPause = false
                    topLayout?.findViewById<ImageView>(R.id.toggleBtn)?.background =
                        ContextCompat.getDrawable(mContext!!, R.drawable.icon_player_pause_outlined)
                } else {
                    sendBroadcast(audioItem!!, "TOGGLE")
                }

                if (audioItem?.video_info?.standard_url != null) {
                    CApplication.mService?.togglePlay(audioItem!!)
                }

            } else {
                // While the audio tab is not initialised, only NOT_INIT is sent and the icon stays
                // on play.
                sendBroadcast(audioItem!!, "NOT_INIT")
                topLayout?.findViewById<ImageView>(R.id.toggleBtn)?.background =
                    ContextCompat.getDrawable(mContext!!, R.drawable.icon_player_play_outlined)
            }
        }
    }

    fun fetchAudioItem(articleData: Article2, playerId: String) {
        val apiClient = RetrofitClient("https://audio.news.example/").retrofitObject
                ?.getAudioItem(articleData.audioMetaId, articleData.playerId, playerId)

        apiClient?.enqueue(object : Callback<AudioItem> {
            override fun onResponse(call: Call<AudioItem>, response: Response<AudioItem>) {
                if (response.isSuccessful) {
                    // A successful response with a null body throws here, and `onFailure` leaves
                    // `audioItem` unchanged.
                    audioItem = response.body()!!
                    // A missing `new_state` is normalised to an empty string.
                    if (audioItem?.new_state == null) audioItem?.new_state = ""
                }
            }

            override fun onFailure(call: Call<AudioItem>, t: Throwable) {
            }
        })
    }

    /**
     * With a null article, pause shows whenever the player is playing. Otherwise it shows only if
     * the shared id list contains this article's `audioMetaId`, and a null list falls back to
     * play.
     */
    fun updateToggleIcon(articleData: Article2?) {

        // Pause icon while the player is playing this article's audio (or any audio when no article is given)
        val compare = if (FocusedMediaPlayer.instance.isPlaying) {
            articleData == null ||
                (CApplication.mArticleAudioMetaId?.contains(articleData.audioMetaId!!) ?: false)
        } else {
            false
        }

        val imageDrawable = if (compare) {
            R.drawable.icon_player_pause_outlined
        } else {
            R.drawable.icon_player_play_outlined
        }
        // The method returns without change if the layout was never inflated or has no toggle
        // button.
        val toggleBtn = topLayout?.findViewById<ImageView>(R.id.toggleBtn) ?: return

        toggleBtn.background =
            ContextCompat.getDrawable(mContext!!, imageDrawable)
    }

    companion object {
        private val TAG = AudioBlockView::class.java.simpleName
    }
}
