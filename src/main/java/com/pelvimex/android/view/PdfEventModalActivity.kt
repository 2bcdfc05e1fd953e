/*
 * Shows a web page from a URL passed in the launching intent inside a modal WebView, and stores a
 * skip-for-today choice when the screen closes. onCreate sets the orientation and inflates the
 * layout. It then calls readEventUrl before setupWebView, since the load uses eventUrl. Each
 * finish call writes or clears the stored popup date based on the checkbox.
 */
package com.pelvimex.android.view

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.pelvimex.android.CApplication
import app.binding.EventModalBinding as PdfEventModalBinding
import java.text.SimpleDateFormat
import java.util.Date
import app.util.CommonUtils as DeviceUtils

class PdfEventModalActivity : AppCompatActivity() {

    private var eventUrl: String = ""
    lateinit var binding: PdfEventModalBinding

    companion object {
        const val PARAM_EVENT_URL = "PARAM_EVENT_URL"
    }

    fun setupWebView() {
        binding.ivClose.setOnClickListener { finish() }

        val webSettings = binding.wvWeb.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportMultipleWindows(true)
        webSettings.builtInZoomControls = false
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.domStorageEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        binding.wvWeb.isFocusable = false
        binding.wvWeb.isScrollbarFadingEnabled = false
        binding.wvWeb.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
        // A plain WebViewClient keeps link navigation inside this WebView rather than opening
        // another app.
        binding.wvWeb.webViewClient = WebViewClient()
        binding.wvWeb.webChromeClient = WebChromeClient()

        // The page loads only after all the settings above are applied.
        binding.wvWeb.loadUrl(eventUrl)
    }

    /**
     * The close icon routes here through finish(), so the checkbox state is saved whenever this
     * activity finishes this way.
     */
    override fun finish() {
        if (binding.cbCheckNoSee.isChecked) {
            // 오늘 하루 그만보기 눌렀을 경우
            CApplication.prefs!!.pdfEventPopupDate = SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))
        } else {
            // Unchecking clears any stored date, so an earlier skip-for-today choice is dropped.
            CApplication.prefs!!.pdfEventPopupDate = null
        }

        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are locked to portrait, except on API 26
        if (!DeviceUtils.isTablet(this) && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding = PdfEventModalBinding.inflate(layoutInflater)
        setContentView(binding.root)

        readEventUrl()
        setupWebView()
    }

    fun readEventUrl() {
        // If the extra is missing, getStringExtra returns null and the cast to String throws.
        eventUrl = intent.getStringExtra(PARAM_EVENT_URL) as String
    }
}
