/*
 * A single shared manager turns ad-request JSON objects into server POSTs, throttles repeated
 * identical requests, and hands the replies to an AdEventListener. requestAds hashes the full
 * query into a key and checks responseCache: after a network error it waits for the
 * NETWORK_INTERVAL step picked by retryIndex, and other entries block for expirySeconds. If it may
 * send, HttpRequest posts the query, and the Handler on the calling thread parses the reply. A
 * full-screen video starts MisadexVideoPlayer, native inventory (prod 4) sends each ad to
 * prepareAd, and anything else sends one ad to handleSingleAd. Empty or failed replies are stored
 * through cacheSuccess or cacheFailure into putResponse. appContext must be set before requests,
 * and clearAll releases the players and drops the instance.
 */
package app.misadex.ad;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rentanix.syrivik.MisadexVideoPlayer;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads2.AdManager;
import ad.core.AdConfigManager;
import ad.core.MisaDexConstants;
import app.data.AdItem;
import app.data.EngineInfo;
import app.data.EngineSettings;
import app.log.FileDownloader;
import app.log.HttpRequest;
import app.log.Logger;

// 큐, 캐쉬 기능을 구현한 광고 매니저
public final class AdCacheManager {

    // 엔진 글로벌 컨텍스트 : SDK 실행 application ctx
    public Context appContext = null;

    // 큐잉된 고유키에 대한 광고 데이터
    public Hashtable<String, String> resolvedUrls = new Hashtable<String, String>();

    // 응답을 요청한 인벤토리에 대한 큐잉
    public Hashtable<String, CacheEntry> responseCache = new Hashtable<String, CacheEntry>();

    public Queue<JSONObject> pendingAds = new LinkedList<JSONObject>();

    /**
     * Bounded by addPlayer: once four players are held, the oldest is stopped and released before
     * a new one is added, so the queue never grows past four through that method.
     */
    public Queue<MediaPlayer> players = new LinkedList<MediaPlayer>();

    /**
     * Per-key minimum seconds; setMinInterval overwrites the value each time, while maxIntervals
     * below only ever grows.
     */
    public Hashtable<String, Integer> minIntervals = new Hashtable<String, Integer>();
    public Hashtable<String, Integer> maxIntervals = new Hashtable<String, Integer>();

    public Hashtable<String, LandingListener> landingListeners = new Hashtable<String, LandingListener>();

    /**
     * Built lazily on first use; clearAll sets this back to null, so the next getInstance call
     * yields a fresh manager with empty maps and a null appContext.
     */
    public static AdCacheManager instance;

    public static AdCacheManager getInstance() {

        if (instance == null) {
            instance = new AdCacheManager();
        }

        return instance;
    }

    /**
     * Keys are the md5 of the original URL, so putMappedUrl and hasMappedUrl must receive the same
     * unhashed URL for a lookup to match.
     */
    public final boolean hasMappedUrl(String originalUrl) {

        String encodedUrl = AdConfigManager.getInstance().md5(originalUrl);
        return resolvedUrls.containsKey(encodedUrl);

    }

    public final void putMappedUrl(String originalUrl, String mappedUrl) {

        String encodedUrl = AdConfigManager.getInstance().md5(originalUrl);
        resolvedUrls.put(encodedUrl, mappedUrl);

    }


    public final void registerLandingListener(String key, LandingListener listener) {

        landingListeners.put(key, listener);

    }


