/*
 * Static helpers shared by the image classes. They cover bitmap byte size, Drawable-to-Bitmap
 * conversion, a main-thread check, view dimensions, URL shortening for logs, and sampled reporting
 * of oversized bitmaps through the network manager's event handler.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.network.handlers.TBLKustoHandler;
import com.cyratra.android.utils.i_2;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import app.report.GlobalExceptionReport;

public class ImageUtils {
    public static final String TAG = "d";

    /**=== MODIFIABLE CONSTANTS ===**/
    public static int maxUrlLength = 64;

    /*** METHODS ***/
    public static int byteSizeOf(Bitmap bitmap) {
        // getAllocationByteCount gives the memory backing the bitmap, which can exceed the pixels
        // in use when a buffer is reused; null counts as 0.
        return bitmap == null ? 0 : bitmap.getAllocationByteCount();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            i_2.d(TAG, "drawableToBitmap() | Can't convert Drawable to Bitmap, drawable is null.");
            return null;

        } else if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is returned directly rather than redrawn; if it holds
            // none, the code falls through to drawing.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }

        }
        // Drawables without an intrinsic size, such as a plain colour, report -1 here, so those
        // yield null rather than a bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            i_2.d(TAG, "drawableToBitmap() | Can't convert Drawable to Bitmap, drawable dimensions are 0 or not set.");
            return null;

        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    public static boolean isRunningUIThread() {
        // True only when the calling thread is the main looper's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /*** GETTERS ***/
    public static Pair<Integer, Integer> getImageViewDimensions(ImageView imageView) {
        if (imageView == null) {
            // Cannot get dimensions.
            return new Pair<>(0, 0);

        } else {
            // Measured sizes stay 0 until the view has been through layout, which the down-sampler
            // treats as an unknown size.
            return new Pair<>(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
        }
    }

    public static String getShortenedUrl(String imageUrl) {
        // Keeps at most maxUrlLength characters for logging: with the default of 64, a
        // 100-character URL becomes its first 64 characters, and null or empty gives an empty
        // string.
        return TextUtils.isEmpty(imageUrl) ? "" : imageUrl.substring(0, Math.min(maxUrlLength, imageUrl.length()));
    }

    /**=== BUSINESS LOGIC ===**/
    public static void reportTooLargeBitmap(String url, int byteSize) {
        // randomNum lies in [0, 10) and anything above 1.0 returns, so roughly one event in ten is
        // reported; for example, 0.7 is sent and 4.2 is dropped.
        double randomNum = Math.random() * 10;

        // Reporting only a sample of these events.
        if (randomNum > 1.0) {
            // Not logging about this event.
            return;
        }

        GlobalExceptionReport report = new GlobalExceptionReport(new Throwable("TBLNative got an image that is too large (" + byteSize + "b) to load from url (" + url + ")."));
        TBLKustoHandler kustoHandler = Taboola.getTaboolaImpl().getNetworkManager().getKustoHandler();
        // Without a handler the report is dropped. Either response is only logged, so no retry
        // happens and no result reaches the caller.
        if (kustoHandler != null) {
            kustoHandler.sendEventToKusto(report, new HttpManager.NetworkResponse() {
                @Override
                public void onError(HttpError error) {
                    i_2.d(TAG, "reportTooLargeBitmapToKusto() | response: " + error);
                }

                @Override
                public void onResponse(HttpResponse response) {
                    i_2.d(TAG, "reportTooLargeBitmapToKusto() | response: " + response);
                }
            });
        }

    }
}
