/*
 * Event popup that loads a URL from the PARAM_EVENT_URL extra into a JavaScript-enabled WebView.
 * onCreate fixes the orientation where allowed, then inflates the binding. It reads the URL before
 * setupWebView, which loads it. Closing through finish, including from the close icon, records
 * today's date when the do-not-show checkbox is ticked and clears it otherwise.
 */
package com.pelvimex.android.view

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.pelvimex.android.CApplication
import app.binding.EventModalBinding
import app.util.CommonUtils as DeviceUtils
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 이벤트 팝업 웹뷰를 보여주는 액티비티
 *
 * # Param에서 이벤트URL을 전달 받아 동작
 */
class EventModalActivity : AppCompatActivity() {

    companion object {
        const val PARAM_EVENT_URL = "PARAM_EVENT_URL" //외부에서 전달 받는 KEY
    }

    private var eventUrl: String = ""

    lateinit var binding: EventModalBinding

    fun onCloseClick(@Suppress("UNUSED_PARAMETER") v: View) {
        finish()
    }

    @SuppressLint("SetJavaScriptEnabled", "SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 타블릿과 오레오(API 26)가 아닌 경우에만 세로 방향으로 고정한다
        if (!DeviceUtils.isTablet(this) && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding = EventModalBinding.inflate(layoutInflater)
        setContentView(binding.root)

        readEventUrl()
        setupWebView()
    }

    private fun readEventUrl() {
        // The cast throws if the extra is missing, so callers must always pass PARAM_EVENT_URL.
        eventUrl = intent.getStringExtra(PARAM_EVENT_URL) as String
    }

    private fun setupWebView() {
        binding.ivClose.setOnClickListener(::onCloseClick)

        val webView = binding.wvWeb
        val webSettings = webView.settings

        // 각종 웹뷰 설정
        webSettings.run {
            javaScriptEnabled = true
            // Pages may open windows without a user gesture, and multiple-window support hands
            // such requests to the chrome client.
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            builtInZoomControls = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            domStorageEnabled = true
            // Together with loadWithOverviewMode, the page is laid out at its viewport width and
            // zoomed out to fit the screen.
            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_DEFAULT
        }
        webView.run {
            isFocusable = false
            isScrollbarFadingEnabled = false
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to a browser.
            webViewClient = WebViewClient()
            webChromeClient = WebChromeClient()

            // URL을 읽는다
            loadUrl(eventUrl)
        }
    }

    /**
     * 체크박스가 표시되었다면 체크박스 인자에 대해서 액션을 처리한뒤 종료한다
     */
    override fun finish() {
        if (binding.cbCheckNoSee.isChecked) {
            // Stored as eight digits, year then month then day, using the device's default time
            // zone.
            CApplication.prefs!!.eventPopupDate =
                SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))
        } else {
            CApplication.prefs!!.eventPopupDate = null // 체크 체크하지 않았다면 삭제
        }

        super.finish()
    }
}
