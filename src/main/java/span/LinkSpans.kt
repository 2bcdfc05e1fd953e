/*
 * Link decorations drawn as line backgrounds. Android calls drawBackground once per laid out line;
 * LinkLineSpan clips the span's range to that line and measures its x range, and each subclass
 * paints just its own shape, an underline or a rounded box, between those x values.
 */
package span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.text.Spanned
import android.text.style.LineBackgroundSpan
import androidx.annotation.RequiresApi

/**
 * Marks of link text drawn behind the characters they cover, on every line the link wraps to.
 */
object LinkSpans {

    /**
     * Finds, on one line, the part of the text this span covers and draws it with [drawPart]
     * (left and right x of the part, the line's top, baseline and bottom).
     */
    abstract class LinkLineSpan : LineBackgroundSpan {

        abstract fun drawPart(canvas: Canvas, paint: Paint, left: Float, right: Float, top: Int, baseline: Int, bottom: Int)

        override fun drawBackground(
            canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
            text: CharSequence, start: Int, end: Int, lineNumber: Int
        ) {
            // Without Spanned the span's range cannot be read, so nothing is drawn.
            val spanned = text as? Spanned ?: return
            val from = maxOf(start, spanned.getSpanStart(this))
            // Clips the span to this line: for a span over 5..20 and a line over 12..30, from is
            // 12 and to is 20.
            val to = minOf(end, spanned.getSpanEnd(this))
            // A line the span does not reach gives from >= to and draws nothing.
            if (from >= to) return
            // Left edge is the line's left plus the width of the text before the part, measured
            // with the same paint.
            val x = left + paint.measureText(text, start, from)
            drawPart(canvas, paint, x, x + paint.measureText(text, from, to), top, baseline, bottom)
        }
    }

    /** An underline of [color], [thickness] pixels thick, at the font's underline position. */
    @RequiresApi(Build.VERSION_CODES.Q)
    class SpanColorStyle(private val color: Int, private val thickness: Float) : LinkLineSpan() {
        override fun drawPart(canvas: Canvas, paint: Paint, left: Float, right: Float, top: Int, baseline: Int, bottom: Int) {
            // The colour is saved and put back because the same paint then draws the characters.
            val textColor = paint.color
            paint.color = color
            // underlinePosition is the font's offset below the baseline, which Paint gives only
            // from API 29.
            val y = baseline + paint.underlinePosition
            canvas.drawRect(left, y, right, y + thickness, paint)
            paint.color = textColor
        }
    }

    /** A background of [color] behind the link text, corners rounded by [radius] pixels. */
    class RoundedBackgroundSpan(private val color: Int, private val radius: Float) : LinkLineSpan() {
        override fun drawPart(canvas: Canvas, paint: Paint, left: Float, right: Float, top: Int, baseline: Int, bottom: Int) {
            val textColor = paint.color
            paint.color = color
            // The box covers the whole line height, from top to bottom.
            canvas.drawRoundRect(RectF(left, top.toFloat(), right, bottom.toFloat()), radius, radius, paint)
            paint.color = textColor
        }
    }
}
