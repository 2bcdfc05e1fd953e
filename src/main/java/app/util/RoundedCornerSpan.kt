/*
 * Shifts text by half the given amount, despite extending SuperscriptSpan. Drawing and measuring
 * both replace baselineShift with -shift/2, so shift 7 gives -3 and the text is raised.
 */
package app.util

import android.content.Context
import android.text.TextPaint
import android.text.style.SuperscriptSpan
import app.util.DebugLog as AppLogger

class RoundedCornerSpan(
    context: Context,
    private var shift: Int,
) : SuperscriptSpan() {

    var mContext: Context = context

    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.baselineShift = -shift / 2
        AppLogger.d("span", "span height baseline22 :: ${textPaint.baselineShift} ")
    }

    override fun updateMeasureState(tp: TextPaint) {
        updateDrawState(tp)
    }
}
