/*
 * Drives loading a URL into an ImageView. setUrlInImageView first records the URL as the view's
 * latest request and optionally shows the placeholder. It then serves the bitmap from the LRU
 * cache or starts a download. A result is shown only while its URL is still the view's latest
 * request, after which that entry is cleared, and a downloaded bitmap is cached either way. On
 * failure, the latest request falls back to the caller's error resource or to a fallback thumbnail
 * drawn from resources.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import app.bitmaploader.BitmapCallback;
import app.bitmaploader.BitmapDispatcher;
import app.image2.BitmapLruCache;

public class ImageLoader {

    public final BitmapDisplayer displayer;
    public final BitmapLruCache cache;
    public final ImageDownloader downloader;
    public final RequestTracker requestTracker;

    /**
     * Created lazily by getInstance and then shared by all callers.
     */
    public static ImageLoader instance;

    public ImageLoader() {
        this.displayer = new BitmapDisplayer();
        this.cache = new BitmapLruCache();
        this.downloader = new ImageDownloader();
        requestTracker = new RequestTracker();
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    // Draws fallback thumbnail from resources packed with SDK.
    public final void drawFallbackThumbnail(ImageView imageView) {
        Drawable drawable = ResourcesCompat.getDrawable(imageView.getContext().getResources(), com.cyratra.android.e_2.taboola_fallback_thubmnail_image, null);

        // With no drawable, or an unmeasured view whose width or height is 0, there is no target
        // size to scale to, so nothing is drawn.
        if (drawable == null || imageView.getWidth() <= 0 || imageView.getHeight() <= 0)
            return;

        // The drawable is drawn at its intrinsic size, then scaled to exactly the view's width and
        // height with filtering off, so its aspect ratio follows the view rather than the
        // drawable.
        Bitmap tempBitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        imageView.setImageBitmap(Bitmap.createScaledBitmap(tempBitmap, imageView.getWidth(), imageView.getHeight(), false));
    }

    public void setUrlInImageView(final String url, final ImageView imageView, @Nullable Integer errorImageRes) {
        // Shorthand with no placeholder and no callback.
        setUrlInImageView(url, imageView, false, errorImageRes, null);
    }

    public void setUrlInImageView(final String url, final ImageView imageView, boolean showPlaceHolder, @Nullable final Integer errorImageRes, @Nullable final BitmapCallback callback) {
        // Adding imageView -> imageUrl to RequestTracker to know the last URL being requested for imageView.
        requestTracker.setRequestForImageView(imageView, url);

        if (showPlaceHolder) {
            displayer.setPlaceHolderInImageView(imageView);
        }

        // Trying to load this imageView's LRU memory cache first.
        final Bitmap cachedBitmap = cache.loadBitmapFromCache(url);
        // On a cache hit for a view that has since asked for another URL, nothing is displayed and
        // the newer request's entry is kept.
        if (cachedBitmap != null) {
            // Image is in the cache. Changing image by check if its the last one.
            if (requestTracker.isLastImageRequestForImage(imageView, url)) {
                displayer.setBitmapInImageView(cachedBitmap, imageView, callback);
                requestTracker.removeRequestForImageView(imageView);
            }
            return;
        }

        // Downloading and caching the image.
        this.downloader.getBitmapFromUrl(url, imageView, new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // setBitmapInImageView only acts on the main thread, so the bitmap appears only if
                // this callback is delivered there. The bitmap is cached even when the request is
                // stale, so a later call for the same URL is served from the cache.
                if (requestTracker.isLastImageRequestForImage(imageView, url)) {
                    displayer.setBitmapInImageView(bitmap, imageView, callback);
                    requestTracker.removeRequestForImageView(imageView);
                }
                // Adding bitmap to LRU Cache.
                cache.saveBitmapInCache(url, bitmap);
            }

            @Override
            public void onFailure(String errorDescription) {
                // The caller's callback hears every failure, even for a request that has been
                // superseded; only the fallback drawn into the view depends on being the latest
                // request.
                BitmapDispatcher.returnResultOnUIThread(callback, false, null, errorDescription);
                if (requestTracker.isLastImageRequestForImage(imageView, url)) {
                    // Failed loading last image for this ImageView.
                    requestTracker.removeRequestForImageView(imageView);

                    // A null resource and resource id 0 are both treated as none given.
                    if (errorImageRes == null || errorImageRes == 0) {
                        // Reverting to fallback thumbnail.
                        drawFallbackThumbnail(imageView);
                    } else {
                        // Reverting to errorImageRes.
                        imageView.setImageResource(errorImageRes);
                    }
                }
            }
        });
    }

    /**
     * Downloads with no target view, so sampling targets the display size. Success only fills the
     * cache and is not passed on, so callback hears about failures only.
     */
    public void cacheImageFromUrl(final String url, final BitmapCallback callback) {
        this.downloader.getBitmapFromUrl(url, null, new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                cache.saveBitmapInCache(url, bitmap);
            }

            @Override
            public void onFailure(String errorDescription) {
                BitmapDispatcher.returnResultOnUIThread(callback, false, null, errorDescription);
            }
        });
    }

    public BitmapLruCache getBlicacho() {
        return this.cache;
    }

    public void setDefaultPlaceHolder(Drawable drawable) {
        displayer.setDefaultPlaceHolder(drawable);
    }
}
