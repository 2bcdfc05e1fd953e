package com.cyratra.android.tblnative;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.SdkMonitorManager;
import com.cyratra.android.Taboola;
import com.cyratra.android.annotations.TBL_FETCH_CONTENT_POLICY;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.handlers.TBLRecommendationsHandler;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.utils.FeatureFlagKeys;
import com.cyratra.android.utils.Logger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import analytics.AnalyticsManager;
import appcontext.AppContext;
import sdk.config.ConfigManager;
import sdk.config.FeatureNames;
import kibana.KibanaEvent;
import session.SessionHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Class in charge of performing TBRecommendation requests and notifying the relevant request callbacks in case
 * of success/failure
 */
public class NativeRecommendationsManager {

    public final String LOG_TAG = NativeRecommendationsManager.class.getSimpleName();
    /**
     * Passed to the parser with each successful response, so a change made through
     * setOnClickIgnoreTimeMs applies only to responses parsed after it.
     */
    public int clickIgnoreTimeMs = 300;

    public UnitRequestHolderManager unitRequestHolders;
    public TBLNativeFetchQueue fetchQueue;
    public SessionHolder sessionManager;

    public final Context context;
    public final TBLAdvertisingIdInfo advertisingIdInfo;
    public final TBLRecommendationsHandler recommendationsHandler;
    public final TBLNativeSettings nativeGlobalEps;
    public final TBLNetworkManager networkManager;
    public final ConfigManager configProvider;
    public final AnalyticsManager monitor;
    public final String publisherName;
    public final String appKey;
    public NativeRecommendationsManager(@NonNull TBLAdvertisingIdInfo advertisingIdInfo,
                                         @NonNull ConfigManager configProvider,
                                         @NonNull TBLNetworkManager networkManager,
                                         @NonNull AnalyticsManager analyticsManager,
                                         String publisherName,
                                         String appKey, @NonNull SessionHolder sessionManager) {
        this.context = AppContext.getInstance().getApplicationContext();
        this.advertisingIdInfo = advertisingIdInfo;
        this.nativeGlobalEps = Taboola.getTaboolaImpl().getNativeGlobalEPs();
        this.configProvider = configProvider;
        this.networkManager = networkManager;
        this.recommendationsHandler = networkManager.getRecommendationsHandler();
        this.monitor = analyticsManager;
        this.fetchQueue = new TBLNativeFetchQueue(configProvider, networkManager);
        this.publisherName = publisherName;
        this.appKey = appKey;
        this.unitRequestHolders = new UnitRequestHolderManager();
        this.sessionManager = sessionManager;
        // This runs last because it reads configProvider and writes into nativeGlobalEps, and both
        // are assigned above. It changes the settings object returned by getNativeGlobalEPs(), so
        // everything sharing that object sees the overrides.
        loadConfigValues();
    }


    // region Handler for TBNativeRecommendation request

    /**
     * Builds the first batch RecommendationsRequest and PlacementRequest for the unit's
     * tblRequestHolder and sends the request.
     *
     * @param pageType
     *              passed to the first batch request
     * @param url
     *              passed to the first batch request
     * @param placementName
     *              used for the first batch placement request
     * @param tblNativeUnit
     *             will be used to get the tblRequestHolder
     * @param mainThreadHandler
     *              passed on to the request execution
     */
    public void buildAndSendFirstBatchRecommendationsRequest(final String pageType,
                                                      final String url, final String placementName,
                                                      final TBLNativeUnit tblNativeUnit, final Handler mainThreadHandler) {
        // The first fetch is marked as executed before the request objects are built. If the unit
        // has no holder, nothing is sent and no callback is called here.
        unitRequestHolders.checkIfFirstFetchWasExecutedForUnit(tblNativeUnit);
        UnitRequestHolder tblRequestHolder = unitRequestHolders.getRequestHolderForUnit(tblNativeUnit);

        if (tblRequestHolder != null) {
            TBLRequestData tblRequestData = tblRequestHolder.getRequestData();
            TBLRecommendationRequestCallback tblRecommendationRequestCallback = tblRequestHolder.getTBLRecommendationRequestCallback();

            TBLPlacementRequest placementRequest =
                    RecommendationRequestBuilder.buildFirstBatchPlacementRequest(placementName, tblRequestData);
            TBLRecommendationsRequest request =
                    RecommendationRequestBuilder.buildFirstBatchRequest(pageType, url, appKey,
                            tblRequestData, context,nativeGlobalEps, configProvider);
            // The placement request is registered with the holder's fetch callback. That callback
            // is the wrapper that reports the queue result before forwarding.
            request.addPlacementRequest(placementRequest, tblRecommendationRequestCallback);
            // Both objects are kept so that a later fetch can send the next batch from them
            // instead of another first batch.
            tblRequestHolder.setRecommendationsRequest(request);
            tblRequestHolder.setPlacementRequest(placementRequest);
            unitRequestHolders.setRequestHolderForUnit(tblNativeUnit, tblRequestHolder);
            maybeSendKibanaEvent(this.publisherName, this.appKey);
            updateAdvertisingIdAndFetch(request, tblRecommendationRequestCallback, context, tblNativeUnit, mainThreadHandler);
        }
    }

