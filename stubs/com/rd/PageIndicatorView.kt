// Stand-in for the PageIndicatorView library's PageIndicatorView: one dot per page of a ViewPager,
// the current page's dot darker; it follows the pager's page and page count, and a tap on a dot
// reports that dot's index.
package com.rd

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import kotlin.math.roundToInt

/**
 * XML attributes are ignored here; the library reads piv_ attributes such as radius, colours,
 * animation type and the pager to follow.
 */
class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val radius = 3 * resources.displayMetrics.density
    private val step = 4 * radius
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pager: ViewPager? = null
    private var count = 0
    private var selected = 0
    private var clickListener: ((Int) -> Unit)? = null

    private val dataObserver = object : DataSetObserver() {
        override fun onChanged() = sync()
    }
    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = sync()
    }
    private val adapterListener = ViewPager.OnAdapterChangeListener { _, old: PagerAdapter?, new: PagerAdapter? ->
        old?.unregisterDataSetObserver(dataObserver)
        new?.registerDataSetObserver(dataObserver)
        sync()
    }

    fun setViewPager(pager: ViewPager?) {
        this.pager?.apply {
            removeOnPageChangeListener(pageListener)
            removeOnAdapterChangeListener(adapterListener)
            adapter?.unregisterDataSetObserver(dataObserver)
        }
        this.pager = pager
        pager?.apply {
            addOnPageChangeListener(pageListener)
            addOnAdapterChangeListener(adapterListener)
            adapter?.registerDataSetObserver(dataObserver)
        }
        sync()
    }

    fun setClickListener(listener: ((Int) -> Unit)?) {
        clickListener = listener
    }

    private fun sync() {
        count = pager?.adapter?.count ?: 0
        selected = pager?.currentItem ?: 0
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (count == 0) 0f else (count - 1) * step + 2 * radius
        setMeasuredDimension(resolveSize((width + paddingLeft + paddingRight).roundToInt(), widthMeasureSpec),
            resolveSize((2 * radius + paddingTop + paddingBottom).roundToInt(), heightMeasureSpec))
    }

    private val firstX get() = paddingLeft + (width - paddingLeft - paddingRight - (count - 1) * step) / 2

    override fun onDraw(canvas: Canvas) {
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            paint.color = if (i == selected) Color.DKGRAY else Color.LTGRAY
            canvas.drawCircle(firstX + i * step, cy, radius, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val listener = clickListener ?: return false
        if (event.actionMasked == MotionEvent.ACTION_UP && count > 0) {
            listener(((event.x - firstX) / step).roundToInt().coerceIn(0, count - 1))
        }
        return true
    }
}
