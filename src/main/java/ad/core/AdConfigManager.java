/*
 * Holds the ad SDK's process-wide state behind a lazily created singleton: device identifiers, the
 * parsed server configuration, per-ad quotas and named handlers. Configuration enters through
 * initConfig or refreshConfig. Each first re-parses the JSON cached in SharedPreferences and
 * reuses it while it is younger than its stored interval; otherwise it calls requestConfig, which
 * POSTs the common query built by createQueryBuilder and, on result "0", passes the data to
 * parseConfig and saves it with a timestamp and interval. parseConfig swaps in a new AdConfig;
 * getBannerOrders and getInterstitialOrders rank ad types from it, and buildLandingUrl and
 * openLandingUrl wrap landing URLs in its click URL. GaidTask fills the device key that the query
 * and click URLs send as udid, and the remaining methods cover preference storage, view teardown,
 * image loading and the start interstitial.
 */
package ad.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ads2.AdItem;
import ads2.MisadexSdk;
import ads2.AdvertisingIdFetcher;
import ads2.InterstitialAdController;
import ads2.Md5Hash;

import ads.AdRequestManager;

import admanager.AdManager;

import adimage.AdImageLoader;

import adload.AdLoadListener;

import app.misadex.ad.AdCacheManager;
import app.ads.InterstitialRequest;
import app.exitdialog.AdDialogRegistry;
import app.dravibex.DravibexCacheManager;
import app.dravibex.PreloadManager;
import app.imageio.LoadError;
import app.imageio.Size;
import app.log.HttpRequest;
import app.log.Logger;

import imageload.ImageLoadListener;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central configuration and utility manager for ad orchestration.
 * Manages ad configuration lifecycle, quota tracking, preference storage,
 * landing page URL construction, image/ad asset loading, and ad display logic.
 */
@SuppressLint("NewApi")
public final class AdConfigManager {

    /** Singleton instance */
    public static AdConfigManager instance = null;

    /** Device identifier sent as udid */
    public String key = null;
    /** Agent string sent with requests */
    public String agent = null;
    /** Value sent as the tm parameter */
    public String pid = null;
    /** Device language code */
    public String countryCode = null;
    /** Application bundle identifier */
    public String bundleName = null;
    public boolean enabled = false;

    /** Handler registry keyed by name */
    public HashMap<String, Handler> handlers = new HashMap<String, Handler>();
    /** Currently active AdItem instance */
    public AdItem currentAdItem = null;
    /** Whether the startup interstitial may still be shown */
    public boolean showStartInterstitial = true;

    /** Current ad configuration snapshot */
    public AdConfig adConfig = new AdConfig();

    public boolean adsEnabled = true;
    public boolean debugMode = false;

    /** Custom config URL override */
    public String customConfigUrl = null;

    /** Per-ad display quotas keyed by ad ID */
    public Hashtable<String, Quota> quotas = new Hashtable<String, Quota>();

    /**
     * Returns the singleton instance of AdConfigManager.
     */
    public static AdConfigManager getInstance() {
        // Created lazily with no locking. destroy() nulls the field, so the next call builds a
        // fresh manager whose key, adConfig, quotas and handlers are back at their defaults.
        if (instance == null)
            instance = new AdConfigManager();
        return instance;
    }

    /**
     * Returns the screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        try {
            // The cast requires an Activity. Any other Context, or a null one, throws, and the
            // method answers 0 instead of a width.
            return ((Activity) context).getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Checks if the device is connected via WiFi.
     */
    public final boolean isWifiConnected(Context context) {
        try {
            // A null context or a missing service throws inside the try, is logged, and gives
            // false.
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWifi = connMgr.getActiveNetworkInfo();
            // Only the type of the active network is checked. isConnected() is not consulted here,
            // unlike in isNetworkConnected.
            if (netWifi != null && netWifi.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Exception e) {
            Logger.getInstance().logException(AdConfigManager.class, e);
        }

        return false;
    }

    /**
     * Returns the used count of the quota for a given ad ID.
     */
    public final int getQuotaUsed(String adId) {
        // Unknown IDs give 0. A null adId makes Hashtable.containsKey throw, and the empty catch
        // turns that into 0 as well.
        int used = 0;
        try {
            if(quotas.containsKey(adId)){
                Quota quota = quotas.get(adId);
                used = quota.used;
            }
        } catch (Exception e) {
        }
        return used;
    }

    /**
     * Sets the used count of the quota for a given ad ID.
     */
    public final void setQuotaUsed(String adId, int used) {
        try {
            // Only an existing Quota is updated. An ID not yet in quotas is ignored rather than
            // added, so the entry must be put into the map first.
            if(quotas.containsKey(adId)){
                Quota quota = quotas.get(adId);
                quota.used = used;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the quota limit for a given ad ID.
     */
    public final int getQuotaLimit(String adId) {
        // Like getQuotaUsed, an unknown or null ID gives 0, so an untracked ad reads as limit 0
        // and used 0.
        int limit = 0;
        try {
            if(quotas.containsKey(adId)){
                Quota quota = quotas.get(adId);
                limit = quota.limit;
            }
        } catch (Exception e) {
        }
        return limit;
    }

    /**
     * Checks if the device has any active network.
     */
    public final boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Any non-null active network counts, even one that is not connected.
            // isNetworkConnected adds that check.
            if (activeNetworkInfo != null) {
                return true;
            }
        } catch (Exception e) {
            Logger.getInstance().logException(AdConfigManager.class, e);
        }

        return false;
    }

    /**
     * Returns the screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        try {
            // Same Activity cast as getScreenWidth: a non-Activity or null context yields 0.
            return ((Activity) context).getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Converts pixel value to density-independent pixels (DP).
     */
    public static int pxToDp(Context context, int px) {
        // The division truncates toward zero. For example, 100 px at density 3.0 is 33.33,
        // returned as 33.
        return (int) (px / Float.valueOf(context.getResources().getDisplayMetrics().density));
    }

    /**
     * Returns the file system path for ad caching assets.
     */
    public static String getCachePath(Context context) {
        // The directory name is the same string used for the appConfig preferences file name.
        return context.getFilesDir().getAbsolutePath() + "/co.syrivik";
    }

    /**
     * Returns the file system path for dravibex cache assets.
     */
    public static String getDravibexPath(Context context) {
        // The dravibex path is a subdirectory of getCachePath.
        return context.getFilesDir().getAbsolutePath() + "/co.syrivik/dravibex";
    }

    /**
     * Checks if the device has an active connected network.
     */
    public final boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Both a non-null active network and isConnected() are required, making this the
            // strictest of the three network checks.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            Logger.getInstance().logException(AdConfigManager.class, e);
        }

        return false;
    }

