/*
 * Handles new-window requests from the banner's page. For requests with z2 true, it supplies a new
 * web view whose page start is stopped and opened as a landing URL instead. The first successful
 * open after a resume is reported as a click, and every successful open is reported as completed.
 */
package syrivik.view;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ad.core.AdConfigManager;
import app.log.Logger;

public final class PopupChromeClient extends WebChromeClient {
    public final AdBannerView banner;

    public PopupChromeClient(AdBannerView banner) {
        super();
        this.banner = banner;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean z, boolean z2, Message message) {
        // Returning false tells the WebView that no window was created.
        if (!z2) return false;
        // The new web view is never added to a layout; it exists only to catch the popup's URL.
        WebView webView2 = new WebView(banner.getContext());
        webView2.setWebViewClient(new WebViewClient(){

            @Override
            public final void onPageStarted(WebView webView, String string, Bitmap bitmap) {
                Logger.getInstance().debug(this.getClass(), "onPageStarted - url:" + string);

                try {
                    if (webView != null) {
                        // Loading is stopped at page start so the URL opens through
                        // AdConfigManager rather than inside the popup.
                        webView.stopLoading();
                    }
                    if (AdConfigManager.getInstance().openLandingUrl(AdBannerView.getHostContext(PopupChromeClient.this.banner), string, AdBannerView.getUrl(PopupChromeClient.this.banner), 1, 1, 1)) {
                        if (!AdBannerView.isReported(PopupChromeClient.this.banner)) {
                            AdBannerView.markReported(PopupChromeClient.this.banner);
                            AdBannerView.getCallback(PopupChromeClient.this.banner).notifyClicked();
                        }
                        AdBannerView.getCallback(PopupChromeClient.this.banner).notifyCompleted();
                    }
                }
                catch (Exception exception) {}
            }
        });
        ((WebView.WebViewTransport)message.obj).setWebView(webView2);
        // Sending the message after setting the transport's web view completes the window
        // creation, and returning true tells the WebView a window was supplied.
        message.sendToTarget();
        return true;
    }
}
