/*
 * Serves the WebView that AdWebChromeClient creates for a popup: as soon as a page starts, the
 * load is stopped and its URL goes to openLanding for the banner held by the chrome client, so
 * landing goes through the same path as other clicks.
 */
package ad.overlay;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import log.Logger;

/**
 * Passes urls opened in a popup window to the landing handler.
 */
public final class PopupWebViewClient extends WebViewClient
{
    public final AdWebChromeClient chromeClient;

    public PopupWebViewClient(AdWebChromeClient client)
    {
        this.chromeClient = client;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        Logger.getInstance().debug(PopupWebViewClient.class, "onPageStarted - url:" + url);

        try
        {
            if (view != null)
            {
                view.stopLoading();
            }

            AdBannerView.openLanding(chromeClient.banner, url);
        }
        catch (Exception e)
        {

        }
    }
}
