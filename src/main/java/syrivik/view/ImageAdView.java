/*
 * Image banner ad view driven by a BannerAdView host. The banner load listener calls show when the
 * loaded image is the one held in imageRef. Show clears pending handler callbacks, attaches the
 * view through AdConfigManager, makes the image visible, informs the host and fires the impression
 * and completion URLs. A failed load, a missing image or a refused attach ends in dismiss, which
 * tears the view down with releaseResources and then asks the host to load the next ad.
 */
package syrivik.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.banner.BannerAdView;
import app.data.AdItem;
import app.log.HttpRequest;

import ad.core.AdConfigManager;

import java.lang.ref.WeakReference;

public class ImageAdView extends LinearLayout {
    public BannerAdView host;
    public AdItem adInfo = null;
    public Handler handler = null;
    public String mediaKey = null;
    public Context viewContext = null;
    /**
     * Weak reference to the banner ImageView. Show, releaseResources and the timeout task check
     * both the reference and its referent for null.
     */
    public WeakReference<ImageView> imageRef = null;

    /**
     * Resources are released before the host loads the next ad, so the old image and pending
     * callbacks are gone first.
     */
    public final void dismiss() {
        releaseResources();
        this.host.loadNextAd();
    }

    public static void show(ImageAdView adView) {
        Handler handler = adView.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            adView.handler = null;
        }
        if (adView.imageRef != null && adView.imageRef.get() != null) {
            // When attachAdView returns false the ad is dismissed, and none of the visibility,
            // report or URL steps run.
            if (AdConfigManager.getInstance().attachAdView((View) adView, adView.host)) {
                adView.imageRef.get().setVisibility(0);
                adView.host.reportAdResult(4);
                adView.host.startEntryAnimation(adView);
                if (adView.adInfo != null && adView.adInfo.impressionUrl != null) {
                    new HttpRequest().execute(adView.adInfo.impressionUrl, null, HttpRequest.HttpMethod.GET);
                }
                if (adView.adInfo.completeUrl != null) {
                    new HttpRequest().execute(adView.adInfo.completeUrl, null, HttpRequest.HttpMethod.GET);
                    return;
                }
                return;
            }
            adView.dismiss();
            return;
        }
        adView.dismiss();
    }

    public final void releaseResources() {
        // Callbacks are removed first so a pending timeout task cannot run after teardown; with
        // imageRef nulled it would dismiss again and make the host load another ad.
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        // Errors while clearing or destroying the image are swallowed, so the reference is still
        // cleared and the children are still removed.
        try {
            if (this.imageRef != null && this.imageRef.get() != null) {
                AdConfigManager.getInstance().clearImage(this.imageRef.get());
                AdConfigManager.getInstance().destroyView((View) this.imageRef.get());
            }
        } catch (Exception unused) {
        }
        WeakReference<ImageView> weakReference = this.imageRef;
        if (weakReference != null) {
            weakReference.clear();
            this.imageRef = null;
        }
        removeAllViews();
    }

    @Override // android.view.ViewGroup, android.view.View
    public void onDetachedFromWindow() {
        releaseResources();
        super.onDetachedFromWindow();
    }

    public ImageAdView(BannerAdView bannerAdView, Context context, String str) {
        super(context);
        this.viewContext = context;
        this.host = bannerAdView;
        this.mediaKey = str;
        // 0 is LinearLayout.HORIZONTAL.
        setOrientation(0);
        setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                try {
                    // The host is told of the click and completion only when openLandingUrl
                    // returns true. Any exception, including a null adInfo, is swallowed and the
                    // click does nothing.
                    if (AdConfigManager.getInstance().openLandingUrl(ImageAdView.this.viewContext, ImageAdView.this.adInfo.clickUrl, ImageAdView.this.mediaKey, 1, 1, 4)) {
                        ImageAdView.this.host.onAdClicked();
                        ImageAdView.this.host.notifyCompleted();
                    }
                } catch (Exception unused) {
                }
            }
        });
    }

    /**
     * The eight radii are x,y pairs for the four corners, all zero here; the fill is the given
     * packed ARGB int.
     */
    public static ShapeDrawable createRoundedBackground() {
        float[] fArr = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(fArr, null, null));
        shapeDrawable.getPaint().setColor(-13982731);
        return shapeDrawable;
    }

    /**
     * These are no-ops here, whereas VideoAdView's counterparts pause and restart its player.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Static accessors for the helper classes; getImageRef and dismissView are the ones the
     * listener and timeout task call.
     */
    public static Context getViewContext(ImageAdView imageAdView) {
        return imageAdView.viewContext;
    }

    public static AdItem getAdInfo(ImageAdView imageAdView) {
        return imageAdView.adInfo;
    }

    public static String getMediaKey(ImageAdView imageAdView) {
        return imageAdView.mediaKey;
    }

    public static BannerAdView getHost(ImageAdView imageAdView) {
        return imageAdView.host;
    }

    public static WeakReference getImageRef(ImageAdView imageAdView) {
        return imageAdView.imageRef;
    }

    public static void dismissView(ImageAdView imageAdView) {
        imageAdView.dismiss();
    }
}
