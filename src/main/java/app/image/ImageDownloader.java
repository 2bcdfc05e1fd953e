/*
 * Downloads an image URL on a background executor and retries once on a network error. It then
 * decodes the response bytes on the executor, down-sampled toward the target ImageView's measured
 * size, or toward the display size when that is unknown. Every outcome reaches the caller's
 * BitmapCallback through BitmapDispatcher.returnResultOnUIThread. An empty URL, a null response, a
 * failed decode, a decoded bitmap of 100 MB or more, or a thrown exception or OutOfMemoryError all
 * end as a failure.
 */
package app.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.bitmaploader.BitmapCallback;
import app.bitmaploader.BitmapDispatcher;
import app.concurrent.BackgroundExecutor;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.network.handlers.TBLBlicassoHandler;
import com.cyratra.android.utils.i_2;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

public class ImageDownloader {

    public static final String TAG = "f";

    /**
     * Runs both the start of the download and the decode step, keeping them off the calling
     * thread.
     */
    public BackgroundExecutor executor;
    public TBLBlicassoHandler handler;
    public BitmapDownSampler sampler;

    public ImageDownloader() {
        this.executor = new BackgroundExecutor();
        // The network handler is looked up once, at construction, and reused for every download.
        this.handler = Taboola.getTaboolaImpl().getNetworkManager().getBlicassoHandler();
        this.sampler = new BitmapDownSampler();
    }

    public void getBitmapFromUrl(final String imageUrl, @Nullable final ImageView imageView, final BitmapCallback callback) {

        // TextUtils.isEmpty covers both null and empty, so no task is queued for such URLs.
        if (TextUtils.isEmpty(imageUrl)) {
            i_2.d(TAG, "downloadImage() | imageUrl is null or empty.");
            BitmapDispatcher.returnResultOnUIThread(callback, false, null, "downloadImage() | imageUrl is null or empty.");
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                downloadWithRetry(imageUrl, 0, imageView, callback);
            }
        });
    }

    /**
     * attempt starts at 0 from getBitmapFromUrl, and the check in onError allows exactly one
     * retry: attempt 0 fails and retries as 1, then attempt 1 fails and reports the error.
     */
    public final void downloadWithRetry(final String imageUrl, final int attempt, final ImageView imageView,
                                        final BitmapCallback callback) {
        i_2.d(TAG, "downloadAndCacheImage() | Downloading image [Shortened url=" + ImageUtils.getShortenedUrl(imageUrl) + ", attempt#" + attempt + "]");

        this.handler.getImage(imageUrl, new HttpManager.NetworkResponse() {
            @Override
            public void onError(HttpError error) {
                if (attempt < 1) {
                    i_2.d(TAG, "downloadAndCacheImage() | Error: " + error.toString() + " | Retrying..");
                    downloadWithRetry(imageUrl, attempt + 1, imageView, callback);

                } else {
                    // Number of retries has expired.
                    BitmapDispatcher.returnResultOnUIThread(callback, false, null, error.toString());
                }
            }

            @Override
            public void onResponse(final HttpResponse response) {
                // Without body bytes there is nothing to decode, so this fails before any decode
                // work is queued.
                if (response == null || response.mMessageAsBytes == null ) {
                    BitmapDispatcher.returnResultOnUIThread(callback, false, null, "Could not decode response as Bitmap. Server response is null.");
                    return;
                }

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Both Exception and OutOfMemoryError are caught, since decoding a large
                        // image can throw either and neither would otherwise reach the callback.
                        try {
                            // A null ImageView, as passed by cacheImageFromUrl, or a view not yet
                            // measured gives (0, 0), which makes the sampler target the full
                            // display size instead.
                            Pair<Integer, Integer> reqDimen = ImageUtils.getImageViewDimensions(imageView);
                            Bitmap bitmap = sampler.getDownSampledBitmap(response, reqDimen.first, reqDimen.second);

                            // Verifying decoded bitmap is not null
                            if (bitmap == null) {
                                BitmapDispatcher.returnResultOnUIThread(callback, false, null, "Could not decode response as Bitmap.");
                                return;
                            }
                            // The size check uses the decoded, already down-sampled bitmap, so
                            // only images still 100 MB or more after sampling are rejected and
                            // considered for reporting.
                            int byteSize = ImageUtils.byteSizeOf(bitmap);

                            // 100 MB limit
                            if (byteSize >= 104857600) {
                                ImageUtils.reportTooLargeBitmap(imageUrl, byteSize);
                                BitmapDispatcher.returnResultOnUIThread(callback, false, null, "Server returned a too large Bitmap.");
                                return;
                            }

                            BitmapDispatcher.returnResultOnUIThread(callback, true, bitmap, null);

                        } catch (Exception e) {
                            BitmapDispatcher.returnResultOnUIThread(callback, false, null, e.getMessage());

                        } catch (OutOfMemoryError error) {
                            BitmapDispatcher.returnResultOnUIThread(callback, false, null, error.getMessage());
                        }
                    }
                });
            }
        });
    }
}
