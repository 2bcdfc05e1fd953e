/*
 * Hosts one web page. The network is checked only once, at creation, and the offline state is not
 * revisited. The finish button, and back with no page history, both go through close, which sets
 * RESULT_OK before finishing. Online, the page loads with JavaScript and DOM storage on and an
 * Authorization header built from the saved login.
 */
package com.pelvimex.android.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebViewClient
import app.article.model.AuthToken
import app.binding.BigcareBinding
import app.ui.BaseBindingActivity
import app.util.AppUrls
import app.util.CommonUtils
import com.google.gson.Gson
import com.pelvimex.android.CApplication

/**
 * The health challenge page (bottom tab "bigcare"): AppUrls.BIGCARE_URL in a WebView, opened with
 * the logged-in user's access token from the saved login JSON as a Bearer Authorization header.
 * Offline, the offline area shows instead, under finishView. finishView, or back on the first page,
 * closes it with RESULT_OK so HomeActivity returns to the tab used before.
 */
class BigCareActivity : BaseBindingActivity<BigcareBinding>() {

    override val bindingInflater: (LayoutInflater) -> BigcareBinding
        get() = BigcareBinding::inflate

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.finishView.setOnClickListener { close() }

        if (!CommonUtils.getNetworkConnected(this)) {
            binding.webView.visibility = View.GONE
            binding.offlineArea.visibility = View.VISIBLE
            binding.finishView.visibility = View.VISIBLE
            return
        }
        binding.offlineArea.visibility = View.GONE
        binding.webView.settings.javaScriptEnabled = true
        // DOM storage lets the page's scripts use localStorage and sessionStorage.
        binding.webView.settings.domStorageEnabled = true
        // Pages open inside this WebView.
        binding.webView.webViewClient = WebViewClient()

        // The saved login JSON is parsed as AuthToken on each open. No saved login, or one without
        // an access token, gives null.
        val accessToken: String? = CApplication.prefs?.loginJson?.let { Gson().fromJson(it, AuthToken::class.java)?.accessToken }
        // Without a token no header is sent. The header goes only with this first request, not
        // with pages the WebView opens later.
        val headers = if (accessToken.isNullOrEmpty()) emptyMap() else mapOf("Authorization" to "Bearer $accessToken")
        binding.webView.loadUrl(AppUrls.BIGCARE_URL, headers)
    }

    override fun onBackPressed() {
        if (binding.webView.canGoBack()) binding.webView.goBack() else close()
    }

    private fun close() {
        setResult(RESULT_OK)
        finish()
    }
}
