/*
 * Supports the HTML banner in two ways: a new window requested with a user gesture gets a fresh
 * WebView wired to PopupWebViewClient, which passes its URL to openLanding, and load progress of
 * 100 hides the banner's progress bar.
 */
package ad.overlay;

import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Opens new windows as landing pages.
 */
public final class AdWebChromeClient extends WebChromeClient
{
    public final AdBannerView banner;

    public AdWebChromeClient(AdBannerView banner)
    {
        this.banner = banner;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg)
    {
        // Returning false refuses the window, so popups opened by script alone never reach
        // openLanding.
        if (!userGesture) return false;
        WebView popupWeb = new WebView(banner.getContext());
        popupWeb.setWebViewClient(new PopupWebViewClient(this));

        WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
        transport.setWebView(popupWeb);
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int progress)
    {
        if (progress == 100 && AdBannerView.getProgressBar(banner) != null)
        {
            AdBannerView.getProgressBar(banner).setVisibility(View.GONE);
        }

        super.onProgressChanged(view, progress);
    }
}
