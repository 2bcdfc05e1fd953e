/*
 * Delivers a bitmap load result to a BitmapCallback on the main thread. returnResultOnUIThread
 * ignores a null callback. Off the UI thread it posts the delivery through the shared main-looper
 * handler; on the UI thread it calls deliverResult at once. deliverResult then calls onSuccess or
 * onFailure according to the boolean flag.
 */
package app.bitmaploader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.image.ImageUtils;

/*
 * Dispatches a Bitmap to be returned/delivered onSuccess or onFailure
 * on the main thread if running on another thread.
 */
public class BitmapDispatcher {

	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	public static void deliverResult(final boolean onSuccess,
									  final BitmapCallback callback,
									  final Bitmap bitmap,
									  final String message) {
		if (onSuccess) {
			callback.onSuccess(bitmap);
		} else {
			callback.onFailure(message);
		}
	}

	public static void returnResultOnUIThread(final BitmapCallback callback,
										final boolean onSuccess,
										final Bitmap bitmap,
										final String message) {
		if (callback == null) {
			return;
		}

		// Posting lets worker threads call this while callback code still runs on the main thread;
		// the posted path only forwards through dispatchResult to deliverResult.
		if (!ImageUtils.isRunningUIThread()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatchResult(onSuccess, callback, bitmap, message);
				}
			});
		} else {
			deliverResult(onSuccess, callback, bitmap, message);
		}
	}

	public static void dispatchResult(final boolean onSuccess,
									   final BitmapCallback callback,
									   final Bitmap bitmap,
									   final String message) {
		deliverResult(onSuccess, callback, bitmap, message);
	}
}
