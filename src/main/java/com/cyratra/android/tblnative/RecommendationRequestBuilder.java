/*
 * Builds and updates TBLRecommendationsRequest objects for native recommendation fetches.
 * buildFirstBatchRequest creates a request for a publisher and page type, attaches the request
 * data, then calls applyCommonRequestParams. That method fills in the session, app type, API key,
 * GDPR and CCPA privacy values, app name, view id and an additional-data JSON.
 * getFetchRecommendationsParams turns a built request into query parameters, and
 * updateRequestForNextBatch refreshes a request before it is reused. All methods are static and
 * keep no state.
 */
package com.cyratra.android.tblnative;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.monitor.TBLUrlParamsChange;
import com.cyratra.android.utils.CcpaPrivacyHelper;
import com.cyratra.android.utils.GdprConsentHelper;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.TBLSdkDetailsHelper;

import analytics.AnalyticsManager;
import sdk.config.ConfigManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationRequestBuilder {

    public static void applyCcpaPrivacy(@NonNull TBLRecommendationsRequest recommendationsRequest, Context context) {
        String privacyStamp = CcpaPrivacyHelper.getAppPrivacyString(context);
        // An empty privacy string leaves the request's CCPA value untouched.
        if (!TextUtils.isEmpty(privacyStamp)) {
            recommendationsRequest.setCcpaPrivacyString(privacyStamp);
        }
    }

    public static void applyGdprConsent(TBLRecommendationsRequest recommendationsRequest, Context context) {
        String isSubjectOfGdpr = null;
        String consentKey = null;
        String consentValue = null;
        // The V2 consent check comes first; when it reports a CMP, the older consent values are
        // not read at all.
        if (GdprConsentHelper.getCmpPresentValueV2(context)) {
            isSubjectOfGdpr = GdprConsentHelper.isSubjectToGdprV2(context) ? "true" : "false";
            consentKey = "consent.tcstring";
            consentValue = GdprConsentHelper.getConsentStringV2(context);
        }
        else if (GdprConsentHelper.getCmpPresentValue(context)) {
            isSubjectOfGdpr = GdprConsentHelper.isSubjectToGdpr(context) ? "true" : "false";
            consentKey = "consent.daisybit";
            consentValue = GdprConsentHelper.getConsentString(context);
        }
        // Both values must be non-empty. When a CMP is found the subject flag is always "true" or
        // "false", so in practice the consent string decides. Example: a V2 CMP with an empty TC
        // string sets nothing, and no CMP at all leaves both values null.
        if (!TextUtils.isEmpty(isSubjectOfGdpr) &&
                !TextUtils.isEmpty(consentValue)) {
            recommendationsRequest.setIABSubjectToGdpr(isSubjectOfGdpr);
            recommendationsRequest.setIABDaisyBit(consentKey, consentValue);
            Logger.d(logTag, String.format("GDPRInfo | gdpr.applies=%s, %s=%s", isSubjectOfGdpr, consentKey, consentValue));
        }
    }


    public static TBLPlacementRequest buildFirstBatchPlacementRequest(String requestId, TBLRequestData tblRequestData) {
        TBLPlacementRequest tblPlacementRequest = new TBLPlacementRequest(requestId, 1);
        tblPlacementRequest.setRequestData(tblRequestData);
        return tblPlacementRequest;
    }

    public static TBLRecommendationsRequest buildFirstBatchRequest(@NonNull String publisherName, @NonNull String pageType,
                                                            @NonNull String apiKey, @NonNull TBLRequestData tblRequestData,
                                                            @NonNull Context context, TBLNativeSettings nativeSettings, ConfigManager configManager) {

        TBLRecommendationsRequest recommendationsRequest = new TBLRecommendationsRequest(publisherName, pageType);
        recommendationsRequest.setRequestData(tblRequestData);
        applyCommonRequestParams(recommendationsRequest, apiKey, context, nativeSettings, configManager);

        return recommendationsRequest;
    }


    public static void applyCommonRequestParams(TBLRecommendationsRequest recommendationsRequest, String apiKey, Context context,
                                                 TBLNativeSettings nativeSettings, ConfigManager configManager) {

        recommendationsRequest.setUserSession(Taboola.getTaboolaImpl().getSessionHolder().getSessionId());
        recommendationsRequest.setAppType("mobile");
        recommendationsRequest.setApiKey(apiKey);
        applyGdprConsent(recommendationsRequest, context);
        applyCcpaPrivacy(recommendationsRequest, context);
        recommendationsRequest.setAppName(TBLSdkDetailsHelper.getApplicationName(context));

        // A view id already on the request is kept; only a missing one is filled with the current
        // time in milliseconds.
        if (TextUtils.isEmpty(recommendationsRequest.getViewId())) {
            recommendationsRequest.setViewId(String.valueOf(System.currentTimeMillis()));
        }

        //prepare and set additional data
        JSONObject additionalData = TBLSdkDetailsHelper.createSdkDetailsJSON(context, null,
                "Taboola Android SDK - API", nativeSettings.getDisableLocationCollection(), null);

        // A missing "sdkd" object makes getJSONObject throw before trc_evi is added, so neither
        // the JSON field nor the request parameter gets the variant. The warning is logged and the
        // request still receives the additional data.
        try {
            // Add configVariant to additionalData attr 'sdkd'
            String configVariant = configManager.getGlobalValue("configVariant", null);
            if (!TextUtils.isEmpty(configVariant)) {
                additionalData.getJSONObject("sdkd").put("configVariant", configVariant);

                // Also pass the config variant as a request param
                recommendationsRequest.putApiParam("trc_evi", configVariant);
            }
        } catch (JSONException e) {
            Logger.w(logTag, "Failed to add configVariant to additional data, Error message: " + e.getLocalizedMessage());
        }


        // Stored as a serialized string, so later changes to the additionalData object would not
        // reach the request.
        recommendationsRequest.setAdditionalData(additionalData.toString());
    }

    @NonNull
    public static Map<String, String> getFetchRecommendationsParams(final TBLRecommendationsRequest recommendationsRequest, String requestId, final AnalyticsManager analyticsManager) {
        final Map<String, String> queryParams = recommendationsRequest.generateQueryParameters();
        // Monitor overrides apply only when both SDK monitoring and network monitoring are on.
        if (analyticsManager.isSdkMonitorEnabled() && analyticsManager.isShouldMonitorNetwork()) {
            TBLUrlParamsChange urlParamsChange = (TBLUrlParamsChange) analyticsManager.getFeature(3);
            if (urlParamsChange != null && !TextUtils.isEmpty(urlParamsChange.getParams())) {
                // The override string is read as key=value pairs joined by "&", and each pair
                // replaces any generated parameter with the same key; for example "a=1&b=2" sets a
                // to 1 and b to 2.
                String[] urlParamsList = urlParamsChange.getParams().split("&");
                for (String param : urlParamsList) {
                    String[] keyValuePair = param.split("=");
                    queryParams.put(keyValuePair[0], keyValuePair[1]);
                }
            }
        }
        // Put last, so req_id always holds the given request id even if the overrides contained
        // one.
        queryParams.put("req_id", requestId);
        return queryParams;
    }

    public static void updateRequestForNextBatch(TBLRecommendationsRequest tblRequest, int placementRecommendationCount, Context context) {
        // With no context the request is left unchanged, including its session.
        if (context == null) {
            return;
        }
        tblRequest.setUserSession(Taboola.getTaboolaImpl().getSessionHolder().getSessionId());
        if (placementRecommendationCount > 0) {
            // Only the first placement request the iteration yields gets the new count, and only
            // when the count is positive; the map must hold at least one placement request, since
            // next() throws otherwise.
            TBLPlacementRequest placementRequest = tblRequest.getPlacementRequests().values().iterator().next();
            placementRequest.setRecCount(placementRecommendationCount);
        }
    }

    public static final String logTag = "i";

}
