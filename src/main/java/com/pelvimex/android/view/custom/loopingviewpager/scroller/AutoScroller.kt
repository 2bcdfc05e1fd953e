/*
 * Drives a ViewPager forward on a Handler. nextPage posts itself again after each step, and
 * schedule is the only starter; it runs on attach and on every setAutoScroll. Detaching removes
 * the pending step.
 */
package com.pelvimex.android.view.custom.loopingviewpager.scroller

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Moves a ViewPager to its next page every scrollInterval milliseconds while auto scroll is on,
 * jumping from the last page back to the first. It runs only while the pager is attached to a window.
 * With a null handler the main looper's is used.
 */
class AutoScroller(private val viewPager: ViewPager, looperHandler: Handler?, private val scrollInterval: Long) {

    private val handler = looperHandler ?: Handler(Looper.getMainLooper())
    private var autoScroll = false

    private val nextPage = object : Runnable {
        override fun run() {
            val count = viewPager.adapter?.count ?: 0
            if (count > 1) {
                // With 3 pages and page 2 showing, next is 0 and smooth scroll is off, so the wrap
                // jumps instead of sliding back past every page.
                val next = (viewPager.currentItem + 1) % count
                viewPager.setCurrentItem(next, next != 0)
            }
            // Reposted even with fewer than two pages, so stepping resumes once the adapter fills.
            handler.postDelayed(this, scrollInterval)
        }
    }

    init {
        viewPager.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = schedule()

            override fun onViewDetachedFromWindow(v: View) = handler.removeCallbacks(nextPage)
        })
    }

    fun setAutoScroll(autoScroll: Boolean) {
        this.autoScroll = autoScroll
        schedule()
    }

    fun getScrollInterval(): Long = scrollInterval

    private fun schedule() {
        // Removing first keeps at most one step queued, however often schedule runs.
        handler.removeCallbacks(nextPage)
        if (autoScroll && viewPager.isAttachedToWindow) handler.postDelayed(nextPage, scrollInterval)
    }
}
