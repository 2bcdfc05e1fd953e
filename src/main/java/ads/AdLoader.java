/*
 * Starts an ad request for a popup or note placement. The caller fills the public fields
 * (listener, mediaKey, adType, houseAd) and then calls loadAd or loadAdWithSize. Each load picks
 * the server URL from the shared ad config by adType, packs the listener and options into a
 * JSONObject, and hands it to the AdRequestManager singleton. Problems found before sending are
 * reported synchronously as status 0 or 100.
 */
package ads;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import ad.core.AdConfigManager;
import app.log.Logger;

public final class AdLoader
{
    public Context context = null;
    public String mediaKey = null;
    public AdListener listener = null;
    
    public int adType = 0;
    public boolean houseAd = false;

    public AdLoader(Context context)
    {
        this(context, (byte) 0);
    }

    /**
     * On a null context the constructor returns early, leaving context null and the request
     * manager's context untouched.
     */
    public AdLoader(Context context, byte unused)
    {
        if (context == null) {
            Log.e("MISADEX_SDK", "Context cannot be null.");
            return;
        }

        this.context = context;
        this.mediaKey = null;
        // The request manager singleton builds its query from this context, so a loader must be
        // constructed before requestAd runs.
        AdRequestManager.getInstance().context = context;
    }

    /**
     * Every outcome, including config errors, is reported only through the listener, so nothing is
     * sent without one.
     */
    public final void loadAd(int prod) {
        if (listener == null) {
            Log.e("MISADEX_SDK", "You must set ad listener before loading an ad.");
            return;
        }

        try {
            String serverUrl = null;
            // adType 0 selects the popup URL and 1 the note URL; any other value leaves serverUrl
            // null and ends in onStatus(0).
            switch (adType) {
                case 0:
                    serverUrl = AdConfigManager.getInstance().adConfig.getPopupAdUrl();
                    break;
                case 1:
                    serverUrl = AdConfigManager.getInstance().adConfig.getNoteAdUrl();
                    break;
            }

            if (serverUrl == null || serverUrl.equals("")) {
                listener.onStatus(0);
                return;
            }

            JSONObject params = new JSONObject();
            // The listener object itself travels inside the JSON so the response handler can call
            // it later. If mediaKey is still null, JSONObject.put drops that key, and requestAd's
            // getString then throws and reports status 100.
            params.put("adListener", listener);
            params.put("url", serverUrl);
            params.put("mediaKey", mediaKey);
            params.put("type", 1);
            params.put("prod", prod);
            params.put("isHouseAd", houseAd);

            Logger.getInstance().debug(AdLoader.class, "isInitializedConfig() : " + AdConfigManager.getInstance()
                    .isConfigInitialized(context, mediaKey));

            // The request is sent only when the config reports initialized for this context and
            // media key and a device id is present; otherwise status 0 is reported.
            if (AdConfigManager.getInstance().isConfigInitialized(context, mediaKey) && AdConfigManager.getInstance().udid != null) {
                AdRequestManager.getInstance().requestAd(params);
            } else {
                listener.onStatus(0);
            }
        } catch (Exception e) {
            listener.onStatus(100);
            Logger.getInstance().logException(AdLoader.class, e);
        }
    }

    /**
     * Same flow as loadAd, but also sends width and height, which requestAd appends to the query
     * only when present in the JSON.
     */
    public final void loadAdWithSize(int prod, int width, int height) {
        if (listener == null) {
            Log.e("MISADEX_SDK", "You must set ad listener before loading an ad.");
            return;
        }

        try {
            String serverUrl = null;

            switch (adType) {
                case 0:
                    serverUrl = AdConfigManager.getInstance().adConfig.getPopupAdUrl();
                    break;
                case 1:
                    serverUrl = AdConfigManager.getInstance().adConfig.getNoteAdUrl();
                    break;
            }

            if (serverUrl == null || serverUrl.equals("")) {
                listener.onStatus(0);
                return;
            }

            JSONObject params = new JSONObject();
            params.put("adListener", listener);
            params.put("url", serverUrl);
            params.put("mediaKey", mediaKey);
            params.put("type", 1);
            params.put("prod", prod);
            params.put("width", width);
            params.put("height", height);
            params.put("isHouseAd", houseAd);

            Logger.getInstance().debug(AdLoader.class, "isInitializedConfig() : " + AdConfigManager.getInstance()
                    .isConfigInitialized(context, mediaKey));

            if (AdConfigManager.getInstance().isConfigInitialized(context, mediaKey) && AdConfigManager.getInstance().udid != null) {
                AdRequestManager.getInstance().requestAd(params);
            } else {
                listener.onStatus(0);
            }
        } catch (Exception e) {
            listener.onStatus(100);
            Logger.getInstance().logException(AdLoader.class, e);
        }
    }

}
