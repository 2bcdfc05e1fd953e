/*
 * Image-load callbacks for a VideoAdView's image that decide whether the ad goes ahead. A failure,
 * or a completed load with no bitmap, calls VideoAdView.dismissView, which releases the view and
 * has the host load the next ad. A completed load for the ImageView still held in imageRef calls
 * showVideo. That adds the video surface when the ad is ready, and shows the image alone
 * otherwise.
 */
package syrivik.view;

import android.graphics.Bitmap;
import android.view.View;

import app.log.Logger;

import app.imageio.LoadError;

import imagelistener.ImageLoadListener;

public final class VideoAdView$ImageLoadListener implements ImageLoadListener {
    public final VideoAdView adView;

    @Override // imagelistener.ImageLoadListener
    public final void onLoadingStarted() {
    }

    @Override // imagelistener.ImageLoadListener
    public final void onLoadingFailed(String imagUri, LoadError failReason) {
        Logger logger = Logger.getInstance();
        logger.debug(VideoAdView$ImageLoadListener.class, "onLoadingFailed - imagUri : " + imagUri + ", failReason : " + failReason.kind);
        VideoAdView.dismissView(this.adView);
    }

    @Override // imagelistener.ImageLoadListener
    public final void onLoadingComplete(String imagUri, View view, Bitmap loadedImage) {
        Logger logger = Logger.getInstance();
        logger.debug(VideoAdView$ImageLoadListener.class, "onLoadingComplete - imagUri : " + imagUri + ", loadedImage : " + loadedImage);
        if (loadedImage != null) {
            try {
                // Only the current ImageView counts; a completion for any other view is ignored
                // without dismissing. Any exception, such as a null imageRef after release, is
                // swallowed.
                if (VideoAdView.getImageRef(this.adView).get() != null && VideoAdView.getImageRef(this.adView).get() == view) {
                    VideoAdView.showVideo(this.adView);
                    return;
                }
                return;
            } catch (Exception unused) {
                return;
            }
        }
        VideoAdView.dismissView(this.adView);
    }

    @Override // imagelistener.ImageLoadListener
    public final void onLoadingCancelled(String imagUri) {
        Logger.getInstance().debug(VideoAdView$ImageLoadListener.class, "onLoadingCancelled - imagUri : " + imagUri);
    }

    public VideoAdView$ImageLoadListener(VideoAdView videoAdView) {
        this.adView = videoAdView;
    }
}
