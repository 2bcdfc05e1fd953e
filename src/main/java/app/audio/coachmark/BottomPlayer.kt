/*
 * Drives a bottom audio player bar. start binds its views from a given layout and wires the click,
 * touch and seek handlers; until then the view fields are null and the other methods leave the
 * views untouched. Playback state is read from, and seeks are sent to,
 * FocusedMediaPlayer.instance. Play, skip, playlist and completion events go to the listener
 * passed to start, and each button click also sends a GA4Manager event carrying the shown title.
 * While playing, timers kept in mTimer refresh the seek bar and time text every second until
 * initTimer cancels them.
 */
package app.audio.coachmark

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat

import app.analytics.GA4Manager
import app.article.model.AudioItem
import app.audio.AudioFragment

import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.HomeActivity

import com.squareup.picasso.Picasso

import java.util.Timer

/**
 * startProgressTimer casts mContext to HomeActivity, so any other Context throws
 * ClassCastException on the first timer tick.
 */
class BottomPlayer(var mContext: Context) {
    companion object {
        private val TAG = BottomPlayer::class.java.simpleName
    }

    /**
     * Set by setAction and read by the next toggle click, which then clears it, so a value affects
     * only one click.
     */
    var mAction: String = ""
    var mTitle: TextView? = null
    var mEmptyMsg: TextView? = null
    var mNewText: TextView? = null
    var mCurrentAndTotalTime: TextView? = null
    var mTogglePlay: ImageButton? = null
    var mSeekbar: AppCompatSeekBar? = null
    var mAudioItem: AudioItem? = null
    var mViewPlayList: ImageButton? = null
    /**
     * Stays null until start is called; calls through it are skipped while it is null.
     */
    private var listener: AudioFragment.PlayerControlListener? = null
    var mThumnail: ImageView? = null
    var mBottomPlayer: RelativeLayout? = null
    var mPlayingIndex = 0

    /**
     * Every call to setTogglePlayUi(true) adds another one-second timer here; initTimer cancels
     * and removes all of them at once.
     */
    var mTimer = arrayListOf<Timer>()

    var mSkipBack: ImageButton? = null
    var mSkipFwd: ImageButton? = null
    var mRightArea: LinearLayout? = null
    var mContentInfoArea: LinearLayout? = null

    /**
     * Must run before the other methods, since it fills the view fields from area and installs the
     * handlers; the seek bar starts disabled until setTogglePlayUi(true) enables it.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun start(area: RelativeLayout, syncBottomPlayer: AudioFragment.PlayerControlListener) {
        mTogglePlay = area.findViewById(R.id.bottom_togglePlay)

        mSeekbar = area.findViewById(R.id.bottom_seekbar)
        mSeekbar?.isEnabled = false
        mCurrentAndTotalTime = area.findViewById(R.id.bottom_current_total_time)

        listener = syncBottomPlayer
        mTitle = area.findViewById(R.id.bottom_title)

        mBottomPlayer = area.findViewById(R.id.bottom_player_area)
        mBottomPlayer?.alpha = 0.99f
        mThumnail = area.findViewById(R.id.bottom_player_thumnail)
        mEmptyMsg = area.findViewById(R.id.bottom_player_empty_msg)

        mContentInfoArea = area.findViewById(R.id.content_info_area)

        mSkipBack = area.findViewById(R.id.skip_back)
        mSkipFwd = area.findViewById(R.id.skip_fwd)
        mRightArea = area.findViewById(R.id.right_area)

        mViewPlayList = area.findViewById(R.id.bottom_view_playlist)
        mViewPlayList?.setOnClickListener(this::onPlayListClick)

        // Consuming every touch on the bar stops it from passing through to views underneath.
        mBottomPlayer?.setOnTouchListener(this::consumeTouch)

        mNewText = area.findViewById(R.id.item_new)

        mSeekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seek: SeekBar?) {
                if (FocusedMediaPlayer.instance != null) {
                    var addCount: Int = 0
                    // A drag to the very end seeks 100 ms short of it: with a duration of 180000,
                    // progress 180000 becomes seekTo(179900).
                    if (seek?.progress == FocusedMediaPlayer.instance.duration) {
                        addCount = 100
                    }

                    FocusedMediaPlayer.instance?.seekTo(seek?.progress!! - addCount)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
        })

        // Seeking is blocked unless audio is playing
        mSeekbar?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                return FocusedMediaPlayer.instance == null ||
                        !FocusedMediaPlayer.instance.isPlaying
            }
        })

        mTogglePlay?.setOnClickListener(this::onTogglePlayClick)

        mSkipBack?.setOnClickListener(this::onSkipBackClick)
        mSkipFwd?.setOnClickListener(this::onSkipFwdClick)
    }

    /**
     * Always returns true, marking the touch as handled.
     */
    private fun consumeTouch(view: View?, event: MotionEvent?): Boolean {
        return true
    }