    /**
     * Sends an event to the Kibana server with the given publisherName and appKey, the
     * {@link NativeRecommendationsManager#context} and the settings of this manager.
     * The event is only sent when a random value in [0, 100) is at most 5.
     * <p>
     * {@link Thread#start()} will start a new {@link Thread} to send the kibana event
     */
    public final void maybeSendKibanaEvent(String publisherName,String appKey){
        // Values 0 through 5 pass the check, so about 6 in every 100 calls send the event.
        int random = (new Random()).nextInt(100);
        if (random <= 5) {
            // The event is built and sent on a new thread for each send, so the fetch path does
            // not wait on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    KibanaEvent kibanaEvent = new KibanaEvent("3.8.17",
                            String.valueOf(System.currentTimeMillis()),
                            publisherName,
                            appKey,
                            advertisingIdInfo,
                            context, nativeGlobalEps, configProvider);
                    networkManager.getKibanaHandler().sendEvent(kibanaEvent.getJsonBody());
                }
            }).start();
        }
    }

    /**
     * Runs the fetch for the unit: the next batch when one is due, otherwise the first batch.
     * @param tblNativeFetchCallback
     *          Callback on queue result set to the tblNativeUnit
     * @param tblNativeUnit
     *          The TBNativeUnit that will be assigned to the request
     * @param pageType
     *          passed to the first batch request
     * @param url
     *          passed to the first batch request
     * @param placementName
     *          used for the first batch placement request
     * @param mainThreadHandler
     *          handler used to measure time for timeout task
     */
    public void handleManagedFetchFlow(@Nullable final TBLNativeFetchCallback tblNativeFetchCallback,
                                final TBLNativeUnit tblNativeUnit, final String pageType, final String url,
                                final String placementName, final Handler mainThreadHandler) {
        // The callback is stored and the timeout armed before any check below. So even when this
        // method returns early or sends nothing, the timeout reports result 2 to that callback
        // unless another result arrives first.
        setFetchOnQueueResultCallbackForUnit(tblNativeUnit, tblNativeFetchCallback, mainThreadHandler);
        UnitRequestHolder tblRequestHolder = unitRequestHolders.getRequestHolderForUnit(tblNativeUnit);
        // With no holder this check is skipped and the flow goes on. With a holder whose request
        // data is null, the unit gets the no-request-data failure and nothing is sent.
        if (tblRequestHolder != null && !unitRequestHolders.isRequestDataValidForUnit(tblNativeUnit)) {
            unitRequestHolders.sendFailureCallbackDueToNoRequestData(tblNativeUnit);
            return;
        }

        if (!TextUtils.isEmpty(publisherName) &&
                context != null) {
            boolean isSetShouldExecuteFirstBatchOnly = false;
            if (tblRequestHolder != null) {
                final TBLRequestData requestData = tblRequestHolder.getRequestData();
                if (requestData != null) {
                    isSetShouldExecuteFirstBatchOnly = requestData.isShouldExecuteFirstBatchOnly();
                }
            }
            // A first batch is sent when the request data forces it. It is also sent when the
            // holder has not run a first fetch yet, or lacks the stored request or placement
            // request.
            if (isSetShouldExecuteFirstBatchOnly || !shouldPerformNextBatchRequestForUnit(tblNativeUnit)) {
                buildAndSendFirstBatchRecommendationsRequest(pageType, url, placementName, tblNativeUnit, mainThreadHandler);
            } else {
                Logger.d(LOG_TAG, "Fetching next batch");
                updateAndSendNextBatchRecommendationsRequest(tblNativeUnit, mainThreadHandler);
            }
            unitRequestHolders.setRequestHolderForUnit(tblNativeUnit, tblRequestHolder);
        } else {
            Logger.d(LOG_TAG, "Unable to fetchRecommendations, " +
                    "publisher name or application context is null");
        }
    }

    /**
     * Creates the fetch callbacks for the unit from the given TBRecommendationRequestCallback
     * and adds the unit to the fetch queue.
     *
     * @param tblNativeUnit
     *          The current TBLNativeUnit  that will be assigned to the UnitRequestHolder
     * @param requestCallback
     *          The given TBRecommendationRequestCallback
     */
    public void generateCallbacksAndAddFetchRequest(TBLNativeUnit tblNativeUnit,
                                             TBLRecommendationRequestCallback requestCallback) {
        unitRequestHolders.generateCallbacksForFetchRequest(tblNativeUnit, requestCallback);
        fetchQueue.addFetchRequest(tblNativeUnit);
    }

    /**
     * Will perform the next batch request using the appropriate RecommendationRequest and
     * PlacementRequest
     *
     * @param tblNativeUnit
     *              will be used in to get the current tblRequestHolder
     * @param mainThreadHandler
     *              passed on to the request execution
     */
    public void updateAndSendNextBatchRecommendationsRequest(TBLNativeUnit tblNativeUnit, Handler mainThreadHandler) {
        UnitRequestHolder tblRequestHolder = unitRequestHolders.getRequestHolderForUnit(tblNativeUnit);
        if (tblRequestHolder != null) {
            TBLRecommendationsRequest request = tblRequestHolder.getRecommendationsRequest();

            TBLPlacementRequest placementRequest = tblRequestHolder.getPlacementRequest();
            TBLRecommendationRequestCallback requestCallback = tblRequestHolder.getTBLRecommendationRequestCallback();

            // The stored request is reused and advanced by the record count of the stored
            // placement request, so the next batch follows on from the last one. The managed flow
            // takes this path only when both objects are stored.
            RecommendationRequestBuilder.updateRequestForNextBatch(request, placementRequest.getRecCount(),context);
            updateAdvertisingIdAndFetch(request, requestCallback, context, tblNativeUnit, mainThreadHandler);
        }
    }

    // endregion Handler for TBNativeRecommendation request
    public final void performRecommendationsRequest(final TBLRecommendationsRequest request, final TBLRecommendationRequestCallback callback,
                                               final TBLNativeUnit tblNativeUnit, final Handler mainThreadHandler) {
        // This is checked before any parameter is touched. A disabled SDK gets the failure
        // "INTERNAL_1" and makes no network call.
        if (Taboola.getTaboolaImpl().isKillSwitchEnabled(null)) {
            notifyFailure(callback, new Throwable("INTERNAL_1"));
            Logger.e(LOG_TAG, "fetchContent | INTERNAL_1");
            return;
        }

        Map<String, String> apiParams = this.nativeGlobalEps.getApiParamsMap();
        // No params are configured yet, so an empty map is started; it is stored back into the
        // settings below.
        if(apiParams == null) {
            apiParams = new HashMap<>();
        }

        // Limited ad tracking maps to "true", otherwise "false". This overwrites any
        // "user.opt_out" value that came from config.
        String value = advertisingIdInfo.isLimitedAdTrackingEnabled() ? "true" : "false";
        apiParams.put("user.opt_out", value);
        // The map holding the opt-out flag is kept in the settings, so the flag carries into later
        // requests.
        this.nativeGlobalEps.setApiParamsMap(apiParams);

        for(String key : apiParams.keySet()) {
            request.putApiParam(key, apiParams.get(key));
        }

        // A fresh id is made for each send. The response is matched back to this request through
        // the holder's map.
        final String requestId = UUID.randomUUID().toString();

        UnitRequestHolder tblRequestHolder = unitRequestHolders.getRequestHolderForUnit(tblNativeUnit);
        // Without a holder the request is dropped and the callback is not called.
        if (tblRequestHolder == null) {
            Logger.d(LOG_TAG, "fetchRecommendations tblRequestHolder for tblNativeUnit is null");
            return;
        }
        // The id is registered before sending, so a response can never arrive for an id that is
        // not yet known.
        tblRequestHolder.addRequestToRequestsMap(requestId, request);

        Map<String, String> queryParameters =
            RecommendationRequestBuilder.getFetchRecommendationsParams(request, requestId, monitor);

        recommendationsHandler.performRequest(this.nativeGlobalEps.getOverrideBaseUrl(), this.publisherName, queryParameters,
            "recommendations.multiple-get",
            new TBLRecommendationsHandler.RecommendationsResponseCallback() {
                @Override
                public void onResponse(HttpResponse response, String url) {
                    Logger.d(getTag(NativeRecommendationsManager.this), "request url : " + url);
                    monitor.sendUrlToMonitor(mainThreadHandler, url);
                    // Any exception while handling the response becomes a failure callback that
                    // carries only the exception message.
                    try {
                        handleResponse(NativeRecommendationsManager.this, response.mMessage, requestId, callback, tblNativeUnit, mainThreadHandler);
                    } catch (Exception e) {
                        reportFailure(NativeRecommendationsManager.this, callback, new Throwable(e.getMessage()));
                    }
                }

                @Override
                public void onError(HttpError error, String url) {
                    monitor.sendUrlToMonitor(mainThreadHandler, url);
                    reportFailure(NativeRecommendationsManager.this, callback, new Throwable(error.toString()));
                }
            });
        }

    /**
     * Used only for the monitor properties sent after a response.
     */
    public final HashMap<String, String> buildQueryParameters(TBLRecommendationsRequest request) {
        HashMap<String, String> queryParameters = request.generateQueryParameters();
        // Overwrites any "publisher" entry the request generated.
        queryParameters.put("publisher", publisherName);
        return queryParameters;
    }

    //region Fetch queue related methods
    public void clear(){
        if(this.unitRequestHolders != null) {
            this.unitRequestHolders.clear();
        }
    }

    public void removeRequestFromNativeFetchQueue(TBLNativeUnit tblNativeUnit) {
        this.fetchQueue.removeRequestFromQueue(tblNativeUnit);
    }

    public void setFetchQueuePolicy(@TBL_FETCH_CONTENT_POLICY String fetchContentPolicy) {
        this.fetchQueue.setFetchQueuePolicy(fetchContentPolicy);
    }
    // endregion Fetch queue related methods

    // region Config Provider

    /**
     * Reads the config values from the {@link ConfigManager} into the native settings
     */
    public final void loadConfigValues() {
        // Each setting passes its current value as the default, so a key missing from config
        // leaves that setting unchanged.
        nativeGlobalEps
            .setShouldAllowNonOrganicClickOverride(
                configProvider
                    .getConfigValue("allowNonOrganicClickOverride",
                                    nativeGlobalEps.getShouldAllowNonOrganicClickOverride()));

        nativeGlobalEps.setIsEnabledRawDataResponse(
            configProvider.getConfigValue("enabledRawDataResponse", nativeGlobalEps.getIsEnabledRawDataResponse()));

        nativeGlobalEps.setIsEnabledFullRawDataResponse(
            configProvider.getConfigValue("enableFullRawDataResponse", nativeGlobalEps.getIsEnabledFullRawDataResponse()));

        nativeGlobalEps.setUseHttpProp(configProvider.getConfigValue("useHttp", nativeGlobalEps.getUseHttpProp()));

        nativeGlobalEps.setForceClickOnPackage(configProvider.getConfigValue(FeatureNames.resolve(FeatureFlagKeys.FEATURE_FORCE_CLICK_ON_APP), nativeGlobalEps.getForceClickOnPackage()));

        nativeGlobalEps.setOverrideImageLoad(configProvider.getConfigValue(FeatureNames.resolve(FeatureFlagKeys.OVERRIDE_IMAGE_LOAD), nativeGlobalEps.getOverrideImageLoad()));

        nativeGlobalEps.setAndValidateBaseUrl(configProvider.getConfigValue(FeatureNames.resolve(FeatureFlagKeys.HOST_NAME), nativeGlobalEps.getOverrideBaseUrl()));

        // A missing or empty config value keeps the current api params map as it is.
        String apiParams = configProvider.getConfigValue("apiParams", null);

        if (!TextUtils.isEmpty(apiParams)) {
            Map<String, String> apiParamsMap = nativeGlobalEps.getApiParams(apiParams);
            Map<String, String> tempMap = new HashMap<>();
            // The values are copied into a HashMap so the settings hold a map that accepts the
            // "user.opt_out" put made for each request.
            tempMap.putAll(apiParamsMap);
            nativeGlobalEps.setApiParamsMap(tempMap);
        }

        nativeGlobalEps.setDisableLocationCollection(configProvider.getConfigValue(FeatureNames.resolve(FeatureFlagKeys.DISABLE_LOCATION_COLLECTION), nativeGlobalEps.getDisableLocationCollection()));
    }

    // endregion ConfigurationProvider

    // region Recommendations Response Handling

    /**
     * Handles a successful response of a recommendations request
     * @param json
     *          The message of the received response
     *  @param requestId
     *          The string type of the id of request
     * @param requestCallback
     *          The TBRecommendationRequestCallback that is notified with the fetched
     *          recommendations or the failure
     * @param nativeUnit
     *          Needed in order to get current {@link UnitRequestHolder}
     * @param mainThreadHandlerWeakRef
     *          Handler used for the tracking pixels and the monitor events
     */
    public final void handleSuccessfulResponse(String json, String requestId,
                                          TBLRecommendationRequestCallback requestCallback,
                                          TBLNativeUnit nativeUnit, Handler mainThreadHandlerWeakRef) {
        UnitRequestHolder tblRequestHolder = unitRequestHolders.getRequestHolderForUnit(nativeUnit);
        // A missing holder ends handling here without notifying the callback.
        if (tblRequestHolder == null) {
            Logger.d(LOG_TAG, "onSuccessfulResponse tblRequestHolder for tblNativeUnit is null");
            return;
        }

        TBLRecommendationsRequest request = tblRequestHolder.getRequestForId(requestId);

        // Ids are removed once handled. So a second response with the same id, or one for a holder
        // replaced in the meantime, fails here.
        if (request == null) {
            Logger.e(LOG_TAG, "TBRecommendationsRequest - requestId was not found");
            notifyFailure(requestCallback, new Throwable("TBRecommendationsRequest - requestId was not found"));
            return;
        }

        // The entry is removed before parsing, so a response that then fails to parse still frees
        // it.
        tblRequestHolder.removeRequestFromRequestsMap(requestId);


        TBLRecommendationsResponse response =
            new RecommendationsParser()
                .deserializeTBRecommendationsResponse(publisherName, appKey,
                                                      nativeGlobalEps.getOverrideBaseUrl(),
                                                      clickIgnoreTimeMs,
                                                      nativeGlobalEps.getOverrideImageLoad(),
                                                      tblRequestHolder.getNativeListener(), json);

        if (response == null) {
            Logger.e(LOG_TAG, "Unable to deserialize TBRecommendationResponse");
            notifyFailure(requestCallback, new Throwable("Unable to deserialize TBRecommendationResponse"));
            return;
        }

        // iterate through placements in the response
        for (Map.Entry<String, TBLPlacement> entry : response.getPlacementsMap().entrySet()) {
            TBLPlacement placement = entry.getValue();
            // Each placement in the response is matched by name to a placement request.
            TBLPlacementRequest configRequest = (TBLPlacementRequest) request.getPlacementRequests().get(entry.getKey());
            // fall back to the first placement request of the request
            if(configRequest == null){
                // This assumes the request has at least one placement request. With none, next()
                // throws, and the failure is reported through the catch around response handling.
                configRequest = (TBLPlacementRequest) request.getPlacementRequests().values().iterator().next();
            }
            boolean available = configRequest.getAvailable();
            // mark whether the placement request reported availability
            placement.setHasReportedAvailability(available);
            // Impression pixels are sent only for placements whose request reported availability.
            if (available) {
                // send impression pixels
                for (TBLRecommendationItem item : placement.getItems()) {
                    Map<String, List<String>> trackingPixels = item.getTrackingPixelMap();
                    if(trackingPixels != null && !trackingPixels.isEmpty()) {
                        // Only the "i" list is sent. An item whose map lacks that key passes null.
                        List<String> impressions = trackingPixels.get("i");
                        networkManager.getPixelHandler().sendTrackingPixel(mainThreadHandlerWeakRef,
                                monitor,
                                impressions,
                                "i");
                    }
                }
            }
            // store a request object for fetching the next batch
            placement.setNextBatchRequest(request.createNextBatchRequest(entry.getKey(), requestCallback));
            // store placement name
            placement.setName(entry.getKey());

            // monitor - api received event
            if (monitor.isSdkMonitorEnabled()) {
                // Monitor calls are posted to the handler and run after this method returns. They
                // use the request object for the properties.
                mainThreadHandlerWeakRef.post(new Runnable() {
                    @Override
                    public void run() {
                        Messenger messenger = new Messenger(placement.getApiMonitorHandler());
                        SdkMonitorManager sdkMonitorManager = monitor.getSdkMonitorManager();
                        sdkMonitorManager.sendApiReceived(placement.getRequestId(), placement.getName(), messenger);
                        sdkMonitorManager.sendApiProperties(placement.getRequestId(), buildQueryParameters(request));
                    }
                });
            }
        }
        // The session id is set before the callback fires, so code reacting to the fetched
        // response sees the new one.
        sessionManager.setSessionId(response.getSessionId());
        requestCallback.onRecommendationsFetched(response);
    }

    public final void notifyFailure(TBLRecommendationRequestCallback requestCallback, @NonNull Throwable error) {
        // With a null callback the failure is dropped.
        if (requestCallback != null) {
            requestCallback.onRecommendationsFailed(error);
        }
    }

    //endregion Recommendations Response Handling

    public static String getTag(NativeRecommendationsManager instance) {
        return instance.LOG_TAG;
    }

    public static AnalyticsManager getMonitor(NativeRecommendationsManager instance) {
        return instance.monitor;
    }

    public static void callPerformRequest(NativeRecommendationsManager instance,
                                          TBLRecommendationsRequest request,
                                          TBLRecommendationRequestCallback callback,
                                          TBLNativeUnit tblNativeUnit,
                                          Handler mainThreadHandler) {
        instance.performRecommendationsRequest(request, callback, tblNativeUnit, mainThreadHandler);
    }

    public static void handleResponse(NativeRecommendationsManager instance,
                                            String json,
                                            String requestId,
                                            TBLRecommendationRequestCallback requestCallback,
                                            TBLNativeUnit tblNativeUnit,
                                            Handler mainThreadHandler) {
        instance.handleSuccessfulResponse(json, requestId, requestCallback, tblNativeUnit, mainThreadHandler);
    }

    public static void reportFailure(NativeRecommendationsManager instance,
                                           TBLRecommendationRequestCallback requestCallback,
                                           Throwable throwable) {
        instance.notifyFailure(requestCallback, throwable);
    }

    public void setOnClickIgnoreTimeMs(int clickIgnoreTimeMs) {
        this.clickIgnoreTimeMs = clickIgnoreTimeMs;
    }

    /**
     * Unit callback will be set to the tblRequestHolder that has the same TBUnit reference
     *
     * @param tblNativeUnit The TBNativeUnit unit that we have references to UnitRequestHolder
     * @param listener      The TBNativeListener that needs to be stored with the tblRequestHolder
     *                      object that will hold the Recommendation listener for callbacks
     */
    public void setNativeListenerForUnit(TBLNativeUnit tblNativeUnit, TBLNativeListener listener) {
        unitRequestHolders.setNativeListenerForUnit(tblNativeUnit, listener);
    }

    /**
     * Clears the native listener of the tblRequestHolder that belongs to the given
     * {@link com.cyratra.android.tblnative.TBLNativeUnit}
     *
     * @param nativeUnit
     *          The TBNativeUnit unit whose listener is cleared
     */
    public void clearNativeUnitListener(TBLNativeUnit nativeUnit) {
        Logger.d(LOG_TAG, publisherName + ", clear() called ");
        unitRequestHolders.clearNativeListenerForUnit(nativeUnit);
    }

    public void createAndAddRequestHolderForUnit(TBLNativeUnit tblNativeUnit, TBLRequestData newRequestData,
                                                 TBLNativeListener newNativeListener) {

        UnitRequestHolder requestHolder = new UnitRequestHolder(newRequestData, newNativeListener);
        unitRequestHolders.setRequestHolderForUnit(tblNativeUnit, requestHolder);
    }

    public boolean shouldPerformNextBatchRequestForUnit(TBLNativeUnit tblNativeUnit) {
        return unitRequestHolders.shouldPerformNextBatchRequestForUnit(tblNativeUnit);
    }

    public boolean isFetchQueueResultSetForUnit(TBLNativeUnit tblNativeUnit) {
        return unitRequestHolders.isFetchQueueResultSetForUnit(tblNativeUnit);
    }

    public void setFetchOnQueueResultCallbackForUnit(TBLNativeUnit tblNativeUnit, @Nullable TBLNativeFetchCallback tblNativeFetchCallback, Handler mainThreadHandler) {
        unitRequestHolders.setFetchOnQueueResultCallbackForUnit(tblNativeUnit, tblNativeFetchCallback);
        UnitRequestHolder tblRequestHolder = unitRequestHolders.getRequestHolderForUnit(tblNativeUnit);
        if (tblRequestHolder != null) {
            // The same runnable is posted on every call. With several runs pending, the first to
            // run reports and clears the callback; later runs find it null unless a new one was
            // set.
            mainThreadHandler.postDelayed(tblRequestHolder.getTimeOutRunnableTask() ,
                    fetchQueue.getDedupTimeoutMillis());
        }
    }

    /**
     * Sets the {@link com.cyratra.android.tblnative.TBLRequestData} of the request
     * holder that belongs to the unit.
     *
     * @param tblNativeUnit The TBUnit that will be used to find the correct UnitRequestHolder
     * @param newRequestData The TBLRequestData attached to the UnitRequestHolder
     */
    public void setRequestDataForUnit(TBLNativeUnit tblNativeUnit, TBLRequestData newRequestData) {
        unitRequestHolders.setRequestDataForUnit(tblNativeUnit, newRequestData);
    }

    // updates the advertising id on the request, if available, and then performs the request
    public final void updateAdvertisingIdAndFetch(final TBLRecommendationsRequest request,
                                             final TBLRecommendationRequestCallback callback,
                                             Context context,
                                             final TBLNativeUnit tblNativeUnit, Handler mainThreadHandler) {
        // Both outcomes send the request. The device id is set only when one was retrieved;
        // otherwise the request goes out without it being updated.
        advertisingIdInfo.updateAdvertisingIdAsync(context,
                new TBLAdvertisingIdInfo.AdvertisingIdCallback() {
                    @Override
                    public void onIdRetrieved(String idInfo) {
                        request.setDeviceId(idInfo);
                        callPerformRequest(NativeRecommendationsManager.this, request, callback, tblNativeUnit, mainThreadHandler);
                    }

                    @Override
                    public void onIdUnavailable() {
                        callPerformRequest(NativeRecommendationsManager.this, request, callback, tblNativeUnit, mainThreadHandler);
                    }
                });
    }
}
