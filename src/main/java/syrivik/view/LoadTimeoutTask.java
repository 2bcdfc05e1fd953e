/*
 * Runs when the banner's load timeout expires and fails the banner unless its web view exists and
 * is already visible, which finishLoading sets on success.
 */
package syrivik.view;

import app.log.Logger;

public final class LoadTimeoutTask implements Runnable {
    public final AdBannerView banner;

    public LoadTimeoutTask(AdBannerView adBannerView) {
        this.banner = adBannerView;
    }

    @Override
    public final void run() {
        // A visibility of 0 is View.VISIBLE.
        if (AdBannerView.getWebViewRef(this.banner) == null || AdBannerView.getWebViewRef(this.banner).get() == null || AdBannerView.getWebViewRef(this.banner).get().getVisibility() != 0) {
            Logger.getInstance().debug(this.getClass(), "Webview loading time is delayed.");
            AdBannerView.triggerFail(this.banner);
        }
    }
}
