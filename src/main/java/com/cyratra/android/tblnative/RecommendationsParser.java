/*
 * Turns a raw recommendations JSON string into a TBLRecommendationsResponse. The top-level key
 * "session" becomes the session id, and every other top-level value is parsed as a TBLPlacement,
 * stored in a map under its key. While Gson builds each placement, itemDeserializer fills every
 * TBLItemModel: it copies the constructor settings and global settings onto it, groups tracking
 * pixels by event, adds an audience-exchange flag to custom_data, strips fields according to the
 * raw-data settings, and keeps what remains as extra data. The outer method builds a fresh
 * ResponseDeserializer for each call, so the settings it captures apply to that one response only.
 */
package com.cyratra.android.tblnative;

import androidx.annotation.Nullable;

import com.cyratra.android.Taboola;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import json.DeserializerRegistry;
import json.Gson;

/**
 * Parses the raw json into TBRecommendation Object
 */
public class RecommendationsParser {
    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG = "l";

    /**
     * When the response json receives from server, it is passed into {@link ResponseDeserializer}
     * which will handle the json conver into {@link TBLRecommendationsResponse}
     */
    public static class ResponseDeserializer {
        /**
         * JSON keys read or removed by itemDeserializer and addAudienceExchangeFlag; NETWORK is
         * compared with the origin value and is not a key.
         */
        private final String PIXELS = "pixels";
        private final String CUSTOM_DATA = "custom_data";
        private final String IS_AUDIENCE_EXCHANGE = "isAudienceExchange";
        private final String SESSION_NAME = "session";
        private final String ORIGIN = "origin";
        private final String NETWORK = "network";
        private final String URL = "url";
        private final String ID = "id";
        private final String THUMBNAIL = "thumbnail";
        private final String DESCRIPTION = "description";
        private final String NAME = "name";
        private final String BRANDING = "branding";
        //listener
        public TBLNativeListener listener;
        //init props
        public final String publisherName, overrideBaseUrl, apiKey;
        public final boolean overrideImageLoad;
        public final int clickIgnoreTimeMs;

        public TBLNativeSettings globalEPs;
        public Gson gson = new Gson(Boolean.TRUE);

        public ResponseDeserializer(String publisherName, String apiKey, String overrideBaseUrl, int clickIgnoreTimeMs, boolean overrideImageLoad, TBLNativeListener listener) {
            this.publisherName = publisherName;
            this.overrideBaseUrl = overrideBaseUrl;
            this.clickIgnoreTimeMs = clickIgnoreTimeMs;
            this.listener = listener;
            this.overrideImageLoad = overrideImageLoad;
            // Global settings are read once, here, and then used for useHttp, the click overrides
            // and the raw-data flags of every placement and item in this response.
            this.globalEPs = Taboola.getTaboolaImpl().getNativeGlobalEPs();
            this.apiKey = apiKey;
        }

        /**
         * Fills the response step by step: the session id first, then placementsMap, which is set
         * only after every top-level key has parsed.
         */
        public TBLRecommendationsResponse deserialize(String responseStr) {

            // Logs the whole raw response at debug level before parsing.
            Logger.d(TAG, "response json : " + responseStr);
            TBLRecommendationsResponse tblRecommendationsResponse = new TBLRecommendationsResponse();
            Map<String, TBLPlacement> placementsMap = new HashMap<>();

            // registers the adapter that fills each TBLItemModel of a placement
            gson.registerTypeAdapter(TBLItemModel.class, itemDeserializer);

            try {
                // If the text is not valid JSON, this throws into the catch below, and the
                // response is returned with neither a session id nor placements set.
                JSONObject resObject = new JSONObject(responseStr);

                for (Iterator<String> iter = resObject.keys(); iter.hasNext(); ) {
                    String key = iter.next();

                    // Android's getString also accepts nested objects and returns their JSON text,
                    // which Gson then parses again as a placement.
                    String placementValue = resObject.getString(key);
                    // The match is case-insensitive, so "Session" or "SESSION" is also taken as
                    // the session id rather than as a placement.
                    if (key.equalsIgnoreCase(SESSION_NAME)) {
                        tblRecommendationsResponse.setSessionId(placementValue);
                    } else {
                        // During this call, itemDeserializer runs once for each item in the
                        // placement, before the placement-level settings below are applied.
                        TBLPlacement TBLPlacement = gson.fromJson(placementValue, TBLPlacement.class);
                        TBLPlacement.setPublisherName(publisherName);
                        TBLPlacement.setApikey(apiKey);
                        TBLPlacement.setOverrideBaseUrl(this.overrideBaseUrl);
                        TBLPlacement.setUseHttp(globalEPs.getUseHttpProp());

                        // Each wrapper gets a back-reference to its placement and the shared
                        // listener, so the items of one placement all point to the same
                        // TBLPlacement object.
                        List<TBLRecommendationItem> mRecommendationItems = new ArrayList<>();

                        // wrap each TBLItemModel of the placement in a TBLRecommendationItem
                        for (TBLItemModel tblItemModel : TBLPlacement.getItemModels()) {
                            TBLRecommendationItem mRecommendationItem = new TBLRecommendationItem(tblItemModel);
                            mRecommendationItem.setPlacement(TBLPlacement);
                            mRecommendationItem.setTBLNativeListener(this.listener);
                            mRecommendationItems.add(mRecommendationItem);
                        }
                        TBLPlacement.setRecommendationItems(mRecommendationItems);

                        // Placements are keyed by their top-level JSON key, exactly as it appears
                        // in the response.
                        placementsMap.put(key, TBLPlacement);
                    }
                }

                // An exception in any placement jumps past this line, so the map is not set at
                // all, even for placements that parsed before the failure.
                tblRecommendationsResponse.setPlacementsMap(placementsMap);

            } catch (Exception e) {
                Logger.e(TAG, "TBLRecommendationsResponse - Failed to get value of specific key error message " + e.getLocalizedMessage());
            }

            // Always returns an object, possibly partly filled; failures show up only in the log.
            return tblRecommendationsResponse;
        }

