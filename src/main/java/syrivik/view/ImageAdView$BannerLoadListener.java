/*
 * Receives image-load callbacks for an ImageAdView's banner and decides whether the ad is shown or
 * dropped. A failed load, or a completed load with no bitmap, calls ImageAdView.dismissView, which
 * releases the view and asks the host for the next ad. A completed load for the ImageView still
 * held in imageRef calls ImageAdView.show. Start and cancel events only log or do nothing.
 */
package syrivik.view;

import android.graphics.Bitmap;
import android.view.View;

import app.log.Logger;

import app.imageio.LoadError;

import imagelistener.ImageLoadListener;

public final class ImageAdView$BannerLoadListener implements ImageLoadListener {
    public final ImageAdView adView;

    @Override // imagelistener.ImageLoadListener
    public final void onLoadingStarted() {
    }

    @Override // imagelistener.ImageLoadListener
    public final void onLoadingFailed(String imagUri, LoadError failReason) {
        Logger logger = Logger.getInstance();
        logger.debug(ImageAdView$BannerLoadListener.class, "onLoadingFailed - imagUri : " + imagUri + ", failReason : " + failReason.kind);
        ImageAdView.dismissView(this.adView);
    }

    @Override // imagelistener.ImageLoadListener
    public final void onLoadingComplete(String imagUri, View view, Bitmap loadedImage) {
        Logger logger = Logger.getInstance();
        logger.debug(ImageAdView$BannerLoadListener.class, "onLoadingComplete - imagUri : " + imagUri + ", loadedImage : " + loadedImage);
        if (loadedImage != null) {
            try {
                // The comparison is by reference, so a completion for any other view is ignored
                // with neither show nor dismiss. Any exception here, such as a null imageRef after
                // release, is also swallowed.
                if (ImageAdView.getImageRef(this.adView).get() != null && ImageAdView.getImageRef(this.adView).get() == view) {
                    ImageAdView.show(this.adView);
                    return;
                }
                return;
            } catch (Exception unused) {
                return;
            }
        }
        ImageAdView.dismissView(this.adView);
    }

    @Override // imagelistener.ImageLoadListener
    public final void onLoadingCancelled(String imagUri) {
        Logger.getInstance().debug(ImageAdView$BannerLoadListener.class, "onLoadingCancelled - imagUri : " + imagUri);
    }

    public ImageAdView$BannerLoadListener(ImageAdView imageAdView) {
        this.adView = imageAdView;
    }
}
