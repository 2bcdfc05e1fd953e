/*
 * Hosts one WebView page whose address comes in the "param_url" extra, surrounded by back,
 * forward, close, pull-to-refresh and an offline panel with a retry button. onCreate first builds
 * the settings and both clients in settingWebview, then checks connectivity, loads the address and
 * wires the buttons. The WebViewClient sends intent:, market: and mailto: links and two site paths
 * out to other activities. The ChromeClient subclass handles popups and JavaScript dialogs, and
 * file picks return through fileChooserLauncher into handleFileChooserResult. The isRefresh flag,
 * reached through mIsRefresh, links a pull-to-refresh gesture to the next page start and finish.
 */
package com.pelvimex.android.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import app.ui.ChromeClient
import app.util.AppUrls as ChosunUrls
import app.util.DebugLog
import app.util.JsBridge
import app.util.NetworkStatus
import com.pelvimex.android.R

import java.io.File
import java.net.URISyntaxException
import java.util.ArrayList

class WebviewLayerActivity : AppCompatActivity() {

    /**
     * These lazy lookups resolve on first access, so none may be touched before setContentView
     * runs in onCreate.
     */
    val mWebView: WebView by lazy { findViewById(R.id.webview) }

    val mOfflineView: LinearLayout by lazy { findViewById(R.id.offline_area) }
    val mRetry: RelativeLayout by lazy { findViewById(R.id.retry) }

    val mBack: ImageView by lazy { findViewById(R.id.back) }
    val mForward: ImageView by lazy { findViewById(R.id.forward) }
    val mClose: ImageView by lazy { findViewById(R.id.close) }
    val mRefresh: SwipeRefreshLayout by lazy { findViewById(R.id.webview_refresh) }
    /**
     * Set when a pull-to-refresh starts a reload. The WebViewClient reads it through mIsRefresh to
     * show the spinner when the page starts and to clear it once when the page finishes.
     */
    private var isRefresh = false
    /**
     * Read once from the launching intent; when it is missing or empty, onCreate loads nothing.
     */
    private val url: String? by lazy { intent?.getStringExtra("param_url") }

