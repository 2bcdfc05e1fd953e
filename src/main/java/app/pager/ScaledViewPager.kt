/*
 * Measures a ViewPager in one of two ways. With a positive aspectRatio, the height is fixed at the
 * width divided by that ratio. When secondaryAspectRatio is positive and differs from it, the side
 * padding is widened until every page fits that height. Otherwise, when wrapContentHeight is set
 * and the parent does not fix the height, the pager takes the height of its tallest page plus
 * padding. setPageMargin separately sets up a layout where neighbouring pages show in the side
 * padding.
 */
package app.pager

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.roundToInt
import app.util.DebugLog
import kotlin.math.floor

/**
 * A view pager that sizes its height from an aspect ratio, or wraps the height of its pages.
 */
open class ScaledViewPager : ViewPager {
    /**
     * A value of 0 or less leaves the height to the wrap-content branch of onMeasure.
     */
    private var aspectRatio = 0f

    /**
     * Only takes effect when aspectRatio is positive and this is positive and different from it;
     * it then turns on the padding fit loop.
     */
    private var secondaryAspectRatio = 0f

    /**
     * When false, the non-ratio branch passes the parent's height spec through untouched.
     */
    private var wrapContentHeight = true

    private var pageMarginPx = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)

        if (aspectRatio > 0) {
            DebugLog.debug("kai", "kai 111 ")
            // Example: a width of 1080 and a ratio of 1.5 give a height of 720.
            val height = (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio).roundToInt()

            val newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
            val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)

            if (secondaryAspectRatio > 0 && secondaryAspectRatio != aspectRatio) {
                // ViewPager's own measure pass runs first so its pages are present as children
                // before they are measured below.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                var childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
                var index = 0
                while (index < childCount) {
                    val child = getChildAt(index)
                    child.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                    val childHeight = child.measuredHeight
                    val childWidth = child.measuredWidth
                    // Example: width 1080, height 720 and a page 1000 wide by 900 tall give 720 *
                    // 1000 / 900 = 800, so each side gets (1080 - 800) / 2 = 140 of padding.
                    if (childHeight > 0 && childHeight > height) {
                        val horizontalPadding = ((width - floor(height.toDouble() * (childWidth.toFloat() / childHeight))) / 2).roundToInt()
                        setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
                        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
                        child.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                        // Check the same page again with the new padding.
                        continue
                    }
                    index++
                }
            }
            // The final pass uses the exact width and the derived height, with any padding set
            // above narrowing the pages.
            super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)
        } else {
            var newHeightMeasureSpec = heightMeasureSpec
            if (wrapContentHeight) {
                // Measure the height.
                var height = 0
                val mode = View.MeasureSpec.getMode(newHeightMeasureSpec)
                // Figure out how tall the page wants to be
                if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.UNSPECIFIED) {
                    super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
                    // Despite its name, this now holds the exact child width spec, used for every
                    // page before being replaced with the height spec.
                    newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(width - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
                    for (i in 0 until childCount) {
                        val child = getChildAt(i)
                        child.measure(newHeightMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                        val h = child.measuredHeight
                        if (h > height) height = h
                    }

                    // Add on the extra height from padding.
                    height += paddingTop + paddingBottom
                    // Example: pages 400 and 520 tall with 16 padding at top and bottom give 552.
                    newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                }
            }
            super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
        }
    }

    /**
     * Sets up a pager with 30dp padding on either side, so only part of the neighbouring pages shows.
     */
    open fun setPageMargin() {
        // Turning off clipping lets the neighbouring pages draw into the padding set below.
        clipChildren = false
        clipToPadding = false
        overScrollMode = View.OVER_SCROLL_NEVER
        offscreenPageLimit = 4
        val resources = context.resources
        pageMarginPx = dpToPx(resources, 30)
        val firstPageMargin = pageMarginPx
        setPadding(firstPageMargin, 0, pageMarginPx, 0)
        // A negative margin of 31 px makes neighbouring pages overlap slightly instead of leaving
        // a gap.
        setPageMargin(-31)
        // Shifts the pages left while the first page is current.
        setPageTransformer(false) { page, _ ->
            if (currentItem == 0) {
                page.translationX = -1f * pageMarginPx
            } else {
                page.translationX = 0f
            }
        }
    }

    private fun dpToPx(resources: Resources, dp: Int): Int {
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)
        // toInt truncates, so 30dp at a density of 2.625 gives 78.75 and becomes 78.
        return px.toInt()
    }

    companion object {
        private val TAG = ScaledViewPager::class.java.simpleName
    }
}
