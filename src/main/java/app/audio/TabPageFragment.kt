/*
 * Base tab page fragment: reads tabIndex from its arguments, inflates the tab binding, and passes
 * the view and index to setUi, which subclasses override. The activity's tab layout is hidden when
 * the view is destroyed. callAnalytics sends the chosen subtab of the first main tab to several
 * trackers and stores it as the previous page.
 */
package app.audio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.binding.ContentNewsTabsBinding
import app.util.DateUtils
import com.pelvimex.android.CApplication
import com.pelvimex.android.view.HomeActivity

open class TabPageFragment : Fragment() {

  companion object {
    private val TAG = TabPageFragment::class.java.simpleName
  }

  internal var tabIndex: Int = 0
  /**
   * Subclasses must assign this before setPageIndex is called; getCurrentPosition checks
   * initialization and falls back to 0.
   */
  lateinit var viewPager: ViewPager

  /** onCreateView ~ onDestroyView 사이에서만 유효한 바인딩 */
  private var _binding: ContentNewsTabsBinding? = null
  /**
   * Throws if read outside the view lifecycle, since _binding is null then.
   */
  val binding: ContentNewsTabsBinding get() = _binding!!

  /** 현재 페이지 번호 반환 */
  fun getCurrentPosition(): Int {
    return if (this::viewPager.isInitialized) viewPager.currentItem else 0
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // requireArguments throws when no arguments bundle was set; a missing tabIndex key reads as 0.
    tabIndex = requireArguments().getInt("tabIndex")
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?): View {
    _binding = ContentNewsTabsBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    (requireActivity() as HomeActivity).tabLayout?.visibility = View.GONE
    _binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setUi(view, tabIndex)
  }

  /** index = subtab index */
  fun callAnalytics(index: Int = getCurrentPosition()) {
    val appState = CApplication.Companion
    val context = requireActivity()
    appState.setChartbeatView(
      context, appState.mainTab!!.tabs[0].subTabs[index].subUrl,
      appState.mainTab!!.tabs[0].subTabs[index].subName, "", "", "section"
    )

    // On the first call the previous page defaults to the first subtab's URL, so the custom
    // dimension gets a value.
    if (appState.mPreviousPage.isNullOrEmpty()) {
      appState.mPreviousPage = appState.mainTab!!.tabs[0].subTabs[0].subUrl
    }
    appState.setDefaultCustomDimension(
      DateUtils.getDateFormattedString("yyyy-MM-dd hh:mm:ss", System.currentTimeMillis()),
      appState.mPreviousPage
    )

    appState.setMightHivePageView(
      appState.mainTab!!.tabs[0].subTabs[index].subName,
      appState.mainTab!!.tabs[0].subTabs[index].subUrl, "section")

    appState.setFAScreenView(
      appState.mainTab!!.tabs[0].subTabs[index].subName,
      appState.mainTab!!.tabs[0].subTabs[index].subUrl, "section")
    // Stored last so the next call reports this page as previous.
    appState.mPreviousPage = appState.mainTab!!.tabs[0].subTabs[index].subUrl
  }

  open fun setUi(view: View, pageIndex: Int) {}

  fun setPageIndex(pageIndex: Int) {
    viewPager.currentItem = pageIndex
  }
}