    private fun onPlayListClick(view: View) {
        GA4Manager(
            "click_element", "audio", null, null,
            mTitle?.text.toString(), null, null, null, "재생목록보기", null, null, null, null, null
        ).sendData()
        listener?.onMovePlayList()
    }

    private fun onTogglePlayClick(view: View) {
        // Falls back to the app-wide item; if both are null, the !! on the next call throws.
        if (mAudioItem == null) mAudioItem = CApplication.mAudioItem
        if (listener != null) {
            // The listener acts first, so the isPlaying read below sees the state after the
            // listener has handled the click.
            listener?.onPlayStatus(mAudioItem!!, mAction)

            val isPlaying = FocusedMediaPlayer.instance.isPlaying
            if (isPlaying) {
                GA4Manager(
                    "click_element", "audio", null, null,
                    mTitle?.text.toString(), null, null, null, "재생", null, null, null, null, null
                ).sendData()
                setTogglePlayUi(true)
            } else {
                // When the player is not playing but the pending action is "AUDIO_START", the bar
                // is still shown as playing.
                if (mAction == "AUDIO_START") {
                    GA4Manager(
                        "click_element", "audio", null, null,
                        mTitle?.text.toString(), null, null, null, "재생", null, null, null, null, null
                    ).sendData()
                    setTogglePlayUi(true)
                } else {
                    GA4Manager(
                        "click_element", "audio", null, null,
                        mTitle?.text.toString(), null, null, null, "일시정지", null, null, null, null, null
                    ).sendData()
                    setTogglePlayUi(false)
                }
            }

            // Clears the one-shot action so the next click follows the player state alone.
            mAction = ""
        }
    }

    private fun onSkipBackClick(view: View) {
        GA4Manager(
            "click_element", "audio", null, null,
            mTitle?.text.toString(), null, null, null, "이전", null, null, null, null, null
        ).sendData()
        setSkipBtn("SKIP_BACK")
    }

    private fun onSkipFwdClick(view: View) {
        GA4Manager(
            "click_element", "audio", null, null,
            mTitle?.text.toString(), null, null, null, "다음", null, null, null, null, null
        ).sendData()
        setSkipBtn("SKIP_FWD")
    }

    // Checks the seconds field of the formatted position against 4
    fun isPastStartThreshold(): Boolean {
        // From one hour on, the value is "h:mm:ss", so the last field is read. So 00:04 gives
        // true, 01:02 gives false, and 1:04:00 gives false.
        val thresholdMinutes = formatTime(FocusedMediaPlayer.instance.currentPosition.toLong())?.split(":")
        val minute = thresholdMinutes?.lastOrNull()
        return minute != null && minute.toInt() >= 4
    }

    /**
     * Minutes and seconds are padded to two digits and hours are shown only when non-zero: 65000
     * gives "01:05" and 3725000 gives "1:02:05".
     */
    fun formatTime(milliseconds: Long): String? {
        var hour = (milliseconds / (1000 * 60 * 60)).toInt()
        var min = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
        var sec = (milliseconds % (1000 * 60)).toInt() / 1000
        var checkMin = min.toString()
        var minute = ""
        if (checkMin.length < 2) {
            minute += "0"
            minute += min
        } else {
            minute = min.toString()
        }
        var second = ""

        if (sec < 10) {
            second += "0"
            second += sec
        } else {
            second += sec
        }
        return (if (hour > 0) "$hour:" else "") + "$minute:$second"
    }

