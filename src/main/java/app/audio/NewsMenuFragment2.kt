/*
 * Builds the pager for one main tab's sub-tabs and connects it to the tab strip that HomeActivity
 * owns. setUi turns each sub-tab of CApplication.mainTab into a WebViewFragment or a
 * NewsMenuFragment. It hands that list to NewsMenuPagerAdapter, whose constructor stores it in
 * mNewsMenuFragmentList, and it links the activity's TabLayout to the pager. Page changes update
 * CApplication.currentSectionIdx and send analytics. Tab events switch the label font between bold
 * and medium and ask NewsMenuFragment pages to refresh.
 */
package app.audio

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.analytics.GA4Manager
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.HomeActivity
import com.google.android.material.tabs.TabLayout

class NewsMenuFragment2: TabPageFragment() {
    companion object {
        val TAG = NewsMenuFragment2::class.java.simpleName

        // The TabLayout is shared by every instance, so only the latest listener stays attached.
        private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null


        /**
         * Packs the main-tab index into the arguments under "tabIndex", the same key that
         * SubTabFragment uses.
         */
        fun newInstance(tabIndex: Int): NewsMenuFragment2 {
            val args = Bundle().also {
                it.putInt("tabIndex", tabIndex)
            }

            return NewsMenuFragment2().also {
                it.arguments = args
            }
        }
    }

    /**
     * Only the NewsMenuPagerAdapter constructor assigns this, so it stays uninitialized until
     * setUi runs. Its positions match the pager pages and the order of the sub-tabs.
     */
    lateinit var mNewsMenuFragmentList: ArrayList<Fragment>

    /**
     * Serves pages straight from the list it was given and takes each title from the sub-tab names
     * of the main tab at tabIndex.
     */
    inner class NewsMenuPagerAdapter(manager: FragmentManager, newsMenuFragmentList: ArrayList<Fragment>) : FragmentStatePagerAdapter(manager) {

        init {
            this@NewsMenuFragment2.mNewsMenuFragmentList = newsMenuFragmentList
        }

        override fun getCount(): Int {
            return mNewsMenuFragmentList.size
        }

        override fun getItem(position: Int): Fragment {

            return mNewsMenuFragmentList[position]
        }

        // The !! throws if CApplication.mainTab is null. Position must fall inside
        // mainTab.tabs[tabIndex].subTabs, or the lookup goes out of range.
        override fun getPageTitle(position: Int): CharSequence {
            return CApplication.mainTab!!.tabs[tabIndex].subTabs[position].subName.toString()
        }





        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            super.destroyItem(container, position, item)
        }

        override fun finishUpdate(container: ViewGroup) {
            super.finishUpdate(container)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)

