/*
 * Keeps the request state for one native unit: the request data and listener given at
 * construction, the last recommendations and placement requests reused for next batches, in-flight
 * requests keyed by request id, and an optional queue-result callback.
 * createCallbacksForFetchRequest must run before getTBLRecommendationRequestCallback returns
 * anything but null. The callback it builds and the timeout task share fetchOnQueueResult:
 * whichever runs first reports a result code and clears it, so the other reports nothing. Success
 * reports 0, failure reports 1 and the timeout reports 2.
 */
package com.cyratra.android.tblnative;

import androidx.annotation.Nullable;

import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.utils.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 *Holder manager for the different objects that can be associated with one
 * {@link  com.cyratra.android.tblnative.TBLNativeUnit}.
 */
public class UnitRequestHolder {

    public final String LOG_TAG = UnitRequestHolder.class.getSimpleName();
    public TBLRequestData requestData;
    public TBLPlacementRequest placementRequest;
    public TBLRecommendationsRequest recommendationsRequest;
    public TBLNativeListener nativeListener;
    /**
     * Starts false and is only set by checkFirstFetchWasExecutedAndSetIt; together with the two
     * stored requests it decides whether a next batch can be sent.
     */
    public boolean firstFetchExecuted;
    public TBLRecommendationRequestCallback fetchCallback;
    public TBLRecommendationRequestCallback requestCallback;
    @Nullable
    public TBLNativeFetchCallback fetchOnQueueResult;
    /**
     * Entries are added under a request id and removed by id, so each id maps to at most one
     * request. ConcurrentHashMap rejects null keys and values with a NullPointerException.
     */
    public final ConcurrentHashMap<String, TBLRecommendationsRequest> requestsMap = new ConcurrentHashMap <>();
    /**
     * The same Runnable instance is returned every time, so it can be posted and later matched by
     * that reference.
     */
    public final Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            // If a fetch callback has already reported and cleared the field, the timeout does
            // nothing.
            if (fetchOnQueueResult != null) {
                fetchOnQueueResult.onResult(2);
                fetchOnQueueResult = null;
            }
        }
    };

    /**
     * Both arguments may be null; isRequestDataValid reports a null requestData.
     */
    public UnitRequestHolder(@Nullable TBLRequestData requestData, @Nullable TBLNativeListener nativeListener) {
        this.requestData = requestData;
        this.nativeListener = nativeListener;
        firstFetchExecuted = false;
    }

    // region Accessors
    @Nullable
    public TBLRequestData getRequestData() {
        return requestData;
    }
    public TBLRecommendationRequestCallback getTBLRecommendationRequestCallback() {
        return fetchCallback;
    }
    @Nullable
    public TBLNativeListener getNativeListener() {
        return nativeListener;
    }
    public TBLPlacementRequest getPlacementRequest() {
        return placementRequest;
    }
    public TBLRecommendationsRequest getRecommendationsRequest() {
        return recommendationsRequest;
    }
    public Runnable getTimeOutRunnableTask() {
        return timeOutTask;
    }
    // endregion Accessors

    // region Mutators
    public void setPlacementRequest(TBLPlacementRequest placementRequest) {
        this.placementRequest = placementRequest;
    }
    public void setNativeListener(TBLNativeListener nativeListener) {
        this.nativeListener = nativeListener;
    }
    public void clearNativeListener() {
        this.nativeListener = null;
    }
    public void setRecommendationsRequest(TBLRecommendationsRequest recommendationsRequest) {
        this.recommendationsRequest = recommendationsRequest;
    }
    public void setRequestData(TBLRequestData requestData) {
        this.requestData = requestData;
    }
    public void setFirstFetchExecutedAlready(boolean firstFetchAlreadyExecuted) {
        this.firstFetchExecuted = firstFetchAlreadyExecuted;
    }
    public void setTBLFetchOnQueueResult(@Nullable TBLNativeFetchCallback tblNativeFetchCallback) {
        this.fetchOnQueueResult = tblNativeFetchCallback;
    }
    // endregion Mutators

    public void addRequestToRequestsMap(String requestId, TBLRecommendationsRequest request) {
        requestsMap.put(requestId, request);
    }

    public void removeRequestFromRequestsMap(String requestId) {
        requestsMap.remove(requestId);
    }


    // region Validation
    @Nullable
    public TBLRecommendationsRequest getRequestForId(String requestId) {
        return requestsMap.get(requestId);
    }

    public boolean wasFirstFetchAlreadyExecuted() {
        return firstFetchExecuted;
    }

    /**
     * A second call only changes which message is logged; the flag is set to true either way.
     */
    public void checkFirstFetchWasExecutedAndSetIt() {
        if (wasFirstFetchAlreadyExecuted()) {
            Logger.w(LOG_TAG, String.format("RecommendationsRequest=%s or " +
                            "PlacementRequest=%s are null we are calling first batch again",
                    recommendationsRequest, placementRequest));
        } else {
            Logger.d(LOG_TAG, String.format("Performing first batch fetch | RecommendationsRequest=%s, " +
                            "PlacementRequest=%s, TBLRequestData=%s",
                    recommendationsRequest, placementRequest, requestData));
        }
        setFirstFetchExecutedAlready(true);
    }

    /**
     * All three must hold: for example, with the flag true but placementRequest still null this
     * returns false.
     */
    public boolean shouldPerformNextBatchRequest(){
        return firstFetchExecuted && recommendationsRequest != null
                && placementRequest != null;
    }

    public boolean isRequestDataValid() {
        return requestData != null;
    }

    public boolean isFetchOnQueueResultSet() {
        return fetchOnQueueResult != null;
    }
    // endregion Validation

    // region Callbacks generator
    public void createCallbacksForFetchRequest(final TBLRecommendationRequestCallback requestCallback) {
        // The returned callback wraps the given one: it reports the queue result once, then
        // forwards to the stored requestCallback.
        fetchCallback = new TBLRecommendationRequestCallback() {
            @Override
            public void onRecommendationsFailed(Throwable error) {
                if (fetchOnQueueResult != null) {
                    fetchOnQueueResult.onResult(1);
                    fetchOnQueueResult = null;
                }
                // Reads requestCallback when the callback fires, not when it is created, so the
                // assignment below also applies to this callback.
                UnitRequestHolder.this.requestCallback.onRecommendationsFailed(error);
            }

            @Override
            public void onRecommendationsFetched(TBLRecommendationsResponse response) {
                if (fetchOnQueueResult != null) {
                    fetchOnQueueResult.onResult(0);
                    fetchOnQueueResult = null;
                }
                UnitRequestHolder.this.requestCallback.onRecommendationsFetched(response);
            }
        };
        // Runs after fetchCallback is built; calling this method again replaces both fields.
        this.requestCallback = requestCallback;
    }
    // endregion Callbacks generator
}
