package app.ads2;

import android.content.Context;
import android.net.Uri;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

import ad.core.AdConfigManager;
import ad.core.MisaDexConstants;
import app.log.HttpRequest;
import app.log.Logger;

/**
 * Shared cache of request outcomes, keyed by the cache key of the full request URL. A cached error
 * replays its code to the listener instead of sending a new request.
 */
public final class AdCache {
	
	public Context context = null;
	public static AdCache instance = null;

	// pending AdParam (JSON) queue
	public Queue<JSONObject> 				pendingQueue 	= new LinkedList<JSONObject>();
	
	// cache key to cache entry map
	public Hashtable<String,CacheEntry>	cache 			= new Hashtable<String, CacheEntry>();

	/**
	 * Lazily creates the shared instance on first call.
	 */
	public static AdCache getInstance() {		
		if (instance == null) {
			instance = new AdCache();
		}
		return instance;
	}

	public void send(JSONObject paramJson) {
		try {
			// Every key read here must be present; a missing one throws and ends in the catch
			// below.
			final AdListener adListener = (AdListener)paramJson.get("adListener");
			String url = paramJson.getString("url");
			String mediaKey = paramJson.getString("mediaKey");
			int type = paramJson.getInt("type");
			int prod = paramJson.getInt("prod");
			int width = paramJson.getInt("width");
			int height = paramJson.getInt("height");

			if (url == null) return;
			if (mediaKey == null || adListener == null) {
				return;
			}

			// build the request URL
			Uri.Builder builder = AdConfigManager.getInstance().createQueryBuilder(context);
			builder.appendQueryParameter("key", mediaKey);
			builder.appendQueryParameter("type", String.valueOf(type));
			builder.appendQueryParameter("prod", String.valueOf(prod));
			builder.appendQueryParameter("width", String.valueOf(width));
			builder.appendQueryParameter("height", String.valueOf(height));
			if (!paramJson.isNull("isHouseAd") && paramJson.getBoolean("isHouseAd")) {
				builder.appendQueryParameter("house", "Y");
			}

			String fullUrl = url + "?" + builder.build().getEncodedQuery();

			Logger.getInstance().debug(AdCache.class, "send() url >> " + url);

			// The key covers the whole query, so one entry is shared only by requests with the
			// same media key, type, prod, size and house flag.
			String cacheKey = AdConfigManager.getInstance().getCacheKey(fullUrl);

			// handles the response from the server and sends it to the listener
			ResponseHandler handler = new ResponseHandler(this, paramJson, cacheKey);

			boolean isInCache = false;

			// check with the cache:
			if (cache.containsKey(cacheKey)) {
				CacheEntry entry = cache.get(cacheKey);
				Date now = new Date();

				if (entry.expired) {
					// an expired entry is removed whether or not it has passed its TTL
					if (entry.createdAt.getTime() < now.getTime() - (entry.expiredTtlSeconds*1000)) {
						cache.remove(cacheKey);
					}
					else {
						cache.remove(cacheKey);
					}
				}
				else if (entry.code == 300) {
					// network error: retry only after the wait interval has passed
					if (entry.createdAt.getTime() < now.getTime() - (MisaDexConstants.NETWORK_INTERVAL[entry.retryIndex]*1000)) {
						isInCache = false;
					}
					else {
						isInCache = true;
						adListener.onError(entry.code);
					}
				}
				else {
					// other cached errors stay valid until their TTL has passed
					if (entry.createdAt.getTime() < now.getTime() - entry.ttlSeconds*1000) {
						isInCache = false;
						cache.remove(cacheKey);
					}
					else {
						isInCache = true;
						adListener.onError(entry.code);
					}
				}
			}
			// Only a miss, a dropped entry or a due network retry reaches the network. A hit has
			// already called onError.
			if (!isInCache) {
				// The handler receives the result and writes any failure back under cacheKey.
				new HttpRequest(handler).execute(url, builder, HttpRequest.HttpMethod.POST);
			}

		} catch (Exception e) {
			try {
				Object fallbackListener = paramJson.get("adListener");
				if (fallbackListener instanceof AdListener) ((AdListener)fallbackListener).onError(100);
			} catch (Exception ee) { }

			Logger.getInstance().error(getClass(), "[send] e:" + e.toString() + ", msg:" + e.getMessage());
		}
	}

	/**
	 * Replaces any entry under url with a fresh one created now. Only code 300 carries state over
	 * from the old entry.
	 */
	public static void putEntry(AdCache adCache, String url, int code) {
		try {
			if (adCache.cache == null) {
				adCache.cache = new Hashtable<String, CacheEntry>();
			}
			
			// put the element to the cache with default values
			CacheEntry entry = new CacheEntry();
			entry.expired = false;
			entry.code = code;
			entry.container = null;
			entry.createdAt = new Date();

			// network error: advance the retry index of the previous entry, wrapping to zero
			if (code == 300) {
				if (adCache.cache.get(url) != null) {
					CacheEntry cacheEntry = adCache.cache.get(url);
					// With an interval table of length 3, repeated failures use retry indices 0,
					// 1, 2, then wrap to 0.
					if (cacheEntry.retryIndex < (MisaDexConstants.NETWORK_INTERVAL.length-1)) {
						entry.retryIndex = cacheEntry.retryIndex + 1;
					}
					else {
						entry.retryIndex = 0;
					}
				}
			}

			// add the entry to the map
			adCache.cache.put(url, entry);
		} catch (Exception e) { }
	}

}
