/*
 * Runnable that dismisses a VideoAdView whose image has not become visible in time.
 */
package syrivik.view;

import android.widget.ImageView;

import app.log.Logger;

public final class VideoAdView$ImageTimeoutTask implements Runnable {
    public final VideoAdView adView;

    @Override // java.lang.Runnable
    public final void run() {
        // Dismisses when imageRef is null, its ImageView was collected, or it is not VISIBLE (0);
        // show sets VISIBLE and removes pending callbacks before that can happen.
        if (VideoAdView.getImageRef(this.adView) == null || VideoAdView.getImageRef(this.adView).get() == null || ((ImageView) VideoAdView.getImageRef(this.adView).get()).getVisibility() != 0) {
            Logger.getInstance().debug(VideoAdView$ImageTimeoutTask.class, "Imageview loading time is delayed.");
            VideoAdView.dismissView(this.adView);
        }
    }

    public VideoAdView$ImageTimeoutTask(VideoAdView videoAdView) {
        this.adView = videoAdView;
    }
}
