/*
 * Receives the result of one ad HTTP request through an Android Handler and turns it into a
 * listener callback and, for failures, a cache entry. AdCache.send creates one handler per
 * request, passing the request's parameter JSON and cache key. The message's what value selects
 * the path: 1 for a connection failure, 2 for a received body. Connection failures are cached with
 * code 300, so AdCache.send backs off using NETWORK_INTERVAL. Unparseable bodies are cached with
 * code 400, and a parsed response without exactly one ad yields error 200 without caching.
 */
package app.ads2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;

@SuppressLint("HandlerLeak")
final class ResponseHandler extends Handler {

	/**
	 * Passed to AdCache.putEntry so that failures land in the same map that send consults.
	 */
	private final AdCache adCache;

	/**
	 * Holds the request parameter JSON, not the server response; only its adListener entry is read
	 * here.
	 */
	private final JSONObject response;

	/**
	 * Derived from the full request URL in AdCache.send; failure entries are stored under this
	 * key.
	 */
	private final String cacheKey;

	ResponseHandler(AdCache adCache, JSONObject jsonObject, String cacheKey) {
		this.adCache = adCache;
		this.response = jsonObject;
		this.cacheKey = cacheKey;
	}

	@Override
    public final void handleMessage(Message msg) {
		// If adListener is missing or not readable this stays null, and every callback below is
		// skipped, though cache entries are still written.
		AdListener adListener = null;
        try {
            adListener = (AdListener) response.get("adListener");
        } catch (JSONException e) { }

        // Any other what value is ignored, so the listener gets no callback at all.
        switch (msg.what) {

	        case 1:        // fail: puts the error to the cache
		        Logger.getInstance().debug(ResponseHandler.class, "HTTP Connection : Error - " + ((msg.obj != null) ? msg.obj.toString() : ""));
                // putEntry moves a repeated 300 entry to the next NETWORK_INTERVAL slot, wrapping
                // to the first slot after the last.
                AdCache.putEntry(adCache, cacheKey, 300);

                if (adListener != null) {
                    adListener.onError(300);
                }
                break;

	        case 2:  // success: parse the response
		        Logger.getInstance().debug(ResponseHandler.class, "HTTP Connection : Success");

		        boolean isError = true;
                try {
                    JSONObject responseObj = new JSONObject((String)msg.obj);

                    // Only result "0" is treated as an ad response; any other result falls through
                    // to error 200.
                    if (responseObj.getString("result").equals("0")) {

                        JSONObject ad = responseObj.getJSONObject("data");

                        // A data object without an integer interval throws here and is handled as
                        // a parse error, code 400.
                        int interval = ad.getInt("interval");

                        // exactly one ad returned
                        if (!ad.isNull("count") && ad.getInt("count") == 1) {
                            // With no listener, a single-ad response still counts as success. If
                            // onSuccess throws, isError stays true and the listener then gets
                            // onError(200).
                            if (adListener != null) {
                                try {
                                    adListener.onSuccess(ad);
                                	isError = false;
                                } catch (Exception e) { }
                            } else {
                                isError = false;
                            }
                        }
                    }

                    if (isError) {
                        if (adListener != null) adListener.onError(200);
                    }
                } catch (Exception e) {
                    // Malformed JSON, a non-string msg.obj, or a missing result, data or interval
                    // all land here. Caching 400 makes AdCache.send answer repeat requests with
                    // 400 until the entry's ttlSeconds have passed.
                    Logger.getInstance().error(ResponseHandler.class, "[Receive Data Parsing Error] e:" + e.toString() + ", msg:" + e.getMessage());

                    // JSON error, puts the error to the cache
                    AdCache.putEntry(adCache, cacheKey, 400);
                    if (adListener != null) adListener.onError(400);
                }

                break;
        }
    }
}
