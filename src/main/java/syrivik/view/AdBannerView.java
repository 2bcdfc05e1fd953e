/*
 * Banner that shows an ad page in a web view held through a weak reference, with a tiled
 * background image shown until the ad is loaded. Each page-finished event goes to finishLoading,
 * which cancels the timeout handler. It then either reveals the web view and reports result 1 to
 * the callback, or releases everything and asks the callback for the next ad. Links in the page
 * and popup windows are opened as landing URLs, and the reported flag lets only the first
 * successful open after each resume count as a click. Static accessors let the listener, timeout
 * and chrome-client classes reach this state.
 */
package syrivik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ad.core.AdConfigManager;
import app.banner.BannerAdView;
import app.imageio.LoadError;
import app.imageload.ImageLoadListener;
import app.web.LeakFreeWebView;

import java.lang.ref.WeakReference;

public class AdBannerView extends FrameLayout {
    public Context context;
    public BannerAdView callback;
    /**
     * Zero when built by the first constructor; the second constructor takes both from its
     * arguments.
     */
    public int width;
    public int height;
    public String url;
    /**
     * Weak, so the banner does not keep the web view alive; every use checks both the reference
     * and its referent for null.
     */
    public WeakReference<LeakFreeWebView> webViewRef;
    /**
     * Cleared and nulled by finishLoading and by release, so a pending timeout cannot run after
     * the load has been settled.
     */
    public Handler timeoutHandler = null;
    /**
     * Set once the web view is shown; the background loader checks it so the tiled image is
     * applied only while no ad is showing.
     */
    public boolean adLoaded = false;
    /**
     * True after the first click is reported; onResume resets it, so each resume allows one more
     * click report.
     */
    public boolean reported = false;

    public AdBannerView(BannerAdView callback, Context context, String html) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.url = html;
        width = 0;
        height = 0;

        FrameLayout.LayoutParams bgparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView bgImage = new ImageView(context);
        bgImage.setLayoutParams(bgparams);
        // The asset image loads asynchronously; only completion is acted on, while start, cancel
        // and failure are ignored.
        AdConfigManager.getInstance().loadImageWithCallback("assets://syrivik/misadex_banner_bg.png", bgImage, new ImageLoadListener() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadCancel(String imageUri) {

            }

            @Override
            public void onLoadFail(String imageUri, LoadError failReason) {

            }

            @Override
            public void onLoadComplete(String imageUri, View view, Bitmap loadedBitmap) {
                if (!adLoaded) {
                    BitmapDrawable tileDrawable = new BitmapDrawable(AdBannerView.this.getResources(), loadedBitmap);
                    // Repeating the bitmap in both directions lets a small image fill a banner of
                    // any size.
                    tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    AdBannerView.this.setBackground(tileDrawable);
                }
            }
        });
    }

    /**
     * Missing web view means failure, and an already visible web view means a repeated call.
     * Otherwise AdConfigManager.canShow decides between revealing the ad and failing over to the
     * next one.
     */
    public static void finishLoading(AdBannerView banner) {
        // Stopping the timeout first keeps it from calling onLoadFailed after this method has
        // settled the outcome.
        if (banner.timeoutHandler != null) {
            banner.timeoutHandler.removeCallbacksAndMessages(null);
            banner.timeoutHandler = null;
        }

        if (banner.webViewRef == null || banner.webViewRef.get() == null) {
            banner.onLoadFailed();
        } else if (banner.webViewRef.get().getVisibility() == VISIBLE) {
            // Already shown; a repeated page-finished callback changes nothing.
        } else if (AdConfigManager.getInstance().canShow(banner, banner.callback)) {
            banner.adLoaded = true;
            banner.webViewRef.get().setVisibility(VISIBLE);
            banner.callback.reportAdResult(1);
            banner.callback.startEntryAnimation(banner);
        } else {
            banner.onLoadFailed();
        }
    }

    /**
     * Tears this banner down before asking the callback for the next ad, so the old web view is
     * gone when a new one loads.
     */
    public final void onLoadFailed() {
        release();
        callback.loadNextAd();
    }

    /**
     * Can run repeatedly, since every step checks for null and then clears the field; it runs on
     * detach and on every failure.
     */
    public final void release() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }

        // The web view is stopped before AdConfigManager destroys it; exceptions are swallowed so
        // teardown still reaches the later steps.
        try {
            if (webViewRef != null && webViewRef.get() != null) {
                webViewRef.get().stopLoading();
                AdConfigManager.getInstance().destroyView(webViewRef.get());
            }
        } catch (Exception e) {
            // Ignoring
        }

        try {
            if (webViewRef != null) {
                webViewRef.clear();
                webViewRef = null;
            }
        } catch (Exception e) {
            // Ignoring
        }

        removeAllViews();
    }

    @Override
    public void onDetachedFromWindow() {
        // Releasing before the superclass call stops the timeout and the web view as soon as the
        // banner leaves the window.
        release();

        super.onDetachedFromWindow();
    }

    public void onPause() {

    }

    public void onResume() {
        // Resetting the flag lets the first click after each resume be reported again.
        reported = false;
    }

    /**
     * Unlike the other constructor, this one keeps the given size and does not load the tiled
     * background.
     */
    public AdBannerView(BannerAdView callback, Context context, String html, final int width, final int height) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.url = html;
        this.width = width;
        this.height = height;
    }

    public static boolean isAdLoaded(AdBannerView banner) {
        return banner.adLoaded;
    }

    public static Context getHostContext(AdBannerView banner) {
        return banner.context;
    }

    public static String getUrl(AdBannerView banner) {
        return banner.url;
    }

    public static boolean isReported(AdBannerView banner) {
        return banner.reported;
    }

    /**
     * Always returns true; the shown callers ignore the value.
     */
    public static boolean markReported(AdBannerView banner) {
        banner.reported = true;
        return true;
    }

    public static BannerAdView getCallback(AdBannerView banner) {
        return banner.callback;
    }

    public static WeakReference<LeakFreeWebView> getWebViewRef(AdBannerView banner) {
        return banner.webViewRef;
    }

    public static void triggerFail(AdBannerView banner) {
        banner.onLoadFailed();
    }

    /**
     * Handles page events of the banner's web view: a finished page goes to finishLoading, and any
     * navigation is stopped and opened as a landing URL instead.
     */
    public final class PageLoadClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            app.log.Logger.getInstance().debug(PageLoadClient.class, "[onPageFinished] url:" + url);

            finishLoading(AdBannerView.this);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            app.log.Logger.getInstance().debug(PageLoadClient.class, "[shouldOverrideUrlLoading] url:" + url);

            try {
                if (view != null) {
                    view.stopLoading();
                }

                // After a successful open, the first click since resume is reported, and
                // completion is reported on every successful open.
                if (AdConfigManager.getInstance().openLandingUrl(context, url, AdBannerView.this.url, 1, 1, 1)) {
                    if (!reported) {
                        reported = true;
                        callback.notifyClicked();
                    }

                    callback.notifyCompleted();
                }
            } catch (Exception e) {
                // Ignoring
            }
            // Returning true keeps the web view from loading the URL itself.
            return true;
        }
    }

}
