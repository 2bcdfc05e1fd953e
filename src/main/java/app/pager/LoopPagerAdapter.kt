/*
 * Wraps any PagerAdapter as a looping pager. getCount adds a page at each end once there are two
 * or more pages. instantiateItem and destroyItem map the pager position through
 * PagerPositionMapper, so the wrapped adapter creates and removes its own pages. The remaining
 * calls, including state saving and the startUpdate and finishUpdate bracketing, pass through
 * unchanged.
 */
package app.pager

import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import pagerutil.PagerPositionMapper

class LoopPagerAdapter(
    private val pagerAdapter: PagerAdapter
) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Uses the same mapping as instantiateItem, so the wrapped adapter is asked to remove the
        // page it built for that position.
        pagerAdapter.destroyItem(container, PagerPositionMapper.getPagerPosition(pagerAdapter, position), `object`)
    }

    override fun finishUpdate(container: ViewGroup) {
        pagerAdapter.finishUpdate(container)
    }

    override fun getItemPosition(`object`: Any): Int {
        return pagerAdapter.getItemPosition(`object`)
    }

    override fun getCount(): Int {
        // For example, 2 wrapped pages give 4 positions, while 0 or 1 stay as is.
        val count = pagerAdapter.count
        // One extra page on each side when there is something to loop over.
        return if (count > 1) count + 2 else count
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pagerAdapter.getPageTitle(position)
    }

    override fun getPageWidth(position: Int): Float {
        return pagerAdapter.getPageWidth(position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return pagerAdapter.instantiateItem(container, PagerPositionMapper.getPagerPosition(pagerAdapter, position))
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return pagerAdapter.isViewFromObject(view, `object`)
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        pagerAdapter.restoreState(state, loader)
    }

    override fun saveState(): Parcelable? {
        return pagerAdapter.saveState()
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        pagerAdapter.setPrimaryItem(container, position, `object`)
    }

    override fun startUpdate(container: ViewGroup) {
        pagerAdapter.startUpdate(container)
    }
}
