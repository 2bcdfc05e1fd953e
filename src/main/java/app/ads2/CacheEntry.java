package app.ads2;

import android.view.ViewGroup;

import java.util.Date;

/**
 * One cached request outcome, stored in AdCache under a cache key. Each TTL is compared against
 * createdAt in milliseconds.
 */
public final class CacheEntry {

	// when the cache entry was created
	public Date createdAt = null;
	// true if the cache entry is expired
	public boolean expired = false;

	// error code stored for the request
	public int code = 0;
	// index into NETWORK_INTERVAL for network error retries
	public int retryIndex = 0;
	// TTL of an expired entry, in seconds
	public int expiredTtlSeconds = 60;
	// TTL of a cached entry that is not a network error, in seconds
	public int ttlSeconds = 60;
	// container of the ad view
	public ViewGroup container = null;
}
