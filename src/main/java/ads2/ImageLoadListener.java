/*
 * Applies the result of one image load to its AdView. A completed load with a bitmap marks the
 * view loaded. A null bitmap or a failed load clears the ad through AdView.clearAd. A cancelled
 * load is only logged and onLoadingStarted does nothing, so the view keeps whatever state it had.
 */
package ads2;

import android.graphics.Bitmap;
import android.view.View;

import app.imageio.LoadError;
import imageload.ImageLoadCallback;
import app.log.Logger;

public final class ImageLoadListener implements ImageLoadCallback {
	private AdView adView;
	
	public ImageLoadListener(AdView adView) {
		this.adView = adView;
	}

	public final void onLoadingCancelled(String imageUri) {
		Logger.getInstance().debug(ImageLoadListener.class, "onLoadingCancelled - imagUri : "+imageUri);
	}

	public final void onLoadingComplete(String imageUri, View view,	Bitmap loadedImage) {
		Logger.getInstance().debug(ImageLoadListener.class, "onLoadingComplete - imagUri : "+imageUri+", loadedImage : "+loadedImage);
		
		if (loadedImage != null) {
			AdView.markLoaded(this.adView);
		} else {
			AdView.clearAd(this.adView);
		}
	}

	public final void onLoadingFailed(String imageUri, LoadError failReason) {
		Logger.getInstance().debug(ImageLoadListener.class, "onLoadingFailed - imagUri : "+imageUri+", failReason : "+failReason.type);
		AdView.clearAd(this.adView);
	}

	public final void onLoadingStarted() {
	}
}
