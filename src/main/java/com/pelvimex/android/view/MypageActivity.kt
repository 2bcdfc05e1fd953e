/*
 * Shows the profile page in a web view: onCreate puts a WebViewFragment for a fixed profile
 * address into the fragment container. Results from other activities that carry AUTH_RECEIVE_DATA
 * are passed into the page as a JavaScript call. The web view's current address is saved and
 * reloaded across state restoration. Both later paths need mFragment, which is set in onCreate.
 */
package com.pelvimex.android.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater

import app.audio.WebViewFragment

import app.binding.WebBinding as ActivityWebBinding

import app.ui.BaseBindingActivity

import app.util.AppUrls as ChosunUrls
import app.util.LoginManager

import com.pelvimex.android.R

class MypageActivity : BaseBindingActivity<ActivityWebBinding>() {
    companion object {
        private val TAG = MypageActivity::class.java.simpleName
    }

    override val bindingInflater: (LayoutInflater) -> ActivityWebBinding
        get() = ActivityWebBinding::inflate

    var mFragment: WebViewFragment? = null

    /**
     * Built once when the activity is constructed, so it holds the sign-in parameters current at
     * that moment.
     */
    private var url = "${ChosunUrls.CHOSUN_DOMAIN}mypage/profile/?outputType=native${LoginManager.getSigninParams()}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle?.text = getString(R.string.title_activity_mypage)
        mFragment = WebViewFragment.newInstance(url)
        // Replace leaves only this fragment in the container, tagged with the class's simple name.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, mFragment!!, mFragment?.let { WebViewFragment::class.java.simpleName })
            .commit()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A null intent gives an empty string, so it fails the check below just as a missing extra
        // does.
        val data = if (intent != null) intent.getStringExtra("AUTH_RECEIVE_DATA") else ""
        if (resultCode == Activity.RESULT_OK &&
            data != null &&
            data.isNotEmpty()
        ) {
            // Hand the auth result over to the page's JavaScript handler
            mFragment?.mWebView?.let {
                it.loadUrl("javascript:authEventFromApp($data);")
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (!savedInstanceState.isEmpty) {
            // Falls back to the initial profile address when no URL was saved.
            mFragment?.mWebView?.loadUrl(savedInstanceState.getString("webviewUrl", url))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (!outState.isEmpty) {
            val url = mFragment?.takeIf { mFragment?.mWebView != null}?.mWebView?.url
            outState.putString("webviewUrl", url.toString())
        }
    }
}
