/*
 * Presents a FragmentPagerAdapter as a looping pager. getCount adds a page at each end once there
 * are two or more pages. getItem maps each position through PagerPositionMapper before the wrapped
 * adapter builds the fragment.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import pagerutil.PagerPositionMapper

class LoopFragmentPagerAdapter(
    private val pagerAdapter: FragmentPagerAdapter,
    fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return pagerAdapter.getItem(PagerPositionMapper.getPagerPosition(pagerAdapter, position))
    }

    override fun getItemPosition(`object`: Any): Int {
        return pagerAdapter.getItemPosition(`object`)
    }

    override fun getCount(): Int {
        // For example, 3 wrapped pages give 5 positions, while 0 or 1 pages stay unchanged.
        val count = pagerAdapter.count
        // One extra page on each side when there is something to loop over.
        return if (count > 1) count + 2 else count
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pagerAdapter.getPageTitle(position)
    }

    override fun getPageWidth(position: Int): Float {
        return pagerAdapter.getPageWidth(position)
    }
}
