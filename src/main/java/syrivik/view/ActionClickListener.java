/*
 * Opens a fixed landing URL when a banner view is clicked, and reports the first successful open
 * to the banner's callback as a click.
 */
package syrivik.view;

import android.view.View;

import ad.core.AdConfigManager;

public final class ActionClickListener implements View.OnClickListener {
    public final AdBannerView banner;
    public final String url;

    public ActionClickListener(AdBannerView banner, String string) {
        this.banner = banner;
        this.url = string;
    }

    @Override
    public final void onClick(View view) {
        try {
            // The reported flag keeps repeat clicks from being counted again until
            // AdBannerView.onResume clears it; any exception is swallowed.
            if (AdConfigManager.getInstance().openLandingUrl(AdBannerView.getHostContext(banner), this.url, AdBannerView.getUrl(banner), 1, 1, 1) && !AdBannerView.isReported(banner)) {
                AdBannerView.markReported(banner);
                AdBannerView.getCallback(banner).notifyClicked();
            }
        }
        catch (Exception exception) {}
    }
}
