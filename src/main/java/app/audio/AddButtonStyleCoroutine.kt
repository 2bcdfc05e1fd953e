/*
 * Restyles a holder's add button as selected by swapping its start-side drawable and text color,
 * both resolved through the fragment's context.
 */
package app.audio

import androidx.core.content.ContextCompat
import com.pelvimex.android.R

// 추가 버튼을 선택 상태의 아이콘과 색으로 변경
suspend fun AudioFragment.AudioAdapter.Holder.addButtonStyleCoroutine(fragment: AudioFragment) {
    // Skipped entirely when add is null.
    add?.let { view ->
        view.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(fragment.mContext!!, R.drawable.ic_audio_add_select),
            null,
            null,
            null
        )
        view.setTextColor(ContextCompat.getColorStateList(fragment.mContext!!, R.color.chosun_blue))
    }
}
