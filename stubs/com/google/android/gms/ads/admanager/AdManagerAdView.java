// Stand-in for Google Mobile Ads' AdManagerAdView: an empty banner slot. No ad service is rebuilt,
// so every load answers "no fill" (code 3) through the listener set at that time, on the main looper.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize[] adSizes = new AdSize[0];
    private String adUnitId;
    private AdListener adListener;

    public AdManagerAdView(Context context) { super(context); }
    public AdManagerAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * A second call replaces the size here; the library throws IllegalStateException when the size
     * is set twice.
     */
    public void setAdSize(AdSize adSize) { adSizes = new AdSize[] {adSize}; }
    public void setAdSizes(AdSize... adSizes) { this.adSizes = adSizes; }
    public AdSize getAdSize() { return adSizes.length == 0 ? null : adSizes[0]; }

    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    /**
     * No size or ad unit id is needed here; the library throws IllegalStateException when either
     * is unset.
     */
    public void loadAd(AdManagerAdRequest request) {
        mainHandler.post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
        });
    }

    /** Nothing is shown or refreshed, so there is nothing to pause or resume. */
    public void pause() {}
    public void resume() {}

    /** Drops the answers still pending. */
    public void destroy() { mainHandler.removeCallbacksAndMessages(null); }
}
