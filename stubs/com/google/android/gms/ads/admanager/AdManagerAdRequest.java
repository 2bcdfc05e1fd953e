// Stand-in for Google Mobile Ads' AdManagerAdRequest: the targeting of one ad request.
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {
    private final String contentUrl;

    private AdManagerAdRequest(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentUrl() { return contentUrl; }

    public static class Builder {
        private String contentUrl;

        public Builder setContentUrl(String contentUrl) {
            // Nothing is checked here; the library throws on a null, empty or over-long URL.
            this.contentUrl = contentUrl;
            return this;
        }

        public AdManagerAdRequest build() { return new AdManagerAdRequest(contentUrl); }
    }
}
