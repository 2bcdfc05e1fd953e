/*
 * Orders native unit fetches. Under the serial policy, each added unit is held by a weak reference
 * in a FIFO queue and fetched one at a time; the next pop is started from the previous fetch's
 * callback. The parallel policy starts each fetch at once and bypasses the queue. isFetching marks
 * the queue as busy, and a request that arrives while busy only arms a main-thread timer that
 * later clears the flag. About one in ten completed fetches is reported through the network
 * manager's Kusto handler, for slow successes and for timeouts.
 */
package com.cyratra.android.tblnative;

import android.os.Handler;
import android.os.Looper;

import com.cyratra.android.annotations.TBL_FETCH_CONTENT_POLICY;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.handlers.TBLKustoHandler;
import com.cyratra.android.utils.Logger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import app.report.GlobalExceptionReport;
import sdk.config.ConfigManager;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class TBLNativeFetchQueue {
    public static final String LOG_TAG = "b";
    public static final String DEDUP_TIMEOUT = "syncUnitsTimeout";

    /**
     * Supplies the Kusto handler for the sampled reports; its result is null-checked before each
     * send.
     */
    public TBLNetworkManager networkManager;

    /**
     * Pending units in arrival order. Weak references let an otherwise unreachable unit be
     * collected, which leaves an entry whose get() is null; the pop loop skips such entries.
     */
    public LinkedList<WeakReference<TBLNativeUnit>> fetchQueue;
    /**
     * Set to true in recursivelyPopAndFetch2 before a fetch starts. It is cleared when the queue
     * is found empty or when the timer from scheduleNextFetch fires.
     */
    public boolean isFetching;
    /**
     * Wait per queued unit, in ms, used to size the busy timeout. The constructor overrides it
     * from the config key syncUnitsTimeout.
     */
    public long dedupTimeoutMillis = 12000L;
    /**
     * Bound to the main looper, so the flag-clearing runnable always runs on the main thread.
     */
    public Handler handler;
    /**
     * Compared case-insensitively with "parallel". Any other value, including null, selects serial
     * behaviour.
     */
    @TBL_FETCH_CONTENT_POLICY
    public String fetchPolicy = "serial";

    public TBLNativeFetchQueue(ConfigManager configManager, TBLNetworkManager networkManager) {
        fetchQueue = new LinkedList<>();
        this.networkManager = networkManager;
        isFetching = false;
        handler = new Handler(Looper.getMainLooper());

        dedupTimeoutMillis = configManager.getConfigValue(DEDUP_TIMEOUT, dedupTimeoutMillis);
    }

    public synchronized void addFetchRequest(final TBLNativeUnit unit) {
        // According to TBLFetchContentPolicy, which policy was chosen for executing fetch request
        if ("parallel".equalsIgnoreCase(fetchPolicy)) {
            // A null callback means a parallel fetch never advances the queue or touches
            // isFetching.
            unit.managedFetch(null);
        } else { // PolicySerial by default if TBLFetchContentPolicy is anything but PolicyParallel
            Logger.d(LOG_TAG, "TBLClassicFetchQueue | addFetchRequest() | Fetch policy is Serial, adding widget to queue.");
            // Appended to the tail so that pops come out in insertion order.
            fetchQueue.addLast(new WeakReference<>(unit));
            scheduleNextFetch();
        }
    }

    /**
     * This function attempts to get an element from the fetchQueue and call managedFetch on it
     * In case the weak reference does not return the element we call the function again recursively to get the next element
     * In case the fetchQueue is empty we set isFetching to false
     */
    public void recursivelyPopAndFetch2() {
        // if queue is empty, we don't fetch
        if (fetchQueue.isEmpty()) {
            isFetching = false;
            return;
        }
        // mark the queue as busy with the current unit's fetch
        isFetching = true;

        // weak reference - gets the first unit in the queue
        final TBLNativeUnit unit = fetchQueue.pop().get();

        // if weak reference was collected, move on to the next unit
        if (null == unit) {
            // Each call pops exactly one entry, so the recursion depth over collected entries is
            // at most the queue length.
            recursivelyPopAndFetch2();
        } else {
            // The queue advances only when this unit reports a result, and isFetching stays true
            // until then.
            unit.managedFetch(new TBLNativeFetchCallback() {
                @Override
                public void onResult(int state) {
                    String TAG = TBLNativeFetchQueue.getLogTag();
                    Logger.d(TAG,"TBLClassicFetchQueue | recursivelyPopAndFetch() | fetchOnQueue() returned result = " + state);
                    // The next fetch is started before the reports below, so they run only after
                    // the next unit's managedFetch call has returned.
                    recursivelyPopAndFetch2();
                    // 0 - fetch succeeded
                    if (state == 0 && isStale(unit.mLastExecuteTimeForAnalytics)) {
                        // Only a success that took more than 3 s since
                        // mLastExecuteTimeForAnalytics is eligible for the sampled report.
                        reportSuccessToKusto2(unit.mLastExecuteTimeForAnalytics);
                    }
                    // 2 - fetch timed out
                    if(state == 2){
                        reportTimeoutToKusto2();
                    }
                }
            });
        }

    }

    /**
     * For example, a start 3500 ms ago gives 3500 > 3000, which is true; exactly 3000 ms gives
     * false.
     */
    public final boolean isStale(long mLastExecuteTimeForAnalytics) {
        return (System.currentTimeMillis() - mLastExecuteTimeForAnalytics) > TimeUnit.SECONDS.toMillis(3);
    }

    public final void reportSuccessToKusto2(long mLastExecuteTimeForAnalytics) {
        // send event with roughly 10% chance
        if ((Math.random() * 10) > 1) {
            return;
        }

        // The elapsed time is carried in a Throwable message because sendEventToKusto takes a
        // GlobalExceptionReport.
        GlobalExceptionReport globalExceptionReport = new GlobalExceptionReport(
                new Throwable(String.format("TBLNative fetch request, time took - %sms ",
                        (System.currentTimeMillis() - mLastExecuteTimeForAnalytics))));

        TBLKustoHandler kustoHandler = networkManager.getKustoHandler();
        // With no handler the sampled event is dropped; both callbacks only log.
        if (null != kustoHandler)
            kustoHandler.sendEventToKusto(globalExceptionReport, new HttpManager.NetworkResponse() {

                @Override
                public void onResponse(HttpResponse httpResponse) {
                    Logger.d(LOG_TAG, "TBLNativeFetchQueue | reportSuccessToKusto() - Succeeded | Fetch success, response: " + httpResponse);
                }

                @Override
                public void onError(HttpError httpError) {
                    Logger.e(LOG_TAG, "TBLNativeFetchQueue | reportSuccessToKusto() - Failed | Fetch success, response: " + httpError);
                }
            });
    }

    public synchronized long getDedupTimeoutMillis() {
        return dedupTimeoutMillis;
    }

    @TBL_FETCH_CONTENT_POLICY
    public synchronized String getFetchQueuePolicy() {
        return fetchPolicy;
    }

    public final void reportTimeoutToKusto2() {
        // send event with roughly 10% chance
        if ((Math.random() * 10) > 1) {
            return;
        }

        GlobalExceptionReport globalExceptionReport = new GlobalExceptionReport(new Throwable("TBLNative fetch request timed out."));

        TBLKustoHandler kustoHandler = networkManager.getKustoHandler();
        if (null != kustoHandler)
            kustoHandler.sendEventToKusto(globalExceptionReport, new HttpManager.NetworkResponse() {

                @Override
                public void onResponse(HttpResponse httpResponse) {
                    Logger.d(LOG_TAG, "TBLNativeFetchQueue | reportTimeoutToKusto() - Succeeded | Fetch timed out, response: " + httpResponse);
                }

                @Override
                public void onError(HttpError httpError) {
                    Logger.e(LOG_TAG, "TBLNativeFetchQueue | reportTimeoutToKusto() - Failed | Fetch timed out, response: " + httpError);
                }
            });
    }

    /**
     * Called from addFetchRequest after an append. When busy, it starts no fetch and instead posts
     * a reset after size × dedupTimeoutMillis; for example, 3 queued units × 12000 gives 36000 ms,
     * after which a later add can start popping. When idle, popping starts at once on the caller's
     * thread.
     */
    public void scheduleNextFetch() {
        if (isFetching) {
            long delayTime = fetchQueue.size() * dedupTimeoutMillis;
            // Clears every pending runnable on this handler, so only the most recently posted
            // delay takes effect.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFetching = false;
                }
            }, delayTime);
        } else {
            recursivelyPopAndFetch2();
        }
    }

    /**
     * Removes the first live entry equal to the given unit; collected entries stay in place for
     * the pop loop to skip. The flag ends the loop right after the removal, so next() is never
     * called again on the changed list. fetchQueue.remove matches the exact WeakReference object
     * that was found.
     */
    public synchronized void removeRequestFromQueue(TBLNativeUnit unitToRemove) {
        if (!fetchQueue.isEmpty()) {
            boolean unitFound = false;
            Iterator<WeakReference<TBLNativeUnit>> iterator = fetchQueue.iterator();
            while (iterator.hasNext() && !unitFound) {
                Reference<TBLNativeUnit> weakReferenceUnit = iterator.next();
                TBLNativeUnit unit = weakReferenceUnit.get();
                if (unit != null && unit.equals(unitToRemove)) {
                    unitFound = true;
                    fetchQueue.remove(weakReferenceUnit);
                }
            }
        }
    }

    public synchronized void setDedupTimeoutMillis(long dedupTimeoutMillis) {
        this.dedupTimeoutMillis = dedupTimeoutMillis;
    }

    /**
     * Affects only later calls to addFetchRequest; units already queued keep being fetched
     * serially.
     */
    public synchronized void setFetchQueuePolicy(@TBL_FETCH_CONTENT_POLICY String policy) {
        this.fetchPolicy = policy;
    }

    private static String getLogTag() {
        return LOG_TAG;
    }

}
