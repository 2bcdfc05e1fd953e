// Stand-in for the SignSeekBar library's SignSeekBar: a seek bar from 0 to max with a track, the
// passed part in a second colour, a round thumb and, while dragging, a sign above the thumb that
// shows the value.
package com.zhouyou.view.seekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

class SignSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnProgressChangedListener {
        fun onProgressChanged(signSeekBar: SignSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean)
        fun getProgressOnActionUp(signSeekBar: SignSeekBar, progress: Int, progressFloat: Float)
        fun getProgressOnFinally(signSeekBar: SignSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean)
    }

    val configBuilder = SignConfigBuilder(this)
    private var listener: OnProgressChangedListener? = null
    private var progress = 0f
    private var dragging = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    val max: Float get() = configBuilder.max

    fun setOnProgressChangedListener(listener: OnProgressChangedListener?) {
        this.listener = listener
    }

    fun setProgress(progress: Float) {
        this.progress = progress.coerceIn(0f, max)
        listener?.onProgressChanged(this, this.progress.roundToInt(), this.progress, false)
        listener?.getProgressOnFinally(this, this.progress.roundToInt(), this.progress, false)
        invalidate()
    }

    internal fun applyConfig() {
        progress = progress.coerceIn(0f, max)
        requestLayout()
        invalidate()
    }

    private fun px(dp: Int, unit: Int = TypedValue.COMPLEX_UNIT_DIP) =
        TypedValue.applyDimension(unit, dp.toFloat(), resources.displayMetrics)

    private val signHeight get() = px(configBuilder.signTextSize, TypedValue.COMPLEX_UNIT_SP) * 2
    private val trackLeft get() = paddingLeft + px(configBuilder.thumbRadiusOnDragging)
    private val trackRight get() = width - paddingRight - px(configBuilder.thumbRadiusOnDragging)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = signHeight + px(configBuilder.thumbRadiusOnDragging) * 2 + paddingTop + paddingBottom
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height.roundToInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val c = configBuilder
        val cy = paddingTop + signHeight + px(c.thumbRadiusOnDragging)
        val thumbX = if (max > 0f) trackLeft + (trackRight - trackLeft) * progress / max else trackLeft
        paint.strokeWidth = px(2)
        paint.color = c.trackColor
        canvas.drawLine(thumbX, cy, trackRight, cy, paint)
        paint.color = c.secondTrackColor
        canvas.drawLine(trackLeft, cy, thumbX, cy, paint)
        paint.color = c.thumbColor
        canvas.drawCircle(thumbX, cy, px(if (dragging) c.thumbRadiusOnDragging else c.thumbRadius), paint)
        if (dragging) {
            val r = signHeight / 2
            paint.color = c.signColor
            canvas.drawCircle(thumbX, paddingTop + r, r, paint)
            paint.color = c.thumbTextColor
            paint.textSize = px(c.signTextSize, TypedValue.COMPLEX_UNIT_SP)
            canvas.drawText(progress.roundToInt().toString(), thumbX, paddingTop + r - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            // A touch anywhere on the bar moves the thumb there; the library starts a drag only
            // from the thumb unless touch-to-seek is turned on.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                dragging = true
                parent?.requestDisallowInterceptTouchEvent(true)
                val span = (trackRight - trackLeft).coerceAtLeast(1f)
                progress = ((event.x - trackLeft) / span * max).coerceIn(0f, max)
                listener?.onProgressChanged(this, progress.roundToInt(), progress, true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                listener?.getProgressOnActionUp(this, progress.roundToInt(), progress)
                listener?.getProgressOnFinally(this, progress.roundToInt(), progress, true)
            }
        }
        invalidate()
        return true
    }
}

/** The look and range of a SignSeekBar; build() applies it. Radii are in dp, text sizes in sp. */
class SignConfigBuilder internal constructor(private val view: SignSeekBar) {
    internal var max = 100f
    internal var trackColor = Color.LTGRAY
    internal var secondTrackColor = Color.DKGRAY
    internal var thumbColor = Color.DKGRAY
    internal var thumbRadius = 6
    internal var thumbRadiusOnDragging = 8
    internal var thumbTextColor = Color.WHITE
    internal var signColor = Color.DKGRAY
    internal var signTextSize = 14

    fun max(max: Float) = apply { this.max = max }
    fun trackColor(color: Int) = apply { trackColor = color }
    fun secondTrackColor(color: Int) = apply { secondTrackColor = color }
    fun thumbColor(color: Int) = apply { thumbColor = color }
    fun thumbRadius(dp: Int) = apply { thumbRadius = dp }
    fun thumbRadiusOnDragging(dp: Int) = apply { thumbRadiusOnDragging = dp }
    fun thumbTextColor(color: Int) = apply { thumbTextColor = color }
    /** The bar shows no value under the thumb and no section marks: these sizes change nothing. */
    fun thumbTextSize(sp: Int) = this
    fun sectionTextSize(sp: Int) = this
    fun signColor(color: Int) = apply { signColor = color }
    fun signTextSize(sp: Int) = apply { signTextSize = sp }

    fun build() = view.applyConfig()
}
