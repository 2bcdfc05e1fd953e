/*
 * Builds the sub-tab pager for one main tab. setUi reads that tab's sub-tab list from
 * CApplication.mainTab and creates one WebPageFragment per sub-tab, passing its URL and index.
 * These fragments are handed to a TabPagerAdapter on the layout's CustomViewPager, and the
 * activity's shared TabLayout is shown and linked to that pager. TabPageChangeListener receives
 * the same list, so each selected index reaches that fragment's checkWebview and this fragment's
 * callAnalytics.
 */
package app.audio

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.HomeActivity
import com.pelvimex.android.view.custom.CustomViewPager
import com.google.android.material.tabs.TabLayout

class MainTabFragment : TabPageFragment() {

  override fun setUi(view: View, position: Int) {
    // A fresh list is built on every setUi call, so each call gets its own fragment instances.
    val webFragments = ArrayList<WebPageFragment>()

    if (webFragments.size != 0) {
      webFragments.clear()
    }

    // The cast throws a ClassCastException if this fragment is hosted by any activity other than
    // HomeActivity.
    val homeActivity = requireActivity() as HomeActivity
    homeActivity.tab_container = this.requireActivity().findViewById<LinearLayout>(R.id.tab_container)
    homeActivity.tabLayout = this.requireActivity().findViewById<TabLayout>(R.id.tablayout)

    if (homeActivity.tabLayout != null) {
      // Both the container and the tab strip are made visible only when the strip is GONE. An
      // INVISIBLE strip is left unchanged.
      if (homeActivity.tabLayout?.visibility == View.GONE) {
        homeActivity.tab_container?.visibility = View.VISIBLE
        homeActivity.tabLayout?.visibility = View.VISIBLE
      }
    }

    // position must be a valid index into mainTab.tabs, and mainTab must be non-null, or the !!
    // throws.
    for (i in CApplication.mainTab!!.tabs[position].subTabs.indices) {
      // The loop index i becomes the fragment's position, which WebPageFragment.isCurrentPage
      // compares against HomeActivity.childPosition.
      webFragments.add(WebPageFragment.newInstance(CApplication.mainTab!!.tabs[position].subTabs[i].subUrl, i))
    }

    viewPager = binding.viewpager
    (viewPager as CustomViewPager).disable()
    val adapter = TabPagerAdapter(childFragmentManager, webFragments)
    // The TabLayout is linked before the adapter is set. It listens for adapter changes on the
    // pager, so its tabs are filled in once the adapter below is assigned.
    homeActivity.tabLayout?.setupWithViewPager(viewPager!!)
    (viewPager as ViewPager).adapter = adapter
    val pageListener = TabPageChangeListener(webFragments, this)
    (viewPager as ViewPager).addOnPageChangeListener(pageListener)
  }

  class TabPageChangeListener(private val list: ArrayList<WebPageFragment>, private val fragment: MainTabFragment) : ViewPager.OnPageChangeListener {
    var isFirstPosition = true
    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * ViewPager does not report its initial page through onPageSelected. The first scroll callback
     * with zero offset therefore stands in for selecting page 0, once only.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      // 첫 페이지 선택 처리를 최초 한 번만 호출
      if (isFirstPosition && positionOffset.toInt() == 0 && positionOffsetPixels == 0) {
        onPageSelected(0)
        isFirstPosition = false
      }
    }

    override fun onPageSelected(position: Int) {
      // The list is the same one given to the adapter, so any page index the pager reports is a
      // valid index here.
      list[position].checkWebview()
      fragment.callAnalytics(position)
    }
  }

  inner class TabPagerAdapter(manager: FragmentManager, private val webViewFragmentList: ArrayList<WebPageFragment>) : FragmentStatePagerAdapter(manager) {

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
      super.destroyItem(container, position, obj)
    }

    override fun finishUpdate(container: ViewGroup) {
      super.finishUpdate(container)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
      println("1445 DetailTabViewPagerAdapter.instantiateItem $position")
      return super.instantiateItem(container, position)
    }

    override fun startUpdate(container: ViewGroup) {
      super.startUpdate(container)
    }

    /**
     * The prebuilt instances are returned rather than new ones, so the adapter works with the
     * fragments created in setUi.
     */
    override fun getItem(position: Int): WebPageFragment {
      println("1445 DetailTabViewPagerAdapter.getItem $position")
      return webViewFragmentList[position]
    }

    override fun getCount(): Int {
      return webViewFragmentList.size
    }

    /**
     * The title is the subName of the sub-tab at this index under main tab tabIndex.
     */
    override fun getPageTitle(position: Int): CharSequence {
      return "${CApplication.mainTab!!.tabs[tabIndex].subTabs[position].subName}"
    }
  }

  companion object {
    private val logTag = MainTabFragment::class.java.simpleName

    /**
     * The index is stored under the "tabIndex" key in the fragment's arguments.
     */
    fun newInstance(index: Int): MainTabFragment {
      val mainTabFragment = MainTabFragment()
      //번들로 통해 값 전달
      val bundle = Bundle()
      bundle.putInt("tabIndex", index)

      mainTabFragment.arguments = bundle

      return mainTabFragment
    }
  }
}
