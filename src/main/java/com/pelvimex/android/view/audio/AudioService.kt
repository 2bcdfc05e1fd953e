/*
 * Plays audio through the shared FocusedMediaPlayer and mirrors player state to a
 * NotificationPlayer and to app-wide broadcasts. Commands come in two ways: intents delivered to
 * onStartCommand (TOGGLE, skips), and a receiver registered in onCreate for playlist index,
 * notification, article and shutdown actions. The playlist is copied from PlayListViewModel
 * LiveData into mPlayList, and mPlayingIndex points into it and is saved through CommonUtils.
 * Playback starts only after requestFocus is granted, so onCreate must set
 * FocusedMediaPlayer.mAudioManager before any play request. CApplication.mAudioItem and
 * mArticleAudioMetaId are state shared with the rest of the app.
 */
package com.pelvimex.android.view.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.audio.coachmark.AudioPlaylistNavigator
import app.audio.coachmark.FocusedMediaPlayer
import app.audio.coachmark.NotificationPlayer
import com.pelvimex.android.CApplication
import com.pelvimex.android.viewmodel.PlayListViewModel
import app.article.model.AudioItem
import app.util.CommonUtils
import app.util.DebugLog

/**
 * Drives the shared player from FocusedMediaPlayer, holds audio focus, and reports state through
 * broadcasts and the notification player.
 */
class AudioService(): LifecycleService() {
    
    companion object {
        private val logTag = AudioService::class.java.simpleName
    }

    /**
     * Lets clients bound in the same process get the service instance directly; onBind always
     * returns this one binder.
     */
    inner class LocalBinder: Binder() {
        val service: AudioService
            get() = this@AudioService
    }
    private val binder = LocalBinder()
    var mNotificationPlayer: NotificationPlayer? = null
    private var playListViewModel: PlayListViewModel? = null
    /**
     * Replaced as a whole by onPlayListChanged. mPlayingIndex can fall outside it, so readers use
     * getOrNull.
     */
    var mPlayList: ArrayList<AudioItem> = ArrayList()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = Object()
    /**
     * True only after a transient focus loss paused active playback. It is cleared on a permanent
     * loss or when a focus gain restarts playback, and every write happens under lock.
     */
    private var resumeOnFocusGain: Boolean = false
    private var pendingAction: String? = ""
    var mPlayingIndex: Int = 0
    /**
     * Set when an IN_ARTICLE broadcast carries "NOT_INIT". The next updateArticleMetaId then takes
     * the id from CApplication.mAudioItem instead of the playlist entry, and clears the flag.
     */
    private var initPending: Boolean = false

