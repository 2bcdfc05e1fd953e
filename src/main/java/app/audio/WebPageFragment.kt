/*
 * Shows one web page as a page in the HomeActivity pager or inside other activities. newInstance
 * stores the URL and index; onCreate reads the index back, and onViewCreated uses it, through
 * isCurrentPage, to pick high or low render priority on API 26 and above. onViewCreated then loads
 * the URL and installs PageWebViewClient. That client routes links through UrlRouter, times each
 * load and keeps the loading dots and pull-to-refresh state in step with page start and finish.
 */
package app.audio

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.BaseWebFragment
import app.util.DebugLog
import app.util.UrlRouter
import com.pelvimex.android.view.ArticleWebActivity
import com.pelvimex.android.view.HomeActivity
import com.pelvimex.android.view.MypageActivity
import com.pelvimex.android.view.WebviewActivity

class WebPageFragment : BaseWebFragment() {
  var position = 0

  override fun isCurrentPage(): Boolean {
    // 해당 프래그먼트가 로딩되는 액티비티가 홈액티비티고
    if (isAdded && requireActivity() is HomeActivity) {
      val homeActivity = requireActivity() as HomeActivity
      // 현재 view pager 에서 선택된 페이지와 지금의 프래그먼트의 포지션이 일치할 경우 true, 아닐 경우 false
      return position == homeActivity.childPosition
    }
    // 해당 프래그먼트가 로딩되는 액티비티가 홈액티비티가 아닐 경우 true
    return true
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A missing "position" argument reads as 0.
    position = requireArguments().getInt("position")
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // 현재 보이는 페이지이거나 홈액티비티가 아닐 경우
    if (isCurrentPage()) {
      // 현재 디바이스 SDK 가 26 이상일 경우
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // webview render high 적용
        webviewRenderHigh()
      }
    } else {
      // 현재 디바이스 SDK 가 26 이상일 경우
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // webview render low 적용
        webviewRenderLow()
      }
    }

    requireArguments().getString("url")?.let {
      setWebUrl(it)
    }

    // The script bridge is set only inside ArticleWebActivity, WebviewActivity or MypageActivity.
    // Pages in HomeActivity get no bridge.
    if (requireActivity() is ArticleWebActivity
        || requireActivity() is WebviewActivity
        || requireActivity() is MypageActivity
    ) {
      setScriptBridge()
    }

    // The handlers below then receive page start, page finish and link clicks for mWebView.
    mWebView.webViewClient = PageWebViewClient()
  }

  override fun retry() {
    super.retry()
    requireArguments().getString("url")?.let {
      setWebUrl(it)
    }
  }

  companion object {
    private val logTag = WebPageFragment::class.java.simpleName

    fun newInstance(url: String, position: Int = 0): WebPageFragment {
      val f = WebPageFragment()
      val bundle = Bundle()
      bundle.putString("url", url)
      bundle.putInt("position", position)
      f.arguments = bundle
      return f
    }
  }

  /**
   * WebViewClient 클래스를 상속하여 웹뷰 관련 작업 수행
   */
  inner class PageWebViewClient : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
      super.onPageStarted(view, url, favicon)

      // startTime is read back in onPageFinished to compute the load time.
      startTime = System.currentTimeMillis()

      DebugLog.d(logTag, "1213 webview onPageStarted : $view: url : $url")

      // The loading dots are shown only for the current page, but onPageFinished hides them
      // whatever the page.
      if (isCurrentPage()) {
        mDotLoading.visibility = View.VISIBLE
      }

      // While a pull-to-refresh load runs, the swipe gesture is disabled. It is re-enabled only in
      // onPageFinished.
      if (mIsRefresh) {
        mRefresh.isEnabled = false
        mRefresh.isRefreshing = true
      }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
      DebugLog.d(logTag, "link url : $url")
      // UrlRouter's result is returned as is: true means the app handled the link and the WebView
      // does not load it. A null url makes the expression null, and the trailing !! throws.
      return url?.let { UrlRouter(requireContext()).start(it, null, view!!) }!!
    }

    override fun onPageFinished(view: WebView?, url: String?) {
      super.onPageFinished(view, url)

      // Elapsed milliseconds are divided by 1000.0f to give seconds, for example 1500 ms becomes
      // 1.5.
      DebugLog.e(logTag,
          "페이지 로딩 타임 : " + (System.currentTimeMillis() - startTime) / 1000.0f + " : " + url)

      mDotLoading.visibility = View.GONE

      onCompletePage()

      // This restores the refresh control and clears mIsRefresh, so only the load started by a
      // refresh changes its state.
      if (mIsRefresh) {
        mRefresh.isEnabled = true
        mRefresh.isRefreshing = false
        mIsRefresh = false
      }
    }
  }

}
