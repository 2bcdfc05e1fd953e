/*
 * Connects a WebView to its hosting Activity. It shows HTML5 fullscreen video in a black overlay
 * on the window's decor view and sends popup links either to an external app or to a routing
 * helper. It also hides a shimmer placeholder while pages load, turns JavaScript alerts and
 * confirms into AlertDialogs, and offers a camera-or-gallery chooser for file inputs. The
 * fullscreen state (customView, fullscreenHolder, customViewCallback, savedOrientation) is filled
 * in onShowCustomView and cleared in onHideCustomView, so the two calls must alternate. The
 * file-chooser callback and photo location are left in public fields once the chooser is launched.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Message
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.HttpAuthHandler
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.pelvimex.android.CApplication
import com.facebook.shimmer.ShimmerFrameLayout
import com.pelvimex.android.view.LoginWActivity
import com.pelvimex.android.view.MypageActivity
import com.pelvimex.android.view.WebviewActivity
import com.pelvimex.android.view.WebviewLayerActivity

import app.analytics.GA4Manager
import app.article.model.Tab
import app.util.AppUrls as UrlConstants
import app.util.CommonUtils
import app.util.DebugLog
import app.util.UrlRouter

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The context passed in must be an Activity, because the constructor casts it. The shimmer,
 * launcher and chain id may be null; a null launcher means the file chooser never opens.
 */
