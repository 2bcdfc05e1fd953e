/*
 * Sends ad requests over HTTP and holds back repeats of the same request through a table of
 * CacheEntry records keyed by a hash of the request URL. requestAd builds the query from the JSON
 * made by AdLoader, hashes the full URL, and checks the table: a recent entry suppresses the call
 * with status 201, while an expired or absent one lets it go out. The response arrives on a
 * Handler that parses the body and either delivers a found ad through onAdReceived or stores a
 * success, error or parse-failure entry via storeEntry. The singleton's context must be set by an
 * AdLoader constructor before requestAd runs.
 */
package ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

import ad.core.AdConfigManager;
import ad.core.MisaDexConstants;
import app.log.HttpRequest;
import app.log.Logger;

public final class AdRequestManager
{
    /**
     * Created lazily by getInstance and set back to null by clear, so the next getInstance call
     * returns a new manager with empty tables.
     */
    public static AdRequestManager instance;

    public Context context = null;

    public static AdRequestManager getInstance()
    {
        if (instance == null) {
            instance = new AdRequestManager();
        }
        return instance;
    }

    /**
     * Maps the MD5 of a full request URL to the outcome of its last request, which requestAd uses
     * to throttle repeats.
     */
    public Hashtable<String, CacheEntry> entries;
    public Queue<JSONObject> pendingRequests;

    public AdRequestManager() {
        entries = new Hashtable<>();
        pendingRequests = new LinkedList<>();
    }

    public static void cacheError(AdRequestManager adRequestManager, String key, int status) {
        adRequestManager.storeEntry(key, status, -1);
    }

    public static void cacheSuccess(AdRequestManager adRequestManager, String key, int interval) {
        adRequestManager.storeEntry(key, 200, interval);
    }

    /**
     * Replaces any entry for the key with a fresh one stamped now. A positive interval overrides
     * the default 60-second cacheSeconds; error callers pass -1, so the default stays.
     */
    public final void storeEntry(String key, int status, int interval)
    {
        try {
            if (entries == null)
                entries = new Hashtable<>();

            CacheEntry entry = new CacheEntry();
            entry.inUse = false;
            entry.status = status;
            entry.message = null;
            entry.timestamp = new Date();
            if (interval > 0) {
                entry.cacheSeconds = interval;
            }

            // Consecutive network failures advance the retry index along NETWORK_INTERVAL and wrap
            // to 0 after the last slot; with a three-slot array the indexes run 0, 1, 2, 0. A
            // first failure, with no old entry, starts at index 0.
            if (status == 300) {
                CacheEntry oldEntry = entries.get(key);
                if (oldEntry != null) {
                    int retryIdx = oldEntry.retryIndex;
                    if (retryIdx < MisaDexConstants.NETWORK_INTERVAL.length -1) {
                        retryIdx++;
                        entry.retryIndex = retryIdx;
                    } else {
                        entry.retryIndex = 0;
                    }
                }
            }
            entries.put(key, entry);
        } catch (Exception e) {
            Logger.getInstance().logException(AdRequestManager.class, e);
        }
    }

    /**
     * After this, the new manager returned by getInstance has a null context until an AdLoader is
     * constructed again.
     */
    public final void clear()
    {
        if (entries != null) {
            entries.clear();
            entries = null;
        }

        if (pendingRequests != null) {
            pendingRequests.clear();
            pendingRequests = null;
        }
        instance = null;
    }

