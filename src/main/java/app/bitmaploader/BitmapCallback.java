package app.bitmaploader;

import android.graphics.Bitmap;

/**
 * Callback used to deliver the loaded bitmap through onSuccess
 * and an error through onFailure.
 */
public interface BitmapCallback {
	/**
	 * When routed through BitmapDispatcher, exactly one of these runs per result, on the main
	 * thread.
	 */
	void onSuccess(Bitmap bitmap);
	
	void onFailure(String failureMessage);
}
