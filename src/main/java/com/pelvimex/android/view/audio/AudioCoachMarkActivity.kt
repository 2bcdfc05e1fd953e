/*
 * Shows a swipeable audio coach-mark tutorial. onCreate inflates the layout, locks phones to
 * portrait, wires the close button, puts AudioCoachMarkPagerAdapter into the ViewPager and binds
 * the page indicator to that pager. Any exit through finish reports RESULT_OK to the calling
 * activity.
 */
package com.pelvimex.android.view.audio

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.audio.coachmark.AudioCoachMarkPagerAdapter
import app.util.CommonUtils
import com.pelvimex.android.R
import com.rd.PageIndicatorView

class AudioCoachMarkActivity: AppCompatActivity() {
    var viewPager: ViewPager? = null
    var adapter: AudioCoachMarkPagerAdapter? = null
    var pageIndicator: PageIndicatorView? = null

    companion object {

    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    /**
     * Setting the result here, not in the close handler, makes every path that calls finish report
     * RESULT_OK, the close button included.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_coachmark)
        // Tablets keep whatever orientation the manifest or the system allows; only phones are
        // forced to portrait.
        if (!CommonUtils.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        val closeButton = findViewById<ImageView>(R.id.close)
        closeButton.setOnClickListener { v: View ->
            onCloseClicked(v)
        }

        viewPager = findViewById(R.id.coachmark_viewpager)
        adapter = AudioCoachMarkPagerAdapter(this)
        viewPager?.adapter = adapter

        // The indicator is bound after the adapter is set on the pager, so it is attached to a
        // pager that already has its pages.
        pageIndicator = findViewById(R.id.pageIndicatorView)
        pageIndicator?.setViewPager(viewPager!!)
    }
}