    /**
     * kotlin.concurrent.timer runs the block on a background thread with no initial delay, so the
     * UI work is posted to the activity's UI thread. Ticks do nothing while the player is not
     * playing.
     */
    fun startProgressTimer(audioItem: AudioItem) {
        val timer = kotlin.concurrent.timer(period = 1000) {
            (mContext as HomeActivity).runOnUiThread {
                if (FocusedMediaPlayer.instance != null && FocusedMediaPlayer.instance.isPlaying) {
                    mSeekbar?.setProgress(FocusedMediaPlayer.instance.currentPosition)
                    // The max is set after the progress on each tick, so the bar's range follows
                    // the current duration.
                    mSeekbar?.setMax(FocusedMediaPlayer.instance.duration)
                    val str = SpannableStringBuilder(
                        formatTime(
                            FocusedMediaPlayer.instance.currentPosition.toLong(),
                        ) + " / " + audioItem.play_total_time,
                    )

                    // Greys the first five characters, e.g. "01:05" in "01:05 / ...". When the
                    // time has hours, those five are "1:02:".
                    str.setSpan(ForegroundColorSpan(Color.parseColor("#707070")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    mCurrentAndTotalTime?.text = str
                }
            }
        }
        // Kept so initTimer can cancel the timer later; it is not cancelled anywhere else in this
        // class.
        mTimer.add(timer)
    }

    fun updateInfo() {
        // Picasso loads the image asynchronously into the thumbnail; a null image or title comes
        // from mAudioItem being null.
        Picasso.get().load(mAudioItem?.image).into(mThumnail)
        mTitle?.text = mAudioItem?.title
    }

    /**
     * true shows the bar if hidden, tells the listener so it can adjust the empty area, starts a
     * progress timer, shows the pause icon and refreshes item info. false stops all timers and
     * shows the play icon.
     */
    fun setTogglePlayUi(isPlay: Boolean) {
        if (isPlay) {
            if (mBottomPlayer?.visibility != View.VISIBLE) {
                mBottomPlayer?.visibility = View.VISIBLE
                listener?.onControlEmptyArea(true)
            }

            if (mAudioItem == null) mAudioItem = CApplication.mAudioItem
            // Throws if neither this item nor CApplication.mAudioItem is set.
            startProgressTimer(mAudioItem!!)
            mTogglePlay?.setImageResource(R.drawable.ic_pause_enable)
            mTogglePlay?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_enable_btn))
            mSeekbar?.isEnabled = true
            updateInfo()

        } else {
            // Cancelling the timers freezes the seek bar and time text at their last values.
            initTimer()
            mTogglePlay?.setImageResource(R.drawable.ic_play_enable)
            mTogglePlay?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_enable_btn))
        }
    }

    /**
     * Cancelled timers cannot be restarted, so the list is cleared and setTogglePlayUi(true)
     * creates a fresh timer.
     */
    fun initTimer() {
        mTimer.forEach {
            it.cancel()
        }

        mTimer.clear()
    }

    fun setAction(action: String) {
        this.mAction = action
    }

    /**
     * true switches to the empty state: the play and skip buttons are disabled, the empty message
     * replaces the content area, and the playlist button gets the disabled icon and color. false
     * restores the content area and the playlist button.
     */
    fun setUiAccordingToPlayListChanges(changeStatus: Boolean) {
        if (changeStatus) {
            mViewPlayList?.setImageResource(R.drawable.ic_bottom_player_article_view_disable)
            mViewPlayList?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_disable_btn))
            mViewPlayList?.isEnabled = true

            mTogglePlay?.setImageResource(R.drawable.ic_play_disable)
            mTogglePlay?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_disable_btn))
            mTogglePlay?.isEnabled = false

            mSkipBack?.setImageResource(R.drawable.ic_skip_back_disable)
            mSkipBack?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_disable_btn))
            mSkipBack?.isEnabled = false
            mSkipFwd?.setImageResource(R.drawable.ic_skip_fwd_disable)
            mSkipFwd?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_disable_btn))
            mSkipFwd?.isEnabled = false

            mEmptyMsg?.visibility = View.VISIBLE
            mContentInfoArea?.visibility = View.GONE

            mRightArea?.isEnabled = false
        } else {
            // The toggle icon follows the player's current state: pause while playing, play
            // otherwise.
            if (FocusedMediaPlayer.instance.isPlaying) {
                mTogglePlay?.setImageResource(R.drawable.ic_pause_enable)
                mTogglePlay?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_enable_btn))
                mTogglePlay?.isEnabled = true
            } else {
                mTogglePlay?.setImageResource(R.drawable.ic_play_enable)
                mTogglePlay?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_enable_btn))
                mTogglePlay?.isEnabled = true
            }

            mViewPlayList?.setImageResource(R.drawable.ic_bottom_player_article_view_enable)
            mViewPlayList?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_enable_btn))
            mViewPlayList?.isEnabled = true
            mEmptyMsg?.visibility = View.GONE
            mContentInfoArea?.visibility = View.VISIBLE

            mRightArea?.isEnabled = true
        }
    }

    /**
     * The listener is notified first, then the seek bar and time text are reset to the init_time
     * string followed by the item's total time.
     */
    fun setCompletionAudio() {
        if (mAudioItem == null) mAudioItem = CApplication.mAudioItem
        listener?.onCompletion()

        mSeekbar?.progress = 0
        mCurrentAndTotalTime?.text = mContext.getString(R.string.init_time) + " " + mAudioItem?.play_total_time
    }

    /**
     * Only "SKIP_FWD" and "SKIP_BACK" are handled; any other value does nothing.
     */
    fun setSkipBtn(check: String) {
        if (check == "SKIP_FWD") {
            listener?.onSkipFwd()
        } else if (check == "SKIP_BACK") {
            // Past the threshold, skip back restarts the current track at 0 instead of asking the
            // listener for the previous one.
            val isPast = isPastStartThreshold()
            if (isPast) {
                FocusedMediaPlayer.instance?.seekTo(0)
            } else {
                listener?.onSkipBack()
            }
        }
    }

    /**
     * Sets the icon, tint and enabled state together, so the button looks and acts the same.
     */
    fun setSkipBackUi(isEnable: Boolean) {
        if (isEnable) {
            mSkipBack?.setImageResource(R.drawable.ic_skip_back_enable)
            mSkipBack?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_enable_btn))
            mSkipBack?.isEnabled = true
        } else {
            mSkipBack?.setImageResource(R.drawable.ic_skip_back_disable)
            mSkipBack?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_disable_btn))
            mSkipBack?.isEnabled = false
        }
    }

    fun setSkipFwdUi(isEnable: Boolean) {
        if (isEnable) {
            mSkipFwd?.setImageResource(R.drawable.ic_skip_fwd_enable)
            mSkipFwd?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_enable_btn))
            mSkipFwd?.isEnabled = true
        } else {
            mSkipFwd?.setImageResource(R.drawable.ic_skip_fwd_disable)
            mSkipFwd?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_disable_btn))
            mSkipFwd?.isEnabled = false
        }
    }

    /**
     * Only stores the values; the title and thumbnail change when updateInfo runs, for example
     * through setTogglePlayUi(true).
     */
    fun setData(audioItem: AudioItem, index: Int) {
        this.mAudioItem = audioItem
        this.mPlayingIndex = index
    }

    /**
     * Shows the content area and the enabled skip icons and tints, but leaves the skip buttons'
     * enabled flags as they were.
     */
    fun setUi() {
        mEmptyMsg?.visibility = View.GONE
        mContentInfoArea?.visibility = View.VISIBLE

        mRightArea?.isEnabled = true

        mSkipBack?.setImageResource(R.drawable.ic_skip_back_enable)
        mSkipBack?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_enable_btn))
        mSkipFwd?.setImageResource(R.drawable.ic_skip_fwd_enable)
        mSkipFwd?.setColorFilter(ContextCompat.getColor(mContext, R.color.bottom_player_enable_btn))
    }
}