    /**
     * Always stores a new CacheEntry with failed set to false and startTime set to now, replacing
     * any earlier entry for the key; any exception is swallowed, so a failed store simply leaves
     * no throttle state.
     */
    public final void putResponse(String requestKey, int resultCode, int expirySeconds) {

        try {

            int errorCode = resultCode;

            // clearAll nulls this map, so a store after clearAll on the same object rebuilds it
            // instead of throwing.
            if (responseCache == null) {
                responseCache = new Hashtable<String, CacheEntry>();
            }

            CacheEntry response = new CacheEntry();
            response.failed = false;
            response.resultCode = errorCode;
            response.ad = null;
            response.startTime = new Date();

            int retryIndex = 1;

            // Non-positive values, such as the -1 from cacheFailure or a reply with no interval,
            // keep CacheEntry's default of 60 seconds.
            if (expirySeconds > 0) {
                response.expirySeconds = expirySeconds;
            }

            // 호출된적이 있었는지 네트워크 정보 분석
            if (errorCode == 300) {

                // Only a repeated 300 advances the backoff step; any other code, or a first 300
                // with no earlier entry, leaves retryIndex at its default 0, so a success or parse
                // error resets the backoff.
                if (responseCache.containsKey(requestKey)) {

                    CacheEntry ptrEntry = responseCache.get(requestKey);

                    if (ptrEntry != null) {
                        retryIndex = ptrEntry.retryIndex;

                        // Steps one slot along NETWORK_INTERVAL and wraps at the end: with a table
                        // of length 4, a previous index of 1 becomes 2, and a previous index of 3
                        // becomes 0.
                        if (retryIndex < MisaDexConstants.NETWORK_INTERVAL.length - 1) {
                            retryIndex++;
                            response.retryIndex = retryIndex;
                        } else {
                            response.retryIndex = 0;
                        }
                    }

                }
            }

            responseCache.put(requestKey, response);

        } catch (Exception e) {
        }

    }

