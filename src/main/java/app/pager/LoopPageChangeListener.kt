package app.pager

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import pagerutil.PagerPositionMapper
import provider.ValueProvider

/**
 * Forwards page change events of a looping pager with positions mapped to the wrapped adapter.
 */
class LoopPageChangeListener(

    /**
     * The listener that gets all the events.
     */
    private val pageChangeListener: ViewPager.OnPageChangeListener,

    /**
     * Getter for the ViewPager's adapter.
     */
    private val adapterGetter: ValueProvider<PagerAdapter?>
) : ViewPager.OnPageChangeListener {

    /**
     * Position already reported from an edge page, or -1 if none.
     */
    private var selectedPosition = -1

    /**
     * When the wrapped last page scrolls on toward the extra page, position 0 is reported with
     * offset (count - 1) * (1 - positionOffset); count 4 and offset 0.25 give 2.25. A null adapter
     * counts as 0 pages.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val pagerAdapter = adapterGetter.invoke()

        val pagerPos = PagerPositionMapper.getPagerPosition(pagerAdapter, position)
        val shouldAdjustScroll = pagerPos == (pagerAdapter?.count?.minus(1)
            ?: 0) && positionOffset != 0f
        val effectivePosition = if (!shouldAdjustScroll) {
            PagerPositionMapper.getPagerPosition(pagerAdapter, position)
        } else {
            0
        }
        val effectiveOffset = if (shouldAdjustScroll) {
            (pagerAdapter?.count?.minus(1)
                ?: 0) * (1 - positionOffset)
        } else {
            positionOffset
        }
        pageChangeListener.onPageScrolled(
            effectivePosition,
            effectiveOffset,
            positionOffsetPixels
        )
    }

    override fun onPageSelected(position: Int) {
        val pagerAdapter = adapterGetter.invoke() ?: return

        val previous = PagerPositionMapper.getPagerPosition(pagerAdapter, position)
        // Positions 0 and count + 1 are the extra edge pages; the mapped position is reported and
        // remembered so the matching real page selected next is not reported twice.
        if (position == 0 || position == pagerAdapter.count + 1) {
            pageChangeListener.onPageSelected(previous)
            selectedPosition = previous
        } else if (previous == selectedPosition) {
            // Already reported from the edge page.
            selectedPosition = -1
        } else {
            pageChangeListener.onPageSelected(previous)
            selectedPosition = -1
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        pageChangeListener.onPageScrollStateChanged(state)
    }
}