open class ChromeClient(
    private val context: Context,
    shimmerFrameLayout: ShimmerFrameLayout?,
    launcher: ActivityResultLauncher<Intent>?,
    mFlexChainId: String?
) : WebChromeClient() {
    /**
     * Throws ClassCastException at construction if the context is not an Activity.
     */
    private var activity: Activity = context as Activity
    /**
     * The orientation the Activity requested before fullscreen began; onHideCustomView puts it
     * back.
     */
    private var savedOrientation = 0
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null
    private var fullscreenHolder: FrameLayout? = null
    private val fullscreenLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    /**
     * Captured once at construction, so setFullscreen(false) restores these flags even if the
     * Activity changed them later.
     */
    private val originalUiVisibility = activity.window.decorView.systemUiVisibility
    val shimmerFrameLayout: ShimmerFrameLayout? = shimmerFrameLayout
    /**
     * When null, fullscreen uses immersive flags and sensor rotation. When set, only this
     * orientation is applied, and navigation-bar padding is added in onShowCustomView.
     */
    private var fullScreenOrientation: Int? = null
    /**
     * Replaced on every routed popup link, and handed to UrlRouter as the callback for its article
     * check.
     */
    var mArticleTypeResult: ArticleTypeCheckResult? = null
    val launcher: ActivityResultLauncher<Intent>? = launcher
    var mFlexChainId: String? = mFlexChainId
    /**
     * The pending file-input callback. A new chooser request cancels it with null; no other code
     * here ever delivers a value to it.
     */
    var valueCallback: ValueCallback<Array<Uri>>? = null
    var photoUri: Uri? = null
    var currentPhotoPath: String? = null

    /**
     * Takes effect only if called before onShowCustomView, which reads this value while building
     * the overlay.
     */
    fun setFullScreenOrientation(orientation: Int) {
        fullScreenOrientation = orientation
    }

    /**
     * Enabling with a fixed orientation only changes requestedOrientation and leaves the system UI
     * flags alone. Disabling only restores the saved flags; the orientation is restored separately
     * in onHideCustomView.
     */
    fun setFullscreen(enable: Boolean) {
        if (enable) {
            if (fullScreenOrientation != null) {
                activity.requestedOrientation = fullScreenOrientation!!
            } else {
                val flag = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                activity.window.decorView.systemUiVisibility = flag
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        } else {
            activity.window.decorView.systemUiVisibility = originalUiVisibility
        }
    }

    /**
     * The requested orientation passed by WebView is ignored; fullScreenOrientation decides
     * instead.
     */
    override fun onShowCustomView(view: View, requestedOrientation: Int, callback: CustomViewCallback) {
        onShowCustomView(view, callback)
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // While a view is already shown, the new request is refused by telling its callback it was
        // hidden, and the current overlay stays.
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        // Saved before setFullscreen(true) changes the orientation, so the value from before
        // fullscreen is the one restored.
        savedOrientation = activity.requestedOrientation
        val decorView = activity.window.decorView as FrameLayout
        // The holder is black and swallows touches its children leave unhandled, so the page
        // underneath gets none.
        fullscreenHolder = FullscreenHolder(activity)
        (fullscreenHolder as FullscreenHolder).addView(view, fullscreenLayoutParams)
        decorView.addView(fullscreenHolder, fullscreenLayoutParams)
        customView = view
        setFullscreen(true)
        // Padding is applied only when an orientation was forced and the device uses a soft
        // navigation bar.
        if (fullscreenHolder != null && fullScreenOrientation != null) {
            if (CommonUtils.isUseSoftNavigationBar(context)) {
                CommonUtils.getNavigationBarHeight(context)
                // In portrait the bar sits at the bottom, so the bottom edge is padded by the bar
                // height right away.
                if (fullScreenOrientation != null && fullScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    (fullscreenHolder as FullscreenHolder).setPadding(0, 0, 0, CommonUtils.getNavigationBarHeight(context))
                } else if (fullScreenOrientation != null && fullScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    // This listener is removed in onHideCustomView. Each branch still checks
                    // fullscreenHolder for null.
                    ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { _, windowInsets ->
                        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
                        // In landscape the bar's side is known only from the insets. For example,
                        // a bar on the right gives insets.right > 0, so only the right edge is
                        // padded.
                        if (insets.bottom > 0) {
                            if (fullscreenHolder != null) {
                                (fullscreenHolder as FullscreenHolder).setPadding(0, 0, 0, CommonUtils.getNavigationBarHeight(context))
                            }
                        } else if (insets.right > 0) {
                            if (fullscreenHolder != null) {
                                (fullscreenHolder as FullscreenHolder).setPadding(0, 0, CommonUtils.getNavigationBarHeight(context), 0)
                            }
                        } else if (insets.left > 0) {
                            if (fullscreenHolder != null) {
                                (fullscreenHolder as FullscreenHolder).setPadding(CommonUtils.getNavigationBarHeight(context), 0, 0, 0)
                            }
                        }
                        // Return CONSUMED if you don't want the window insets to keep being
                        // passed down to descendant views.
                        WindowInsetsCompat.CONSUMED
                    }
                }
            }
        }
        // Kept so that onHideCustomView can tell WebView the view is gone.
        customViewCallback = callback
        super.onShowCustomView(view, callback)
    }

    /**
     * Does nothing if no view is showing. Otherwise it undoes onShowCustomView in order: flags,
     * insets listener, overlay, state, callback, and then orientation last.
     */
    override fun onHideCustomView() {
        if (customView == null) {
            return
        }
        setFullscreen(false)
        val decorView = activity.window.decorView as FrameLayout
        ViewCompat.setOnApplyWindowInsetsListener(decorView, null)
        // After the listener is removed, insets are dispatched again so the normal layout gets
        // them back.
        ViewCompat.requestApplyInsets(decorView)
        decorView.removeView(fullscreenHolder)
        fullscreenHolder = null
        customView = null
        if (customViewCallback != null) {
            customViewCallback!!.onCustomViewHidden()
        }
        activity.requestedOrientation = savedOrientation
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        message: Message?
    ): Boolean {
        DebugLog.d(logTag, "onCreateWindow $view")

        // requestFocusNodeHref fills this message's data with the url and title of the link that
        // opened the window.
        val href: Message? = view?.handler?.obtainMessage()
        view?.requestFocusNodeHref(href)
        val url: String? = href?.data?.getString("url")
        val title: String? = href?.data?.getString("title")

        // For a known link no new WebView is handed over and the message is never sent; the link
        // is opened elsewhere instead.
        if (!url.isNullOrEmpty()) {
            // A link is routed in-app only if it contains the news domain path and not dable.io.
            // For example, a news article link goes to UrlRouter, and any other link goes to
            // ACTION_VIEW.
            if (!(url.contains("news.example/") && !url.contains("dable.io/"))) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(intent)
            } else {
                // If the router reports that the link is not an article, the link is opened in
                // WebviewLayerActivity with every space removed.
                mArticleTypeResult = object : ArticleTypeCheckResult {
                    override fun onArticleType(isArticle: Boolean) {
                        if (!isArticle) {
                            val intent = Intent(context, WebviewLayerActivity::class.java).putExtra("param_url", url.replace(" ", ""))
                            context.startActivity(intent)
                        }
                    }
                }
                val urlRouter = UrlRouter(activity)
                urlRouter.start(url, mArticleTypeResult as ArticleTypeCheckResult, view)
            }
            // Sent after either branch. The content group comes from the first main tab's sub-tab
            // at the current section index.
            val ga4 = GA4Manager(
                eventName = "click_content",
                contentGroup1 = (CApplication.mainTab.tabs[0] as Tab).subTabs[CApplication.currentSectionIdx].subCode,
                webUrl = url,
                pageArea = mFlexChainId.toString(),
                pageSubArea = title.toString()
            )
            ga4.sendData()
        } else {
            // With no link URL, a new JavaScript-enabled WebView becomes the popup. Its client
            // intercepts every load and returns true, so the popup itself never shows a page.
            val webView = WebView(context)
            val webSettings = webView.settings

            // Add required settings for your webview if needed
            webSettings.javaScriptEnabled = true
            webView.webViewClient = object : WebViewClient() {
                override fun onReceivedHttpAuthRequest(
                    view: WebView?,
                    handler: HttpAuthHandler?,
                    host: String?,
                    realm: String?
                ) {
                    DebugLog.e("certification", "onReceivedHttpAuthRequest view $view handler $handler host $host realm $realm")
                    super.onReceivedHttpAuthRequest(view, handler, host, realm)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    DebugLog.d(logTag, "setWebViewClient url : $url")
                    // The membership login landing URL is sent to the product page through
                    // UrlRouter.
                    if (url?.startsWith("https://membership.news.example/login/oauth/arc_landing_at.jsp") == true) {
                        val urlRouter = UrlRouter(context)
                        urlRouter.goProductPage(url)
                        return true
                    }
                    // The profile URL from MypageActivity and the check URL from LoginWActivity
                    // both open the same check page in WebviewActivity with request code 1001.
                    if (context is MypageActivity && url?.contains("/mypage/profile/")!! && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val intent = Intent(context, WebviewActivity::class.java)
                        intent.putExtra("param_title", "인증")
                        intent.putExtra("param_url", "https://membership.news.example/login/arc/arc_pcc_check.jsp?ret=prod&site=news")
                        (context as MypageActivity).startActivityForResult(intent, 1001)
                        return true
                    } else if (context is LoginWActivity && url?.contains("https://membership.news.example/login/arc/arc_pcc_check.jsp")!! && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val intent = Intent(context, WebviewActivity::class.java)
                        intent.putExtra("param_title", "인증")
                        intent.putExtra("param_url", "https://membership.news.example/login/arc/arc_pcc_check.jsp?ret=prod&site=news")
                        (context as LoginWActivity).startActivityForResult(intent, 1001)
                        return true
                    }
                    // Any other URL goes to an outside app.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    context.startActivity(intent)
                    return true
                }
            }

            // The popup is handed back through the WebViewTransport carried in message.obj;
            // sendToTarget delivers it to the opener.
            val transport = message?.obj as WebView.WebViewTransport
            transport.webView = webView
            message?.sendToTarget()
        }

        // Returns true in both branches, telling WebView that a window was handled.
        return true
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        shimmerFrameLayout?.let {
            // The visibility check makes this fire only once, the first time progress goes past
            // 70.
            if (it.visibility == View.VISIBLE && newProgress > 70) {
                it.stopShimmer()
                it.visibility = View.GONE
            }
        }
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        DebugLog.d(logTag, "webview console log " + consoleMessage?.message())
        return super.onConsoleMessage(consoleMessage)
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        // Falls back to a framework drawable when WebView supplies no poster.
        return if (super.getDefaultVideoPoster() == null) {
            BitmapFactory.decodeResource(context.resources, android.R.drawable.dialog_frame)
        } else super.getDefaultVideoPoster()
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Double check that we don't have any existing callbacks
        if (this.valueCallback != null) {
            // A request still pending is cancelled with null, because WebView expects every
            // callback to be answered.
            this.valueCallback?.onReceiveValue(null)
            this.valueCallback = null
        }
        this.valueCallback = filePathCallback

        // If external storage is not mounted, the launch returns early and this callback stays
        // pending until the next request.
        launchImageChooser()
        return true
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        DebugLog.d(logTag, "onJsAlert message : $message")
        showJsDialog(message, result, url, view)
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        DebugLog.d(logTag, "1213 onJsConfirm message : $message")
        showJsDialog(message, result, url, view)
        return true
    }

    /**
     * Builds the dialog first. OK confirms the result, and any dismissal calls cancel. Which
     * dialog is shown depends on the URL and the message text.
     */
    fun showJsDialog(message: String?, result: JsResult?, url: String?, view: WebView?) {
        DebugLog.d(logTag, "showDialog message : $message")
        DebugLog.d(logTag, "showDialog url : $url")

        val dialog = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(
                android.R.string.ok
            ) { _, _ ->
                result?.confirm()
                // On the external check host, OK on a message with the given failure phrase also
                // closes a WebviewActivity.
                if (url?.contains("https://pcc.siren24.com/")!!) {
                    if (message?.contains("본인인증 실패")!!) {
                        if (context is WebviewActivity) {
                            (context as WebviewActivity).finish()
                        }
                    }
                }
            }
            .setOnDismissListener { result?.cancel() }

        // URLs outside the domain constant get an OK-only dialog. On the external check host, a
        // message with either given phrase is shown only inside WebviewActivity and is cancelled
        // anywhere else.
        if (!(url?.contains(UrlConstants.CHOSUN_DOMAIN)!!)) {
            if (url?.contains("https://pcc.siren24.com/")!!) {
                if (message != null && (message.contains("본인인증 실패") || message.contains("간편본인확인"))) {

                    if (context is WebviewActivity) {
                        dialog.show()
                    } else {
                        result?.cancel()
                    }
                } else {
                    dialog.show()
                }
            } else {
                dialog.show()
            }
        } else {
            // On the domain, a Cancel button is added unless the message contains either given
            // phrase, so such messages can only be acknowledged.
            if (!(message?.contains("로그인")!! || message?.contains("본인인증")!!)) {
                dialog
                    .setNegativeButton(
                        android.R.string.cancel
                    ) { _, _ -> result?.cancel() }
                    .show()
            } else {
                dialog
                    .show()
            }
        }
    }

    fun launchImageChooser() {
        // Nothing is launched and no photo file is created unless external storage is mounted.
        if (!TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            return
        }

        val outIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera gets an output file only when a camera app resolves, but it is still offered
        // as an initial choice either way.
        if (outIntent.resolveActivity(context.packageManager) != null) {
            // Create the File where the photo should go
            val photoFile = createImageFile()

            // createImageFile never returns null, and an IOException from it is not caught here.
            if (photoFile != null) {
                photoUri = FileProvider.getUriForFile(
                    context,
                    "com.pelvimex.android.fileprovider",
                    photoFile
                )
                outIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                outIntent.putExtra("mode", 0)
            }
        }

        // Gallery pick is the main intent; the camera capture is listed beside it in the chooser.
        val contentSelectionIntent = Intent(Intent.ACTION_PICK)
        contentSelectionIntent.type = "vnd.android.cursor.dir/image"
        contentSelectionIntent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val chooserIntent: Intent = Intent.createChooser(contentSelectionIntent, "작업 선택")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(outIntent))

        // With a null launcher nothing opens and the pending valueCallback is left unanswered.
        launcher?.launch(chooserIntent)
    }

    /**
     * Callback through which UrlRouter reports whether a popup link is an article.
     */
    interface ArticleTypeCheckResult {
        fun onArticleType(isArticle: Boolean)
    }

    /**
     * Background for fullscreen video. Returning true from onTouchEvent consumes every touch that
     * reaches the holder itself.
     */
    class FullscreenHolder(ctx: Context) : FrameLayout(ctx) {
        init {
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black))
        }

        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }
    }

    @Throws(IOException::class)
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // createTempFile adds a random part after this prefix and the .jpg suffix, so files made
        // in the same second do not collide.
        val imageFileName = "JPEG_" + timeStamp + "_"
        // May be null, and createTempFile then uses the default temporary directory.
        val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val imageFile = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )

        // Store the file path
        currentPhotoPath = imageFile.absolutePath
        return imageFile
    }

    companion object {
        /**
         * Tag used by every debug log in this class.
         */
        private val logTag: String = ChromeClient::class.java.simpleName
    }
}