    /**
     * Reads the required keys adListener, url, mediaKey, type, count and prod, plus the optional
     * force, isHouseAd, isDemo and isFullVideo; a missing required key throws JSONException, which
     * the outer catch reports as onError(100).
     */
    public final void requestAds(JSONObject request) {

        try {
            AdEventListener listener = (AdEventListener) request.get("adListener");
            String url = request.getString("url");
            String mediaKey = request.getString("mediaKey");
            int type = request.getInt("type");
            int count = request.getInt("count");
            int prod = request.getInt("prod");
            String force = null;
            if (!request.isNull("force")) {
                force = request.getString("force");
            }

            if (url == null) return;
            if (mediaKey == null) return;
            // A zero count returns without any listener callback.
            if (count == 0) return;
            if (listener == null) return;

            Uri.Builder qb = AdConfigManager.getInstance().createQueryBuilder(appContext);
            qb.appendQueryParameter("key", mediaKey);
            qb.appendQueryParameter("type", String.valueOf(type));
            qb.appendQueryParameter("prod", String.valueOf(prod));
            qb.appendQueryParameter("count", String.valueOf(count));
            if (force != null) {
                qb.appendQueryParameter("force", force);
            }

            if (!request.isNull("isHouseAd")) {
                if (request.getBoolean("isHouseAd")) {
                    qb.appendQueryParameter("house", "Y");
                }
            }

            // The full URL serves only to derive the cache key; the request itself posts the query
            // builder's parameters to the bare url.
            String fullUrl = url + "?" + qb.build().getEncodedQuery();

            // 요청 시점에 대한 정확한 쿼리데이터
            final String requestKey = AdConfigManager.getInstance().md5(fullUrl);

            // 별도의 스레드에서 네트웤 정보 받기위한 핸들러
            final Handler requestHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    AdEventListener listener = null;

                    try {

                        // The listener is read again from the request map at delivery time rather
                        // than captured, so it is whatever object the request held when it was
                        // built.
                        listener = (AdEventListener) request.get("adListener");

                    } catch (JSONException ignore) {
                    }

                    switch (msg.what) {

                        // A connection failure is stored as 300, which is the only code that
                        // drives the NETWORK_INTERVAL backoff on later calls.
                        case 1:

                            Logger.getInstance().warn(getClass(), "HTTP Connection : Error - " + (msg.obj != null ? msg.obj.toString() : ""));

                            cacheFailure(AdCacheManager.this, requestKey, 300);

                            if (listener != null) {
                                listener.onError(300);
                            }

                            break;

                        case 2:

                            Logger.getInstance().info(getClass(), "HTTP Connection : Success");

                            // On success, msg.obj carries the raw response body as a String, which
                            // is parsed as JSON below.
                            String htmlData = (String) msg.obj;

                            try {
                                int expiredSeconds = -1;
                                boolean isEmpty = true;

                                JSONObject jsonObj = new JSONObject(htmlData);
                                String result = jsonObj.getString("result");

                                // Only result "0" is searched for ads; any other result keeps
                                // isEmpty true and ends in cacheSuccess with expiredSeconds still
                                // -1, which means the default 60-second block.
                                if (result.equals("0")) {

                                    JSONObject data = jsonObj.getJSONObject("data");
                                    if (!data.isNull("interval")) {
                                        // The server's interval is used only when no ad is
                                        // delivered, and then it becomes the expiry of the stored
                                        // no-ad entry.
                                        expiredSeconds = data.getInt("interval");
                                    }

                                    boolean isDemo = false;
                                    if (!request.isNull("isDemo")) {
                                        isDemo = request.getBoolean("isDemo") ;
                                    }

                                    boolean isFullVideo = false;
                                    if (!request.isNull("isFullVideo")) {
                                        isFullVideo = request.getBoolean("isFullVideo") ;
                                    }

                                    boolean isTest = false;
                                    if (!data.isNull("test")) {
                                        isTest = data.getString("test").equals("Y") ? true : false ;
                                    }

                                    boolean isNativeInventory = request.getInt("prod") == 4;

                                    JSONArray ads = data.getJSONArray("ads");

                                    if (ads != null && ads.length() != 0) {
                                        // 전면 동영상은 바로 재생
                                        if (isFullVideo) {
                                            // Only the first ad is used for full-screen video, and
                                            // it must be type 2; any other type reports 200 and
                                            // returns without storing a cache entry.
                                            JSONObject ad = ads.getJSONObject(0);

                                            if (ad.getInt("type") != 2) {
                                                if (listener != null)
                                                    listener.onError(200);
                                                return;
                                            }

                                            JSONObject contents = ad.getJSONObject("contents");

                                            // The context is the stored appContext;
                                            // FLAG_ACTIVITY_NEW_TASK below is what Android
                                            // requires to start an activity from a context that is
                                            // not an Activity.
                                            Intent intent = new Intent(getContext(AdCacheManager.this), MisadexVideoPlayer.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("clk_url", ad.getString("clk"));
                                            bundle.putString("v_report_url", ad.getString("time"));

                                            if (!ad.isNull("time")) {
                                                bundle.putString("v_report_url", ad.getString("time"));
                                            }

                                            if (!ad.isNull("replay")) {
                                                bundle.putString("v_replay_url", ad.getString("replay"));
                                            }

                                            bundle.putString("play_url", contents.getString("main"));
                                            bundle.putString("btnText", contents.getString("btn"));
                                            // The player always receives inventory 4, whatever
                                            // prod value the request carried.
                                            bundle.putInt("inventory", 4);

                                            intent.putExtras(bundle);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                            getContext(AdCacheManager.this).startActivity(intent);

                                            // Delivery is reported first, then a GET is sent to
                                            // the ad's show URL; the early return means no cache
                                            // entry is written, so the next identical request goes
                                            // to the server again.
                                            if (listener != null) listener.onAdReceived(ad);

                                            // show 보고
                                            (new HttpRequest()).execute(ad.getString("show"), null, HttpRequest.HttpMethod.GET);

                                            return;
                                        }

                                        Logger.getInstance().debug(getClass(), "isNativeInventory : " + isNativeInventory + ", adList.length() : " + ads.length());

                                        if (isNativeInventory) {

                                            // The total is announced before the ads are processed,
                                            // so the listener learns the count before any per-ad
                                            // onAdCached or onNoAd call.
                                            if (listener != null)
                                                listener.onAdCountReceived(ads.length());

                                            // 다중 광고 처리
                                            for (int index = 0; index < ads.length(); index++) {
                                                JSONObject ad = ads.getJSONObject(index);

                                                // 테스트 인경우 xid에 랜덤한 값을 추가한다.
                                                if (isTest && ad.isNull("xid")) {
                                                    // Test ads with no xid get a random non-negative int
                                                    // so that several test ads can be told apart.
                                                    ad.put("xid", new Random().nextInt(Integer.MAX_VALUE));
                                                }

                                                isEmpty = false;
                                                // prepareAd may only start downloads and report
                                                // onNoAd for this ad, so a native request can yield
                                                // fewer cached ads than the announced count.
                                                prepareAd(AdCacheManager.this, ad, listener);
                                            }
                                        } else {
                                            // Demo builds pick a random ad from the list, so four
                                            // returned ads give an index from 0 to 3; normal
                                            // builds always take index 0.
                                            JSONObject ad = ads.getJSONObject((isDemo) ? new Random().nextInt(ads.length()) : 0);

                                            // 테스트 인경우 xid에 랜덤한 값을 추가한다.
                                            if (isTest && ad.isNull("xid")) {
                                                ad.put("xid", new Random().nextInt(Integer.MAX_VALUE));
                                            }

                                            isEmpty = false;
                                            handleSingleAd(AdCacheManager.this, ad, listener);
                                        }
                                    }
                                }

                                // Reached as no ad when the result is not "0" or the ads array is
                                // empty; the stored entry then blocks identical requests until it
                                // expires.
                                if (isEmpty) {
                                    cacheSuccess(AdCacheManager.this, requestKey, expiredSeconds);

                                    if (listener != null)
                                        listener.onError(200);
                                }

                            } catch (Exception e) {
                                Logger.getInstance().logException(getClass(), e);
                                // Any parse failure, missing key or exception thrown by a callback
                                // above is stored as code 400 and reported with the same code.
                                cacheFailure(AdCacheManager.this, requestKey, 400);

                                if (listener != null) listener.onError(400);
                            }
                            break;

                    }

                }

            };

            // The decision below sets only whether a network call is made; NOT_FOUND and
            // CAN_REQUEST both send, and only NOT_EXPIRED suppresses the call.
            final int CACHE_TYPE_NOT_FOUND = 0;
            final int CACHE_TYPE_NOT_EXPIRED = 1;
            final int CACHE_TYPE_CAN_REQUEST = 2;

            int cache_type = CACHE_TYPE_NOT_FOUND;

            if (responseCache.containsKey(requestKey)) {

                CacheEntry cacheInfo = responseCache.get(requestKey);
                Date nowDate = new Date();

                if (!cacheInfo.failed) {

                    // 요청에 대한 네트워크 에러가 발생한 경우
                    if (cacheInfo.resultCode == 300) {

                        // Backoff after a network error: if this slot holds 30, an error stored at
                        // time t blocks identical requests until t plus 30000 ms, and each is
                        // answered with onError(300).
                        int intervalSeconds = MisaDexConstants.NETWORK_INTERVAL[cacheInfo.retryIndex];
                        // This entry is not removed when the wait is over, so the next
                        // putResponse(300) for the key still sees the old retryIndex and moves to
                        // the next, usually longer, step.
                        if (cacheInfo.startTime.getTime() < nowDate.getTime() - intervalSeconds * 1000) {
                            // Network Error Over Interval Time
                            cache_type = CACHE_TYPE_CAN_REQUEST;
                        } else {
                            // Network Error
                            cache_type = CACHE_TYPE_NOT_EXPIRED;
                            listener.onError(cacheInfo.resultCode);
                        }

                    } else {

                        // With the default expiry of 60 seconds, an entry stored 90 seconds ago is
                        // older than now minus 60000 ms, so it is removed and the request is sent;
                        // at 30 seconds the cached code is returned instead.
                        if (cacheInfo.startTime.getTime() < nowDate.getTime() - cacheInfo.expirySeconds * 1000) {

                            // Not Error Over Interval Time
                            responseCache.remove(requestKey);
                            cache_type = CACHE_TYPE_CAN_REQUEST;

                        } else {

                            // Not Error
                            cache_type = CACHE_TYPE_NOT_EXPIRED;
                            // The cached code is replayed without a network call: 200 for an
                            // earlier empty reply, 400 for an earlier parse failure.
                            listener.onError(cacheInfo.resultCode);

                        }

                    }

                } else {

                    // 실패로 표시된 항목은 시간과 관계없이 다시 요청
                    if (cacheInfo.startTime.getTime() < nowDate.getTime() - cacheInfo.timeoutSeconds * 1000) {

                        // An entry marked failed allows a new request whatever its age, and it is
                        // removed below so that the reply starts a fresh entry.
                        cache_type = CACHE_TYPE_CAN_REQUEST;

                    } else {

                        cache_type = CACHE_TYPE_CAN_REQUEST;

                    }

                    // Remove Old Request's entry
                    responseCache.remove(requestKey);
                }

            } else {

                cache_type = CACHE_TYPE_NOT_FOUND;

            }

            if (cache_type != CACHE_TYPE_NOT_EXPIRED) {

                (new HttpRequest(requestHandler)).execute(url, qb, HttpRequest.HttpMethod.POST);

            }

        } catch (Exception e) {

            // Any exception from the parsing or setup above, such as a missing key or no Looper,
            // is reported as 100, and only when a listener can be read.
            try {

                AdEventListener listener = (AdEventListener) request.get("adListener");
                if (listener != null) {
                    listener.onError(100);
                }

            } catch (Exception ignore) {
            }

            Logger.getInstance().logException(AdCacheManager.class, e);

        }

    }

    /**
     * Holds the highest value ever set, after clamping negatives to 0: setting 30, then 10, then
     * 45 leaves 30 after the second call and 45 after the third.
     */
    public final void setMaxInterval(String key, int intervalSeconds) {

        if (key == null) return;
        if (intervalSeconds < 0) intervalSeconds = 0;

        // Max Interval은 제일 높은 값을 반영한다
        if (maxIntervals.containsKey(key)) {
            int cacheInterval = maxIntervals.get(key);

            if (intervalSeconds > cacheInterval) {
                maxIntervals.put(key, intervalSeconds);
            }

        } else {
            maxIntervals.put(key, intervalSeconds);
        }

    }

    /**
     * Returns 0 for a null or unknown key, the same as a stored zero.
     */
    public final int getMaxInterval(String key) {

        int max = 0;
        if (key != null) {
            if (maxIntervals.containsKey(key)) {
                max = maxIntervals.get(key);
            }
        }

        return max;

    }

    /**
     * Unlike setMaxInterval, the latest call always wins, so setting 30 and then 10 leaves 10.
     */
    public final void setMinInterval(String key, int intervalSeconds) {

        if (key == null) return;
        if (intervalSeconds < 0) intervalSeconds = 0;

        minIntervals.put(key, intervalSeconds);

    }

    public final int getMinInterval(String key) {

        int min = 0;
        if (key != null) {
            if (minIntervals.containsKey(key)) {
                min = minIntervals.get(key);
            }
        }

        return min;

    }

    /**
     * Used for native inventory: an ad counts as ready only when all of its assets are already
     * cached. In that case onAdCached is called; otherwise the missing assets start downloading
     * and onNoAd is called, so a later request may find them cached.
     */
    public static void prepareAd(AdCacheManager manager, JSONObject ad, AdEventListener listener) throws Exception {

        if (ad.getInt("type") == 2) {
            JSONObject contents = ad.getJSONObject("contents");
            String mainVideoUrl = contents.getString("thumb");

            if (mainVideoUrl == null) {
                Logger.getInstance().warn(manager.getClass(), "thumbVideoUrl is null!");

                if (listener != null) listener.onNoAd();
                return;
            }

            // Type 2 needs the cached icon image and a thumb video whose file size equals
            // contents.length; a size mismatch counts as missing and triggers a new download.
            boolean existIcon = AdConfigManager.getInstance().hasCachedAd(contents.getString("icon"));
            boolean existVideo = false;
            // fail safe 처리: 파일 사이즈가 일치하지 않을경우 다운로드 처리
            existVideo = (AdCacheManager.getVideoPathForSize(mainVideoUrl, contents.getInt("length")) != null);

            // Only the missing assets are fetched: the three branches cover both missing, the icon
            // missing, and the video missing.
            if (existIcon && existVideo) {
                if (listener != null) listener.onAdCached(ad);
            } else {
                if (!existIcon && !existVideo) {
                    manager.prefetchAssets(new String[]{contents.getString("icon")}, new String[]{mainVideoUrl});
                } else if (!existIcon) {
                    manager.prefetchAssets(new String[]{contents.getString("icon")}, new String[]{});
                } else if (!existVideo) {
                    manager.prefetchAssets(new String[]{}, new String[]{mainVideoUrl});
                }

                if (listener != null) listener.onNoAd();
            }
        } else if (ad.getInt("type") == 1) {
            JSONObject contents = ad.getJSONObject("contents");
            boolean existIcon = AdConfigManager.getInstance().hasCachedAd(contents.getString("icon"));
            boolean existMain = AdConfigManager.getInstance().hasCachedAd(contents.getString("main"));

            // Type 1 is image-only, so readiness depends on the icon and main images both being in
            // the image cache.
            if (existIcon && existMain) {
                if (listener != null) listener.onAdCached(ad);
            } else {
                if (!existIcon && !existMain) {
                    manager.prefetchAssets(new String[]{contents.getString("icon"), contents.getString("main")},
                            new String[]{});
                } else if (!existIcon) {
                    manager.prefetchAssets(new String[]{contents.getString("icon")}, new String[]{});
                } else if (!existMain) {
                    manager.prefetchAssets(new String[]{contents.getString("main")}, new String[]{});
                }

                if (listener != null) listener.onNoAd();
            }
        } else {
            // Any type other than 1 or 2 is treated as no ad rather than as an error.
            Logger.getInstance().warn(manager.getClass(), "Type is not define.");

            if (listener != null) listener.onNoAd();
        }

    }

    // 비디오, 이미지, 아이콘 캐싱 및 이미지 로드시 사용되는 비동기 작업
    public final void prefetchAssets(final String[] images, final String[] videos) {

        // Image캐시 처리
        for (int i = 0; i < images.length; i++) {
            AdConfigManager.getInstance().loadImage(images[i], null, appContext);
        }

        // Video캐시처리
        for (int i = 0; i < videos.length; i++) {

            (new FileDownloader()).startDownload(videos[i], null);

        }

    }

    /**
     * At four or more players, the oldest ones are evicted: with four held, the first loop pass
     * removes, stops and releases the head, the second pass sees three and stops, and the new
     * player makes four again.
     */
    public final void addPlayer(MediaPlayer player) {

        try {

            if (players.size() >= 4) {

                Iterator<MediaPlayer> iter = players.iterator();

                while (iter.hasNext()) {

                    MediaPlayer o = iter.next();

                    if (players.size() < 4) {
                        break;
                    }

                    iter.remove();

                    if (o != null) {

                        // Stop and release failures on an evicted player are ignored, so one
                        // broken player does not block adding the new one.
                        try {

                            o.stop();
                            o.release();

                        } catch (Exception e) {
                        }

                    }

                }

                players.add(player);

            } else {

                players.add(player);

            }

        } catch (Exception e) {
            Log.e("MISADEX_SDK", "e:" + e.getMessage());
        }

    }

    /**
     * A player not found in the queue is still stopped and released; each step swallows its own
     * exceptions so that release is always attempted.
     */
    public final void releasePlayer(MediaPlayer player) {

        if (player == null) return;

        try {

            if (players != null) {
                players.remove(player);
            }

        } catch (Exception ignore) {
        }

        try {
            player.stop();
            player.release();
        } catch (Exception ignore) {
        }

    }

    /**
     * Used for a single non-native ad. A type 2 video counts as received only when its cached file
     * matches contents.length; otherwise the caller gets onError(200) at once and a background
     * download is started for a later request. A type 1 ad is reported as received right after its
     * image loads are started.
     */
    public static void handleSingleAd(AdCacheManager manager, JSONObject ad,AdEventListener listener) throws Exception {

        String thumbUrl;

        if (ad.getInt("type") == 2) {

            JSONObject contents = ad.getJSONObject("contents");
            thumbUrl = contents.getString("thumb");

            if (thumbUrl == null) {
                if (listener != null) listener.onError(200);
                return;
            }

            // 파일 크기가 일치하지 않는 불완전한 파일은 없는 것으로 처리
            boolean existVideo = getVideoPathForSize(thumbUrl, contents.getInt("length")) != null ;

            if (existVideo) {
                AdConfigManager.getInstance().loadImage(contents.getString("icon"), null, manager.appContext);

                if (listener != null) listener.onAdReceived(ad);

            } else {

                if (listener != null) listener.onError(200);

                // With the wifi-only setting and no Wi-Fi connection, nothing is downloaded, so
                // identical requests keep failing with 200 until the device is on Wi-Fi.
                if (AdConfigManager.getInstance().adConfig.isVideoWifiOnly()) {

                    if (AdConfigManager.getInstance().isWifiConnected(manager.appContext)) {

                        AdConfigManager.getInstance().loadImage(contents.getString("icon"), null, manager.appContext);

                        FileDownloader downloader = new FileDownloader();
                        downloader.startDownload(thumbUrl, null);

                    }

                } else {

                    AdConfigManager.getInstance().loadImage(contents.getString("icon"), null, manager.appContext);

                    FileDownloader downloader = new FileDownloader();
                    downloader.startDownload(thumbUrl, null);

                }

            }

            // 이미지 타입인 경우
        } else if (ad.getInt("type") == 1) {

            JSONObject contents = ad.getJSONObject("contents");

            AdConfigManager.getInstance().loadImage(contents.getString("icon"), null, manager.appContext);
            AdConfigManager.getInstance().loadImage(contents.getString("main"), null, manager.appContext);

            if (listener != null) listener.onAdReceived(ad);

        } else {
            if (listener != null) listener.onError(200);
        }

    }

    /**
     * Stops and releases every held player and nulls the shared maps, appContext and the
     * singleton; whoever uses the SDK afterwards must set appContext again, which the AdLoader
     * constructor does.
     */
    public final void clearAll() {

        if (responseCache != null) {
            responseCache.clear();
            responseCache = null;
        }

        if (pendingAds != null) {
            pendingAds.clear();
            pendingAds = null;
        }

        if (resolvedUrls != null) {
            resolvedUrls.clear();
            resolvedUrls = null;
        }

        if (players != null) {
            // Stop and release are tried separately so that a player that fails to stop is still
            // released.
            for (MediaPlayer p : players) {
                if (p == null) continue;
                try {
                    p.stop();
                } catch (Exception ignore) {
                }
                try {
                    p.release();
                } catch (Exception ignore) {
                }
            }
            players.clear();
            players = null;
        }

        if (minIntervals != null) {
            minIntervals.clear();
            minIntervals = null;
        }

        this.appContext = null;

        instance = null;

    }

    /////////////////////////
    /////  FILE UTIL  ///////
    ///////////////////////

    public static String getVideoPath(String originUrl) {
        // A cached video lives at the thumb directory plus the md5 of its URL with an .mp4
        // extension, so the same URL always maps to the same file for the downloader and the
        // lookups.
        String md5Url = AdConfigManager.getInstance().md5(originUrl);
        String videoThumbPath = AdManager.getInstance().getVideoThumbDir();
        String videoFilePath = videoThumbPath + "/" + md5Url + ".mp4";
        return videoFilePath;
    }

    /**
     * A size of zero or less skips the length check; with a length of 1048576 and a file of 500000
     * bytes on disk, the partial file is treated as absent and null is returned.
     */
    public static String getVideoPathForSize(String originUrl, int size) {
        String videoFilePath = getVideoPath(originUrl);
        if (videoFilePath != null) {
            try {
                File file = new File(videoFilePath);
                if (file.exists() && file.isFile()) {
                    if (size > 0 && file.length() != size) {
                        return null;
                    }
                    return videoFilePath;
                }
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /**
     * Checks only that the file exists, so a partly downloaded file is still returned here, unlike
     * getVideoPathForSize.
     */
    public static String getCachedVideoPath(String originUrl) {
        String videoFilePath = getVideoPath(originUrl);
        if (videoFilePath != null) {
            try {
                File file = new File(videoFilePath);
                if (file.exists() && file.isFile()) {
                    return videoFilePath;
                }
            } catch (Exception ignore) {
            }
        }

        return null;
    }


    // if No Ads in short time
    public static void cacheSuccess(AdCacheManager manager, String requestKey, int expiredSeconds) {
        // Despite the name, this records an empty no-ad reply as code 200, with the server's
        // interval as its expiry.
        manager.putResponse(requestKey, 200, expiredSeconds);
    }

    public static void cacheFailure(AdCacheManager manager, String requestKey, int error) {
        // Passing -1 keeps the default 60-second expiry for stored errors.
        manager.putResponse(requestKey, error, -1);
    }


    public static Context getContext(AdCacheManager manager) {
        return manager.appContext;
    }

    /**
     * Turns a raw ad into an EngineSettings for type 2 or an EngineInfo for type 1, copying the
     * JSON keys into the fields as named. A missing required key such as imp, clk or contents.icon
     * throws and makes the method return null, as does any other type. The optional keys xid,
     * replay, btn, length and vtime are read only when present.
     */
    public static AdItem parseAd(JSONObject ad) {
        try {
            if (ad.getInt("type") == 2) {
                EngineSettings item = new EngineSettings();

                if (!ad.isNull("xid")) {
                    item.xid = ad.getString("xid");
                }

                item.impressionUrl = ad.getString("imp");
                item.clickUrl = ad.getString("clk");
                item.language = ad.getString("time");
                item.theme = ad.getString("show");

                if (!ad.isNull("replay")) {
                    item.token = ad.getString("replay");
                }

                JSONObject contents = ad.getJSONObject("contents");

                if (!contents.isNull("btn")) {
                    item.buttonText = contents.getString("btn");
                }

                item.iconUrl = contents.getString("icon");
                item.title = contents.getString("title");
                item.subtitle = contents.getString("subtitle");
                item.description = contents.getString("desc");
                item.width = contents.getInt("width");
                item.height = contents.getInt("height");
                item.bannerUrl = contents.getString("banner");
                item.bgColor = contents.getString("bgcolor");
                item.endpoint = contents.getString("main");
                item.apiKey = contents.getString("thumb");

                if (!contents.isNull("length")) {
                    item.timeout = contents.getInt("length");
                }

                if (!contents.isNull("vtime")) {
                    item.maxRetries = contents.getInt("vtime");
                }

                item.retryCount = contents.getInt("redirect");

                return item;

            } else if (ad.getInt("type") == 1) {
                EngineInfo item = new EngineInfo();

                if (!ad.isNull("xid")) {
                    item.xid = ad.getString("xid");
                }

                item.impressionUrl = ad.getString("imp");
                item.clickUrl = ad.getString("clk");

                JSONObject contents = ad.getJSONObject("contents");

                if (!contents.isNull("btn")) {
                    item.buttonText = contents.getString("btn");
                }

                item.iconUrl = contents.getString("icon");
                item.label = contents.getString("main");
                item.title = contents.getString("title");
                item.subtitle = contents.getString("subtitle");
                item.description = contents.getString("desc");
                item.width = contents.getInt("width");
                item.height = contents.getInt("height");
                item.bannerUrl = contents.getString("banner");
                item.bgColor = contents.getString("bgcolor");

                return item;
            }
        } catch (Exception ignore) {
        }

        return null;
    }

}
