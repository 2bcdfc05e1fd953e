/*
 * Login screen that hosts a SingleWebFragment showing the site's sign-in page and passes login
 * results back. onCreate sets the title, shows a guide text when a referrer extra is present and
 * places the fragment. Results arrive in two ways: as a "param" query on a new intent's data URI,
 * which goes to LoginHelper.webLoginComplete, or as an AUTH_RECEIVE_DATA result extra, which is
 * passed to the web page as a JavaScript call.
 */
package com.pelvimex.android.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import app.audio.SingleWebFragment
import app.ui.BaseBindingActivity
import app.util.LoginManager.LoginHelper
import app.util.AppUrls as SiteUrls
import com.pelvimex.android.R
import app.binding.LoginWebBinding as ActivityLoginWebBinding

class LoginWActivity : BaseBindingActivity<ActivityLoginWebBinding>() {
    override val bindingInflater: (LayoutInflater) -> ActivityLoginWebBinding
        get() = ActivityLoginWebBinding::inflate

    private val referrer by lazy {
        intent?.getStringExtra("param_referrer")
    }

    var mFragment: SingleWebFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarTitle?.text = getString(R.string.login)
        if (referrer != null) {
            binding.guideTextContainer.visibility = View.VISIBLE
            // The guide text is the referrer string followed by the login_guide_text resource.
            binding.guideText.text = referrer.toString() + getString(R.string.login_guide_text)
        }

        // The sign-in page is requested with outputType=native, followed by whatever parameters
        // LoginHelper supplies.
        val signinUrl: String = SiteUrls.CHOSUN_DOMAIN + "subscribe/signin/?outputType=native" + LoginHelper.getSigninParams()
        mFragment   = SingleWebFragment.newInstance(signinUrl)
        // mFragment is kept so that onActivityResult can reach its web view later.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_container,
                mFragment!!,
                mFragment?.javaClass?.simpleName
            )
            .commit()

        binding.textPolicy.setOnClickListener{
            loadCustomTabForSite("http://account.portal.example/cms_user/privacy/web/index.jsp")
        }
        binding.textTerms.setOnClickListener{
            loadCustomTabForSite("http://account.portal.example/cms_user/term/index.jsp")
        }
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        var receiveData: String? = null
        val uri = intent?.getData()
        if (uri != null) {
            receiveData = uri.getQueryParameter("param")
        }
        // Nothing happens unless the incoming URI carries a "param" query value.
        if (receiveData != null) {
            LoginHelper.webLoginComplete(this, receiveData)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val receiveData = if(data != null) data?.getStringExtra("AUTH_RECEIVE_DATA") else ""
        // Only a successful result with non-empty data is forwarded, and the data goes into the
        // script as is, so a value such as {"id":1} becomes authEventFromApp({"id":1}).
        if (resultCode == RESULT_OK) {
            if (receiveData != null && receiveData.length != 0) {
                mFragment?.mWebView?.loadUrl("javascript:authEventFromApp(${receiveData});")
            }
        }
    }
}
