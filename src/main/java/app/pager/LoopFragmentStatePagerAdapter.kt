/*
 * Presents a FragmentStatePagerAdapter as a looping pager. getCount adds a page at each end once
 * there are two or more pages, and getItem maps each position through PagerPositionMapper before
 * the wrapped adapter builds the fragment.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import pagerutil.PagerPositionMapper

class LoopFragmentStatePagerAdapter(
    private val pagerAdapter: FragmentStatePagerAdapter,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return pagerAdapter.getItem(PagerPositionMapper.getPagerPosition(pagerAdapter, position))
    }

    override fun getItemPosition(`object`: Any): Int {
        return pagerAdapter.getItemPosition(`object`)
    }

    override fun getCount(): Int {
        // With 4 wrapped pages the pager shows 6 positions; with 1 it shows just 1.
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
}