    /**
     * Parses the ad configuration JSON and populates internal fields.
     * @param context  Context for SharedPreferences storage
     * @param json     JSON object containing config data
     * @param key      Media key associated with this config
     * @param adItem   Optional AdItem to update with parsed config
     */
    public final void parseConfig(Context context, JSONObject json, String key, AdItem adItem) {
        // Fields are filled on a fresh AdConfig, which is assigned to adConfig only after every
        // section has parsed. If any getter throws midway, the exception is logged and the
        // previous adConfig and adItem.ad stay in place.
        AdConfig config = new AdConfig();
        try {
            // requestConfig reads adConfig.lastUpdate right after calling this method and saves it
            // as config_data_utime.
            config.lastUpdate = new Date().getTime();
            // Each section is optional. isNull is true both for a missing key and for JSON null,
            // so either leaves that section's AdConfig defaults untouched.
            if (!json.isNull("xcommon")) {
                config.commonJson = json.getJSONObject("xcommon");
                if (!config.commonJson.isNull("config_url")) {
                    config.configUrl = config.commonJson.getString("config_url");
                }
                if (!config.commonJson.isNull("click_url")) {
                    config.clickUrl = config.commonJson.getString("click_url");
                }
                if (!config.commonJson.isNull("pkg_url")) {
                    config.pkgUrl = config.commonJson.getString("pkg_url");
                }
                if (!config.commonJson.isNull("xad_date")) {
                    config.adDate = config.commonJson.getString("xad_date");
                }
            }
            if (!json.isNull("xnative")) {
                config.nativeJson = json.getJSONObject("xnative");
                if (!config.nativeJson.isNull("request_url")) {
                    config.nativeRequestUrl = config.nativeJson.getString("request_url");
                }
                if (!config.nativeJson.isNull("demo_url")) {
                    config.nativeDemoUrl = config.nativeJson.getString("demo_url");
                }
                if (!config.nativeJson.isNull("inters_order")) {
                    // In every section, inters_order and banner_order are ranks that
                    // getInterstitialOrders and getBannerOrders read. For xnative they are stored
                    // in nativeCount and rtbCount.
                    config.nativeCount = config.nativeJson.getInt("inters_order");
                }
                if (!config.nativeJson.isNull("banner_order")) {
                    config.rtbCount = config.nativeJson.getInt("banner_order");
                }
                if (!config.nativeJson.isNull("banner_time")) {
                    config.nativeBannerTime = config.nativeJson.getInt("banner_time");
                }
                if (!config.nativeJson.isNull("wifi_only")) {
                    // A wifi_only flag counts as true only for the integer 1. Any other integer,
                    // such as 0 or 2, gives false.
                    config.nativeWifiOnly = config.nativeJson.getInt("wifi_only") == 1;
                }
            }
            if (!json.isNull("xrtbnative")) {
                config.rtbNativeJson = json.getJSONObject("xrtbnative");
                if (!config.rtbNativeJson.isNull("request_url")) {
                    config.rtbNativeRequestUrl = config.rtbNativeJson.getString("request_url");
                }
                if (!config.rtbNativeJson.isNull("demo_url")) {
                    config.rtbNativeDemoUrl = config.rtbNativeJson.getString("demo_url");
                }
                if (!config.rtbNativeJson.isNull("inters_order")) {
                    // For xrtbnative, the inters_order rank goes into maxRetry and banner_order
                    // into timeoutMs. The ordering methods read these as the ranks for codes "41"
                    // and "40".
                    config.maxRetry = config.rtbNativeJson.getInt("inters_order");
                }
                if (!config.rtbNativeJson.isNull("banner_order")) {
                    config.timeoutMs = config.rtbNativeJson.getInt("banner_order");
                }
                if (!config.rtbNativeJson.isNull("banner_time")) {
                    config.rtbNativeBannerTime = config.rtbNativeJson.getInt("banner_time");
                }
            }
            if (!json.isNull("xsmart")) {
                config.smartJson = json.getJSONObject("xsmart");
                if (!config.smartJson.isNull("request_url")) {
                    config.smartRequestUrl = config.smartJson.getString("request_url");
                }
                if (!config.smartJson.isNull("demo_url")) {
                    config.smartDemoUrl = config.smartJson.getString("demo_url");
                }
                if (!config.smartJson.isNull("inters_order")) {
                    // For xsmart, the ranks go into exchangeTimeout and exchangeRetry, which the
                    // ordering methods read for codes "21" and "20".
                    config.exchangeTimeout = config.smartJson.getInt("inters_order");
                }
                if (!config.smartJson.isNull("banner_order")) {
                    config.exchangeRetry = config.smartJson.getInt("banner_order");
                }
                if (!config.smartJson.isNull("banner_time")) {
                    config.smartBannerTime = config.smartJson.getInt("banner_time");
                }
            }
            if (!json.isNull("xgapping")) {
                config.dravibexJson = json.getJSONObject("xgapping");
                if (!config.dravibexJson.isNull("request_url")) {
                    config.dravibexRequestUrl = config.dravibexJson.getString("request_url");
                }
                if (!config.dravibexJson.isNull("demo_url")) {
                    config.dravibexDemoUrl = config.dravibexJson.getString("demo_url");
                }
                if (!config.dravibexJson.isNull("inters_order")) {
                    // For xgapping, the ranks go into bannerRefresh and interstitialRefresh. The
                    // ordering methods only log these two values and never rank them.
                    config.bannerRefresh = config.dravibexJson.getInt("inters_order");
                }
                if (!config.dravibexJson.isNull("banner_order")) {
                    config.interstitialRefresh = config.dravibexJson.getInt("banner_order");
                }
                if (!config.dravibexJson.isNull("banner_time")) {
                    config.dravibexBannerTime = config.dravibexJson.getInt("banner_time");
                }
                if (!config.dravibexJson.isNull("engine")) {
                    config.dravibexEngine = config.dravibexJson.getString("engine");
                }
                if (!config.dravibexJson.isNull("engine_length")) {
                    config.dravibexEngineLength = config.dravibexJson.getInt("engine_length");
                }
                if (!config.dravibexJson.isNull("wifi_only")) {
                    config.dravibexWifiOnly = config.dravibexJson.getInt("wifi_only") == 1;
                }
                if (!config.dravibexJson.isNull("vrad_time")) {
                    config.vradTime = config.dravibexJson.getInt("vrad_time");
                }
                if (!config.dravibexJson.isNull("deviceBlock")) {
                    // getBoolean accepts a JSON boolean or the strings "true"/"false". Any other
                    // value throws, which aborts the whole parse and keeps the old adConfig.
                    config.deviceBlock = config.dravibexJson.getBoolean("deviceBlock");
                }
            }
            if (!json.isNull("xpreload")) {
                // The preload object itself is not kept on the AdConfig, only its three integers.
                JSONObject preloadJson = json.getJSONObject("xpreload");
                if (!preloadJson.isNull("interval")) {
                    config.preloadInterval = preloadJson.getInt("interval");
                }
                if (!preloadJson.isNull("check")) {
                    config.preloadCheck = preloadJson.getInt("check");
                }
                if (!preloadJson.isNull("display")) {
                    config.preloadDisplay = preloadJson.getInt("display");
                }
            }
            if (!json.isNull("xschedule")) {
                config.scheduleJson = json.getJSONObject("xschedule");
                if (!config.scheduleJson.isNull("inters_use")) {
                    config.intersUse = config.scheduleJson.getInt("inters_use");
                }
                if (!config.scheduleJson.isNull("banner_use")) {
                    config.bannerUse = config.scheduleJson.getInt("banner_use");
                }
                if (!config.scheduleJson.isNull("inters_daily_freq")) {
                    // Only the exact string "Y" sets the daily frequency; "y" or "yes" give false.
                    config.intersDailyFreq = config.scheduleJson.getString("inters_daily_freq").equals("Y");
                }
            }
            // The swap happens only after all sections parsed, so readers of adConfig never see a
            // half-filled configuration.
            adConfig = config;
            if (adItem != null) {
                // adItem.ad refers to the same AdConfig object, so both see the same fields until
                // the next parse replaces adConfig.
                adItem.ad = config;
            }
        } catch (Exception e) {
            Logger.getInstance().logException(AdConfigManager.class, e);
        }
        // This runs outside the try, so the config_initialized|key flag is set even when parsing
        // threw. With a null key or context, setBooleanPref writes nothing.
        setBooleanPref(context, "config_initialized", key);
    }

