/*
 * Plays the item at mPlayingIndex when one exists, then, unless messageOnly is set, shows
 * audio_msg_04 as a short fading snackbar.
 */
package app.audio

import com.pelvimex.android.R
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

// 현재 재생 인덱스의 항목을 재생하고, messageOnly가 false이면 audio_msg_04 스낵바 표시
suspend fun AudioFragment.listenTodayArticleCoroutine(messageOnly: Boolean) {
    // getOrNull makes a missing list or an out-of-range index, such as -1, skip playback instead
    // of throwing.
    val currentItem = mAudioData?.list?.getOrNull(mPlayingIndex)
    if (currentItem != null) {
        playAudioItem(currentItem)
    }

    if (!messageOnly) {
        val snackbar = showSnackbar(
            mAudioParent!!, mContext?.getString(R.string.audio_msg_04)!!,
            R.drawable.ic_snackbar_play, Snackbar.LENGTH_SHORT
        )
        snackbar?.animationMode = BaseTransientBottomBar.ANIMATION_MODE_FADE
        snackbar?.show()
    }
}
