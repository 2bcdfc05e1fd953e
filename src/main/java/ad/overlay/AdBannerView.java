/*
 * Displays one ad, parsed from a JSON config, either as HTML markup in a web view or as an image
 * in an ImageLoaderView, with a centered progress bar while it loads. checkValidation must run
 * first, since it builds adData and adds the progress bar; show then picks the content view by
 * adData.drawType. Link clicks in the markup, popup windows and taps on the image all end in
 * openLanding. stop, onDetachedFromWindow and onDestroy each call release to tear down whichever
 * content view exists.
 */
package ad.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ads2.BaseAdView;
import ads.config.AdConfig;
import ad.core.AdConfigManager;
import app.web.LeakFreeWebView;
import app.web.ImageLoaderView;
import log.Logger;
import app.imageio.LoadError;
import imageload.ImageLoadListener;

import org.json.JSONObject;

public class AdBannerView extends BaseAdView
{
    public AdBannerView(Context context, String placementId)
    {
        super(context);

        this.placementId = placementId;
    }

    /**
     * Parsed ad config set by checkValidation; while it is null, show renders nothing and only
     * signals intersHandler.
     */
    public AdConfig adData = null;

    /**
     * Image content view; set by show only when drawType is not 0, and set back to null by
     * release.
     */
    public ImageLoaderView imageView = null;

    public String placementId = null;

    public String htmlContent = null;

    /**
     * Created by checkValidation and kept invisible until show; page finish, load progress of 100,
     * image load completion, stop and detach each hide it.
     */
    public ProgressBar progressBar = null;

    /**
     * Markup content view; set by show only when drawType is 0, and set back to null by release.
     */
    public LeakFreeWebView webView = null;

    /**
     * Webview client
     */
    public final class AdWebViewClient extends WebViewClient
    {
        /**
         * AdWebChromeClient also hides the bar at progress 100, so whichever event comes first
         * hides it.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            Logger.getInstance().debug(AdWebViewClient.class, "[onPageFinished] url:" + url);

            if (progressBar != null)
            {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Every navigation the web view reports here goes to openLanding instead, and returning
         * true keeps the web view from loading the URL itself, so the banner keeps showing its own
         * markup.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Logger.getInstance().info(AdWebViewClient.class, "[shouldOverrideUrlLoading] url:" + url);

            try
            {
                if (view != null)
                {
                    view.stopLoading();
                }

                openLanding(AdBannerView.this, url);
            }
            catch (Exception e)
            {

            }

            return true;
        }
    }

    /**
     * Expects a JSONObject; any exception, including a ClassCastException for another type or a
     * failure inside AdConfig, yields false. On success it has also added the hidden progress bar.
     */
    @Override
    public boolean checkValidation(Object obj)
    {
        try
        {
            adData = new AdConfig((JSONObject) obj);

            progressBar = new ProgressBar(this.getContext());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            progressBar.setLayoutParams(params);
            progressBar.setVisibility(View.INVISIBLE);

            this.addView(progressBar);

            if (adData != null)
            {
                return true;
            }
        }
        catch (Exception e)
        {

        }

        return false;
    }

    @Override
    public void onDestroy()
    {
        release();

        AdConfigManager.getInstance().destroyView(progressBar);

        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow()
    {
        // The progress bar is only hidden here, not destroyed; onDestroy is where it is handed to
        // AdConfigManager.
        release();

        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }

        super.onDetachedFromWindow();
    }

