/*
 * A base Fragment that hosts a WebView together with a swipe-to-refresh layout, an offline panel
 * with a retry button, a shimmer skeleton and a Lottie loading indicator. onViewCreated binds
 * these views, picks a skeleton image, shows the online or offline state, wires refresh and retry,
 * and configures the WebView with the inner WebClient. WebClient then shows and hides the loading
 * indicators as pages start and finish, and hands every navigation to UrlRouter. A private
 * LifecycleHolder receives ON_START and ON_STOP only when the fragment is both started and not
 * hidden, so observers follow what the user can actually see. Subclasses supply isCurrentPage and
 * may hook onCompletePage, retry and the display callbacks.
 */
package app.ui

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.CallSuper
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.airbnb.lottie.LottieAnimationView
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.facebook.shimmer.ShimmerFrameLayout
import com.pelvimex.android.view.WebviewActivity
import app.analytics.EventLogger
import app.util.CommonUtils
import app.util.DebugLog
import app.util.JsBridge
import app.util.NetworkStatus
import app.util.UrlRouter
import org.json.JSONObject

/**
 * Deprecated WebView APIs such as setRenderPriority and the four-argument onReceivedError are used
 * below, so deprecation warnings are silenced for the whole class.
 */
@Suppress("DEPRECATION")
abstract class BaseWebFragment : Fragment() {
    /**
     * These lateinit views are assigned in onViewCreated. Methods that may run before that check
     * isInitialized first; the others assume onViewCreated has already run.
     */
    lateinit var mWebView: WebView
    lateinit var mRefresh: SwipeRefreshLayout
    lateinit var mOfflineView: LinearLayout
    lateinit var mRetry: RelativeLayout
    lateinit var shimmerFrameLayout: ShimmerFrameLayout
    lateinit var mDotLoading: LottieAnimationView
    /**
     * This flag is true between onStart and onStop. onHiddenChanged uses it so that hide and show
     * events reach the lifecycle only while the fragment is started.
     */
    private var isStarted: Boolean = false
    var mIsShowing: Boolean = false
    /**
     * The swipe listener sets this flag. onPageStarted reads it to show the refresh spinner, and
     * onPageFinished clears it.
     */
    var mIsRefresh: Boolean = false
    /**
     * onPageStarted stamps this time, and onPageFinished subtracts it to log how long the page
     * took to load.
     */
    var startTime: Long = 0
    /**
     * This callback is built in onViewCreated. setScriptBridge dereferences it with !!, so the
     * bridge can only be installed after the view exists.
     */
    var mImAuth: ImAuthCallback? = null
    var mSectionName: ArrayList<String> = arrayListOf()
    var mFrom: String = ""

    /**
     * The holder keeps its own lifecycle, separate from the fragment's, which tracks visibility as
     * well as started state.
     */
    private val lifecycleHolder = LifecycleHolder()

    companion object {
        val TAG: String = BaseWebFragment::class.java.simpleName
    }

    /**
     * Only visibility and enabled states are switched here; nothing is reloaded. Offline, the
     * shimmer is stopped before it is hidden so it stops animating out of sight.
     */
    fun checkNetwork() {
        if (NetworkStatus.checkNetworkStatus(requireActivity().getBaseContext())) {
            mWebView.setVisibility(View.VISIBLE)
            mOfflineView.setVisibility(View.GONE)
            mRefresh.setEnabled(true)
            shimmerFrameLayout.setVisibility(View.VISIBLE)
            mDotLoading.setVisibility(View.VISIBLE)
        } else {
            DebugLog.d(TAG, "sol 네트워크 없음")
            mWebView.setVisibility(View.GONE)
            mOfflineView.setVisibility(View.VISIBLE)
            mRefresh.setEnabled(false)
            shimmerFrameLayout.stopShimmer()
            shimmerFrameLayout.setVisibility(View.GONE)
            mDotLoading.setVisibility(View.GONE)
        }
    }