        // Specific adapter for TBLItemModel
        public final DeserializerRegistry.DeserializeListener itemDeserializer = new DeserializerRegistry.DeserializeListener() {

            // Called with each item's JSON object and the model already created from it. The steps
            // run in order, and later steps read what earlier ones changed in itemJsonObj.
            @Override
            public void onDeserialize(JSONObject itemJsonObj, Object item) {

                // The cast relies on this listener being registered only for TBLItemModel.
                TBLItemModel tblItemModel = (TBLItemModel) item;
                // Per-request settings from the constructor and the global settings are copied
                // onto every item so it can act on its own later.
                tblItemModel.setPublisherName(publisherName);
                tblItemModel.setApiKey(apiKey);
                tblItemModel.setOverrideImageLoad(overrideImageLoad);
                tblItemModel.setOverrideBaseUrl(overrideBaseUrl);
                tblItemModel.setUseHttp(globalEPs.getUseHttpProp());
                tblItemModel.setClickIgnoreTimeMs(clickIgnoreTimeMs);
                tblItemModel.setShouldAllowNonOrganicClickOverride(globalEPs.getShouldAllowNonOrganicClickOverride());
                tblItemModel.setForceClickOnPackage(globalEPs.getForceClickOnPackage());

                try {
                    // Pixels handling - do some manipulation and deserialize the pixels
                    if (!itemJsonObj.isNull(PIXELS)) {
                        JSONArray pixelsArr = itemJsonObj.getJSONArray(PIXELS);
                        try {
                            // Groups pixel urls by event. For example,
                            // [{event:a,url:u1},{event:a,url:u2},{event:b,url:u3}] becomes
                            // {a:[u1,u2], b:[u3]}, with urls kept in array order.
                            Map<String, List<String>> trackingPixelMap = new HashMap<>();
                            for (int i = 0; i < pixelsArr.length(); ++i) {
                                JSONObject rec = pixelsArr.getJSONObject(i);

                                final TrackingPixel trackingPixel = gson.fromJson(rec.toString(), TrackingPixel.class);

                                //Check if there is a pixel corresponding to the event
                                if (trackingPixelMap.containsKey(trackingPixel.getEvent())) {

                                    //Adds the current pixel url to the existing list of pixel urls.
                                    List<String> trackingPixelUrlList = trackingPixelMap.get(trackingPixel.getEvent());
                                    trackingPixelUrlList.add(trackingPixel.getUrl());
                                    trackingPixelMap.put(trackingPixel.getEvent(), trackingPixelUrlList);

                                } else {
                                    // The first url for an event starts a new mutable list, so
                                    // later pixels with the same event can append to it.
                                    trackingPixelMap.put(trackingPixel.getEvent(), new ArrayList<String>() {{
                                        add(trackingPixel.getUrl());
                                    }});

                                }
                            }

                            tblItemModel.setTrackingPixelMap(trackingPixelMap);
                        } catch (Exception e) {
                            // A bad pixel entry leaves the tracking map unset but does not stop
                            // the audience flag, field stripping or extra data steps that follow.
                            Logger.e(TAG, "TBRecommendationItem deserialize error: " + e.getLocalizedMessage());
                        }
                    }
                    // Must run before origin is removed below, because the flag is computed from
                    // origin.
                    addAudienceExchangeFlag(itemJsonObj);

                    // Unless full raw data is enabled, origin, url, id and pixels are dropped so
                    // they don't reach extraDataMap.
                    if (!globalEPs.getIsEnabledFullRawDataResponse()) {

                        Set<String> set = new HashSet<>();
                        set.add(ORIGIN);
                        set.add(URL);
                        set.add(ID);
                        set.add(PIXELS);

                        for (String key : set) {
                            itemJsonObj.remove(key);
                        }
                    }
                    // With both raw-data modes off, the text fields are stripped too; thumbnail is
                    // kept only when overrideImageLoad is true.
                    if (!globalEPs.getIsEnabledRawDataResponse() && !globalEPs.getIsEnabledFullRawDataResponse()) {

                        Set<String> set = new HashSet<>();
                        if (!overrideImageLoad) {
                            set.add(THUMBNAIL);
                        }
                        set.add(DESCRIPTION);
                        set.add(NAME);
                        set.add(BRANDING);

                        for (String key : set) {
                            itemJsonObj.remove(key);
                        }
                    }

                    // add itemJsonObj fields to TBLItemModel's extraDataMap (For optional extra data)
                    Map<String, String> extraDataMap = new HashMap<>();
                    // Whatever keys survive become string entries, and nested objects such as
                    // custom_data are stored as their JSON text. With both raw modes off and
                    // origin "network", custom_data ends up as {"isAudienceExchange":"true"}
                    // alongside any other leftover keys.
                    for (Iterator<String> iter = itemJsonObj.keys(); iter.hasNext(); ) {

                        String key = iter.next();
                        String value = itemJsonObj.getString(key);

                        if (value != null) {
                            extraDataMap.put(key, value);
                        } else {
                            Logger.d(TAG, "Deserialize: Value is null.");
                        }
                    }
                    tblItemModel.setExtraDataMap(extraDataMap);
                } catch (Exception e) {
                    // Any failure in this block leaves extraDataMap unset; the item itself is
                    // still produced, with the settings copied above.
                    Logger.d(TAG, "Failed to get value of specific key error message " + e.getLocalizedMessage());
                }

            }
        };

