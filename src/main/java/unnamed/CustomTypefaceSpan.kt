/*
 * A text span that swaps the paint's typeface for both measuring and drawing, so spanned text is
 * sized in the font it is drawn with.
 */
package unnamed

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(val typeface: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(paint: TextPaint?) {
        // Does nothing for a null paint.
        if (paint != null) {
            applyTypeface(paint, typeface)
        }
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint, typeface)
    }

    companion object {
        /**
         * Applies typeface to a Paint object.
         */
        fun applyTypeface(paint: Paint, typeface: Typeface) {
            paint.typeface = typeface
        }
    }
}
