package com.pelvimex.android.view

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * Shows the banner only once an ad loads. On failure it is set to GONE, so an empty slot takes no
 * layout space.
 */
class ArticleActivityAdListener(private val adView: AdManagerAdView) : AdListener() {
    override fun onAdLoaded() {
        this.adView.visibility = View.VISIBLE
        // Code to be executed when an ad finishes loading.
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        this.adView.visibility = View.GONE
        // Code to be executed when an ad request fails.
    }

    /**
     * Open, click and close events need no handling here.
     */
    override fun onAdOpened() {
        // Code to be executed when an ad opens an overlay that
        // covers the screen.
    }

    override fun onAdClicked() {
        // Code to be executed when the user clicks on an ad.
    }

    override fun onAdClosed() {
        // Code to be executed when the user is about to return
        // to the app after tapping on an ad.
    }

}