        /**
         * Sets isAudienceExchange in custom_data to "true" only when origin exactly equals
         * "network" (case-sensitive), and to "false" otherwise, including when origin is missing.
         */
        public final void addAudienceExchangeFlag(JSONObject itemJsonObj) {
            try {
                boolean isAudienceExchange = itemJsonObj.has(ORIGIN) && itemJsonObj.getString(ORIGIN).equals(NETWORK);
                JSONObject customDataJson;

                // An existing custom_data object is extended in place; if custom_data holds
                // something other than an object, getJSONObject throws and no flag is added.
                if (itemJsonObj.has(CUSTOM_DATA))
                    customDataJson = itemJsonObj.getJSONObject(CUSTOM_DATA);
                else {
                    customDataJson = new JSONObject();
                }

                // Stored as the string "true" or "false" so it appears as text once custom_data is
                // flattened into extraDataMap.
                customDataJson.put(IS_AUDIENCE_EXCHANGE, String.valueOf(isAudienceExchange));
                itemJsonObj.put(CUSTOM_DATA, customDataJson);

            } catch (Exception e) {
                Logger.e(TAG, String.format("Failed to add audienceExchangeFlag, probably jsonObject attribute holds non JSONObject fields, received message %s", e.getLocalizedMessage()), e);
            }
        }
    }

    /**
     * Returns null only when an exception escapes, for example from the global-settings lookup in
     * the constructor; deserialize itself catches its own errors and returns a non-null response.
     */
    @Nullable
    public TBLRecommendationsResponse deserializeTBRecommendationsResponse(String pubName, String apiKey, String overrideBaseUrl, int clickIgnoreTimeMs, boolean overrideImageLoad, TBLNativeListener tblNativeListener, String responseJson) {
        TBLRecommendationsResponse response = null;
        try {
            ResponseDeserializer responseDeserializer = new ResponseDeserializer(pubName, apiKey, overrideBaseUrl, clickIgnoreTimeMs, overrideImageLoad, tblNativeListener);
            response = responseDeserializer.deserialize(responseJson);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage(), ex);
        }
        return response;
    }
}
