/*
 * Manages the recommendation lifecycle of one home-page unit. It fetches recommendations through
 * an attached TBLNativeUnit and tracks progress in an atomic FETCHING_STATE code, retrying failed
 * requests up to the data source's limit. It maps absolute list positions to unit-relative ones by
 * subtracting startPositionIndex before asking the HomePageDataSource for items. fetchContent()
 * clears cached items and resets state, then hands off to the data source, while the two-argument
 * fetchContent issues the actual request. release() nulls the data source, which most other
 * methods dereference, so it must be the last call.
 */
package com.cyratra.android.homepage;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import helpers.HomePageEventReporter;
import helpers.PositionSwapPolicy;

import callbacks.TBLHomePageListener;

import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.tblnative.TBLNativeUnit;
import com.cyratra.android.tblnative.TBLPlacement;
import com.cyratra.android.tblnative.TBLRecommendationRequestCallback;
import com.cyratra.android.tblnative.TBLRecommendationsResponse;
import com.cyratra.android.tblnative.TBLRequestData;
import com.cyratra.android.utils.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class TBLHomePageUnit {
    public static final String LOG_TAG = TBLHomePageUnit.class.getSimpleName();
    /**
     * A PENDING_REQUEST older than this no longer blocks fetchContent(), so a request that never
     * calls back cannot lock the unit forever.
     */
    private final long fetchTimeoutMillis = 40000L; // 40 seconds

    @Nullable
    private TBLNativeListener nativeListener;
    @Nullable
    private TBLHomePageListener homePageListener;
    @Nullable
    private TBLNativeUnit nativeUnit;
    private TBLRequestData requestData;
    private String unifiedId;
    private String targetType;
    @Nullable
    private Integer startPositionIndex;
    private HomePageDataSource dataSource;
    /**
     * Counts failed attempts since the last resetFetchState(), and is compared against the data
     * source's retry limit.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Holds a FETCHING_STATE code and is read and written both by the fetch methods and by the
     * request callbacks.
     */
    private final AtomicInteger fetchState;
    private final String viewId;
    private final HomePageEventReporter eventReporter;
    private final String unitName;
    private final int recCount;
    /**
     * Wall-clock milliseconds of the last fetchContent() call that was not blocked, and is used by
     * isFetchTimedOut.
     */
    private long lastFetchTime;
    private String requestId;
    /**
     * Makes sendDuplicationEvent fire at most once per successful response, and is reset to false
     * in onRecommendationsFetched.
     */
    private boolean duplicationSent;
    private final TBLPublisherInfo publisherInfo;

    public TBLHomePageUnit(@NonNull HomePageDataSource dataSource, @NonNull TBLPublisherInfo publisherInfo, @NonNull HomePageEventReporter eventReporter,
                           @NonNull String unitName, int recCount, @NonNull String viewId) {
        // Stays null until setStartPositionIndex is called, and item lookups and swap checks bail
        // out while it is null.
        this.startPositionIndex = null;
        this.dataSource = dataSource;
        this.publisherInfo = publisherInfo;
        this.unitName = unitName;
        this.recCount = recCount;
        this.viewId = viewId;
        this.fetchState = new AtomicInteger(TBLHomePageUnit.FETCHING_STATE.INIT);
        this.eventReporter = eventReporter;
    }

    /**
     * For example, with lastFetchTime 1000, a call at 41001 gives 40001 > 40000, so it counts as
     * timed out, while a call at exactly 41000 does not.
     */
    private boolean isFetchTimedOut(long currentExecuteTime) {
        return (currentExecuteTime - this.lastFetchTime > this.fetchTimeoutMillis);
    }

    /**
     * isFetchBlocked runs first because it also records lastFetchTime. Cached items are cleared
     * before the state reset, so old items do not survive into the new request.
     */
    public void fetchContent() {
        if (isFetchBlocked()) return;
        clearCachedItems();
        resetFetchState();
        dataSource.downloadDataForUnit(this);
    }

    @Nullable
    public HomePageItem getHomePageItem(int positionWithinPage) {
        if (Objects.isNull(startPositionIndex)) {
            Logger.d(LOG_TAG, "Can't retrieve HomePageItem because start position isn't set yet");
            TBLHomePageListener tblHomePageListener = this.homePageListener;
            if (Objects.nonNull(tblHomePageListener)) {
                tblHomePageListener.onHomePageError("SWAP_FAILED_DUE_TO_MISSING_START_POSITION_ON_UNIT", unitName);
            }
            return null;
        }
        Logger.d(LOG_TAG, String.format("getHomePageItem unit \"%s\" absolutePosition is %s", unitName, positionWithinPage));
        HomePageItem homePageItem = dataSource.getHomePageItem((positionWithinPage - startPositionIndex), this);
        if (Objects.nonNull(homePageItem)) {
            homePageItem.setNativeListener(nativeListener);
            homePageItem.setHomePageListener(homePageListener);
        } else {
            Logger.d(LOG_TAG, "Unable to set listener, tblHomePageItem is null");
        }
        return homePageItem;
    }

    /**
     * Items are collected from the data source before dataSource is nulled, because the cache
     * cleanup needs it.
     */
    public void release() {
        if (Objects.nonNull(nativeUnit)) {
            nativeUnit.clear();
            nativeUnit = null;
        }
        this.homePageListener = null; //cleaning ref for home page listener
        ArrayList<HomePageItem> homePageItemsByUnit = dataSource.getAllHomePageItemsForPageUnit(this);
        for (HomePageItem homePageItem : homePageItemsByUnit) {
            homePageItem.clear();
        }
        dataSource.clearHomePageItemsForUnitFromCache(unitName, homePageItemsByUnit);
        this.dataSource = null;
        this.nativeListener = null; //cleaning ref for native ad listener
    }

    /**
     * Each item is cleared before the whole list is removed from the cache, and nothing is done
     * when the unit has no cached items.
     */
    private void clearCachedItems() {
        ArrayList<HomePageItem> cachedHomePageItems = dataSource.getAllHomePageItemsForPageUnit(this);
        if (!cachedHomePageItems.isEmpty()) {
            for (HomePageItem item : cachedHomePageItems) {
                item.clear();
            }
            dataSource.clearHomePageItemsForUnitFromCache(unitName, cachedHomePageItems);
        }
    }

    /**
     * Returns an empty string when the response has no placement under the given name.
     */
    private String getPlacementRequestId(TBLRecommendationsResponse recommendationsResponse, String placementName) {
        TBLPlacement placement = recommendationsResponse.getPlacementsMap().get(placementName);
        if (Objects.isNull(placement)) return "";
        return placement.getRequestId();
    }

    /**
     * requestId is null if no fetch has completed yet, and is then passed to the reporter as null.
     */
    public void sendDuplicationEvent(String sdkVersion) {
        if (!duplicationSent) {
            duplicationSent = true;
            eventReporter.sendDuplicationEvent(sdkVersion, requestId, viewId);
        }
    }

    /**
     * The listener is stored only when a native unit is already attached, so calling this before
     * setTBLNativeUnit discards it.
     */
    public void setTBLNativeListener(@NonNull TBLNativeListener nativeListener) {
        if (Objects.nonNull(nativeUnit)) {
            this.nativeListener = nativeListener;
            nativeUnit.setTBLNativeListener(nativeListener);
        }
    }

    /**
     * The policy sees the unit-relative position, for example start 5 and absolute 7 give 2. Once
     * the policy approves, INIT and PENDING_REQUEST count as swappable. COMPLETED counts only if
     * an item exists there with a recommendation set, and FAILURE never does.
     */
    public boolean shouldPositionBeSwapped(@NonNull PositionSwapPolicy positionSwapPolicy, int absolutePosition) {
        if (Objects.isNull(startPositionIndex)) return false;
        int positionWithinPage = absolutePosition - startPositionIndex;
        boolean shouldWeSwapPosition = positionSwapPolicy.shouldWeSwapPosition(unitName, positionWithinPage);
        if (!shouldWeSwapPosition) return false;
        switch (fetchState.get()) {
            case FETCHING_STATE.INIT:
            case FETCHING_STATE.PENDING_REQUEST:
                return true;
            case FETCHING_STATE.COMPLETED:
                HomePageItem homePageItem = dataSource.getHomePageItem(positionWithinPage, this);
                return Objects.nonNull(homePageItem) && homePageItem.isRecommendationSet();
            case FETCHING_STATE.FAILURE:
            default:
                return false;
        }
    }

    /**
     * Request blocker in fetching mode
     *
     * @return true if the fetch content block
     */
    private boolean isFetchBlocked() {
        // Only a PENDING_REQUEST younger than the timeout blocks. Any other state, or a stale
        // pending request, proceeds and stamps the new time.
        long currentExecuteTime = System.currentTimeMillis();
        Logger.d(LOG_TAG, String.format("trying fetchContent of unit \"%s\" execute time %s", unitName, currentExecuteTime));
        if (this.fetchState.get() == FETCHING_STATE.PENDING_REQUEST && !isFetchTimedOut(currentExecuteTime)) {
            Logger.d(LOG_TAG, String.format("fetchContent of unit \"%s\" already in fetching mode", unitName));
            return true;
        } else {
            this.lastFetchTime = currentExecuteTime;
            Logger.d(LOG_TAG, String.format("fetchContent of unit \"%s\" execute time %s", unitName, currentExecuteTime));
            return false;
        }
    }

    /**
     * Clearing requestData makes the next fetch rebuild it with the current targetType and
     * unifiedId.
     */
    private void resetFetchState() {
        this.retryCount.set(0);
        this.requestData = null;
        this.fetchState.set(FETCHING_STATE.INIT);
    }

    /**
     * Proceeds only when recCount is positive and the state is INIT, otherwise it reports
     * onRequestCanceled to a non-null callback. The state moves to PENDING_REQUEST before the
     * request, so a second call during the request is cancelled.
     */
    public void fetchContent(boolean enabledHomePageVisibilityChecker, TBLHomePageRecommendationRequestCallback callback) {
        boolean isFetchingMode;
        Logger.d(LOG_TAG, String.format("Fetching recommendation for unitName \"%s\" with recCount of %s", unitName, this.recCount));
        isFetchingMode = recCount > 0 && fetchState.get() == FETCHING_STATE.INIT;
        if (isFetchingMode) {
            fetchState.set(FETCHING_STATE.PENDING_REQUEST);
            // Built once per reset and reused unchanged by every retry.
            if (requestData == null) {
                requestData = new TBLRequestData()
                        .setAvailable(!enabledHomePageVisibilityChecker)
                        .setRecCount(recCount)
                        .setViewId(viewId)
                        .setShouldExecuteFirstBatchOnly();
                // Null or empty values are left off the request.
                if (!TextUtils.isEmpty(targetType)) {
                    requestData.setTargetType(targetType);
                }
                if (!TextUtils.isEmpty(unifiedId)) {
                    requestData.setUserUnifiedId(this.unifiedId);
                }
            }
            // Without a native unit the state stays PENDING_REQUEST and no callback fires, so only
            // the timeout in isFetchBlocked lets fetchContent() start again.
            if (Objects.nonNull(nativeUnit)) {
                nativeUnit.setRequestData(requestData);
                nativeUnit.fetchRecommendations(new TBLRecommendationRequestCallback() {
                            @Override
                            public void onRecommendationsFetched(TBLRecommendationsResponse recommendationsResponse) {
                                // The request id is stored before the caller's callback runs, so
                                // that callback can already read it through getRequestId.
                                duplicationSent = false;
                                fetchState.set(FETCHING_STATE.COMPLETED);
                                if (Objects.nonNull(nativeUnit)) {
                                    String requestId = getPlacementRequestId(recommendationsResponse, nativeUnit.getPlacementName());
                                    setRequestId(requestId);
                                }
                                callback.onRecommendationsFetched(recommendationsResponse);
                                if (Objects.nonNull(nativeUnit)) {
                                    eventReporter.sendEventWhenLessRecommendationsAreReceived(recommendationsResponse, publisherInfo, nativeUnit.getPlacementName(), requestId, viewId, recCount);
                                }
                            }

                            @Override
                            public void onRecommendationsFailed(Throwable throwable) {
                                callback.onRecommendationsFailed(throwable);
                                // getAndAdd returns the old count. With a maximum of 2, failures
                                // seen at counts 0 and 1 retry, and the one at count 2 ends in
                                // FAILURE, giving three requests in total. The state is reset to
                                // INIT first because fetchContent only proceeds from INIT. The
                                // caller's onRecommendationsFailed runs for every failure,
                                // including those that are retried.
                                if (Objects.nonNull(dataSource) && retryCount.getAndAdd(1) < dataSource.getMaxFetchingRetryAttempts()) {
                                    fetchState.set(FETCHING_STATE.INIT);
                                    Logger.d(LOG_TAG, String.format("Retry fetch recommendation, attempt number #%s,for unitName %s", retryCount, unitName));
                                    fetchContent(enabledHomePageVisibilityChecker, callback);
                                } else {
                                    fetchState.set(FETCHING_STATE.FAILURE);
                                    if (Objects.nonNull(dataSource)) {
                                        dataSource.notifyFailedToRetrieveNewData(unitName);
                                    }
                                    if (Objects.nonNull(homePageListener)) {
                                        homePageListener.onHomePageError("FAILED_TO_RETRIEVE_RECOMMENDATION", unitName);
                                    }
                                }
                            }
                        });
            } else {
                Logger.d(LOG_TAG, String.format("Tried to fetchContent but TBLHomePageUnit doesn't have TBLNativeUnit. Unit name = %s", unitName));
            }
        } else {
            Logger.d(LOG_TAG, String.format("Fetching recommendation for unitName %s canceled because request count is %s or the state %s is not supporting of fetching", unitName, recCount, getFetchStateName(this.fetchState.get())));
            if (Objects.nonNull(callback)) {
                callback.onRequestCanceled();
            }
        }
    }

    public Integer getStartPositionIndex() {
        return startPositionIndex;
    }

    public void setStartPositionIndex(@Nullable Integer startPositionIndex) {
        this.startPositionIndex = startPositionIndex;
    }

    public void setTBLHomePageListener(@Nullable TBLHomePageListener homePageListener) {
        this.homePageListener = homePageListener;
    }

    public void setTBLNativeUnit(@Nullable TBLNativeUnit nativeUnit) {
        this.nativeUnit = nativeUnit;
    }

    public String getPublisherName() {
        return this.publisherInfo.getPublisherName();
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setUnifiedId(String unifiedId) {
        this.unifiedId = unifiedId;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getViewId() {
        return viewId;
    }

    /**
     * Used only to build the cancellation log message, and codes outside the four states give
     * UNKNOWN.
     */
    private String getFetchStateName(int code) {
        switch (code) {
            case TBLHomePageUnit.FETCHING_STATE.PENDING_REQUEST:
                return "PENDING_REQUEST";
            case TBLHomePageUnit.FETCHING_STATE.COMPLETED:
                return "COMPLETED";
            case TBLHomePageUnit.FETCHING_STATE.INIT:
                return "INIT";
            case TBLHomePageUnit.FETCHING_STATE.FAILURE:
                return "FAILURE";
            default:
                return "UNKNOWN";
        }
    }

    public @Nullable
    TBLNativeUnit getTBLNativeUnit() {
        return nativeUnit;
    }

    public String getRequestId() {
        return requestId;
    }

    private void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * With SOURCE retention the IntDef check happens only at build time, and at runtime the states
     * are plain ints stored in fetchState.
     */
    @Keep
    @IntDef({FETCHING_STATE.INIT, FETCHING_STATE.PENDING_REQUEST, FETCHING_STATE.COMPLETED, FETCHING_STATE.FAILURE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FETCHING_STATE {
        int INIT = 0;
        int PENDING_REQUEST = 1;
        int COMPLETED = 2;
        int FAILURE = 3;
    }
}
