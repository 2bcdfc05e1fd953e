// Stand-in for Google Mobile Ads' NativeAdOptions: the options of a native ad request.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    private final int mediaAspectRatio;

    private NativeAdOptions(int mediaAspectRatio) {
        this.mediaAspectRatio = mediaAspectRatio;
    }

    public int getMediaAspectRatio() { return mediaAspectRatio; }

    public static final class Builder {
        private int mediaAspectRatio;

        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            this.mediaAspectRatio = mediaAspectRatio;
            return this;
        }

        public NativeAdOptions build() { return new NativeAdOptions(mediaAspectRatio); }
    }
}
