/*
 * Runnable that dismisses an ImageAdView whose banner image has not become visible in time.
 */
package syrivik.view;

import android.widget.ImageView;

import app.log.Logger;

public final class ImageAdView$BannerTimeoutTask implements Runnable {
    public final ImageAdView adView;

    @Override // java.lang.Runnable
    public final void run() {
        // Dismisses when imageRef is null, its ImageView was collected, or the view is not VISIBLE
        // (0). Show sets VISIBLE and removes pending callbacks first, so a shown ad is left alone.
        if (ImageAdView.getImageRef(this.adView) == null || ImageAdView.getImageRef(this.adView).get() == null || ((ImageView) ImageAdView.getImageRef(this.adView).get()).getVisibility() != 0) {
            Logger.getInstance().debug(ImageAdView$BannerTimeoutTask.class, "Imageview loading time is delayed.");
            ImageAdView.dismissView(this.adView);
        }
    }

    public ImageAdView$BannerTimeoutTask(ImageAdView imageAdView) {
        this.adView = imageAdView;
    }
}