    /**
     * The suppression covers the no-argument Handler constructor, which binds the handler to the
     * calling thread's Looper, so responses are handled on the thread that called requestAd.
     */
    @SuppressWarnings("deprecation")
    public final void requestAd(final JSONObject adJson)
    {
        try {
            final AdListener listener = (AdListener) adJson.get("adListener");

            final String endPoint = adJson.getString("url");
            String mediaKey = adJson.getString("mediaKey");
            int type = adJson.getInt("type");
            int prod = adJson.getInt("prod");

            if (endPoint == null) {
                return;
            }

            if (mediaKey == null) {
                return;
            }

            if (listener == null) {
                return;
            }

            // Query parameters start from the config manager's common set for this context, then
            // add the media key, type and product.
            Uri.Builder builder = AdConfigManager.getInstance().createQueryBuilder(context);
            builder.appendQueryParameter("key", mediaKey);
            builder.appendQueryParameter("type", String.valueOf(type));
            builder.appendQueryParameter("prod", String.valueOf(prod));

            if (!adJson.isNull("width")) {
                builder.appendQueryParameter("width", adJson.getString("width"));
            }
            if (!adJson.isNull("height")) {
                builder.appendQueryParameter("height", adJson.getString("height"));
            }

            // house=Y is appended only when isHouseAd is true; false adds nothing.
            if (!adJson.isNull("isHouseAd")) {
                if (adJson.getBoolean("isHouseAd"))
                    builder.appendQueryParameter("house", "Y");
            }

            String requestUrl = endPoint + "?" + builder.build().getEncodedQuery();
            
            // make sure the config manager exists before hashing
            AdConfigManager.getInstance();
            // The key covers the endpoint and every query parameter, so requests that differ in
            // size, product or house flag are throttled separately.
            String cacheKey = AdConfigManager.md5(requestUrl);
            
            // Response callback: what 1 is a connection failure and what 2 carries the body as a
            // String. It rereads the listener from the JSON and tolerates it being absent.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    AdListener listener = null;

                    try {
                        listener = (AdListener) adJson.get("adListener");
                    } catch (JSONException e1) {
                    }

                    switch (msg.what) {
                        case 1:
                            Logger.getInstance().debug(getClass(), "HTTP Connection : Error - " + (msg.obj != null ? msg.obj.toString() : ""));
                            cacheError(AdRequestManager.this, cacheKey, 300);
                            if (listener != null)
                                listener.onStatus(300);
                            break;
                        case 2:
                            Logger.getInstance().debug(getClass(), "HTTP Connection : Success");
                            String adResponse = (String) msg.obj;
                            boolean redirect = true;
                            // redirect stays true unless exactly one ad with an adm field is
                            // delivered. Any other parsed response (result not "0", count missing
                            // or not 1, no adm) is cached as 200 and reported as onStatus(200).
                            // When result is not "0", interval stays -1 and the entry keeps the
                            // 60-second default.
                            int interval = -1;

                            try {
                                JSONObject result = new JSONObject(adResponse);
                                String ret = result.getString("result");

                                if (ret.equals("0")) {
                                    JSONObject data = result.getJSONObject("data");
                                    interval = data.getInt("interval");

                                    if (!data.isNull("count")) {
                                        int count = data.getInt("count");
                                        if (count == 1) {
                                            try
                                            {
                                                JSONObject ad = data.getJSONObject("ad");

                                                if (!ad.isNull("adm")) {
                                                    if (listener != null)
                                                        listener.onAdReceived(data);
                                                    // A delivered ad writes no cache entry, so the same
                                                    // request is not throttled afterwards.
                                                    redirect = false;
                                                }
                                            }
                                            catch(Exception e) {
                                            }
                                        }
                                    }
                                }

                                if (redirect) {
                                    cacheSuccess(AdRequestManager.this, cacheKey, interval);
                                    if (listener != null)
                                        listener.onStatus(200);
                                }
                            } catch (Exception e) {
                                // Invalid JSON, or a missing result, data or interval field, lands
                                // here and is cached and reported as status 400 with the default
                                // 60 seconds.
                                Logger.getInstance().error(getClass(), "[Receive Data Parsing Error] " + "e:" + e.toString() + ", msg:" + e.getMessage());
                                cacheError(AdRequestManager.this, cacheKey, 400);
                                if (listener != null)
                                    listener.onStatus(400);
                            }
                            break;
                    }
                }
            };

            boolean isReuestCancel = false;

            // Throttle check. With cacheSeconds 60 and an entry stored at time t, an identical
            // request at t+30 s gets 201, while one at t+61 s removes the entry and is sent.
            if (entries.containsKey(cacheKey)) {
                CacheEntry entry = entries.get(cacheKey);
                Date now = new Date();
                if (!entry.inUse) {
                    // Failure entries wait the retry interval for their index instead of
                    // cacheSeconds. They are not removed when it passes, so the next failure can
                    // read the old index and advance it.
                    if (entry.status == 300) {
                        if (entry.timestamp.getTime() < now.getTime() - (MisaDexConstants.NETWORK_INTERVAL[entry.retryIndex] * 1000)) {
                            isReuestCancel = false;
                        } else {
                            isReuestCancel = true;
                            listener.onStatus(201);
                        }
                    } else {
                        if (entry.timestamp.getTime() < now.getTime() - (entry.cacheSeconds * 1000)) {
                            isReuestCancel = false;
                            entries.remove(cacheKey);
                        } else {
                            isReuestCancel = true;
                            listener.onStatus(201);
                        }
                    }
                } else {
                    // Both branches remove the entry, so an entry marked inUse never blocks the
                    // request.
                    if (entry.timestamp.getTime() < now.getTime() - (entry.validitySeconds * 1000)) {
                        entries.remove(cacheKey);
                    } else {
                        entries.remove(cacheKey);
                    }
                    isReuestCancel = false;
                }
            }

            // Only requests not suppressed above go out, as a POST to the endpoint with the built
            // query.
            if (!isReuestCancel) {
                HttpRequest request = new HttpRequest(handler);
                request.execute(endPoint, builder, HttpRequest.HttpMethod.POST);
            }
        } catch (Exception e) {
            // Any failure while preparing the request, such as a missing JSON key, is reported as
            // status 100 if the listener can still be read, and is then logged.
            try {
                AdListener listener = (AdListener) adJson.get("adListener");
                if (listener != null)
                    listener.onStatus(100);
            } catch (Exception e2) {
            }
            Logger.getInstance().error(AdRequestManager.class, "[send] " + "e:" + e.toString() + ", msg:" + e.getMessage());

        }
    }
}