    /**
     * Calculates a sorted list of banner ad request ordering strategies.
     * Orders: native, smart, RTB native banners.
     */
    public final ArrayList<String> getBannerOrders() {
        // The map goes from rank to type code, and sortOrderValues then lists the codes by
        // ascending rank.
        HashMap<Integer, String> orders = new HashMap<Integer, String>();
        Logger.getInstance().debug(AdConfigManager.class, "adConfig.dravibex_banner_order : " + adConfig.interstitialRefresh);
        Logger.getInstance().debug(AdConfigManager.class, "adConfig.native_banner_order : " + adConfig.rtbCount);
        Logger.getInstance().debug(AdConfigManager.class, "adConfig.smart_banner_order : " + adConfig.exchangeRetry);
        Logger.getInstance().debug(AdConfigManager.class, "adConfig.rtbnative_banner_order : " + adConfig.timeoutMs);
        // A rank of zero or below leaves that type out. Two types with the same rank share one map
        // key, so the later put wins: rtbCount 2 and exchangeRetry 2 yield only "20". The dravibex
        // rank is logged but never added.
        if (adConfig.rtbCount > 0) {
            orders.put(adConfig.rtbCount, "10");
        }

        if (adConfig.exchangeRetry > 0) {
            orders.put(adConfig.exchangeRetry, "20");
        }

        if (adConfig.timeoutMs > 0) {
            orders.put(adConfig.timeoutMs, "40");
        }

        // Example: rtbCount 3, exchangeRetry 1 and timeoutMs 2 give ["20", "40", "10"]. All three
        // at zero give an empty list.
        return sortOrderValues(orders);
    }

    /**
     * Calculates a sorted list of interstitial ad request ordering strategies.
     * Orders: native, smart, RTB native interstitials.
     */
    public final ArrayList<String> getInterstitialOrders() {
        // Same rules as getBannerOrders. A rank of zero or below is left out, and equal ranks
        // share one key, where the later put wins in the order native, smart, RTB native. The
        // dravibex rank bannerRefresh is only logged.
        HashMap<Integer, String> orders = new HashMap<Integer, String>();
        Logger.getInstance().debug(AdConfigManager.class, "adConfig.dravibex_inters_order : " + adConfig.bannerRefresh);
        Logger.getInstance().debug(AdConfigManager.class, "adConfig.native_inters_order : " + adConfig.nativeCount);
        Logger.getInstance().debug(AdConfigManager.class, "adConfig.smart_inters_order : " + adConfig.exchangeTimeout);
        Logger.getInstance().debug(AdConfigManager.class, "adConfig.rtbnative_inters_order : " + adConfig.maxRetry);
        if (adConfig.nativeCount > 0) {
            orders.put(adConfig.nativeCount, "11");
        }

        if (adConfig.exchangeTimeout > 0) {
            orders.put(adConfig.exchangeTimeout, "21");
        }

        if (adConfig.maxRetry > 0) {
            orders.put(adConfig.maxRetry, "41");
        }

        // Example: nativeCount 0, exchangeTimeout 2 and maxRetry 1 give ["41", "21"], since native
        // is omitted and 1 sorts before 2.
        return sortOrderValues(orders);
    }

    /**
     * Sorts a HashMap of order values by their integer keys.
     */
    public static ArrayList<String> sortOrderValues(HashMap<Integer, String> map) {
        ArrayList<String> returnList = new ArrayList<String>();
        // Copying into a TreeMap orders the keys ascending, and the loop follows that order.
        // Values are looked up in the original map, which holds the same pairs.
        TreeMap<Integer, String> sortedMap = new TreeMap<Integer, String>(map);
        Set<Integer> set = sortedMap.keySet();
        for (Integer key : set) {
            returnList.add(map.get(key));
        }

        // An empty map yields an empty list, never null.
        return returnList;
    }

    /**
     * Creates a ShapeDrawable with rounded corners for ad view backgrounds.
     * @param context   Context for DP-to-PX conversion
     * @param position  0 = rounded top corners, 1 = rounded bottom corners
     * @return A white ShapeDrawable with rounded corners, or null for other positions
     */
    public static ShapeDrawable createRoundedDrawable(Context context, int position) {
        // The corner size is 7 dp converted by dpToPx. At density 3.0 that is 7*3+0.5 = 21.5, cast
        // to 21 px.
        final float cornerSize = dpToPx(context, 7);
        if (position == 0) {
            // RoundRectShape reads eight radii as x/y pairs for top-left, top-right, bottom-right
            // and bottom-left. Filling the first four rounds only the top edge.
            float r[] = new float[8];
            r[0] = cornerSize;
            r[1] = cornerSize;
            r[2] = cornerSize;
            r[3] = cornerSize;
            r[4] = 0;
            r[5] = 0;
            r[6] = 0;
            r[7] = 0;

            RoundRectShape rr = new RoundRectShape(r, null, null);
            ShapeDrawable backgroundShape = new ShapeDrawable(rr);
            Paint paint = backgroundShape.getPaint();
            paint.setColor(Color.WHITE);
            return backgroundShape;
        } else if (position == 1) {
            // Here the last four radii are set, so only the bottom-right and bottom-left corners
            // are rounded.
            float r[] = new float[8];
            r[0] = 0;
            r[1] = 0;
            r[2] = 0;
            r[3] = 0;
            r[4] = cornerSize;
            r[5] = cornerSize;
            r[6] = cornerSize;
            r[7] = cornerSize;

            RoundRectShape rr = new RoundRectShape(r, null, null);
            ShapeDrawable backgroundShape = new ShapeDrawable(rr);
            Paint paint = backgroundShape.getPaint();
            paint.setColor(Color.WHITE);
            return backgroundShape;
        }

        // Any position other than 0 or 1 returns null, so a caller using the result as a
        // background gets no drawable.
        return null;
    }

    /**
     * Returns the hex MD5 digest of a string, or null if MD5 is unavailable.
     */
    public static String md5(String text) {
        String result;
        try {
            // Only a missing MD5 provider returns null. A null text throws NullPointerException at
            // getBytes, which this catch does not handle.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that charset.
            digest.update(text.getBytes());
            byte[] bytes = digest.digest();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 256 forces three hex digits, so substring(1) keeps a zero-padded pair.
                // Byte 0x0A gives 266, "10a", then "0a"; byte 0xFF gives 511, "1ff", then "ff".
                // The result is 32 lowercase hex characters.
                buffer.append(Integer.toString((bytes[i] & 0xff) + 256, 16).substring(1));
            }
            result = buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Destroys all children of parentView except targetView,
     * which is made visible if it is among them.
     */
    public final boolean hideOtherChildren(View targetView, ViewGroup parentView) {
        boolean isContain = false;
        // The children are collected first and destroyed afterwards, because destroyView removes
        // each view from parentView and would shift the indices getChildAt walks.
        int childCount = parentView.getChildCount();
        ArrayList<View> removeList = new ArrayList<View>();
        for (int i = 0; i < childCount; i++) {
            View visibleView = parentView.getChildAt(i);
            if (visibleView == null)
                continue;
            // Every non-null child other than targetView is collected for destruction. A null
            // targetView matches no child, so all children are destroyed and false is returned.
            if (visibleView != targetView) {
                removeList.add(visibleView);
                continue;
            }

            isContain = true;
        }

        for (int i = 0; i < removeList.size(); i++) {
            destroyView(removeList.get(i));
        }
        removeList.clear();
        if (isContain == true) {
            // targetView is made visible only when it was found among the children. If it is
            // absent it is left untouched and the method returns false.
            targetView.setVisibility(View.VISIBLE);
        }

        return isContain;
    }

    /**
     * Safely destroys an ad view by setting visibility to GONE,
     * removing from parent, and invoking its destroy() method reflectively.
     */
    public final void destroyView(View view) {
        Logger.getInstance().debug(AdConfigManager.class, "destroyView:" + view);
        if (view != null) {
            try {
                // The view is hidden and detached before the reflective call, so views without a
                // public no-argument destroy() are still removed. The NoSuchMethodException raised
                // for them is swallowed.
                view.setVisibility(View.GONE);
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }

                // getMethod finds only public methods, inherited ones included, and invoke passes
                // no arguments.
                Method m = view.getClass().getMethod("destroy");
                m.invoke(view);
            } catch (Exception e) {
            }
        }
    }

