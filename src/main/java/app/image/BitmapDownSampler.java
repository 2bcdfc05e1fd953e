package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyratra.android.utils.TBLSdkDetailsHelper;
import com.cyratra.android.utils.i_2;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import app.context.AppContext;

/**
 * Decodes downloaded image bytes at a power-of-two inSampleSize, so the pixel memory allocated is
 * close to the target size rather than the full source size.
 */
public class BitmapDownSampler {

    public static final String TAG = ImageLoader.class.getSimpleName() + "$" + BitmapDownSampler.class.getSimpleName();

    public int displayHeight;
    public int displayWidth;

    public BitmapDownSampler() {
        // The display size is read only here. Call initDisplaySize again to pick up a new display
        // size.
        initDisplaySize();
    }

    // Calculates what inSampleSize factor to apply to sampled down images according to target
    // dimensions.
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                     int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        i_2.d(TAG, "calculateInSampleSize() | Dimensions: source(" + width + ", " + height + "), target(" + reqWidth + ", " + reqHeight + ")");

        // A source that already fits the target keeps inSampleSize 1, because the decoder never
        // upscales.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                // Example: source 4000x3000 and target 500x500 give halves 2000x1500. The factor
                // goes 1, then 2, then 4, and stops because 1500/4 = 375 < 500. The decoded size
                // is 1000x750, which still covers the target.
                inSampleSize *= 2;
            }
        }

        i_2.d(TAG, "calculateInSampleSize() | inSampleSize = " + inSampleSize);
        return inSampleSize;
    }

    public Bitmap getDownSampledBitmap(HttpResponse response, int width, int height) {
        try {
            // Getting image dimensions without loading it in memory.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Must run before calculateInSampleSize, which reads outWidth and outHeight from these
            // options.
            decodeBounds(options, response);

            // Downsampling using inSampleSize param.
            if (width != 0 && height != 0) {
                // ImageView has dimensions set, setting target dimensions to those of the ImageView.
                i_2.d(TAG, "getDownSampledBitmap() | Target ImageView width = " + width + ", height = " + height);
                options.inSampleSize = calculateInSampleSize(options, width, height);

            } else {
                // ImageView size is not known yet, scaling bitmap down to full screen dimensions.
                i_2.d(TAG, "getDownSampledBitmap() | Target dimensions require scaling down to full screen.");
                options.inSampleSize = calculateInSampleSize(options, displayWidth, displayHeight);
            }

            // Without this reset the second decode would again return bounds only, with no pixels.
            options.inJustDecodeBounds = false;

            // Returns null when the bytes can't be decoded, and callers treat that as failure.
            return BitmapFactory.decodeByteArray(response.mMessageAsBytes, 0, response.mMessageAsBytes.length, options);

        } catch (Exception e) {
            // Only Exception is caught here. An OutOfMemoryError during decoding propagates to the
            // caller.
            i_2.e(TAG, "Could not down sample Bitmap, returning original downloaded size. Exception: " + e.getMessage());
            return null;
        }
    }

    public final void initDisplaySize() {
        Context context = AppContext.getInstance().getApplicationContext();
        this.displayHeight = TBLSdkDetailsHelper.getDisplayHeight(context);
        this.displayWidth = TBLSdkDetailsHelper.getDisplayWidth(context);
    }

    /**
     * Mutates and returns the same options object. In bounds-only mode no pixels are allocated.
     * Undecodable bytes leave outWidth and outHeight at -1, which yields inSampleSize 1.
     */
    public BitmapFactory.Options decodeBounds(BitmapFactory.Options options, HttpResponse response) throws IllegalArgumentException {
        // Getting image dimensions without loading it in memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(response.mMessageAsBytes, 0, response.mMessageAsBytes.length, options);
        i_2.d(TAG, "downloadAndCacheImage() | Got image dimensions (" + options.outWidth + ", " + options.outHeight + ")");
        return options;
    }
}
