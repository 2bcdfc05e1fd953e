/*
 * Shows the audio_msg_01 text as a short, fading snackbar anchored on the fragment's audio parent
 * view.
 */
package app.audio

import com.pelvimex.android.R
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

// audio_msg_01 메시지를 스낵바로 표시
suspend fun AudioFragment.audioMsgSnackbarCoroutine() {
    val snackbar = showSnackbar(
        mAudioParent!!, mContext?.getString(R.string.audio_msg_01)!!,
        R.drawable.ic_snackbar_play, Snackbar.LENGTH_SHORT
    )
    // Both steps are skipped if showSnackbar returns null.
    snackbar?.animationMode = BaseTransientBottomBar.ANIMATION_MODE_FADE
    snackbar?.show()
}
