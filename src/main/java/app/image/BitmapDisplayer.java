/*
 * Puts an already decoded bitmap into an ImageView and reports the outcome to an optional callback
 * through BitmapDispatcher. It refuses to run off the main thread and refuses bitmaps of 100 MB or
 * more. It also owns the PlaceholderBitmap that callers can show in a view or replace.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.bitmaploader.BitmapCallback;
import app.bitmaploader.BitmapDispatcher;

import com.cyratra.android.utils.i_2;

public class BitmapDisplayer {

    public static final String TAG = ImageLoader.class.getSimpleName() + "$" + BitmapDisplayer.class.getSimpleName();
    public PlaceholderBitmap placeHolder;

    public BitmapDisplayer() {
        placeHolder = new PlaceholderBitmap();
    }

    public void setPlaceHolderInImageView(ImageView imageView) {
        placeHolder.showPlaceHolder(imageView);
    }

    public void setDefaultPlaceHolder(Drawable drawable) {
        placeHolder.setDefaultPlaceHolder(drawable);
    }

    public void setBitmapInImageView(Bitmap bitmap, ImageView imageView,
                                     @Nullable BitmapCallback callback) {

        // Off the main thread this only logs and returns, so the callback is never invoked and the
        // view is left as it was.
        if (!ImageUtils.isRunningUIThread()) {
            // Not on UI thread, the bitmap is not set.
            i_2.e(TAG, "Please use UI Thread to set Bitmap in ImageView.");
            return;
        }

        // Setting bitmap in view.
        int expectedSize = ImageUtils.byteSizeOf(bitmap);

        // The limit below is 100 × 1024 × 1024 = 104857600 bytes; a bitmap at or over it is
        // reported as a failure without touching the view.
        i_2.d(TAG, "setBitmapInImageView() | Expected Bitmap size in memory = " + expectedSize);
        // 100 MB limit
        if (expectedSize >= 104857600) {
            final String errorMessage = "setBitmapInImageView can't set too large bitmap (" + expectedSize + ").";
            BitmapDispatcher.returnResultOnUIThread(callback, false, null, errorMessage);
            return;
        }

        // OutOfMemoryError is not an Exception, so it needs its own catch; either way the failure
        // message goes to the callback.
        try {
            imageView.setImageBitmap(bitmap);
            BitmapDispatcher.returnResultOnUIThread(callback, true, bitmap, null);

        } catch (Exception e) {
            BitmapDispatcher.returnResultOnUIThread(callback, false, null, e.getMessage());

        } catch (OutOfMemoryError error) {
            BitmapDispatcher.returnResultOnUIThread(callback, false, null, error.getMessage());
        }
    }
}
