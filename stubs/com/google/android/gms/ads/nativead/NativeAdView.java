// Stand-in for Google Mobile Ads' NativeAdView: the layout that holds a native ad's views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) { super(context); }
    public NativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public MediaView getMediaView() { return mediaView; }
    public void setMediaView(MediaView mediaView) { this.mediaView = mediaView; }

    /**
     * The ad is only stored; the library registers it with this view to track impressions and
     * clicks.
     */
    public void setNativeAd(NativeAd nativeAd) { this.nativeAd = nativeAd; }
}
