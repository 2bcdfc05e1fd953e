/*
 * getSize sets the icon's bounds to the font height of the paint and keeps the icon's aspect
 * ratio. It copies the paint's metrics so the line keeps its text height, and draw centres the
 * icon on the text.
 */
package app.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Draws a drawable in place of the spanned character, scaled to the text height and centred on
 * the line's text.
 */
class IconSpan(context: Context, @DrawableRes iconRes: Int) : DynamicDrawableSpan() {

    private val icon: Drawable = ContextCompat.getDrawable(context, iconRes)!!

    override fun getDrawable(): Drawable = icon

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val pfm = paint.fontMetricsInt
        val height = (pfm.descent - pfm.ascent).coerceAtLeast(1)
        // For example a 48x24 icon with text height 30 is 60 wide; a drawable with no intrinsic
        // height is drawn square.
        val width = if (icon.intrinsicHeight > 0) icon.intrinsicWidth * height / icon.intrinsicHeight else height
        icon.setBounds(0, 0, width, height)
        fm?.let {
            it.ascent = pfm.ascent; it.descent = pfm.descent; it.top = pfm.top; it.bottom = pfm.bottom
        }
        return width
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val fm = paint.fontMetricsInt
        canvas.save()
        // Baseline 100, ascent -28, descent 8 and icon height 36 give 100-10-18=72, so the icon
        // fills 72..108 like the text.
        canvas.translate(x, (y + (fm.ascent + fm.descent) / 2 - icon.bounds.height() / 2).toFloat())
        icon.draw(canvas)
        canvas.restore()
    }
}