    /**
     * Assigned only inside settingWebview, which handleFileChooserResult relies on having run
     * before any file result arrives.
     */
    private lateinit var mChromeClient: ChromeClient
    /**
     * Registered as a field initializer so it exists before the activity is started, as the result
     * API requires. A RESULT_OK from the profile or sign-in screen reloads the page.
     */
    private val reloadLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onReloadResult)

    /**
     * Handed to the ChromeClient; whatever its launch returns is passed on to
     * handleFileChooserResult.
     */
    private var fileChooserLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onFileChooserActivityResult)

    private fun onFileChooserActivityResult(result: ActivityResult) {
        handleFileChooserResult(result.resultCode, result.data)
    }

    /**
     * Does nothing when there is no history; the arrow tint set in onPageFinished shows whether a
     * tap will act.
     */
    private fun onBackClick(view: View) {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        }
    }

    private fun onForwardClick(view: View) {
        if (mWebView.canGoForward()) {
            mWebView.goForward()
        }
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    /**
     * reload() only queues the load, so the flag set here is already true when onPageStarted runs
     * and shows the spinner.
     */
    private fun onRefreshPage() {
        mWebView.reload()
        isRefresh = true
    }

    /**
     * Retry only re-checks connectivity and swaps the views; it does not reload the page.
     */
    private fun onRetryClick(view: View) {
        checkNetwork()
    }

    /**
     * Any other result code, including backing out, leaves the page as it is.
     */
    private fun onReloadResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            mWebView.reload()
        }
    }

    /**
     * Shows either the WebView or the offline panel, depending on what NetworkStatus reports.
     * Pull-to-refresh is disabled while offline so that no reload can be started from the gesture.
     */
    fun checkNetwork() {
        if (NetworkStatus.checkNetworkStatus(this)) {
            mWebView.visibility = View.VISIBLE
            mOfflineView.visibility = View.GONE
            mRefresh.isEnabled = true
        } else {
            mWebView.visibility = View.GONE
            mOfflineView.visibility = View.VISIBLE
            mRefresh.isEnabled = false
        }
    }

    /**
     * Walks the WebView history first and leaves the activity only when there is no page to go
     * back to.
     */
    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_layer)

        // Settings and clients go on before the first load so the first request already uses them.
        settingWebview()
        // Runs before loadUrl; when offline, the WebView is hidden but the load below still goes
        // ahead.
        checkNetwork()

        // setForceDark may only be called where the WebView reports the feature, so the check
        // comes first.
        val darkReady = WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)
        if (darkReady) {
            WebSettingsCompat.setForceDark(mWebView.settings, WebSettingsCompat.FORCE_DARK_OFF)
        }

        if (!url.isNullOrEmpty()) {
            mWebView.loadUrl(url!!)
        }
        // Page script reaches the JsBridge instance under the name "android".
        mWebView.addJavascriptInterface(JsBridge(this, null), "android")

        mBack.setOnClickListener(this::onBackClick)
        mForward.setOnClickListener(this::onForwardClick)
        mClose.setOnClickListener(this::onCloseClick)
        mRefresh.setOnRefreshListener { onRefreshPage() }
        mRetry.setOnClickListener(this::onRetryClick)
    }

    /**
     * Runs after onCreate, so this second load replaces the param_url page with the address saved
     * in onSaveInstanceState.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val previousState = savedInstanceState.getString("url")
        if (!previousState.isNullOrEmpty()) {
            mWebView.loadUrl(previousState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the page currently shown, which may differ from param_url after navigation; null
        // is stored when nothing has loaded yet.
        outState.putString("url", mWebView.url)
    }

    /**
     * Answers the chooser request held by mChromeClient. On RESULT_OK it sends the URIs from the
     * returned clip data, or, when there are none, what FileChooserParams.parseResult makes of the
     * intent; on any other code it sends null. Each branch that has a callback clears it, so the
     * request is answered only once.
     */
    fun handleFileChooserResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val valueCallback = mChromeClient.valueCallback
            if (valueCallback != null) {
                var results: Array<Uri>? = null
                // With no returned intent, parseResult is given an intent whose data is the file
                // URI of currentPhotoPath.
                val taskData = data ?: Intent().apply {
                    this.data = Uri.fromFile(File(mChromeClient.currentPhotoPath ?: ""))
                    results = null
                }
                // Example: a pick of three items in clip data gives a three-URI array. A single
                // pick with no clip data gives an empty array, so the check below falls back to
                // parseResult on data.
                if (data != null) {
                    val clipData = data.clipData
                    results = ArrayList<Uri>().also {
                        if (clipData != null) {
                            for (i in 0 until clipData.itemCount) {
                                val item = clipData.getItemAt(i)
                                it.add(item.uri)
                            }
                        }
                    }.toTypedArray()
                }
                if (results.isNullOrEmpty()) {
                    valueCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, taskData))
                } else {
                    valueCallback.onReceiveValue(results)
                }
                mChromeClient.valueCallback = null
            }
        } else {
            // The WebView waits on this callback, so a cancelled pick still answers it with null.
            val valueCallback = mChromeClient.valueCallback
            valueCallback?.onReceiveValue(null)
            mChromeClient.valueCallback = null
        }
    }

    /**
     * Applies the WebView settings and installs both clients; it must run after setContentView
     * because mWebView is looked up from that layout.
     */
    fun settingWebview() {
        mWebView?.let {
            it.settings.run {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                // Together with javaScriptCanOpenWindowsAutomatically, this sends window.open to
                // onCreateWindow below instead of loading the target in place.
                setSupportMultipleWindows(true)
                builtInZoomControls = false
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                domStorageEnabled = true
                // The page is laid out at its viewport width and then zoomed out to fit the
                // screen.
                useWideViewPort = true
                loadWithOverviewMode = true
                cacheMode = WebSettings.LOAD_DEFAULT

                // Captured because, inside the settings run block, this refers to WebSettings and
                // not to the activity.
                val context = this@WebviewLayerActivity

                mWebView.webViewClient = object : WebViewClient() {
                    // Tints each arrow black when there is history in that direction and gray
                    // otherwise, matching what onBackClick and onForwardClick will do.
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        if (mWebView.canGoBack()) {
                            mBack.setColorFilter(
                                ContextCompat.getColor(context, R.color.black),
                                PorterDuff.Mode.SRC_IN
                            )
                        } else {
                            mBack.setColorFilter(
                                ContextCompat.getColor(context, R.color.gray_40),
                                PorterDuff.Mode.SRC_IN
                            )
                        }
                        if (mWebView.canGoForward()) {
                            mForward.setColorFilter(
                                ContextCompat.getColor(context, R.color.black),
                                PorterDuff.Mode.SRC_IN
                            )
                        } else {
                            mForward.setColorFilter(
                                ContextCompat.getColor(context, R.color.gray_40),
                                PorterDuff.Mode.SRC_IN
                            )
                        }
                        // Ends a pull-to-refresh: the spinner stops and the flag is cleared, so
                        // later page loads do not touch the refresh view.
                        if (mIsRefresh) {
                            mRefresh.isEnabled = true
                            mRefresh.isRefreshing = false
                            mIsRefresh = false
                        }
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)

                        // Only a refresh-triggered load shows the spinner, and swiping is disabled
                        // meanwhile so a second pull cannot start.
                        if (mIsRefresh) {
                            mRefresh.isEnabled = false
                            mRefresh.isRefreshing = true
                        }
                    }

                    // Returning true stops the WebView from loading the URL itself. Every branch
                    // but the last returns true, and the last hands the decision to the default.
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {

                        // A null request gives the string "null", which matches no pattern below
                        // and falls through to the default.
                        val url = request?.url.toString()

                        // Parsed for every URL, but only the intent and market branches use it.
                        val intentUrl = parseIntentUrl(url)
                        return when {
                            isIntentUrl(url) -> {
                                if (isPackageInstalled(intentUrl) or hasLaunchIntent(intentUrl)) {
                                    startIntentActivity(intentUrl)
                                } else {
                                    openMarket(intentUrl)
                                }
                            }

                            isMarketUrl(url) -> startIntentActivity(intentUrl)
                            // mailto links open an email composer through ACTION_SENDTO with the
                            // original URI.
                            isMailUrl(url) -> startIntentActivity(
                                Intent(
                                    Intent.ACTION_SENDTO,
                                    request?.url
                                )
                            )

                            // The profile check comes first, so a site URL containing both paths
                            // opens MypageActivity. reloadLauncher reloads this page when either
                            // screen returns RESULT_OK.
                            url.contains(ChosunUrls.CHOSUN_DOMAIN) && url.contains("/mypage/profile/") -> {
                                reloadLauncher.launch(Intent(context, MypageActivity::class.java))
                                true
                            }

                            url.contains(ChosunUrls.CHOSUN_DOMAIN) && url.contains("/signin/") -> {
                                reloadLauncher.launch(Intent(context, LoginWActivity::class.java))
                                true
                            }

                            else -> super.shouldOverrideUrlLoading(view, request)
                        }
                    }

                    // Opens the store listing for the intent's package; a null intent does
                    // nothing, and true is still returned so the WebView never loads the intent
                    // URL.
                    private fun openMarket(intentUrl: Intent?): Boolean {
                        intentUrl?.let {
                            val goToMarket = Intent(Intent.ACTION_VIEW)
                            goToMarket.data = Uri.parse("market://details?id=${it.`package`}")
                            startIntentActivity(goToMarket)
                        }
                        return true
                    }

                    // True only when the package manager finds the package; an intent with no
                    // package, or an unknown package, gives false.
                    private fun isPackageInstalled(intentUrl: Intent?): Boolean {
                        return try {
                            intentUrl?.`package`?.let {
                                val installedPackage = context.packageManager?.getPackageInfo(it, PackageManager.GET_ACTIVITIES)
                                installedPackage != null
                            } ?: false
                        } catch (e: PackageManager.NameNotFoundException) {
                            false
                        }
                    }

                    // Checks for a launcher entry for the package; no package, or no launcher
                    // activity, gives false.
                    private fun hasLaunchIntent(intentUrl: Intent?): Boolean {
                        intentUrl?.`package`?.let {
                            val packageInfo = context.packageManager?.getLaunchIntentForPackage(it)
                            return packageInfo != null
                        }
                        return false
                    }

                    private fun isIntentUrl(url: String): Boolean {
                        return Regex("^intent:?\\w*://\\S+$").matches(url)
                    }

                    private fun isMarketUrl(url: String): Boolean {
                        return Regex("^market://\\S+$").matches(url)
                    }

                    private fun isMailUrl(url: String): Boolean {
                        return Regex("^mailto:\\S+$").matches(url)
                    }

                    // URI_INTENT_SCHEME reads the #Intent;...;end fragment into action, package
                    // and extras. A malformed URI gives null, which the callers treat as nothing
                    // to start.
                    private fun parseIntentUrl(url: String): Intent? {
                        return try {
                            Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                                // A page's link may only reach what a browser link can: no named component.
                                addCategory(Intent.CATEGORY_BROWSABLE)
                                component = null
                                // The selector is an intent of its own that could carry a
                                // component, so it is cleared as well.
                                selector = null
                            }
                        } catch (e: URISyntaxException) {
                            null
                        }
                    }

                    private fun getContext(): WebviewLayerActivity {
                        return context
                    }

                    // Always reports the URL as handled, whether the activity starts, the intent
                    // is null or no app takes it.
                    private fun startIntentActivity(intentUrl: Intent?): Boolean {
                        intentUrl?.let {
                            try {
                                startActivity(it)
                            } catch (e: ActivityNotFoundException) {
                                // No app on this device takes the link; the page stays as it is.
                            }
                        }
                        return true
                    }
                }

                // Built with the file chooser launcher, so picked files flow back to
                // handleFileChooserResult.
                mChromeClient = object :
                        ChromeClient(
                    context,
                    null,
                    fileChooserLauncher,
                    "",
                ) {

                    // Gives each window.open a new WebView with JavaScript on and hands it back to
                    // the opener through the transport message. ExternalLinkWebViewClient then
                    // drives it; the child is not attached to any layout here.
                    override fun onCreateWindow(
                        view: WebView?,
                        isDialog: Boolean,
                        isUserGesture: Boolean,
                        resultMsg: Message?,
                    ): Boolean {
                        DebugLog.e("webtrace", "window.open")
                        val childView = WebView(this@WebviewLayerActivity)
                        childView.settings.run {
                            javaScriptEnabled = true
                        }

                        (resultMsg?.obj as WebView.WebViewTransport).webView = childView
                        // Sending the message after the transport holds childView is what
                        // completes the open request in the page.
                        resultMsg?.sendToTarget()

                        childView.webViewClient = ExternalLinkWebViewClient(context)

                        return true // 팝업이 WebView에 의해 처리되었음을 나타냅니다
                    }

                    // Alerts and confirms share one OK/Cancel dialog. Returning true means the
                    // WebView shows none of its own and waits for the JsResult.
                    override fun onJsAlert(
                        view: WebView?,
                        url: String?,
                        message: String?,
                        result: JsResult?,
                    ): Boolean {
                        showLayerJsDialog(message, result, url, view)
                        return true
                    }

                    override fun onJsConfirm(
                        view: WebView?,
                        url: String?,
                        message: String?,
                        result: JsResult?,
                    ): Boolean {

                        showLayerJsDialog(message, result, url, view)
                        return true
                    }

                    private fun showLayerJsDialog(
                        message: String?,
                        result: JsResult?,
                        url: String?,
                        view: WebView?,
                    ) {
                        // Dismissing by back or by touching outside cancels, so the page is never
                        // left waiting. The dismiss listener also fires after either button.
                        AlertDialog.Builder(this@WebviewLayerActivity)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok) { _, _ ->
                                onConfirmClick(
                                    result,
                                    url,
                                    view
                                )
                            }
                            .setNegativeButton(android.R.string.cancel) { _, _ ->
                                onCancelClick(
                                    result,
                                    url,
                                    view
                                )
                            }
                            .setOnDismissListener { onDismissCancel(result, url, view) }
                            .show()
                    }

                    private fun onConfirmClick(result: JsResult?, url: String?, view: WebView?) {
                        result?.confirm()
                    }

                    private fun onCancelClick(result: JsResult?, url: String?, view: WebView?) {
                        result?.cancel()
                    }

                    private fun onDismissCancel(result: JsResult?, url: String?, view: WebView?) {
                        result?.cancel()
                    }
                }
                mWebView.webChromeClient = mChromeClient

                // Enable hardware acceleration
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

                // Compatibility mode lets an HTTPS page load some HTTP content, such as images,
                // while still blocking other kinds.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
    }

    /**
     * Same flag as isRefresh: onRefreshPage writes the private field, and the WebViewClient reads
     * and resets it through this property.
     */
    var mIsRefresh: Boolean
        get() = isRefresh
        set(value) {
            isRefresh = value
        }
}
