package app.image2;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.Nullable;

import com.cyratra.android.utils.Logger;

import cacheutil.CacheUtils;

import app.image.ImageLoader;
import app.image.ImageUtils;

/**
 * Bitmap cache keyed by image URL, with its capacity counted in bytes rather than entries.
 */
public class BitmapLruCache
{
    public static final String logTag = ImageLoader.class.getSimpleName() + "$" + BitmapLruCache.class.getSimpleName();

    // Cache stored as url to bitmap
    public LruCache<String, Bitmap> cache;

    public BitmapLruCache()
    {
        // The max size from CacheUtils.getOptimalCacheSize is compared against sizeOf, so both are
        // in bytes.
        cache = new LruCache<String, Bitmap>(CacheUtils.getOptimalCacheSize())
        {
            @Override
            public int sizeOf(String key, Bitmap bitmap)
            {
                // Reporting more than maxSize means this entry can never fit.
                if (bitmap == null)
                {
                    // Trigger cache eviction
                    return cache.maxSize() + 1;
                }

                // The cache size is measured by the bitmap's byte size rather than
                // number of items.
                return ImageUtils.byteSizeOf(bitmap);
            }
        };

        Logger.d(logTag, "Blicacho() | Cache built with size: " + cache.maxSize());
    }

    /**
     * Clears the cache
     */
    public void clearCache()
    {
        cache.evictAll();
        Logger.d(logTag, "clearCache() | Cleared " + cache.evictionCount() + " items from cache.");
    }

    /**
     * Specified image is already in cache or not.
     */
    public boolean isImageCached(@Nullable final String imageURL)
    {
        // Null and empty URLs are rejected here, before they reach LruCache.
        if (TextUtils.isEmpty(imageURL))
        {
            Logger.e(logTag, "isImageCached() | Cache cannot load null key.");
            return false;
        }
        // Goes through LruCache.get, so a hit also marks the entry as most recently used.
        return loadBitmapFromCache(imageURL) != null;
    }

    /**
     * Load the bitmap from the cache.
     *
     * @param imageURL The image url. If there's 2 identical images in different places, use the same URL and the api will return the stored bitmap.
     * @return The stored Bitmap or {@code null}
     */
    public Bitmap loadBitmapFromCache(final String imageURL)
    {
        if (TextUtils.isEmpty(imageURL))
        {
            Logger.e(logTag, "saveBitmapInCache() | Cache cannot load null key.");
            return null;
        }

        Bitmap bitmapFromCache = cache.get(imageURL);
        if (bitmapFromCache != null)
        {
            Logger.d(logTag, "loadBitmapFromCache() | Returning bitmap from cache (Shortened: " + ImageUtils.getShortenedUrl(imageURL) + ")");
            return bitmapFromCache;
        }

        Logger.d(logTag, "loadBitmapFromCache() | No Bitmap in cache (Shortened: " + ImageUtils.getShortenedUrl(imageURL) + ")");
        return null;
    }

    /**
     * Save the bitmap in the cache.
     * <p>
     * If byte size of the Bitmap is bigger than the totals cache size, it cannot be stored and previous entry with the same key will be deleted.
     *
     * @param imageURL The image url. Should be unique in different places.
     * @param bitmap   The bitmap to save.
     */
    public void saveBitmapInCache(final String imageURL, final Bitmap bitmap)
    {
        if (TextUtils.isEmpty(imageURL))
        {
            Logger.e(logTag, "saveBitmapInCache() | Cache cannot save null key.");
            return;
        }
        if (bitmap == null)
        {
            Logger.e(logTag, "saveBitmapInCache() | Cache cannot save null Bitmap.");
            return;
        }

        // Mark the bitmap size. If byte size is greater than the cache size
        // remove any object that has this key, if exists. This is not going to
        // throw an error and crash the app.
        if (ImageUtils.byteSizeOf(bitmap) > cache.maxSize())
        {
            // Removing the older bitmap makes a later load for this URL miss instead of returning
            // a stale image.
            cache.remove(imageURL);
            Logger.d(logTag, "saveBitmapInCache() | Bitmap mem size larger than cache, not saving. (Shortened: " +
                    ImageUtils.getShortenedUrl(imageURL) + ")");
            return;
        }
        // Replaces any bitmap already stored under this URL and may evict least-recently-used
        // entries to stay within maxSize.
        cache.put(imageURL, bitmap);
        Logger.d(logTag, "saveBitmapInCache() | Saved bitmap in cache (Shortened: " + ImageUtils.getShortenedUrl(imageURL) + ")");
    }

    /**
     * Raw-typed accessor to the underlying LruCache.
     */
    public static LruCache getCache(BitmapLruCache owner)
    {
        return owner.cache;
    }
}
