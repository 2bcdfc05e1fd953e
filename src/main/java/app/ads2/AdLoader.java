/*
 * Collects ad request parameters for a caller and hands them to the shared AdCache. The
 * constructor records the context on both the loader and the AdCache singleton, and the caller
 * sets listener and mediaKey before calling loadAd. loadAd packs the listener, ad URL, sizes and
 * house-ad flag into one JSONObject for AdCache.send. Failures before sending go straight to the
 * listener: 0 when no ad URL exists or the config or udid is not ready, and 100 when an exception
 * is thrown.
 */
package app.ads2;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import ad.core.AdConfigManager;
import app.log.Logger;

public final class AdLoader {
    public Context context = null;
    public String	mediaKey = null;
    public AdListener		listener 	= null;
    public int					type = 0;
    public boolean 			isHouseAd = false;

    public AdLoader(Context context) {
        this(context, (byte) 0);
    }

    public AdLoader(Context context, byte reserved) {

        // Context must not be null
        if (context == null) {
            Log.e("MISADEX_SDK", "Context cannot be null.");
            return;
        }
        this.context = context;

        mediaKey = null;
        // AdCache.send reads this shared context when it builds the query, so the most recently
        // constructed loader's context is the one every send uses.
        AdCache.getInstance().context = context;
    }

    public final void loadAd(int prod, int width, int height) {

        // Listener must not be null
        if (listener == null) {
            Log.e("MISADEX_SDK", "You must set ad listener before loading an ad.");
            return;
        }

        try {
	        String url = getAdConfigUrl();
            // An empty string is treated the same as null: the listener gets error 0 and no
            // request is built.
            if (url == null || url.equals("")) {
                listener.onError(0);
                return;
            }

	        // The listener object travels inside the JSON so that AdCache and ResponseHandler can
	        // call it back later; type is fixed at 1 here.
	        JSONObject paramJson = new JSONObject();
	        paramJson.put("adListener", listener);
	        paramJson.put("url",  url);
	        paramJson.put("mediaKey",  mediaKey);
	        paramJson.put("type",  1);
	        paramJson.put("prod",  prod);
	        paramJson.put("width",  width);
	        paramJson.put("height", height);
	        paramJson.put("isHouseAd", isHouseAd);

            // check Config is set.
            Logger.getInstance().debug(AdLoader.class, "isInitializedConfig() : " + AdConfigManager.getInstance().isConfigInitialized(this.context, this.mediaKey));
            // Both an initialized config for this context and mediaKey and a non-null udid are
            // required; otherwise error 0 is reported before any network work.
            if (!AdConfigManager.getInstance().isConfigInitialized(this.context, this.mediaKey) || AdConfigManager.getInstance().udid == null){
                listener.onError(0);
                return;
            }

            AdCache.getInstance().send(paramJson);

        } catch (Exception e) {
            // Any exception raised while building or sending maps to error 100, the same code
            // AdCache.send reports for its own failures.
            listener.onError(100);
            Logger.getInstance().logException(AdLoader.class, e);
        }
    }

    private String getAdConfigUrl() {
        return AdConfigManager.getInstance().adConfig.getAdUrl();
    }
}
