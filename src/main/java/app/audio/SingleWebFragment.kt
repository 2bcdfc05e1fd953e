/*
 * Shows one web page whose URL comes from the "url" argument set by newInstance. isCurrentPage
 * always returns true, so this page is always treated as the current page. When its view is
 * created it loads the URL, attaches the script bridge and turns off dark mode.
 */
package app.audio

import android.os.Bundle
import android.view.View
import app.ui.BaseWebFragment
import app.util.DebugLog

class SingleWebFragment : BaseWebFragment() {
  override fun isCurrentPage(): Boolean {
    return true
  }

  override fun onCompletePage() {}

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    DebugLog.d(logTag, "1213 onCreate " + this)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Without a "url" argument nothing is loaded and no bridge is set.
    requireArguments().getString("url")?.let {
      setWebUrl(it)
      setScriptBridge()
      offDarkMode()
    }
  }

  override fun retry() {
    super.retry()
    DebugLog.d(logTag, "retry " + requireArguments().getString("url"))
    // A retry only reloads the URL. It does not attach the bridge again or change dark mode.
    requireArguments().getString("url")?.let {
      setWebUrl(it)
    }
  }

  companion object {
    private val logTag = SingleWebFragment::class.java.simpleName

    fun newInstance(url: String, position: Int = 0): SingleWebFragment {
      val f = SingleWebFragment()
      val bundle = Bundle()
      bundle.putString("url", url)
      f.arguments = bundle
      DebugLog.d(logTag, "webFragment.newInstance " + f.arguments)
      return f
    }
  }

}//end of class
