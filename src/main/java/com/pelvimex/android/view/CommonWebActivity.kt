/*
 * Loads a URL from its Intent into a WebPageFragment, with the toolbar titled by a name extra.
 * When the tracking extra is set, the Chartbeat Tracker is driven through CApplication: resume
 * starts a view, pause reports leaving it, and each user interaction is forwarded. A missing URL
 * closes the screen at once.
 */
package com.pelvimex.android.view

import android.os.Bundle
import android.view.LayoutInflater
import app.ui.BaseBindingActivity
import com.chartbeat.androidsdk.Tracker
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import app.binding.WebBinding as ActivityWebBinding
import app.audio.WebPageFragment

class CommonWebActivity : BaseBindingActivity<ActivityWebBinding>() {

    var name: String? = null
    var url: String? = null
    var useTracking : Boolean= false

    companion object {
        private val TAG = CommonWebActivity::class.java.simpleName
    }

    override val bindingInflater: (LayoutInflater) -> ActivityWebBinding get() {
        return ActivityWebBinding::inflate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        name = intent.getStringExtra("COMMON_NAME")
        // An empty string keeps name non-null for the title and for the name!! in trackView.
        if (name.isNullOrEmpty()) name = ""

        url = intent.getStringExtra("COMMON_URL")
        useTracking = intent.getBooleanExtra("COMMON_TRACKING", false)

        toolbarTitle?.text = name

        if(!url.isNullOrEmpty()){
            (WebPageFragment.newInstance(url!!)).let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, it, it.javaClass.simpleName)
                    .addToBackStack(WebPageFragment::class.java.simpleName)
                    .commit()
            }
        }else{
            // Calling finish() inside onCreate skips onResume, so trackView's url!! is reached
            // only with a non-empty URL.
            finish()
        }
    }
    override fun onPause() {
        super.onPause()
        if (useTracking) {
            CApplication.run {
                // A null or empty trackId skips the leave report.
                if(!trackId.isNullOrEmpty()) {
                    Tracker.userLeftView(trackId)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (useTracking) {
            trackView()
        }
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        if (useTracking) Tracker.userInteracted()
    }

    private fun trackView() {
        CApplication.run {
            setChartbeatView(this@CommonWebActivity, url!!, name!!)
        }
    }

    override fun onBackPressed() {
        // Closes the activity directly instead of popping the back stack entry added in onCreate.
        finish()
    }
}
