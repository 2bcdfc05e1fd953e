/*
 * Builds an article's "listen" button and keeps its icon and label in step with the app-wide audio
 * player. make inflates the layout at position 0. makeViewAndListener then fills this view's own
 * AudioItem with an mp3 URL derived from the language and publication date, plus the article id
 * and headline, sets the button state, and wires clicks to onListenClick. It also installs a
 * receiver on the hosting ArticleActivity that reacts to player broadcasts. Shared state on
 * CApplication decides whether the button reads "listen" or "stop": the playing state, the current
 * audio item, the service and mArticleAudioMetaId.
 */
package app.article.block

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.article.api.ArticleViewMaker
import app.article.model.Article2
import app.article.model.AudioItem
import app.article.model.VideoInfo
import app.article2.ArticleViewHelper
import app.audio.coachmark.FocusedMediaPlayer
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.ArticleActivity

class DorbeTecView(context: Context, lanType: String) :
    ArticleViewHelper(context), ArticleViewMaker {

    companion object {
        private val TAG = DorbeTecView::class.java.simpleName

        /**
         * First flips the button to the opposite of the current playing state: if audio is playing
         * it shows listen, otherwise stop. Next it makes this view's item the app's current item,
         * marked "SPEAKING". If the shared id list lacks this article, it stops the service,
         * clears the pause flag and shows stop. Otherwise it sends a broadcast with the item.
         * Finally it toggles playback, but only when the item has a URL.
         */
        private fun onListenClick(listenView: DorbeTecView
                                  , articleData: Article2
                                  , itemView: View) {
            if (listenView.audioItem != null) {
                if (FocusedMediaPlayer.instance.isPlaying) {
                    listenView.layout?.findViewById<TextView>(R.id.listen_btn)?.run {
                        setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(listenView.mContext!!, R.drawable.icon_speaker_filled), null)
                    }
                    listenView.layout?.findViewById<TextView>(R.id.listen_btn)?.text =
                        listenView.mContext?.getString(R.string.article_sound_listen)
                } else {
                    listenView.layout?.findViewById<TextView>(R.id.listen_btn)?.run {
                        setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(listenView.mContext!!, R.drawable.icon_speaker_mute_filled), null)
                    }

                    listenView.layout?.findViewById<TextView>(R.id.listen_btn)?.text =
                        listenView.mContext?.getString(R.string.article_sound_stop)
                }

                with(CApplication) {
                    // The same AudioItem object is stored, not a copy, so later changes made
                    // through this view also show up in CApplication.mAudioItem.
                    mAudioItem = listenView.audioItem?.also {
                        it.checkInArticle = "SPEAKING"
                    }

                    // When mArticleAudioMetaId is null the comparison yields null, which is not
                    // false, so the broadcast branch runs.
                    if (mArticleAudioMetaId?.contains(articleData.id!!) == false) {
                        mService?.stop()
                        FocusedMediaPlayer.mIsPause = false

                        listenView.layout?.findViewById<TextView>(R.id.listen_btn)?.run {
                            setCompoundDrawablesWithIntrinsicBounds(null, null,
                                ContextCompat.getDrawable(listenView.mContext!!, R.drawable.icon_speaker_mute_filled), null)
                        }

                        listenView.layout?.findViewById<TextView>(R.id.listen_btn)?.text =
                            listenView.mContext?.getString(R.string.article_sound_stop)
                    }else{
                        listenView.audioItem?.let {
                            listenView.sendBroadcast(it, "")
                        }
                    }

                    // For a language matching none of the three cases the URL is empty, so nothing
                    // is toggled even though the label has already changed.
                    if(listenView.audioItem?.video_info?.standard_url!=null && (listenView.audioItem?.video_info?.standard_url?.isNotEmpty() == true)){
                        mService?.togglePlay(listenView.audioItem!!)
                    }
                }
            }
        }
    }

    private var layout: RelativeLayout? = null

    /**
     * Placeholder that makeViewAndListener fills in; each DorbeTecView owns its own instance.
     */
    private var audioItem: AudioItem? = AudioItem(0, 0, "",
        "", "", "", "",
        "", "", "",
        "", VideoInfo("",
            "", "",
            "", "", ""),
        "", false, 0,
        "", "", false)
    private var language = ""

    init {
        this.mContext = context
        language = lanType
    }

    /**
     * Checks are substring matches tried in order, so the first of japanese, chinese or english
     * found in the language wins. For example, "english" gives the English prefix plus
     * buildFileName's result. Any other language gives an empty string.
     */
    private fun buildStandardUrl(pubDate: String?): String {
        return when {
            language.contains("japanese") -> {
                "http://cdndown.media.example/news/entertainment/native/Japanese-${buildFileName(pubDate)}"
            }
            language.contains("chinese") -> {
                "http://cdndown.media.example/news/entertainment/native/CHINA-${buildFileName(pubDate)}"
            }
            language.contains("english") -> {
                "http://cdndown.media.example/news/entertainment/native/ENGLISH-${buildFileName(pubDate)}"
            }
            else -> ""
        }
    }

    // File name is the date part of pubDate with the dots removed
    private fun buildFileName(pubDate: String?): String {
        // For example, "12.34.56 78" becomes "123456.mp3", while a null or empty pubDate gives
        // just ".mp3".
        val timeDate = if (pubDate?.isNotEmpty() == true) pubDate.split(" ").get(0).replace("" + "." ,"") else ""
        return "$timeDate.mp3"
    }

    /**
     * With an article, the button shows stop only when the player is playing and the shared id
     * list contains this article's id; every other case shows listen. With null, as the receiver
     * passes, only the playing state decides.
     */
    private fun updateListenButton(articleData: Article2?){
        if(articleData != null){
            if((FocusedMediaPlayer.instance.isPlaying
                        && CApplication.mArticleAudioMetaId?.contains(articleData.id!!) != true)
                || !FocusedMediaPlayer.instance.isPlaying){
                layout?.findViewById<TextView>(R.id.listen_btn)?.run {
                    setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(mContext!!, R.drawable.icon_speaker_filled), null)
                }

                layout?.findViewById<TextView>(R.id.listen_btn)?.text =
                    mContext?.getString(R.string.article_sound_listen)
            }else{
                layout?.findViewById<TextView>(R.id.listen_btn)?.run {
                    setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(mContext!!, R.drawable.icon_speaker_mute_filled), null)
                }
                layout?.findViewById<TextView>(R.id.listen_btn)?.text =
                    mContext?.getString(R.string.article_sound_stop)
            }
        }else{

            if(FocusedMediaPlayer.instance.isPlaying){
                layout?.findViewById<TextView>(R.id.listen_btn)?.run {
                    setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(mContext!!, R.drawable.icon_speaker_mute_filled), null)
                }
                layout?.findViewById<TextView>(R.id.listen_btn)?.text =
                    mContext?.getString(R.string.article_sound_stop)
            }else{
                layout?.findViewById<TextView>(R.id.listen_btn)?.run {
                    setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(mContext!!, R.drawable.icon_speaker_filled), null)
                }

                layout?.findViewById<TextView>(R.id.listen_btn)?.text =
                    mContext?.getString(R.string.article_sound_listen)
            }
        }
    }

    override fun make(articleData: Article2, position: Int): Any? {
        // Other positions return null without inflating anything.
        if (position != 0) return null
        if (mInflater != null) {
            layout = mInflater?.inflate(R.layout.code_for_article_listen, null) as RelativeLayout
        }

        return makeViewAndListener(articleData)
    }
    override fun makeViewAndListener(articleData: Article2): Any? {
        // The URL is recomputed each time the view is built, so it follows the current language
        // and pubdate.
        audioItem?.video_info?.standard_url = buildStandardUrl(articleData.pubdate)

        // The id and headline must be non-null or this throws; the id is also what onListenClick
        // and updateListenButton match against the shared id list.
        audioItem?.metadata_id = articleData.id!!
        audioItem?.title = articleData.headline!!
        audioItem?.image = "https://image.media.example/app/default.png"
        audioItem?.category = ""

        updateListenButton(articleData)

        layout?.findViewById<TextView>(R.id.listen_btn)?.setOnClickListener {
            onListenClick(this, articleData, it)
        }

        (mContext as ArticleActivity).mAudioBroadcastReceiver =object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "ARTICLE_OR_BOTTOM_PLAYER" -> {
                        // Reacts only when the app's current item has the same URL as this view's
                        // item, so buttons for other audio stay unchanged.
                        if(audioItem?.video_info?.standard_url == CApplication.mAudioItem?.video_info?.standard_url){
                            updateListenButton(null)
                        }
                    }
                    "SPEAKING_COMPLETION" -> {
                        // When playback completes, the button returns to listen and the shared
                        // article id is cleared.
                        layout?.findViewById<TextView>(R.id.listen_btn)?.run {
                            setCompoundDrawablesWithIntrinsicBounds(null, null,
                                ContextCompat.getDrawable(mContext!!,R.drawable.icon_speaker_filled), null)
                        }

                        layout?.findViewById<TextView>(R.id.listen_btn)?.text =
                            mContext?.getString(R.string.article_sound_listen)

                        CApplication.mArticleAudioMetaId = ""
                    }
                }
            }
        }

        registerBroadcast()

        return layout
    }
}
