/*
 * Finds the ad-manager banner in the hosting activity by CApplication.adId, requests an ad for it
 * and shows or hides it by the load result. setGoogleAd needs the context to be a HomeActivity, or
 * the cast throws ClassCastException. If no view has that id, no ad is requested and no listener
 * is attached.
 */
package app.renderer

import android.content.Context
import android.view.View
import com.pelvimex.android.CApplication
import com.pelvimex.android.view.HomeActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

class GoogleAdHelper(var mContext: Context) {

  companion object {
    private val TAG = GoogleAdHelper::class.java.simpleName
  }

  var mAdView: AdManagerAdView? = null

  fun setGoogleAd() {
    mAdView = (mContext as HomeActivity).findViewById(CApplication.adId)

    if (mAdView != null) {
      val adRequest: AdManagerAdRequest = AdManagerAdRequest.Builder().build()
      mAdView!!.loadAd(adRequest)
    }

    if (mAdView != null) {
      mAdView!!.setAdListener(object : AdListener() {
        override fun onAdClicked() {
        }

        override fun onAdClosed() {
        }

        // A failed load collapses the banner with GONE so it takes no layout space, and a later
        // successful load makes it visible again.
        override fun onAdFailedToLoad(adError: LoadAdError) {
          if (mAdView != null)
            mAdView!!.setVisibility(View.GONE)
        }

        override fun onAdLoaded() {
          if (mAdView != null)
            mAdView!!.setVisibility(View.VISIBLE)
        }

        override fun onAdOpened() {
        }
      })
    }
  }
}
