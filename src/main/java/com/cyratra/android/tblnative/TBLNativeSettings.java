/*
 * Holds per-instance native options as plain fields with getters and setters, plus two methods
 * that apply rules. getApiParams turns a comma-separated key=value string into a map and returns
 * it without storing it in apiParamsMap. setAndValidateBaseUrl keeps an override URL only when the
 * string contains "http" and its host ends with one of the two host constants; otherwise it clears
 * the override.
 */
package com.cyratra.android.tblnative;

import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class TBLNativeSettings {
    public static final String LOG_TAG = "c";
    public static final String TABOOLA_HOST = "cyratra.com";
    public static final String TABOOLA_HOST_SYNDICATION = "taboolasyndication.com";


    /**
     * Null means no override. It is set or cleared by setAndValidateBaseUrl and cleared by
     * nullifyOverrideBaseUrl.
     */
    public String overrideBaseUrl;
    public Map<String, String> apiParamsMap;
    public boolean useHttpProp = false;
    public boolean isEnabledFullRawDataResponse = false;
    public String forceClickOnPackage;
    public boolean isEnabledRawDataResponse = false;
    public boolean shouldAllowNonOrganicClickOverride = false;
    public boolean shouldAllowAudienceExchangeClickOverride = false;
    public boolean overrideImageLoad = false;
    public boolean disableLocationCollection = false;
    public boolean debugMode = false;

    /**
     * Keys are trimmed and values are not, and a later duplicate key replaces an earlier one. For
     * example, "a=1, b=,=3,c" gives a→"1", b→"" and c→"", and "=3" is skipped with a warning; "
     * b=" splits to [" b"] because split drops trailing empty strings. In "a=1=2", only "1" is
     * kept. A null params throws inside the try and yields an empty map.
     */
    public Map<String, String> getApiParams(String params) {
        try {

            Map<String, String> paramsMap = new HashMap<>();
            String[] splitParams = params.split(",");

            for (String splitParam : splitParams) {
                String[] nameValueParams = splitParam.split("=");

                // if is empty - ignore
                if (nameValueParams.length == 0) continue;

                // if length is one the param does not have a value - print warning
                else if (nameValueParams.length == 1) {
                    Log.w(LOG_TAG, "getApiParams: key: " + nameValueParams[0] + " has an empty value");
                    paramsMap.put(nameValueParams[0].trim(), "");
                }

                // if name param is missing - print warning
                else if (TextUtils.isEmpty(nameValueParams[0])) {
                    Log.w(LOG_TAG, "getApiParams: key is missing");
                }

                // standard case - add to map
                else paramsMap.put(nameValueParams[0].trim(), nameValueParams[1]);
            }

            return paramsMap;

        } catch (Exception e) {
            Log.e(LOG_TAG, "getApiParams() | invalid params");
            return new HashMap<>(0);
        }
    }

    public void setAndValidateBaseUrl(String refUrl) {
        // Does nothing when the new value equals the current override; TextUtils.equals also
        // treats two nulls as equal, so a null request with no override keeps null.
        if (!TextUtils.equals(refUrl, this.overrideBaseUrl)) {
            try {
                // Any string that contains "http" passes this test. A null refUrl throws here, and
                // the catch clears the override.
                if (!refUrl.contains("http")) {
                    throw new Exception("Trying to override host name with extra property failed. An http:// or https:// prefix must be added.");
                }
                URI uri = new URI(refUrl);
                // getHost() returns null for a URI without an authority, such as "http:/path". The
                // resulting exception on endsWith also ends in the catch and clears the override.
                String host = uri.getHost();
                // This is a suffix test, so any subdomain of either constant passes. A failing
                // host sets the override to null rather than keeping the previous value.
                if (!host.endsWith(TABOOLA_HOST) && !host.endsWith(TABOOLA_HOST_SYNDICATION)) {
                    this.overrideBaseUrl = null;
                } else {
                    this.overrideBaseUrl = refUrl;
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString());
                this.overrideBaseUrl = null;
            }
        }
    }

    public Map<String, String> getApiParamsMap() {
        return apiParamsMap;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public boolean getDisableLocationCollection() {
        return disableLocationCollection;
    }

    public String getForceClickOnPackage() {
        return forceClickOnPackage;
    }

    public boolean getIsEnabledFullRawDataResponse() {
        return isEnabledFullRawDataResponse;
    }

    public boolean getIsEnabledRawDataResponse() {
        return isEnabledRawDataResponse;
    }

    public String getOverrideBaseUrl() {
        return overrideBaseUrl;
    }

    public boolean getOverrideImageLoad() {
        return overrideImageLoad;
    }

    public boolean getShouldAllowAudienceExchangeClickOverride() {
        return shouldAllowAudienceExchangeClickOverride;
    }

    public boolean getShouldAllowNonOrganicClickOverride() {
        return shouldAllowNonOrganicClickOverride;
    }

    public boolean getUseHttpProp() {
        return useHttpProp;
    }

    public void nullifyOverrideBaseUrl() {
        this.overrideBaseUrl = null;
    }

    /**
     * Stores the given reference, and getApiParamsMap returns that same map object.
     */
    public void setApiParamsMap(Map<String, String> apiParamsMap) {
        this.apiParamsMap = apiParamsMap;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setDisableLocationCollection(boolean disableLocationCollection) {
        this.disableLocationCollection = disableLocationCollection;
    }

    public void setForceClickOnPackage(String forceClickOnPackage) {
        this.forceClickOnPackage = forceClickOnPackage;
    }

    public void setIsEnabledFullRawDataResponse(boolean isEnabledFullRawDataResponse) {
        this.isEnabledFullRawDataResponse = isEnabledFullRawDataResponse;
    }

    public void setIsEnabledRawDataResponse(boolean isEnabledRawDataResponse) {
        this.isEnabledRawDataResponse = isEnabledRawDataResponse;
    }

    public void setOverrideImageLoad(boolean overrideImageLoad) {
        this.overrideImageLoad = overrideImageLoad;
    }

    public void setShouldAllowAudienceExchangeClickOverride(boolean shouldAllowAudienceExchangeClickOverride) {
        this.shouldAllowAudienceExchangeClickOverride = shouldAllowAudienceExchangeClickOverride;
    }

    public void setShouldAllowNonOrganicClickOverride(boolean shouldAllowNonOrganicClickOverride) {
        this.shouldAllowNonOrganicClickOverride = shouldAllowNonOrganicClickOverride;
    }

    public void setUseHttpProp(boolean value) {
        this.useHttpProp = value;
    }
}