    /**
     * This only ever shows the dots, while the page is still loading (progress below 100). Hiding
     * them is left to onPageFinished.
     */
    open fun checkWebview() {
        if (this::mWebView.isInitialized && mWebView.getProgress() < 100) {
            mDotLoading.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Below API 33, force-dark is turned off only when the installed WebView reports the feature;
     * otherwise nothing is changed.
     */
    fun offDarkMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The platform setting (API 33); webkit 1.4, the newest served, has no compat form.
            mWebView.getSettings().setAlgorithmicDarkeningAllowed(false)
        } else {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(mWebView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF)
            }
        }
    }

    /**
     * ON_CREATE has to reach the registry before any ON_START that onFragmentDisplayed sends.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleHolder.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.content_news, container, false)
    }

    /**
     * The holder is moved to DESTROYED before the WebView is torn down. The isInitialized guard
     * covers a fragment destroyed before its view was created.
     */
    override fun onDestroy() {
        lifecycleHolder.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        if (this::mWebView.isInitialized) {
            mWebView.destroy()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * While the fragment is stopped, hide and show changes are ignored. onStart checks isHidden
     * itself, so a fragment shown while stopped still reports itself as displayed when it starts.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            if (this.isStarted) {
                onFragmentHidden()
            }
        } else if (this.isStarted) {
            onFragmentDisplayed()
        }
    }

    /**
     * Pausing the WebView stops its page processing while the fragment is not resumed, and
     * onResume restarts it.
     */
    override fun onPause() {
        super.onPause()
        if (this::mWebView.isInitialized) {
            mWebView.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (this::mWebView.isInitialized) {
            mWebView.onResume()
        }
    }

    /**
     * isStarted is set before dispatching so that later onHiddenChanged calls are forwarded. A
     * hidden fragment stays stopped until it is shown.
     */
    override fun onStart() {
        super.onStart()
        isStarted = true
        if (!this.isHidden()) {
            onFragmentDisplayed()
        }
    }

    /**
     * This mirrors onStart. The flag is cleared first, and ON_STOP is sent only if ON_START was
     * sent for the visible state, which keeps the two events paired.
     */
    override fun onStop() {
        isStarted = false
        if (!this.isHidden()) {
            onFragmentHidden()
        }
        super.onStop()
    }

    /**
     * The views must be bound before checkNetwork and settingWebview run, because both use them;
     * ChromeClient in particular needs shimmerFrameLayout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mWebView = view.findViewById(R.id.content_webview)
        mWebView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray_10))
        mDotLoading = view.findViewById(R.id.dot_loading)
        mRefresh = view.findViewById(R.id.webview_refresh)
        mOfflineView = view.findViewById(R.id.offline_area)
        mRetry = view.findViewById(R.id.retry)
        shimmerFrameLayout = view.findViewById(R.id.shimmer_layout)

        // 기기 종류, 화면 방향, 액티비티에 맞는 스켈레톤 이미지 선택
        val layoutResId: Int
        if (CommonUtils.isTablet(getContext())) {
            // Orientation is read from the system Resources, where 1 is portrait and 2 is
            // landscape. The host activity is identified by a substring of its toString.
            if (1 == Resources.getSystem().getConfiguration().orientation) {
                layoutResId = if (getActivity().toString().contains("HomeActivity")) {
                    R.drawable.skeleton_home_vertical_tablet
                } else if (getActivity().toString().contains("ArticleWebActivity")) {
                    R.drawable.skeleton_article_vertical_tablet
                } else {
                    0
                }
            } else if (2 == Resources.getSystem().getConfiguration().orientation) {
                layoutResId = if (getActivity().toString().contains("HomeActivity")) {
                    R.drawable.skeleton_home_horizontal_tablet
                } else if (getActivity().toString().contains("ArticleWebActivity")) {
                    R.drawable.skeleton_article_horizontal_tablet
                } else {
                    0
                }
            } else {
                layoutResId = 0
            }
        } else {
            // On a phone, a home screen gets 0, so no skeleton is set; only an article screen gets
            // a skeleton.
            layoutResId = if (getActivity().toString().contains("HomeActivity")) {
                0
            } else {
                if (getActivity().toString().contains("ArticleWebActivity")) {
                    R.drawable.skeleton_article
                } else {
                    0
                }
            }
        }
        // A value of 0 means that no skeleton matched, and the shimmer keeps whatever background
        // its layout gives it.
        if (0 != layoutResId) {
            shimmerFrameLayout.setBackground(ContextCompat.getDrawable(requireActivity(), layoutResId))
        }
        checkNetwork()
        mRetry.setOnClickListener { retry() }
        // Setting mIsRefresh lets WebClient keep the spinner up and the gesture disabled until the
        // reloaded page finishes.
        mRefresh.setOnRefreshListener {
            mWebView.reload()
            mIsRefresh = true
        }
        settingWebview()
        // The result is returned only on success and only when the host is a WebviewActivity. Then
        // the data is put under "AUTH_RECEIVE_DATA" with RESULT_OK and the activity is closed; in
        // every other case nothing happens.
        mImAuth = object : ImAuthCallback {
            override fun onImAuthResult(success: Boolean, resultData: String) {
                if (success && (context is WebviewActivity)) {
                    val intent: Intent = Intent()
                    intent.putExtra("AUTH_RECEIVE_DATA", resultData)
                    (context as WebviewActivity).setResult(Activity.RESULT_OK, intent)
                    (context as WebviewActivity).finish()
                }
            }
        }

        // Kotlin's nullable toString turns missing arguments or a missing key into the literal
        // string "null", never into an empty string.
        mFrom = getArguments()?.getString("param_referrer").toString()
    }

    /**
     * This runs from onStart when the fragment is not hidden, and from onHiddenChanged(false)
     * while it is started. Overrides must call super, or the registry never reaches STARTED.
     */
    @CallSuper
    open fun onFragmentDisplayed() {
        lifecycleHolder.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    @CallSuper
    open fun onFragmentHidden() {
        lifecycleHolder.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    /**
     * The base version only re-runs the online and offline switch; subclasses override it when a
     * retry should also load a page.
     */
    open fun retry() {
        checkNetwork()
    }

    /**
     * The stored login JSON is written into the page's localStorage under 'ArcId.USER_INFO'.
     * JSONObject.quote escapes it into a valid JavaScript string literal. There is no
     * isInitialized guard, so the view must already exist.
     */
    fun setLocalStorageData() {
        DebugLog.e("ChromeClient", "mypage > setLocalStorageData")
        val loginJson: String? = CApplication.prefs!!.loginJson
        mWebView.evaluateJavascript("localStorage.setItem('ArcId.USER_INFO'," + JSONObject.quote(loginJson) + ");", null)
        DebugLog.e("ChromeClient", "mypage > setLocalStorageData complete")
    }

    /**
     * mIsShowing mirrors the visibility that the fragment's host reports through
     * setMenuVisibility.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        mIsShowing = menuVisible
    }

    /**
     * This exposes JsBridge to page scripts as "android" and EventLogger as
     * "AnalyticsWebInterface". Interfaces added through addJavascriptInterface become visible to
     * JavaScript only after the next page load.
     */
    fun setScriptBridge() {
        if (this::mWebView.isInitialized) {
            mWebView.addJavascriptInterface(JsBridge(requireActivity(), this.mImAuth!!), "android")
            mWebView.addJavascriptInterface(EventLogger(requireActivity()), "AnalyticsWebInterface")
        }
    }

    /**
     * The load is skipped when the WebView is not VISIBLE, which happens when checkNetwork last
     * found no network.
     */
    fun setWebUrl(url: String) {
        if (this::mWebView.isInitialized) {
            if (mWebView.getVisibility() == View.VISIBLE) {
                mWebView.loadUrl(url)
            }
        }
    }

    /**
     * The settings turn on JavaScript, DOM storage and multiple windows, and let window.open run
     * without a user gesture. WebClient is an inner class, so it reads and writes this fragment's
     * fields directly.
     */
    fun settingWebview() {
        if (mWebView is WebView) {
            // 웹뷰설정
            val settings = mWebView.getSettings()
            settings.setJavaScriptEnabled(true) // 자바스크립트 사용 여부
            settings.setJavaScriptCanOpenWindowsAutomatically(true) // window.open() 사용시 여부
            settings.setSupportMultipleWindows(true) // 새창 띄우기 허용 여부
            settings.setBuiltInZoomControls(false) // 확대/축소 조절 허용 여부
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN) // 화면 사이즈 매치 여부
            settings.setDomStorageEnabled(true) // Local Storage 허용 여부
            settings.setUseWideViewPort(true) // 화면 사이즈 맞추기 허용 여부
            settings.setLoadWithOverviewMode(true) // 컨텐츠 사이즈 맞추기 허용 여부
            settings.setCacheMode(WebSettings.LOAD_DEFAULT)
            mWebView.setWebViewClient(WebClient())
            mWebView.setWebChromeClient(ChromeClient(requireActivity(), shimmerFrameLayout, null,""))
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }
    }

    /**
     * RENDERER_PRIORITY_IMPORTANT is used with waivedWhenNotVisible set to true, so the raised
     * priority is given up whenever the WebView is not visible.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun webviewRenderHigh() {
        if (this::mWebView.isInitialized) {
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH)
            mWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, true)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun webviewRenderLow() {
        if (this::mWebView.isInitialized) {
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW)
            mWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_WAIVED, true)
        }
    }

    /**
     * onPageStarted calls this to decide whether the loading dots should appear for the page now
     * loading.
     */
    abstract fun isCurrentPage(): Boolean

    /**
     * This hook runs after each onPageFinished, once the dots are hidden and before the refresh
     * state is reset.
     */
    open fun onCompletePage() {}

    inner class WebClient : WebViewClient() {

        override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
            super.onReceivedClientCertRequest(view, request)
            DebugLog.e("popup", "onReceivedClientCertRequest view $view request $request")
        }

        override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
            DebugLog.e("popup", "onReceivedHttpAuthRequest view $view handler $handler host $host realm $realm")
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            // Of all HTTP errors, only a 404 response goes to showErrorPage; the rest are only
            // logged.
            if (errorResponse != null && errorResponse.getStatusCode() == 404) {
                showErrorPage()
            }
            DebugLog.e(TAG, "webview onReceivedHttpError :  " + errorResponse?.getStatusCode())
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            DebugLog.e(TAG, "webview onReceivedError :  " + errorCode)
            super.onReceivedError(view, errorCode, description, failingUrl)
            // -14 is WebViewClient.ERROR_FILE_NOT_FOUND, the only error code here that goes to
            // showErrorPage.
            if (errorCode == -14) {
                showErrorPage()
            }
        }

        fun showErrorPage() {
            DebugLog.e(TAG, "showErrorPage called")
        }

        /**
         * While a pull-to-refresh is under way, the swipe gesture is disabled so that another pull
         * cannot start a second reload.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            run {
                startTime = System.currentTimeMillis()
                DebugLog.d(TAG, "1213 webview onPageStarted : " + view + ": url : " + url)
                if (this@BaseWebFragment.isCurrentPage()) {
                    mDotLoading.setVisibility(View.VISIBLE)
                }
                if (this@BaseWebFragment.mIsRefresh) {
                    mRefresh.setEnabled(false)
                    mRefresh.setRefreshing(true)
                }
            }
        }

        /**
         * The dots are hidden on every finish, whatever isCurrentPage returns. The refresh flag is
         * cleared here, so a normal navigation afterwards does not show the spinner.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            DebugLog.e(TAG,"페이지 로딩 타임 : ${System.currentTimeMillis() - startTime} : $url")
            run {
                mDotLoading.setVisibility(View.GONE)
                onCompletePage()
                if (mIsRefresh) {
                    mRefresh.setEnabled(true)
                    mRefresh.setRefreshing(false)
                    mIsRefresh = false
                }
            }
        }

        /**
         * Every navigation is passed to UrlRouter, and its return value decides whether the
         * WebView itself stops loading the URL. activity!! throws if the fragment has been
         * detached.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, originalUrl: String): Boolean {
            DebugLog.d(TAG, "TabWebViewClient shouldOverrideUrlLoading originalUrl : $originalUrl")
            val urlRouter = UrlRouter(activity!!)
            return urlRouter.start(originalUrl, null, view!!)
        }
    }

    interface ImAuthCallback {
        fun onImAuthResult(success: Boolean, resultData: String)
    }

    /**
     * The registry belongs to this holder, not to the fragment. It changes state only through the
     * events that BaseWebFragment forwards to handleLifecycleEvent.
     */
    internal class LifecycleHolder : LifecycleOwner {
        override fun getLifecycle(): Lifecycle {
            return registry;
        }

        private val registry = LifecycleRegistry(this)

        internal fun handleLifecycleEvent(event: Lifecycle.Event) {
            registry.handleLifecycleEvent(event)
        }
    }
}
