/*
 * Hosts a WebPageFragment for search below the activity's own toolbar. The param_url extra is
 * loaded when it is non-empty; otherwise a default search path on the app domain is used. onResume
 * reports the screen view to Chartbeat and analytics. onPause tells the Chartbeat Tracker the user
 * left, but only when a trackId exists. Every user interaction is reported to the Tracker.
 */
package com.pelvimex.android.view

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.widget.Toolbar
import com.chartbeat.androidsdk.Tracker
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import app.binding.SearchBinding as ActivitySearchBinding
import app.audio.WebPageFragment
import app.ui.BaseBindingActivity
import app.util.AppUrls as ChosunUrls

class SearchActivity : BaseBindingActivity<ActivitySearchBinding>() {
    companion object {
        private val TAG = SearchActivity::class.java.simpleName
    }

    /**
     * Lazy, so the extra is read on first use in onCreate, after the intent is available.
     */
    val paramUrl: String? by lazy { intent.getStringExtra("param_url") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbarTitle = findViewById(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        toolbarTitle?.text = "검색"
        // The default is the search page with an empty query; a non-empty paramUrl is used
        // unchanged.
        val url = if (paramUrl.isNullOrEmpty()) ChosunUrls.CHOSUN_DOMAIN + "nsearch/?query=&app_check=1&outputType=native" else paramUrl!!
                val fragment  = WebPageFragment.newInstance(url)
        // replace swaps out any fragment already in the container and tags the new one with its
        // class name.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, fragment.javaClass.simpleName)
            .commit()
    }
    override fun onResume() {
        super.onResume()
        trackScreen()
    }

    fun trackScreen() {
        // Always reports the default search path, even when a different paramUrl was loaded.
        CApplication.setChartbeatView(this, "${ChosunUrls.CHOSUN_DOMAIN}nsearch/?query=&app_check=1&outputType=native", "검색")
        CApplication.setFAScreenView("검색", null, "tab")
    }

    override fun onPause() {
        super.onPause()
        if (!CApplication.trackId.isNullOrEmpty()) {
            Tracker.userLeftView(CApplication.trackId)
        }
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        Tracker.userInteracted();
    }

    override val bindingInflater: (LayoutInflater) -> ActivitySearchBinding
        get() = ActivitySearchBinding::inflate
}