    /**
     * Without adData it sends -1 to intersHandler and adds nothing; otherwise it shows the spinner
     * and adds one content view chosen by drawType.
     */
    @Override
    public void show()
    {
        if (adData == null)
        {
            if (intersHandler != null)
            {
                intersHandler.sendEmptyMessage(-1);
            }

            return;
        }

        if (progressBar != null)
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        // drawType 0 selects the HTML markup path; any other value, such as 1, falls to the image
        // path.
        if (adData.drawType == 0)
        {
            htmlContent = adData.admarkup;

            webView = new LeakFreeWebView(this.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            webView.setLayoutParams(params);

            // for transparent background
            webView.setBackgroundColor(0x00000000);

            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // With multiple windows on, window.open and target="_blank" links reach
            // AdWebChromeClient.onCreateWindow instead of replacing the markup.
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.getSettings().setDefaultTextEncodingName("utf-8");

            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

            webView.setWebViewClient(new AdWebViewClient());
            webView.setWebChromeClient(new AdWebChromeClient(AdBannerView.this));

            webView.loadDataWithBaseURL("", htmlContent, "text/html", "utf-8", null);

            this.addView(webView);
        }
        else
        {
            imageView = new ImageLoaderView(this.getContext(), adData);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Opaque black is the fallback; a non-null bgColor replaces it and must be a form
            // Color.parseColor accepts, such as "#RRGGBB", or parseColor throws out of show.
            imageView.setBackgroundColor(0xff000000);

            if (adData.bgColor != null)
            {
                imageView.setBackgroundColor(Color.parseColor(adData.bgColor));
            }

            imageView.setOnClickListener(new AdClickListener(AdBannerView.this));

            imageView.loadImage(new ImageLoadListener()
            {
                @Override
                public void onLoadingStarted(String imagUri)
                {

                }

                // A failed load is only logged, so the progress bar stays visible.
                @Override
                public void onLoadingFailed(String imagUri, LoadError failReason)
                {
                    Logger.getInstance().debug(getClass(), "onLoadingFailed - imagUri : " + imagUri + ", failReason : " + failReason.kind);
                }

                @Override
                public void onLoadingComplete(String imagUri, View view, Bitmap loadedImage)
                {
                    if (progressBar != null)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled()
                {

                }
            });

            this.addView(imageView);
        }// if~else
    }

    /**
     * Same teardown as onDetachedFromWindow, while the banner stays attached and keeps its
     * progress bar as a child.
     */
    @Override
    public void stop()
    {
        release();

        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Each view is destroyed through AdConfigManager and its field set to null, so a second call
     * finds nothing to do; any exception is ignored so lifecycle callbacks do not throw from here.
     */
    public final void release()
    {
        try
        {
            if (webView != null)
            {
                webView.stopLoading();
                AdConfigManager.getInstance().destroyView(webView);
                webView = null;
            }

            if (imageView != null)
            {
                AdConfigManager.getInstance().clearImage(imageView);
                AdConfigManager.getInstance().destroyView((View) imageView);
                imageView = null;
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Static so AdClickListener and PopupWebViewClient can route clicks with only a banner
     * reference. With an inAppLandingListener the app receives the URL; without one
     * AdConfigManager opens it. Either path ends by sending 2 to intersHandler.
     */
    public static void openLanding(AdBannerView self, String landingUrl)
    {
        if (self.inAppLandingListener != null)
        {
            try
            {
                String targetUrl = AdConfigManager.getInstance().buildLandingUrl(self.getContext(), landingUrl, self.placementId, 1, 2, 1);

                // A null or empty built URL falls back to the raw one: if buildLandingUrl returns
                // "", the listener gets landingUrl unchanged.
                if (targetUrl != null && !targetUrl.equals(""))
                {
                    self.inAppLandingListener.onLanding(targetUrl);
                }
                else
                {
                    self.inAppLandingListener.onLanding(landingUrl);
                }
            }
            catch (Exception e)
            {
                // If building the URL throws, the listener still hears of the click, with null as
                // the URL.
                if (self.inAppLandingListener != null)
                {
                    self.inAppLandingListener.onLanding(null);
                }
            }
        }
        else
        {
            AdConfigManager.getInstance().openLandingUrl(self.getContext(), landingUrl, self.placementId, 1, 2, 1);
        }

        if (self.intersHandler != null)
        {
            self.intersHandler.sendEmptyMessage(2);
        }
    }

    public static ProgressBar getProgressBar(AdBannerView banner)
    {
        return banner.progressBar;
    }

    public static AdConfig getAdData(AdBannerView banner)
    {
        return banner.adData;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
