package app.common.android;

import javax.annotation.concurrent.GuardedBy;

import base.ClockProvider;

public final class RateLimiter {
    /**
     * The object that guards all state in this limiter.
     */
    public final Object lock;

    /**
     * The elapsed realtime of the last successful acquisition, or MIN_VALUE if no successful acquisition
     * has ever occurred.
     */
    @GuardedBy("lock")
    public long lastAcquireTime;

    /**
     * How long to wait between acquisitions.
     */
    public long intervalMillis;

    public RateLimiter(long intervalMillis) {
        this.lock = new Object();
        this.lastAcquireTime = Long.MIN_VALUE;
        this.intervalMillis = intervalMillis;
    }

    /**
     * The new interval applies from the next check and is measured from the last successful
     * acquisition.
     */
    public final void setIntervalMillis(long intervalMillis) {
        synchronized (this.lock) {
            this.intervalMillis = intervalMillis;
        }
    }

    /**
     * With a non-negative interval the first call always succeeds, since lastAcquireTime starts at
     * Long.MIN_VALUE.
     */
    public final boolean tryAcquire() {
        synchronized (this.lock) {
            long elapsedRealtime = ClockProvider.getClock().elapsedRealtime();
            // Example: last acquired at 1000 ms with a 500 ms interval, calls are refused until
            // elapsedRealtime reaches 1500.
            if (this.lastAcquireTime + this.intervalMillis > elapsedRealtime) {
                return false;
            }
            // Only successful calls move the window; refused calls leave it unchanged.
            this.lastAcquireTime = elapsedRealtime;
            return true;
        }
    }
}
