/*
 * Shows one native ad full screen at startup and records whether the user chose not to see it
 * again today. onCreate wires the views and calls loadAd, which picks the tablet or phone ad unit.
 * The loader hands the loaded ad to showNativeAd, which inflates the ad layout and binds its media
 * through bindNativeAd. A failed load and the close button both end in finish, which saves the
 * checkbox state to the shared prefs and returns RESULT_OK. mCurrentNativeAd keeps the ad on
 * screen so it can be destroyed when a newer one replaces it.
 */
package com.pelvimex.android.view

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import app.analytics.GA4Manager
import app.util.CommonUtils
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import java.text.SimpleDateFormat
import java.util.Date

class FrontAdActivity : AppCompatActivity() {
    private fun showNativeAd(nativeAd: NativeAd) {
        // When the ad arrives after the activity has started closing or is being recreated, no
        // view would show it, so it is destroyed at once.
        if (isDestroyed || isFinishing || isChangingConfigurations) {
            nativeAd.destroy()
        } else {
            // The old ad is destroyed before the new one is kept, so only one NativeAd stays alive
            // at a time.
            if (mCurrentNativeAd != null) {
                mCurrentNativeAd!!.destroy()
            }
            mCurrentNativeAd = nativeAd
            val adView: NativeAdView = layoutInflater
                .inflate(R.layout.ad_unified, null) as NativeAdView
            bindNativeAd(nativeAd, adView)
            // Clearing the container first keeps at most one ad view in it; if adContainer is null
            // the ad is kept but never shown.
            adContainer?.removeAllViews()
            adContainer?.addView(adView)
        }
    }

    lateinit var mTodayCheck: CheckedTextView

    fun clickHandler(view: View) {
        // Only the btnClose id closes the screen; clicks from any other view are ignored.
        if (view.id == R.id.btnClose) {
            finish()
        }
    }

    private fun loadAd() {
        val adUnitId =
            if (CommonUtils.isTablet(this)) ("/NETWORK_CODE/appHome/intro-t") else ("/NETWORK_CODE/appHome/intro")
        val builder = AdLoader.Builder(this, adUnitId)
            .forNativeAd { nativeAd ->
                showNativeAd(nativeAd)
            }
            .withAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    // A failed load closes the screen at once, and the checkbox state is still
                    // saved because this goes through finish.
                    this@FrontAdActivity.finish()
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    // Ad clicks are logged as a GA4 click_content event.
                    GA4Manager("click_content", "시작화면").sendData()

                }


            })

            .withNativeAdOptions(NativeAdOptions.Builder().setMediaAspectRatio(3).build())

        val adLoader = builder.build()
        adLoader.loadAd(AdManagerAdRequest.Builder().build())
    }

    private var adContainer: FrameLayout? = null
    private var progressBar: ProgressBar? = null
    var mCurrentNativeAd: NativeAd? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_front_ad)
        mTodayCheck = findViewById(R.id.no_see_check)
        adContainer = findViewById(R.id.layout_main)
        progressBar = findViewById(R.id.prog)
        // The toggle is done by hand because CheckedTextView does not flip its own state on click;
        // each change is logged with ON or OFF appended to the button name.
        mTodayCheck.setOnClickListener {
            mTodayCheck.isChecked = !mTodayCheck.isChecked
            var t: String = if (mTodayCheck.isChecked) "ON" else "OFF"
            GA4Manager("click_content", "시작화면", buttonName = "오늘 다시보지 않기 " + t).sendData()
        }
        loadAd()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun finish() {
        val today = SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))
        CApplication.prefs!!.adDate
        // A checked box stores today's eight-digit year-month-day string, and an unchecked box
        // clears adDate, so the opt-out lasts for a single calendar day only.
        if (mTodayCheck.isChecked == true) {
            // 다시 보지 않기 체크됨
            CApplication.prefs!!.adDate = today
        } else {
            CApplication.prefs!!.adDate = null
        }
        // RESULT_OK is set on every exit through finish, whether the ad was shown, failed to load
        // or was closed.
        setResult(RESULT_OK)
        super.finish()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Only the media asset is registered: the media view scales its content with FIT_CENTER, and
     * setNativeAd is called last so that the view registered just before it is tied to this ad.
     */
    fun bindNativeAd(nativeAd: NativeAd, adView: NativeAdView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media))
        adView.mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
        adView.mediaView.setMediaContent(nativeAd.mediaContent)


        adView.setNativeAd(nativeAd)
    }

    companion object {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