    /** SharedPreferences file name for persistent storage */
    public String appConfig = "co.syrivik";

    /**
     * Returns a SharedPreferences boolean flag.
     * @param context  Application context
     * @param pref     Preference section name
     * @param mediaKey Namespace key for the preference
     */
    public final boolean getBooleanPref(Context context, String pref, String mediaKey){
        boolean ret = false;
        // Keys are pref + "|" + mediaKey, for example "config_initialized|abc". A null context or
        // mediaKey skips the read and returns false. Reads lock on this, but the setters do not.
        synchronized(this){
            if(context != null && mediaKey != null){
                try {
                    SharedPreferences pref_config = context.getSharedPreferences(appConfig, Context.MODE_PRIVATE);
                    ret = pref_config.getBoolean(pref + "|" + mediaKey, false);
                } catch (Exception e) {
                    Logger.getInstance().logException(AdConfigManager.class, e);
                }
            }
        }
        return ret;
    }

    /**
     * Sets a SharedPreferences boolean flag to true.
     */
    public final void setBooleanPref(Context context, String pref, String mediaKey){
        // Only true is ever written, since there is no value parameter. A null context or mediaKey
        // writes nothing and reports nothing.
        if(context != null){
            if(mediaKey != null) {
                try {
                    SharedPreferences pref_config = context.getSharedPreferences(appConfig, Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = pref_config.edit();
                    ed.putBoolean(pref + "|" + mediaKey, true);
                    // commit() writes to disk synchronously on the calling thread, and its boolean
                    // result is ignored.
                    ed.commit();
                } catch (Exception e) {
                    Logger.getInstance().logException(AdConfigManager.class, e);
                }
            }
        }
    }

    /**
     * Returns a SharedPreferences string value.
     */
    public final String getStringPref(Context context, String pref, String mediaKey){
        // A missing key, a null context or a null mediaKey all give "". initConfig, refreshConfig
        // and the landing URL methods treat that as no cached config.
        String ret = "";
        synchronized(this){
            if(context != null && mediaKey != null){
                try {
                    SharedPreferences pref_config = context.getSharedPreferences(appConfig, Context.MODE_PRIVATE);
                    ret = pref_config.getString(pref + "|" + mediaKey, "");
                } catch (Exception e) {
                    Logger.getInstance().logException(AdConfigManager.class, e);
                }
            }
        }
        return ret;
    }

    /**
     * Sets a SharedPreferences string value.
     */
    public final void setStringPref(Context context, String pref, String mediaKey, String data){
        if(context != null){
            if(mediaKey != null) {
                try {
                    SharedPreferences pref_config = context.getSharedPreferences(appConfig, Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = pref_config.edit();
                    // The key uses the same pref|mediaKey format as the reads, so getStringPref
                    // with the same pair returns this data.
                    ed.putString(pref + "|" + mediaKey, data);
                    ed.commit();
                } catch (Exception e) {
                    Logger.getInstance().logException(AdConfigManager.class, e);
                }
            }
        }
    }

    /**
     * Returns a SharedPreferences long value.
     */
    public final long getLongPref(Context context, String pref, String mediaKey){
        // Missing values read as 0. initConfig and refreshConfig treat a utime of 0 as never
        // fetched, through their utime > 0 test.
        long ret = 0;
        synchronized(this){
            if(context != null && mediaKey != null){
                try {
                    SharedPreferences pref_config = context.getSharedPreferences(appConfig, Context.MODE_PRIVATE);
                    ret = pref_config.getLong(pref + "|" + mediaKey, 0);
                } catch (Exception e) {
                    Logger.getInstance().logException(AdConfigManager.class, e);
                }
            }
        }
        return ret;
    }

    /**
     * Sets a SharedPreferences long value.
     */
    public final void setLongPref(Context context, String pref, String mediaKey, long data){
        if(context != null){
            if(mediaKey != null) {
                try {
                    SharedPreferences pref_config = context.getSharedPreferences(appConfig, Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = pref_config.edit();
                    // requestConfig uses this to save config_data_utime and config_data_interval
                    // for each media key.
                    ed.putLong(pref + "|" + mediaKey, data);
                    ed.commit();
                } catch (Exception e) {
                    Logger.getInstance().logException(AdConfigManager.class, e);
                }
            }
        }
    }

    /**
     * Returns a SharedPreferences long value by exact key.
     */
    public final long getLongValue(Context context, String key){
        // The key is used exactly as given, with no "|" suffix. These values share the preferences
        // file with the namespaced helpers but not their key format.
        long ret = 0;
        synchronized(this){
            if(context != null){
                try {
                    SharedPreferences pref_config = context.getSharedPreferences(appConfig, Context.MODE_PRIVATE);
                    ret = pref_config.getLong(key, 0);
                } catch (Exception e) {
                    Logger.getInstance().logException(AdConfigManager.class, e);
                }
            }
        }
        return ret;
    }

    /**
     * Sets a SharedPreferences long value by exact key.
     */
    public final void setLongValue(Context context, String key, long data){
        if(context != null){
            try {
                SharedPreferences pref_config = context.getSharedPreferences(appConfig, Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = pref_config.edit();
                ed.putLong(key, data);
                ed.commit();
            } catch (Exception e) {
                Logger.getInstance().logException(AdConfigManager.class, e);
            }
        }
    }

    /**
     * Returns a SharedPreferences string value by exact key.
     */
    public final String getStringValue(Context context, String key){
        // Like getStringPref, this returns "" for a missing key or a null context.
        String ret = "";
        synchronized(this){
            if(context != null){
                try {
                    SharedPreferences pref_config = context.getSharedPreferences(appConfig, Context.MODE_PRIVATE);
                    ret = pref_config.getString(key, "");
                } catch (Exception e) {
                    Logger.getInstance().logException(AdConfigManager.class, e);
                }
            }
        }
        return ret;
    }

    /**
     * Sets a SharedPreferences string value by exact key.
     */
    public final void setStringValue(Context context, String key, String data){
        // GaidTask stores the advertising ID through this under the plain key "gaid".
        if(context != null){
            try {
                SharedPreferences pref_config = context.getSharedPreferences(appConfig, Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = pref_config.edit();
                ed.putString(key, data);
                ed.commit();
            } catch (Exception e) {
                Logger.getInstance().logException(AdConfigManager.class, e);
            }
        }
    }

    /**
     * Converts density-independent pixels to actual pixels.
     */
    public static int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest integer for positive values. 7 dp at density 2.75 is
        // 19.25, plus 0.5 is 19.75, cast to 19; at density 1.5 it is 10.5+0.5 = 11.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns whether a configuration has been initialized for the given key.
     */
    public final boolean isConfigInitialized(Context context, String key){
        // This reads the flag parseConfig sets, so it is true after any parse attempt for the key,
        // successful or not. The flag persists across process restarts because it lives in
        // SharedPreferences.
        return getBooleanPref(context, "config_initialized", key);
    }

    /**
     * Creates a URL-encoded query string builder with common request parameters.
     */
    public final Uri.Builder createQueryBuilder(Context context){
        // Parameters appear in the order appended. udid, agent, cc, bn and tm are omitted when
        // their fields are null, while ver, ty, mo, br and os are always added.
        Uri.Builder builder = new Uri.Builder();
        if(this.key != null)
            builder.appendQueryParameter("udid", this.key);
        builder.appendQueryParameter("ver", MisadexSdk.getInstance().getMisadexSDKVersion());
        if(this.agent != null)
            builder.appendQueryParameter("agent", this.agent);
        try{
            if(context != null){
                // As a side effect, countryCode is refreshed from the current locale's language on
                // every call, but bundleName is set only the first time. An exception here leaves
                // the previous values.
                this.countryCode = context.getResources().getConfiguration().locale.getLanguage();
                if(this.bundleName == null){
                    this.bundleName = context.getPackageName();
                }
            }
        }catch (Exception e) {}
        if(this.countryCode != null)
            builder.appendQueryParameter("cc", this.countryCode);
        // ty is always "A"; buildLandingUrl and openLandingUrl send the same value.
        builder.appendQueryParameter("ty", "A");
        builder.appendQueryParameter("mo", Build.MODEL);
        builder.appendQueryParameter("br", Build.BRAND);
        builder.appendQueryParameter("os", Build.VERSION.RELEASE);
        if(this.bundleName != null)
            builder.appendQueryParameter("bn", this.bundleName);
        if(this.pid != null)
            builder.appendQueryParameter("tm", this.pid);
        return builder;
    }

    /**
     * Requests ad configuration from the ad server.
     * On success, parses and stores the configuration.
     * @param context     Application context
     * @param key         Media key
     * @param adItem      AdItem to notify of config updates or null
     * @param handler     Handler for async result notification
     * @param immediate   Whether this is a retry; retries skip the config URL from the stored config
     */
    public final void requestConfig(Context context, final String key, final AdItem adItem, final Handler handler, boolean immediate){
        Logger.getInstance().info(AdConfigManager.class, "===========requestConfig : " + key + ", udid : " + this.key + ", isRetry : " + immediate + "=============");

        // A null or empty media key returns without any callback, so a caller waiting on handler
        // gets no message.
        if(key == null || key.equals(""))
            return;
        try {
            if(context == null)
                return;

            // createQueryBuilder is called on the singleton, which is this object unless destroy()
            // has cleared the instance since.
            Uri.Builder builder = AdConfigManager.getInstance().createQueryBuilder(context);
            if(this.key == null){
                // createQueryBuilder omits udid while the key is null, so a fixed value is added
                // here to keep the parameter present. When the key is set, nothing extra is
                // appended.
                builder.appendQueryParameter("udid", "xxxxxxxxxx");
            }
            builder.appendQueryParameter("key", key);
            builder.appendQueryParameter("engine", "trid1127");
            if(adConfig != null){
                if(adConfig.getRegion() != null){
                    // The date parameter is sent only when the current config returns a non-null
                    // region.
                    builder.appendQueryParameter("date", adConfig.getRegion());
                }
            }
            // If the built query is null or empty, no request is made and handler receives code 1
            // with a reason string.
            if(builder.build().getEncodedQuery() != null && !builder.build().getEncodedQuery().equals("")) {
                final Context c = context;

                // The handler is bound to the main looper, so response parsing, preference writes
                // and the messages to handler all run on the UI thread, whichever thread called
                // requestConfig.
                Handler innerHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Code 2 carries the response body as a String in obj; code 1 carries an
                        // optional error object.
                        switch (msg.what) {
                            case 2: {
                                Logger.getInstance().info(getClass(), "HTTP Connection : Success");

                                String receiveMsg = (String) msg.obj;
                                try {
                                    JSONObject resultJson = new JSONObject(receiveMsg);
                                    String resultCd = resultJson.getString("result");
                                    // Only a result of "0" counts as success. A missing "result"
                                    // key makes getString throw, which jumps to the parsing-error
                                    // catch.
                                    if (resultCd.equals("0")) {
                                        if (!resultJson.isNull("data")) {
                                            JSONObject configJson = resultJson.getJSONObject("data");
                                            parseConfig(c, configJson, key, adItem);
                                            // The default is 600 seconds when the data has no
                                            // integer interval. initConfig and refreshConfig later
                                            // replace stored values outside 1..3600 with 600.
                                            int interval = 600;
                                            try {
                                                interval = configJson.getInt("interval");
                                            } catch (Exception e) {
                                            }
                                            Logger.getInstance().info(getClass(), "adConfig.updateDate : " + adConfig.lastUpdate);
                                            // Save config data to SharedPreference, key.
                                            setStringPref(c, "config_data", key, resultJson.getString("data"));
                                            setLongPref(c, "config_data_utime", key, adConfig.lastUpdate);
                                            setLongPref(c, "config_data_interval", key, interval);

                                            // Success message 2, with the data string, goes out
                                            // only when both adItem and handler are given. A
                                            // handler without an adItem gets nothing on success.
                                            if (adItem != null && handler != null) {
                                                if (!configJson.isNull("xschedule")) {
                                                    adItem.setSchedule(configJson.getString("xschedule"));
                                                }

                                                handler.sendMessage(Message.obtain(handler, 2, resultJson.getString("data")));
                                            }
                                            // Cache preparation is skipped until MisadexSdk's
                                            // manifestChecked flag is true.
                                            if (MisadexSdk.getInstance().manifestChecked == true) {
                                                // make dravibex ad cache files to deploy dravibex ad  in the App.
                                                DravibexCacheManager.getInstance().prepare(c);

                                                // make preload cache files to deploy preload ad in the App.
                                                if (PreloadManager.getInstance().prepare(c) == false) {

                                                    PreloadManager.getInstance();
                                                }
                                            }
                                        } else {
                                            // A success result with no data is answered with code
                                            // 3 on a first attempt, and with code 1 and a reason
                                            // when immediate marks a retry.
                                            if (handler != null && immediate == false) {
                                                handler.sendEmptyMessage(3);

                                            } else if (handler != null && immediate == true) {
                                                //send fail
                                                handler.sendMessage(Message.obtain(handler, 1, "[Receive Data Null]"));
                                            }
                                        }
                                    } else {
                                        if (handler != null) {
                                            //send fail
                                            handler.sendMessage(Message.obtain(handler, 1, "[Receive Data Error]"));
                                        }
                                    }
                                } catch (Exception ex) {
                                    Logger.getInstance().error(getClass(), "[Receive Data Parsing Error] e:" + ex.toString() + ", msg:" + ex.getMessage());

                                    // Parsing failures follow the same split: code 3 for a first
                                    // attempt, code 1 with the exception text for a retry.
                                    if (handler != null && immediate == false) {
                                        handler.sendEmptyMessage(3);

                                    } else if (handler != null && immediate == true) {
                                        //send fail
                                        handler.sendMessage(Message.obtain(handler, 1, "[Receive Data Parsing Error] e:" + ex.toString() + ", msg:" + ex.getMessage()));
                                    }
                                }
                                break;
                            }
                            case 1: {
                                Logger.getInstance().info(getClass(), "HTTP Connection : Error - " + ((msg.obj != null) ? msg.obj.toString() : ""));
                                // A transport error is forwarded as code 1, prefixed with "HTTP
                                // Connection : Error - ", whatever immediate is.
                                if (handler != null) {
                                    //send fail
                                    handler.sendMessage(Message.obtain(handler, 1, "HTTP Connection : Error - " + ((msg.obj != null) ? msg.obj.toString() : "")));
                                }
                            }
                        }
                    }
                };

                String customPath = null;
                if(adConfig != null)
                    customPath = adConfig.getAppId();

                // A retry discards the stored value, so it always goes to the custom or built-in
                // URL.
                if(immediate)
                    customPath = null;
                if(customPath != null && !customPath.equals("")){
                    HttpRequest req = new HttpRequest(innerHandler);
                    req.execute(customPath, builder, HttpRequest.Method.POST);
                } else if(customConfigUrl != null && (customConfigUrl.startsWith("http://") || customConfigUrl.startsWith("https://"))){
                    HttpRequest req = new HttpRequest(innerHandler);
                    req.execute(customConfigUrl, builder, HttpRequest.Method.POST);
                } else {
                    HttpRequest req = new HttpRequest(innerHandler);
                    req.execute(MisaDexConstants.CONFIG_URL, builder, HttpRequest.Method.POST);
                }

            } else {
                Logger.getInstance().error(AdConfigManager.class, "The config parameter is empty.");
                if (handler != null) {
                    //send fail
                    handler.sendMessage(Message.obtain(handler, 1, "The config parameter is empty."));
                }
            }

        } catch (Exception e) {
            // Unexpected exceptions send a bare code 1 with no obj, unlike the other failures,
            // which carry a reason string.
            if (handler != null) {
                //send fail
                handler.sendEmptyMessage(1);
            }
            Logger.getInstance().error(AdConfigManager.class, "[MisadexAdPlatform] e:" + e.toString() + ", msg:" + e.getMessage());
        }
    }

    /**
     * Initializes configuration from cache or fetches from server if expired.
     * Checks stored config staleness against the configured refresh interval.
     */
    public final void initConfig(Context context, String key, AdItem adItem, Handler handler){
        try {
            if (key != null && !key.equals("")) {
                String data = "";
                // The outer condition already guarantees a non-empty key, so data is always read
                // from preferences here.
                if (!key.equals(""))
                    data = getStringPref(context, "config_data", key);
                Logger.getInstance().info(AdConfigManager.class, key + " - saved config data : " + data);
                // Cached data is applied first, so adConfig and adItem are usable at once even
                // when a fetch follows.
                if (!data.equals("")) {
                    try {
                        JSONObject configJson = new JSONObject(data);
                        AdConfigManager.getInstance().parseConfig(context, configJson, key, adItem);
                    } catch (JSONException e) {
                    }

                    if (MisadexSdk.getInstance().manifestChecked == true) {
                        // make dravibex ad cache files to deploy dravibex ad  in the App.
                        DravibexCacheManager.getInstance().prepare(context);

                        // make preload cache files to deploy preload ad in the App.
                        PreloadManager.getInstance().prepare(context);
                    }
                    try {
                        JSONObject dataJson = new JSONObject(data);
                        if (!dataJson.isNull("xschedule")) {
                            // A null adItem throws here and the empty catch swallows it. This
                            // schedule step is simply skipped when no adItem is given.
                            adItem.setSchedule(dataJson.getString("xschedule"));
                        }
                    } catch (Exception e) {
                    }
                }
                long utime = AdConfigManager.getInstance().getLongPref(context, "config_data_utime", key);
                long interval = AdConfigManager.getInstance().getLongPref(context, "config_data_interval", key);
                // Stored intervals are clamped: 0, negatives and anything over 3600 become 600.
                // For example, a stored 7200 is treated as 600.
                if(interval <= 0 || interval > 3600){
                    interval = 600;
                }
                if (!data.equals("") && utime > 0) {
                    Date today = new Date();
                    // The interval is converted from seconds to ms. With interval 600 and utime
                    // saved 5 minutes ago, utime > now - 600000 holds and the cache is fresh; at
                    // 11 minutes it fails and a fetch follows.
                    if (utime > today.getTime() - interval * 1000) {
                        Logger.getInstance().info(AdConfigManager.class, "Already you got config information.");
                        // A fresh cache reports success as a bare code 2 with no obj, unlike
                        // requestConfig's code 2, which carries the data string.
                        if (handler != null) {
                            //send success
                            handler.sendEmptyMessage(2);
                        }
                        return;

                    } else {
                        Logger.getInstance().info(AdConfigManager.class, "You need to get config information.");
                    }
                }
                // This is reached when nothing is cached, when utime is 0, or when the cache is
                // stale. immediate is false, so the stored config URL is tried first.
                AdConfigManager.getInstance().requestConfig(context, key, adItem, handler, false);

            } else {
                if (handler != null) {
                    //send fail
                    handler.sendMessage(Message.obtain(handler, 1, "The mediaKey is empty."));
                }
            }
        } catch (Exception e) {
            // Any unexpected exception reports a bare code 1 with no reason.
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Refreshes configuration by checking if the stored config has expired.
     * Only triggers a server request if the config is stale.
     */
    public final void refreshConfig(final Context context, final String key, final AdItem adItem){
        // The cache and freshness logic matches initConfig, but there is no caller handler: a
        // fresh cache returns silently, and fetch outcomes go only to c_handler.
        try {
            if (key != null && !key.equals("")) {
                String data = "";
                if (!key.equals(""))
                    data = getStringPref(context, "config_data", key);
                Logger.getInstance().info(AdConfigManager.class, key + " - saved config data : " + data);
                if (!data.equals("")) {
                    try {
                        JSONObject configJson = new JSONObject(data);
                        AdConfigManager.getInstance().parseConfig(context, configJson, key, adItem);
                    } catch (JSONException e) {
                    }
                    if (MisadexSdk.getInstance().manifestChecked == true) {
                        // make dravibex ad cache files to deploy dravibex ad  in the App.
                        DravibexCacheManager.getInstance().prepare(context);

                        // make preload cache files to deploy preload ad in the App.
                        PreloadManager.getInstance().prepare(context);
                    }
                    try {
                        JSONObject dataJson = new JSONObject(data);
                        if (!dataJson.isNull("xschedule")) {
                            adItem.setSchedule(dataJson.getString("xschedule"));
                        }
                    } catch (Exception e) {
                    }
                }
                long utime = AdConfigManager.getInstance().getLongPref(context, "config_data_utime", key);
                long interval = AdConfigManager.getInstance().getLongPref(context, "config_data_interval", key);
                if(interval <= 0 || interval > 3600){
                    interval = 600;
                }
                if (!data.equals("") && utime > 0) {
                    Date today = new Date();
                    if (utime > today.getTime() - interval * 1000) {
                        Logger.getInstance().info(AdConfigManager.class, "Already you got config information.");
                        return;

                    } else {
                        Logger.getInstance().info(AdConfigManager.class, "You need to get config information.");
                    }
                }
                // c_handler is created without an explicit Looper, so it binds to the calling
                // thread's looper. On a thread without one the constructor throws, and the outer
                // empty catch drops the refresh.
                Handler c_handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        switch(msg.what){
                            // A -1 message starts one more request with immediate true and a null
                            // handler, so that request's outcome is not reported anywhere.
                            case -1:
                                AdConfigManager.getInstance().requestConfig(context, key, adItem, null, true);
                                break;
                        }
                    }
                };
                AdConfigManager.getInstance().requestConfig(context, key, adItem, c_handler, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the click tracking URL that wraps a landing URL.
     * Returns the landing URL unchanged if no click URL is configured.
     *
     * @param context   Context
     * @param url       Landing page URL
     * @param mediaKey  Media key
     * @param type      Value sent as the type parameter
     * @param prod      Value sent as the prod parameter
     * @param svc       Value sent as the svc parameter
     */
    public final String buildLandingUrl(Context context, String url, String mediaKey, int type, int prod, int svc){
        try {
            // When no common section has been parsed yet, the cached config for mediaKey is parsed
            // here, with no adItem, so clickUrl becomes available. A null mediaKey throws on
            // equals, and url comes back unchanged.
            if (adConfig.commonJson == null) {
                String data;
                if (!mediaKey.equals(""))
                    data = getStringPref(context, "config_data", mediaKey);
                else
                    data = "";
                if (!data.equals("")) {
                    try {
                        JSONObject configJson = new JSONObject(data);
                        AdConfigManager.getInstance().parseConfig(context, configJson, mediaKey, null);
                    } catch (JSONException e) {
                    }
                }
            }
            String clickUrl = adConfig.clickUrl;
            // Wrapping happens only with a non-empty click_url and a non-null mediaKey; otherwise
            // the original url is returned as given.
            if (clickUrl != null && !clickUrl.equals("") && mediaKey != null) {
                String parsingUrl = adConfig.clickUrl + "?";
                parsingUrl += "key=" + mediaKey;
                // udid is appended even when key is null, producing the literal text "null".
                parsingUrl += "&udid=" + this.key;
                parsingUrl += "&ver=" + MisadexSdk.getInstance().getMisadexSDKVersion();
                if (this.agent != null)
                    parsingUrl += "&agent=" + URLEncoder.encode(this.agent, "utf-8");
                parsingUrl += "&cc=" + context.getResources().getConfiguration().locale.getLanguage();
                parsingUrl += "&ty=A";
                parsingUrl += "&mo=" + Build.MODEL;
                parsingUrl += "&os=" + Build.VERSION.RELEASE;
                parsingUrl += "&bn=" + context.getPackageName();
                if (this.pid != null)
                    parsingUrl += "&tm=" + URLEncoder.encode(this.pid, "utf-8");
                parsingUrl += "&type=" + type;
                parsingUrl += "&prod=" + prod;
                parsingUrl += "&svc=" + svc;
                // Encoding landing keeps its own ? and & characters from splitting the outer query
                // string.
                parsingUrl += "&landing=" + URLEncoder.encode(url, "utf-8");
                Logger.getInstance().info(AdConfigManager.class, "paringUrl : " + parsingUrl);
                url = parsingUrl;
            }
        } catch (Exception e) {
        }
        // url is reassigned only after the whole string is built, so any exception along the way
        // returns the url that was passed in.
        return url;
    }

    /**
     * Opens a landing page URL, wrapped in the click tracking URL unless svc is 4.
     * Prefers a known browser; otherwise falls back to a plain VIEW intent.
     *
     * @param context   Context
     * @param url       Landing page URL
     * @param mediaKey  Media key
     * @param type      Value sent as the type parameter
     * @param prod      Value sent as the prod parameter
     * @param svc       Value sent as the svc parameter
     */
    public final boolean openLandingUrl(Context context, String url, String mediaKey, int type, int prod, int svc){
        boolean launched = false;
        try {
            // This lazily loads the cached config the same way as buildLandingUrl, including the
            // NullPointerException on a null mediaKey, which here makes the method return false
            // without opening anything.
            if (adConfig.commonJson == null) {
                String data;
                if (!mediaKey.equals(""))
                    data = getStringPref(context, "config_data", mediaKey);
                else
                    data = "";
                if (!data.equals("")) {
                    try {
                        JSONObject configJson = new JSONObject(data);
                        AdConfigManager.getInstance().parseConfig(context, configJson, mediaKey, null);
                    } catch (JSONException e) {
                    }
                }
            }
            // svc 4 skips the click wrapper and opens the landing url directly. Any other svc is
            // wrapped when a click_url is configured.
            if (svc != 4) {
                String clickUrl = adConfig.clickUrl;
                if (clickUrl != null && !clickUrl.equals("") && mediaKey != null) {
                    String parsingUrl = adConfig.clickUrl + "?";
                    parsingUrl += "key=" + mediaKey;
                    parsingUrl += "&udid=" + this.key;
                    parsingUrl += "&ver=" + MisadexSdk.getInstance().getMisadexSDKVersion();
                    if (this.agent != null)
                        parsingUrl += "&agent=" + this.agent;
                    parsingUrl += "&cc=" + context.getResources().getConfiguration().locale.getLanguage();
                    parsingUrl += "&ty=A";
                    parsingUrl += "&mo=" + Build.MODEL;
                    parsingUrl += "&os=" + Build.VERSION.RELEASE;
                    parsingUrl += "&bn=" + context.getPackageName();
                    if (this.pid != null)
                        parsingUrl += "&tm=" + this.pid;
                    parsingUrl += "&type=" + type;
                    parsingUrl += "&prod=" + prod;
                    parsingUrl += "&svc=" + svc;
                    // Only the landing value is URL-encoded in this variant, so the original url
                    // cannot break the outer query.
                    url = parsingUrl + "&landing=" + URLEncoder.encode(url, "utf-8");
                    Logger.getInstance().info(AdConfigManager.class, "paringUrl : " + url);
                }
            }
            // The VIEW intent with type text/html is used only to ask the package manager which
            // activities handle web pages.
            Intent intent = new Intent("android.intent.action.VIEW");
            PackageManager packageManager = context.getPackageManager();
            Uri uri = Uri.parse(url);
            intent.setDataAndType(uri, "text/html");
            for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
                String name = info.activityInfo.name;
                // Matching is by substring of the activity class name, so any activity whose name
                // contains "chrome" qualifies. The first match in the resolver's order is launched
                // and the loop stops.
                if (!name.contains("com.sec.android.app.sbrowser") && !name.contains("com.android.browser.Browser")
                        && !name.contains("chrome")) {
                    continue;
                }
                // Launch the first known browser found
                Intent launchIntent = packageManager.getLaunchIntentForPackage(info.activityInfo.packageName);
                ActivityInfo activityInfo = info.activityInfo;
                ComponentName component = new ComponentName(activityInfo.packageName, activityInfo.name);
                // Action, category, component and data overwrite the launcher intent's own values,
                // so the chosen browser activity opens uri directly.
                launchIntent.setAction("android.intent.action.VIEW");
                launchIntent.addCategory("android.intent.category.BROWSABLE");
                launchIntent.setComponent(component);
                launchIntent.setData(uri);
                context.startActivity(launchIntent);
                launched = true;
                break;
            }
            if (!launched) {
                Intent viewIntent = new Intent();
                // The fallback lets the system pick any VIEW handler. FLAG_ACTIVITY_NEW_TASK
                // allows starting it from a non-Activity context.
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                viewIntent.setAction("android.intent.action.VIEW");
                viewIntent.setData(uri);
                context.startActivity(viewIntent);
                // true is returned once startActivity returns. An exception from it, such as no
                // handler for the uri, goes to the catch and yields false.
                return true;
            }
        } catch (Exception e) {
        }
        return launched;
    }

    /**
     * Background task that fetches the advertising ID (GAID)
     * and stores it as the device udid when available.
     */
    public static final class GaidTask extends AsyncTask<Object, Integer, String> {
        /**
         * This is the manager whose key field receives the fetched ID, which createQueryBuilder
         * and the click URLs then send as udid.
         */
        public final AdConfigManager misadexAdPlatform;
        public final Context context;

        /**
         * @param misadexAdPlatform The parent AdConfigManager instance.
         * @param context The application context.
         */
        public GaidTask(AdConfigManager misadexAdPlatform, Context context){
            this.misadexAdPlatform = misadexAdPlatform;
            this.context = context;
        }

        public final String fetchGaid() {
            String gaId = null;
            // This runs on the AsyncTask worker thread, because doInBackground calls it.
            gaId = AdvertisingIdFetcher.getInstance().fetchAdvertisingId(context);
            Logger.getInstance().info(GaidTask.class, gaId);
            if (gaId != null && !gaId.equals("")) {
                // With an advertising ID, key becomes that ID. Without one, key falls back to the
                // value Md5Hash.getInstance().hash holds.
                misadexAdPlatform.key = gaId;
            } else {
                misadexAdPlatform.key = Md5Hash.getInstance().hash;
            }
            // Only a real advertising ID is persisted under "gaid"; the fallback value is never
            // stored.
            if (gaId != null && !gaId.equals(""))
                misadexAdPlatform.setStringValue(context, "gaid", gaId);
            // The raw fetch result is returned, possibly null or empty, not the fallback assigned
            // to key.
            return gaId;
        }

        @Override
        protected String doInBackground(Object... params) {
            // The execute() arguments are ignored; the task works only from the fields set in the
            // constructor.
            return fetchGaid();
        }

    }

    /**
     * Checks if an AdItem is the one currently being displayed.
     */
    public final boolean isCurrentAdItem(AdItem adItem){
        boolean isExist = false;
        // This is an identity comparison, so a null adItem is never current and an
        // equal-but-distinct object does not match.
        if(currentAdItem != null && currentAdItem == adItem){
            isExist = true;
        }
        return isExist;
    }

    /**
     * Clears the current AdItem reference if it matches.
     */
    public final void clearCurrentAdItem(AdItem adItem){
        if(currentAdItem != null){
            // The reference is cleared only when it is this same object; another item that has
            // become current is left alone.
            if(currentAdItem == adItem)
                currentAdItem = null;
        }
    }

    /**
     * Shows the startup interstitial for the current AdItem once,
     * or asks the controller to load it if it is not ready yet.
     */
    public final void scheduleStartInterstitial(final AdItem adItem, final Context context){
        try {
            // Both conditions must hold: the item must be the current one, and the one-shot
            // showStartInterstitial flag must still be set.
            if (isCurrentAdItem(adItem) && showStartInterstitial) {
                // The cast assumes an InterstitialAdController. Any other AdItem throws
                // ClassCastException, which the empty catch swallows.
                if (((InterstitialAdController) adItem).isStartAdReady()) {
                    // A ready start ad with no "@start" dialog registered does nothing, neither
                    // showing nor requesting.
                    if (AdDialogRegistry.getInstance().hasDialog("@start")) {
                        // new Handler() binds to the calling thread's looper, so this path must
                        // run on a looper thread. The show is delayed by 500 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The flag clears only when the runnable runs, so calls within
                                // those 500 ms still pass the check and each posts its own
                                // request.
                                showStartInterstitial = false;
                                InterstitialRequest request = new InterstitialRequest(context, adItem, false);
                                if (!request.requested) {
                                    request.requested = true;
                                    request.showAfterLoad = true;
                                    request.startAd = true;
                                    request.placement = "@start";
                                    // The request is marked to show after loading, as the start
                                    // ad, for placement "@start", before request() is called.
                                    request.request();
                                }
                                Logger.getInstance().info(getClass(), "showStartIntersitialAd");
                            }
                        }, 500L);
                        return;
                    }
                } else {
                    ((InterstitialAdController) adItem).requestStartAd();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registers a dialog handler that shows the start dialog for the current AdItem.
     */
    public final void registerStartDialog(final AdItem adItem, final Context context){
        if (isCurrentAdItem(adItem)) {
            // This replaces whatever handler the registry held. The handler keeps adItem and
            // context referenced for as long as the registry holds it.
            AdDialogRegistry.getInstance().handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only message code 10 opens the "@start" dialog; every other code is ignored.
                    if (msg.what == 10) {
                        boolean shown = ((InterstitialAdController) adItem).showDialog(context, "@start");
                        Logger.getInstance().info(getClass(), "showStartDialog : " + shown);
                    }
                }
            };
        }
    }

    /**
     * Returns the registered handler for a name, or null.
     */
    public final Handler getHandler(String name){
        Handler handler = null;
        try {
            // null is returned both for unknown names and for names registered with a null
            // handler.
            if (handlers.containsKey(name)) {
                handler = handlers.get(name);
            }
        } catch (Exception e) {
        }
        return handler;
    }

    /**
     * Registers a handler under a name.
     */
    public final void putHandler(String name, Handler handler){
        try {
            // A later put under the same name replaces the earlier handler. HashMap does no
            // locking, so registrations from several threads are not coordinated.
            handlers.put(name, handler);
        } catch (Exception e) {
        }
    }

    /**
     * Checks if an image URL is cached in the image loader's memory cache.
     */
    public final boolean hasCachedAd(String url){
        try {
            AdImageLoader loader = AdImageLoader.getInstance();
            loader.ensureConfigured();
            // ensureConfigured runs first so the configuration exists, then only the memory cache
            // is consulted for the url key.
            return ((loader.configuration.memoryCache.get(url) != null) ? true : false);

        } catch (Exception e) {
            Logger.getInstance().logException(AdConfigManager.class, e);
        }

        return false;
    }

    /**
     * Loads a remote image with a listener.
     */
    public final void loadImageWithListener(String url, ImageLoadListener l){
        try {
            AdImageLoader.getInstance().loadImage(url, l);

        } catch (Exception e){
            Logger.getInstance().logException(AdConfigManager.class, e);
        }
    }

    /**
     * Displays a remote image into an ImageView with a callback listener.
     */
    public static void loadImageWithCallback(String url, ImageView image, ImageLoadListener l){
        try {
            // Exceptions are swallowed without logging here, unlike the sibling image methods.
            AdImageLoader.getInstance().displayImage(url, image, l);

        } catch (Exception e){

        }
    }

    /**
     * Loads a remote image and reports the result to the handler
     * (1 success, -1 failure, -11 cancelled).
     */
    public final void loadImage(String url, final Handler handler, Context context){
        // A null url fails fast with code -1, without touching the image loader.
        if(url == null){
            if(handler != null){
                handler.sendEmptyMessage(-1);
            }
            return;
        }
        if(context != null){
            // With a context, the image is displayed into a throwaway ImageView sized from a Size
            // built with zero width and height. That view is never attached to any layout.
            Size imageSize = new Size(0, 0);
            ImageView img = new ImageView(context);
            img.setLayoutParams(new ViewGroup.LayoutParams(imageSize.width, imageSize.height));
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Callbacks map to handler codes 1 for complete, -1 for failed and -11 for cancelled.
            // onStarted sends nothing.
            loadImageWithCallback(url, img, new ImageLoadListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onFailed(String imageUri, LoadError error) {
                    if(handler != null){
                        handler.sendEmptyMessage(-1);
                    }
                }

                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    if(handler != null){
                        //send success
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onCancelled(String imageUri) {
                    if(handler != null){
                        handler.sendEmptyMessage(-11);
                    }
                }
            });

        } else {
            // Without a context, the loader's plain loadImage path runs with the same code
            // mapping.
            loadImageWithListener(url, new ImageLoadListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onFailed(String imageUri, LoadError error) {
                    if(handler != null){
                        handler.sendEmptyMessage(-1);
                    }
                }

                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    if(handler != null){
                        //send success
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onCancelled(String imageUri) {
                    if(handler != null){
                        handler.sendEmptyMessage(-11);
                    }
                }
            });
        }
    }

    /**
     * Loads a remote image into an ImageView.
     */
    public final void loadImageInto(String url, ImageView image){
        try {
            AdImageLoader.getInstance().displayImage(url, image);

        } catch (Exception e){
            Logger.getInstance().logException(AdConfigManager.class, e);
        }
    }

    /**
     * Clears the image loading state of an ImageView.
     */
    public final void clearImage(ImageView image){
        try {
            // The ImageView's pending display is cancelled in the loader, and failures are logged.
            AdImageLoader.getInstance().cancelDisplay(image);

        } catch (Exception e){
            Logger.getInstance().logException(AdConfigManager.class, e);
        }
    }

    /**
     * Loads an ad asset with a callback listener.
     */
    public final void loadAdWithCallback(String url, AdLoadListener callback){
        try {
            // The AdLoadListener is passed to AdImageLoader.loadImage, the same entry point
            // loadImageWithListener uses.
            AdImageLoader.getInstance().loadImage(url, callback);

        } catch (Exception e){
            Logger.getInstance().logException(AdConfigManager.class, e);
        }
    }

    /**
     * Destroys the singleton and releases all resources.
     */
    public static void destroy(){
        // The other managers are released first. Only this class and AdDialogRegistry have their
        // singleton fields nulled here.
        MisadexSdk.getInstance().dialogEnabled = true;
        AdDialogRegistry.getInstance().release();
        AdDialogRegistry.instance = null;
        AdRequestManager.getInstance().release();
        AdCacheManager.getInstance().destroy();
        AdManager.getInstance().release();
        // Afterwards getInstance builds a new manager, so key, adConfig, quotas and handlers must
        // be set up again, for example by running GaidTask.
        instance = null;
    }

    /**
     * Tracks a per-ad display quota (limit and used count).
     */
    public final class Quota {
        /**
         * Quota is an inner class, not a static one, so creating it needs an AdConfigManager
         * instance, as in manager.new Quota().
         */
        public int limit = 0;
        public int used = 0;
    }
}
