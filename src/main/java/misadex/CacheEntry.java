/*
 * Records one request outcome per cache key. The 60-second timeout defaults are read by
 * AdManager's cache check.
 */
package misadex;

import java.util.Date;

public final class CacheEntry {
    public boolean loading;
    public Date timestamp;
    public int type;

    public CacheEntry() {
        this.loading = false;
        this.type = 0;
        this.retryIndex = 0;
        this.pendingTimeoutSec = 60;
        this.expireSec = 60;
    }

    public int retryIndex;
    public int pendingTimeoutSec;
    public int expireSec;
}