    /**
     * Reacts to system focus changes. After every case, ducking included (which only logs), the
     * notification is refreshed and an empty control broadcast is sent so the UI can resync.
     */
    private val focusChangeListener: AudioManager.OnAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                DebugLog.d(logTag, "AUDIOFOCUS_LOSS")
                synchronized(lock) {
                    resumeOnFocusGain = false
                }
                // A permanent loss pauses without arranging a resume, so a later gain leaves
                // playback paused.
                FocusedMediaPlayer.instance.pause()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                DebugLog.d(logTag,"AUDIOFOCUS_LOSS_TRANSIENT")
                // A resume is remembered only if audio was actually playing, so a track the user
                // paused stays paused when focus comes back.
                if (FocusedMediaPlayer.instance.isPlaying) {
                    synchronized(lock) {
                        resumeOnFocusGain = true
                    }
                    FocusedMediaPlayer.instance.pause()
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                DebugLog.d(logTag, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                DebugLog.d(logTag, "AUDIOFOCUS_GAIN")
                // Resume only when playback was paused by a transient focus loss
                if (!FocusedMediaPlayer.instance.isPlaying && resumeOnFocusGain) {
                    synchronized(lock) {
                        resumeOnFocusGain = false
                    }
                    FocusedMediaPlayer.instance.start()
                }
            }
        }
        updateNotification("")
        broadcastPlayerControl("")
    }

    fun removeNotificationPlayer() {
        if (mNotificationPlayer != null) {
            mNotificationPlayer?.removeNotificationPlayer()
        }
    }

    fun stop() {
        if (FocusedMediaPlayer.instance != null) {
            FocusedMediaPlayer.instance?.stop()
            FocusedMediaPlayer.instance?.reset()
        }
    }

    private val controlReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "SKIP_BACK", "SKIP_FWD" -> {}
                "PLAY_LIST", "SERVICE_PLAYING_INDEX", "BOTTOM_PLAYER_SYNC" -> {
                    // A missing extra yields index 0. The value is saved to preferences at once,
                    // so it is stored even before the next track is prepared.
                    mPlayingIndex = intent?.getIntExtra("PLAYING_INDEX", 0)!!
                    val idx = mPlayingIndex
                    CommonUtils.setPlayingIndexPreference(applicationContext, idx)
                }
                "TOGGLE" -> {
                    // The ACTION extra becomes the notification's action. An absent extra gives
                    // "", and updateNotification ignores blank actions.
                    pendingAction = if (intent != null && intent.hasExtra("ACTION")) {
                        intent.getStringExtra("ACTION")
                    } else {
                        ""
                    }
                    updateNotification(pendingAction!!)
                }
                "FINISH" -> {
                    // Focus, the service and the notification are torn down first because
                    // killProcess ends this process and nothing after it runs.
                    lossAudioFocus()
                    stopSelf()
                    removeNotificationPlayer()
                    android.os.Process.killProcess(android.os.Process.myPid())
                }
                "IN_ARTICLE" -> {
                    pendingAction = if (intent != null && intent.hasExtra("CHECK")) {
                        intent.getStringExtra("CHECK")
                    } else {
                        ""
                    }
                    // "NOT_INIT" only defers the metadata choice to updateArticleMetaId. Any other
                    // value refreshes the notification with that value as its action.
                    if (!pendingAction.isNullOrEmpty() && pendingAction!!.contentEquals("NOT_INIT")) {
                        initPending = true
                    } else {
                        updateNotification(pendingAction!!)
                    }
                }
                "TOP_PLAYER_REMOVE" -> {
                    mNotificationPlayer?.removeNotificationPlayer()
                    stop()
                }
            }
        }
    }

    /**
     * For a non-speaking item the navigator is asked for the entry after mPlayingIndex. If it
     * returns the same index, this is treated as the end: LOTTIE_CHECK is false and the
     * notification is refreshed. Otherwise the index advances and LOTTIE_CHECK is true. For
     * example, at index 2 a result of 3 sets mPlayingIndex to 3 and broadcasts 3. This method
     * starts no new track itself.
     */
    private fun onPlaybackCompletion(mediaPlayer: MediaPlayer) {
        if (CApplication.mAudioItem != null && CApplication.mAudioItem?.checkInArticle != "SPEAKING") {
            val completion = Intent("COMPLETION")
            val audioPlaylistNavigator = AudioPlaylistNavigator()
            val nextIdx = audioPlaylistNavigator.nextAudioItem(mPlayingIndex+1, mPlayList)
            if (nextIdx == mPlayingIndex) {
                completion.putExtra("LOTTIE_CHECK", false)
                updateNotification("")
            } else {
                mPlayingIndex = nextIdx
                completion.putExtra("LOTTIE_CHECK", true)
            }
            updateArticleMetaId()
            completion.putExtra("PLAYING_INDEX", mPlayingIndex)
            sendBroadcast(completion)
        } else {
            mNotificationPlayer?.removeNotificationPlayer()
            stop()
            val speakingCompletion = Intent("SPEAKING_COMPLETION")
            sendBroadcast(speakingCompletion)
        }
        // Both branches give up focus and clear checkInArticle, so the next item is not handled as
        // speaking unless marked again.
        lossAudioFocus()
        CApplication.mAudioItem?.checkInArticle = ""
    }

    private fun onPlaybackError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        DebugLog.d(logTag, "onError what : $what")
        DebugLog.d(logTag, "onError extra : $extra")
        lossAudioFocus()
        // Returning false tells MediaPlayer the error was not handled, so it then calls the
        // completion listener and onPlaybackCompletion runs.
        return false
    }

    private fun onSeekComplete(mediaPlayer: MediaPlayer) {
        // Playback resumes after every completed seek, even if the player was paused before the
        // seek.
        FocusedMediaPlayer.instance.start()
    }

    /**
     * Nothing starts directly here: requestFocus starts the player only when focus is granted.
     */
    private fun onPlayerPrepared(player: MediaPlayer) {
        requestFocus(AudioManager.AUDIOFOCUS_GAIN)

        updateNotification("")
        updateArticleMetaId()
        val idx = mPlayingIndex
        CommonUtils.setPlayingIndexPreference(applicationContext, idx)
    }

    private fun broadcastPlayerControl(action: String?) {
        val enterArticle = Intent("ARTICLE_OR_BOTTOM_PLAYER")
        enterArticle.putExtra("PLAYER_CONTROL", action)
        sendBroadcast(enterArticle)
    }

    /**
     * Does nothing unless the notification player, a current item and a non-empty playlist all
     * exist. A null or blank action keeps the notification's previous action.
     */
    private fun updateNotification(action: String?) {
        if (mNotificationPlayer != null) {
            if (CApplication.mAudioItem != null) {
                if (mPlayList.isNotEmpty()) {
                    if (!action.isNullOrBlank()) {
                        mNotificationPlayer?.setAction(action)
                    }
                    mNotificationPlayer?.updateNotificationPlayer(CApplication.mAudioItem!!)
                }
            }
        }
    }

    private fun onPlayListChanged(playlist: List<AudioItem>) {
        mPlayList.clear()
        mPlayList.addAll(playlist)
    }

    /**
     * Chooses which metadata id the article screen treats as playing. For non-speaking items it is
     * the playlist entry at mPlayingIndex, unless that entry is missing or initPending is set; in
     * those cases, and for speaking items, it is the current item's id.
     */
    private fun updateArticleMetaId() {
        if (CApplication.mAudioItem?.checkInArticle != "SPEAKING") {
            val item = mPlayList.getOrNull(mPlayingIndex)
            if (item != null && !initPending) {
                CApplication.mArticleAudioMetaId = item.metadata_id
            } else {
                CApplication.mArticleAudioMetaId = CApplication.mAudioItem?.metadata_id
                initPending = false
            }
        } else {
            CApplication.mArticleAudioMetaId = CApplication.mAudioItem?.metadata_id
        }
    }

    /**
     * Runs from onDestroy. The receiver registered in onCreate is unregistered here, so release
     * must run only once for each registration.
     */
    private fun release() {
        stop()
        unregisterReceiver(controlReceiver)
        removeNotificationPlayer()
    }

    private fun registerControlReceiver() {
        val filter = IntentFilter()
        filter.addAction("SKIP_BACK")
        filter.addAction("SKIP_FWD")
        filter.addAction("TOGGLE")
        filter.addAction("FINISH")
        filter.addAction("PLAY_LIST")
        filter.addAction("SERVICE_PLAYING_INDEX")
        filter.addAction("BOTTOM_PLAYER_SYNC")
        filter.addAction("TOP_PLAYER_REMOVE")
        filter.addAction("IN_ARTICLE")
        // From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
        // do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(controlReceiver, filter)
    }

    /**
     * Asks for focus and starts the shared player only on a granted result. A failed result, or a
     * missing audio manager, leaves the player idle.
     */
    private fun requestFocus(focusType: Int) {
        var audioFocus: Int? = null

        when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            true -> {
                // The request is built once and cached on FocusedMediaPlayer. The focusType of the
                // first call therefore stays in effect, and lossAudioFocus abandons this same
                // object.
                if (FocusedMediaPlayer.mFocusRequest == null) {
                    val builder = AudioFocusRequest.Builder(focusType)
                    val attrBuilder = AudioAttributes.Builder()
                    attrBuilder.setUsage(AudioAttributes.USAGE_GAME)
                    attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    builder.setOnAudioFocusChangeListener(focusChangeListener, mainHandler)
                    builder.setAudioAttributes(attrBuilder.build())
                    // With delayed gain the system may answer AUDIOFOCUS_REQUEST_DELAYED, which
                    // matches no branch below and starts nothing here.
                    builder.setAcceptsDelayedFocusGain(true)
                    FocusedMediaPlayer.mFocusRequest = builder.build()
                }

                val audioManagerInstance = FocusedMediaPlayer.mAudioManager
                if (audioManagerInstance != null) {
                    audioFocus = audioManagerInstance.requestAudioFocus(FocusedMediaPlayer.mFocusRequest!!)
                }

                synchronized(lock) {
                    when (audioFocus) {
                        null -> {}
                        AudioManager.AUDIOFOCUS_REQUEST_FAILED -> {}
                        AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                            FocusedMediaPlayer.instance.start()
                        }
                    }
                }
            }
            else -> {
                // Before API 26 the listener-based call is used on STREAM_MUSIC, and the listener
                // itself identifies the request.
                val audioManagerInstance = FocusedMediaPlayer.mAudioManager
                if (audioManagerInstance != null) {
                    audioFocus = audioManagerInstance.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, focusType)
                }
                if (audioFocus!! == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    FocusedMediaPlayer.instance.start()
                }
            }
        }
    }

    /**
     * Uses the abandon call that matches how requestFocus asked on this API level: the listener
     * before API 26, the cached request from API 26 on.
     */
    fun lossAudioFocus() {
        if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O){
            val audioManagerInstance = FocusedMediaPlayer.mAudioManager
            if (audioManagerInstance != null && focusChangeListener != null) {
                audioManagerInstance.abandonAudioFocus(focusChangeListener)
            }
        } else {
            val audioManagerInstance = FocusedMediaPlayer.mAudioManager
            if (audioManagerInstance != null && FocusedMediaPlayer.mFocusRequest != null) {
                audioManagerInstance.abandonAudioFocusRequest(FocusedMediaPlayer.mFocusRequest!!)
            }
        }
    }

    /**
     * If the player is not playing and mIsPause is false, the item's URL is loaded with
     * prepareAsync, and onPlayerPrepared later requests focus and starts it. mIsPause is then
     * true, so the next toggle while stopped resumes instead of reloading: directly before API 26,
     * through requestFocus after. If the player is playing, it pauses. Any exception thrown while
     * loading or starting is printed and swallowed.
     */
    fun togglePlay(audioItem: AudioItem) {
        if (!FocusedMediaPlayer.instance.isPlaying) {
            try {
                if (!FocusedMediaPlayer.mIsPause) {
                    FocusedMediaPlayer.instance
                        ?.setDataSource(audioItem.video_info?.standard_url)
                    FocusedMediaPlayer.instance?.prepareAsync()

                    FocusedMediaPlayer.mIsPause = true
                } else {
                    if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O){
                        FocusedMediaPlayer.instance.start();
                    } else {
                        requestFocus(AudioManager.AUDIOFOCUS_GAIN)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            FocusedMediaPlayer.instance?.pause()
        }
    }

    /**
     * Attached once from onCreate on the shared player instance, replacing any listeners set on it
     * before.
     */
    private fun attachPlayerListeners() {
        FocusedMediaPlayer.instance.setOnCompletionListener { mediaplayer: MediaPlayer ->
            onPlaybackCompletion(
                mediaplayer
            )
        }
        FocusedMediaPlayer.instance.setOnErrorListener { mediaplayer: MediaPlayer, what: Int, extra: Int ->
            onPlaybackError(
                mediaplayer,
                what,
                extra
            )
        }
        FocusedMediaPlayer.instance.setOnSeekCompleteListener { mediaplayer: MediaPlayer ->
            onSeekComplete(
                mediaplayer
            )
        }
        FocusedMediaPlayer.instance
            .setOnPreparedListener { player -> onPlayerPrepared(player) }
    }

    /**
     * The service is the LifecycleOwner, so updates stop when it is destroyed. Nothing is observed
     * if the view model has not been created yet.
     */
    fun observePlayList() {
        if (playListViewModel != null) {
            val liveData = playListViewModel!!.getAll()
            liveData?.observe(this, object : Observer<List<AudioItem?>?> {
                override fun onChanged(playlist: List<AudioItem?>?) {
                    onPlayListChanged(playlist as List<AudioItem>)
                }
            })
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return binder
    }

    /**
     * Order matters here: the audio manager must be set before any focus call, and the view model
     * before observePlayList, which skips observing when it is null.
     */
    override fun onCreate() {
        super.onCreate();
        mNotificationPlayer = NotificationPlayer(this);
        mNotificationPlayer?.removeNotificationPlayer()
        FocusedMediaPlayer.instance?.setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
        FocusedMediaPlayer.mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        playListViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(
            PlayListViewModel::class.java)

        registerControlReceiver();

        observePlayList();
        attachPlayerListeners();
    }

    override fun onDestroy() {
        super.onDestroy()
        release()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        var action = ""
        when(intent?.action) {
            "SKIP_BACK", "SKIP_FWD" -> {
                action = intent?.action ?: ""
            }
            "TOGGLE" -> {
                if (CApplication.mAudioItem != null) {
                    togglePlay(CApplication.mAudioItem!!)
                    mNotificationPlayer?.updateNotificationPlayer(CApplication.mAudioItem!!)
                    action = "TOGGLE"
                }
            }
            else -> {
            }
        }

        // PLAYLIST_SYNC is sent for every start command with the player's current playing state,
        // whatever the action was.
        val sync = Intent("PLAYLIST_SYNC")
        sync.putExtra("LOTTIE_CHECK", FocusedMediaPlayer.instance.isPlaying)
        sendBroadcast(sync)
        // Non-speaking items forward any action, an empty one included. A speaking item forwards
        // only TOGGLE.
        if (CApplication.mAudioItem?.checkInArticle != "SPEAKING") {
            broadcastPlayerControl(action)
        } else {
            if (CApplication.mAudioItem?.checkInArticle == "SPEAKING" && action == "TOGGLE") {
                broadcastPlayerControl(action)
            }
        }
        // The system does not recreate the service after killing it. Playback resumes only when a
        // new start command or binding arrives.
        return START_NOT_STICKY;
    }
}