            return fragment
        }

        override fun startUpdate(container: ViewGroup) {
            super.startUpdate(container)
        }
    }

    /**
     * Finds the label by walking child views: the TabLayout's first child holds one LinearLayout
     * per tab, and child 1 of that layout is read as the TextView. If a NullPointerException is
     * raised along the way, it is swallowed and the font stays unchanged.
     */
    fun setTabTypeface(position: Int, @FontRes font: Int) {
        try {
            val act = (requireActivity() as HomeActivity)
            val tab = (((act.tabLayout?.getChildAt(0) as ViewGroup).getChildAt(position) as LinearLayout).getChildAt(1)) as TextView
            tab.typeface = ResourcesCompat.getFont(requireContext(), font)
        } catch (e: NullPointerException) {

        }

    }

    /**
     * Only NewsMenuFragment pages have an adapter to refresh. A WebViewFragment at that position
     * is left as it is.
     */
    fun refreshFragment(position: Int){
        if (mNewsMenuFragmentList != null && mNewsMenuFragmentList[position] != null) {
            val fragment =  mNewsMenuFragmentList.get(position)
            if(fragment is NewsMenuFragment) {
                fragment.mAdapter?.refresh()
            }
        }
    }

    override fun setUi(view: View, tabPosition: Int) {
        val list = ArrayList<Fragment>()
        if (list.size != 0) {
            list.clear()
        }



        (requireActivity() as HomeActivity).tab_container = requireActivity().findViewById(R.id.tab_container)
        (requireActivity() as HomeActivity).tabLayout = requireActivity().findViewById(R.id.tablayout)
        // Shows the container and the strip again when they are hidden, because SubTabFragment
        // sets both to GONE for main tabs with fewer than two sub-tabs.
        if((requireActivity() as HomeActivity).tabLayout?.visibility == View.GONE) {
            (requireActivity() as HomeActivity).tab_container?.visibility = View.VISIBLE
            (requireActivity() as HomeActivity).tabLayout?.visibility = View.VISIBLE
        }

        val mainTab = CApplication.mainTab!!

        // A sub-tab whose isWebview is exactly "Y" becomes a WebViewFragment on its subUrl. Any
        // other value gives a NewsMenuFragment keyed by the sub-tab's index. For example, flags
        // ["N","Y"] give NewsMenuFragment(0) and then a WebViewFragment.
        mainTab.tabs[tabPosition].subTabs.forEachIndexed { index, subTab ->
            if (subTab.isWebview == "Y") {
                list.add(WebViewFragment.newInstance(subTab.subUrl))

            } else {
                list.add(NewsMenuFragment.newInstance(index))
            }
        }
        val viewpager = this@NewsMenuFragment2.binding.viewpager
        // The listeners below read currentItem through this inherited viewPager property, so it
        // must be assigned before they can fire.
        viewPager = viewpager
        // Building the adapter is also what assigns mNewsMenuFragmentList, so refreshFragment can
        // only work after this line.
        val pagerAdapter = NewsMenuPagerAdapter(childFragmentManager, list)

        (requireActivity() as HomeActivity).tabLayout?.setupWithViewPager(this@NewsMenuFragment2.viewPager)

        // The strip was linked before the adapter existed. A TabLayout set up with a pager follows
        // that pager's adapter changes, so setting the adapter here fills in the tabs.
        viewPager.adapter = pagerAdapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {

                // The analytics event reads sub-tab codes from tabs[0], not from the tab this
                // fragment built. For example, selecting page 2 sets currentSectionIdx to 2 and
                // sends the subCode of tabs[0].subTabs[2], with pageArea "GNB_" plus that code.
                CApplication.currentSectionIdx = position
                callAnalytics(position)
                GA4Manager(
                    "click_header",
                    CApplication.mainTab!!.tabs[0].subTabs[CApplication.currentSectionIdx].subCode,
                    "",
                    "",
                    pageArea = "GNB_" + CApplication.mainTab!!.tabs[0].subTabs[CApplication.currentSectionIdx].subCode
                ).sendData()

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })


        // Detaches the listener left by the previous setUi before a new one is stored, so tab
        // events are not handled twice.
        tabSelectedListener?.let { (requireActivity() as HomeActivity).tabLayout?.removeOnTabSelectedListener(it) }
        val listener = object :
            TabLayout.OnTabSelectedListener {
            // Tapping the tab that is already selected keeps it bold and reloads the list on the
            // visible page.
            override fun onTabReselected(tab: TabLayout.Tab) {
                setTabTypeface(tab.position, R.font.notosans_kr_bold)
                refreshFragment(viewPager.currentItem)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                setTabTypeface(tab.position, R.font.notosans_kr_medium)
            }

            // Refreshes the newly selected page only when it differs from the page the pager
            // currently shows, then bolds the label.
            override fun onTabSelected(tab: TabLayout.Tab) {
                if(tab.position != viewPager.currentItem) {
                    refreshFragment(tab.position)
                }
                setTabTypeface(tab.position, R.font.notosans_kr_bold)
            }
        }
        // Kept in the companion so that the next setUi can remove it. The strip then starts on the
        // first tab; if that tab is already selected, TabLayout reports a reselect instead.
        tabSelectedListener = listener
        (requireActivity() as HomeActivity).tabLayout?.addOnTabSelectedListener(listener)


        (requireActivity() as HomeActivity).tabLayout?.getTabAt(0)?.select()
    }
}
