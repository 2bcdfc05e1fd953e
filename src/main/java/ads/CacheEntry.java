/*
 * Outcome of one request: requestAd holds back repeats until timestamp plus cacheSeconds, or plus
 * the retry interval for status-300 entries.
 */
package ads;

import java.util.Date;

public final class CacheEntry
{
    public Date timestamp;
    public int status;
    public boolean inUse = false; // caching 된 내용이 사용되었음.
    public String message = null;
    public int retryIndex = 0;
    public int validitySeconds = 60;
    public int cacheSeconds = 60;
    
    public CacheEntry() {
        status = 0;
        retryIndex = 0;
    }
}
