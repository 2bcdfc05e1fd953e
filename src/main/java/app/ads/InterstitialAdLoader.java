/*
 * Loads one interstitial ad by walking an ordered list of source codes and asking the matching
 * loader, one of four, for an ad. The constructors build all four loaders, their listeners and the
 * list. loadAd or loadAdWithSize then stores the callback Handler and calls queryMisadex, which
 * hands the media key to every loader and requests the first list entry. Each listener either
 * validates what it received and calls deliverAd, or calls loadNextAd, which steps adIndex forward
 * until the list runs out and notifyFailure fires. isLoading, adIndex and adMode are state shared
 * by these callbacks, and loadAd and loadAdWithSize refuse to start a second load while isLoading
 * is set.
 */
package app.ads;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import ads2.AdManager;
import misadex.AdSettings;

import ad.core.AdConfigManager;
import ad.core.MisaDexConstants;

import data.AdItem;
import app.data.EngineInfo;
import app.data.EngineSettings;

import exchange.AdListener;
import exchange.ExchangeAdLoader;

import dravibex.DravibexAdListener;
import dravibex.DravibexAdLoader;

import app.log.Logger;

import app.misadex.ad.AdCacheManager;
import app.misadex.ad.AdEventListener;
import nativead.NativeAdLoader;

import misadex2.AdController;
import rtb.RtbAdLoader;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;

/**
 * インタースティシャル広告の取得を担う
 */
public final class InterstitialAdLoader extends BaseAdLoader {

    /**
     * Tries ad sources in the order of misadexAdList, one at a time. A failure from a source moves
     * on to the next entry, and the first valid ad ends the load. The result reaches resultHandler
     * as what 1 with a JSON object, or as what -1 on failure.
     */
    public Context context;
    public AdSettings adSettings;
    public boolean skipDravibex;
    public boolean isTestMode;

    public String misadexKey;

    // ad loaders
    public NativeAdLoader nativeLoader;
    public ExchangeAdLoader exchangeLoader;
    public DravibexAdLoader dravibexLoader;
    public RtbAdLoader rtbLoader;

    // misadex ad info
    public int adIndex = 0;
    public ArrayList<String> misadexAdList = new ArrayList<>();

    // ad load state
    public boolean isLoading = false;   // Query state
    public Handler resultHandler = null;
    public int adMode = 0;

    // 呼び出し側から渡されるサイズ
    public int adWidth = -1;
    public int adHeight = -1;

    // passed on to the native ad request
    public boolean useCache = false;

    /**
     * Leaves isTestMode false and is otherwise the same as the four-argument constructor; both end
     * by calling initLoaders, so every loader exists before queryMisadex dereferences them.
     */
    public InterstitialAdLoader(Context context, AdSettings adSettings,
                               boolean skipDravibex) {
        this.context = context;
        this.adSettings = adSettings;
        this.skipDravibex = skipDravibex;
        this.isTestMode = false;

        initLoaders();
    }

    public InterstitialAdLoader(Context context, AdSettings adSettings,
                                boolean skipDravibex, boolean isTestMode) {
        this.context = context;
        this.adSettings = adSettings;
        this.skipDravibex = skipDravibex;
        this.isTestMode = isTestMode;

        initLoaders();
    }

    /**
     * Resets the list cursor and rebuilds the order list before creating the loaders, so a later
     * query starts from a fresh order.
     */
    public final void initLoaders() {
        // reset
        adIndex = 0;
        prepareAdList();

        //-------------------------------------------------------------------------
        // Native Ad
        //-------------------------------------------------------------------------
        nativeLoader = new NativeAdLoader(context);
        // isTestMode reaches every loader as houseAd, and developerMode forces each loader's mode
        // to 1 instead of its MisaDexConstants value; the same pattern repeats for all four
        // sources below.
        nativeLoader.houseAd = isTestMode;
        // for developer
        if (adSettings.developerMode) {
            nativeLoader.mode = 1;
        } else {
            nativeLoader.mode = MisaDexConstants.SDK_NATIVE_AD_MODE;
        }

        nativeLoader.listener = new AdEventListener() {
            @Override
            public void onAdReceived(JSONObject object) {
                // The ad counts as valid only if its creative is already on the device; any
                // exception along the way leaves isValid false, which sends the chain to the next
                // source.
                boolean isValid = false;

                try {
                    Logger.getInstance().info(getClass(),
                            "NI-onAdsLoaded:" + object.toString());

                    AdItem ad = AdCacheManager.getInstance().parseAd(object);
                    // For an engine item, the apiKey must be non-null, a cached video path must
                    // exist for it, and a MediaPlayer must accept that file.
                    if (ad instanceof EngineSettings) {
                        // for engine
                        EngineSettings settings = (EngineSettings)ad;
                        final String key = settings.apiKey;
                        if (key != null) {
                            if (AdCacheManager.getInstance().getCachedVideoPath(key) != null) {
                                try {
                                    // メディアプレイヤーを用意
                                    MediaPlayer player = new MediaPlayer();
                                    // The player is registered with the cache manager before the
                                    // file is tried and released afterwards, whether or not
                                    // setDataSource succeeded.
                                    AdCacheManager.getInstance().addPlayer(player);

                                    FileInputStream is = null;
                                    try {
                                        is = new FileInputStream(AdCacheManager.getInstance().getCachedVideoPath(key));
                                        // mediaplayerにデータを設定
                                        player.setDataSource(is.getFD());

                                        // Reached only when the cached file opened and the player
                                        // accepted its descriptor; an exception from either step
                                        // skips this line.
                                        isValid = true;

                                    } catch (Exception e) {
                                        Logger.getInstance().error(getClass(), e);
                                    } finally{
                                        // The stream is closed on every path; a failure to close
                                        // is ignored because the validity result is already
                                        // decided.
                                        if (is != null) {
                                            try {
                                                is.close();
                                            } catch (Exception e) {}
                                        }
                                    }
                                    AdCacheManager.getInstance().releasePlayer(player);
                                } catch (Exception e) {
                                    Logger.getInstance().error(getClass(), e);
                                }
                            }
                        }
                    } else {
                        // for creative
                        EngineInfo s = (EngineInfo) ad;
                        // Any item that is not EngineSettings is cast to EngineInfo; a different
                        // type throws ClassCastException, which the outer catch turns into a move
                        // to the next source.
                        final String key = s.label;
                        if (AdConfigManager.getInstance().hasCachedAd(key)) {
                            isValid = true;
                        } else {
                            Logger.getInstance().debug(getClass(),
                                    "NI : The image file is not saved. -> " + key);
                        }
                    }
                } catch (Exception e) {
                    Logger.getInstance().error(getClass(), e);
                }

                // Exactly one of deliverAd or loadNextAd runs for each received ad, so the chain
                // either ends here or advances one entry.
                if (isValid) {
                    deliverAd(object);
                } else {
                    loadNextAd();
                }
            }
            // These callbacks take no action; only onAdReceived and onError move the chain forward
            // for this loader.
            @Override
            public void onAdCached(JSONObject object) {
            }
            @Override
            public void onAdCountReceived(int adsSize) {
            }
            @Override
            public void onNoAd() {
            }
            @Override
            public void onError(int code) {
                // An error from this source is not retried; the next list entry is tried instead.
                Logger.getInstance().info(getClass(),
                        "NI-onError:" + String.valueOf(code));
                loadNextAd();
            }
        };
        //-------------------------------------------------------------------------
        // Exchange Ad
        //-------------------------------------------------------------------------
        exchangeLoader = new ExchangeAdLoader(context);
        exchangeLoader.houseAd = isTestMode;

        if (adSettings.developerMode) {
            exchangeLoader.mode = 1;
        } else {
            exchangeLoader.mode = MisaDexConstants.SDK_EXCHANGE_AD_MODE;
        }

        exchangeLoader.listener = new AdListener() {
            @Override
            public void onAdReceived(JSONObject object) {
                // The exchange ad is delivered without any cache check; the catch runs only if
                // something here throws, for example when object is null and toString fails, and
                // then the next source is tried.
                try {
                    Logger.getInstance().info(getClass(),
                            "EI-onAdsLoaded:" + object.toString());

                    // 受信できた場合はそのまま配信する
                    deliverAd(object);

                } catch (Exception e) {
                    Logger.getInstance().error(getClass(), e);
                    loadNextAd();
                }
            }

            @Override
            public void onStatus(int status) {
                Logger.getInstance().info(getClass(),
                        "EI-onError:" + String.valueOf(status));

                loadNextAd();
            }
        };

        //-------------------------------------------------------------------------
        // Dravibex Ad
        //-------------------------------------------------------------------------
        dravibexLoader = new DravibexAdLoader(context);
        dravibexLoader.houseAd = isTestMode;
        // for developer
        if (adSettings.developerMode) {
            dravibexLoader.mode = 1;
        } else {
            dravibexLoader.mode = MisaDexConstants.SDK_DRAVIBEX_AD_MODE;
        }

        dravibexLoader.listener = new DravibexAdListener() {
            @Override
            public void onLoaded(JSONObject object) {

                boolean isValid = false;
                try {
                    Logger.getInstance().info(getClass(),
                            "GI-onAdsLoaded:" + String.valueOf(object));

                    String rootPath = AdManager.getInstance().getEnginesZipPath();
                    Logger.getInstance().debug(getClass(), "i ver >>> 1127");
                    Logger.getInstance().debug(getClass(), "i path >>> " + rootPath);
                    Logger.getInstance().debug(getClass(), "i pakpath >>> " + object.getString("pak_path"));

                    // A missing pak_path makes getString throw JSONException already in the debug
                    // line before this check, and a null object throws NullPointerException there,
                    // so both reach the catch and the next source is tried.
                    if (rootPath != null && object.getString("pak_path") != null) {

                        isValid = true;
                    }
                } catch (Exception e) {
                    Logger.getInstance().error(getClass(), e);
                }
                if (isValid) {
                    deliverAd(object);
                } else {
                    loadNextAd();
                }
            }
            @Override
            public void onError(int code) {
                Logger.getInstance().info(getClass(),
                        "GI-onError:" + String.valueOf(code));

                loadNextAd();
            }
        };
        //-------------------------------------------------------------------------
        // RTB Ad
        //-------------------------------------------------------------------------
        rtbLoader = new RtbAdLoader(context);
        rtbLoader.houseAd = isTestMode;
        // for developer
        if (adSettings.developerMode) {
            rtbLoader.mode = 1;
        } else {
            rtbLoader.mode = MisaDexConstants.SDK_RTB_AD_MODE;
        }

        rtbLoader.listener = new AdEventListener() {
            @Override
            public void onAdReceived(JSONObject object) {
                // Same validation as the native listener, except that AdController parses the ad
                // and the cached video is looked up by the endpoint field rather than apiKey.
                boolean isValid = false;

                try {
                    Logger.getInstance().info(getClass(),
                            "RI-onAdsLoaded:" + object.toString());

                    AdItem ad = AdController.getInstance().parseAdData(object);
                    if (ad instanceof EngineSettings) {
                        // for engine
                        EngineSettings settings = (EngineSettings)ad;
                        final String key = settings.endpoint;
                        if (key != null) {
                            if (AdCacheManager.getInstance().getCachedVideoPath(key) != null) {
                                try {
                                    // メディアプレイヤーを用意
                                    MediaPlayer player = new MediaPlayer();
                                    AdCacheManager.getInstance().addPlayer(player);

                                    FileInputStream is = null;
                                    try {
                                        is = new FileInputStream(AdCacheManager.getInstance().getCachedVideoPath(key));
                                        // mediaplayerにデータを設定
                                        player.setDataSource(is.getFD());

                                        isValid = true;

                                    } catch (Exception e) {
                                        Logger.getInstance().error(getClass(), e);
                                    } finally{
                                        if (is != null) {
                                            try {
                                                is.close();
                                            } catch (Exception e) {}
                                        }
                                    }
                                    AdCacheManager.getInstance().releasePlayer(player);
                                } catch (Exception e) {
                                    Logger.getInstance().error(getClass(), e);
                                }
                            }
                        }
                    } else {
                        // for creative
                        EngineInfo s = (EngineInfo) ad;
                        final String key = s.label;
                        if (AdConfigManager.getInstance().hasCachedAd(key)) {
                            isValid = true;
                        } else {
                            Logger.getInstance().debug(getClass(),
                                    "RI : The image file is not saved. -> " + key);
                        }
                    }
                } catch (Exception e) {
                    Logger.getInstance().error(getClass(), e);
                }
                if (isValid) {
                    deliverAd(object);
                } else {
                    loadNextAd();
                }
            }
            @Override
            public void onAdCached(JSONObject object) {
            }
            @Override
            public void onAdCountReceived(int adsSize) {
            }
            @Override
            public void onNoAd() {
            }
            @Override
            public void onError(int code) {
                Logger.getInstance().info(getClass(),
                        "RI-onError:" + String.valueOf(code));
                loadNextAd();
            }
        };
    }

    /**
     * 広告のキューを用意する。
     */
    public final void prepareAdList() {
        // clear all existed
        misadexAdList.clear();
        // Developer mode ignores the configured order and tries only the native and exchange
        // sources, in a random order each time the list is built, for example 21 then 11.
        if (adSettings.developerMode) {
            misadexAdList.add("11");
            misadexAdList.add("21");

            // 開発者モードの場合はランダムにする
            Collections.shuffle(misadexAdList);
        } else {
            // Otherwise the order comes from AdConfigManager, as the string codes that requestAdAt
            // parses.
            misadexAdList = AdConfigManager.getInstance().getInterstitialOrders();
        }
        // With skipDravibex set, the Dravibex code is dropped, so that source is never requested.
        if (skipDravibex) {
            misadexAdList.remove("31");
        }
        if (misadexAdList != null && misadexAdList.size() != 0) {

            Logger.getInstance().debug(InterstitialAdLoader.class, "InterstitialPreRequest misadexAdList:" + misadexAdList.size());

            for (int i = 0; i < misadexAdList.size(); i++)
            {
                Logger.getInstance().debug(InterstitialAdLoader.class, "InterstitialPreRequest misadexAdList[" + i + "]:" + misadexAdList.get(i));
            }
        }
    }

    /**
     * 広告取得
     * @param callback
     */
    public final void loadAd(Handler callback) {
        // A call made while a load is running returns at once and its callback never receives a
        // message; isLoading is cleared only in notifyFailure and deliverAd.
        if (isLoading) {
            return;
        }
        isLoading = true;

        // The handler is replaced on each new load, so results go to the most recent caller.
        resultHandler = callback;

        queryMisadex();
    }

    /**
     * 広告取得
     * @param callback
     * @param width 広告幅
     * @param height 広告高さ
     */
    public final void loadAdWithSize(Handler callback, int width, int height) {
        if (isLoading) {
            return;
        }
        isLoading = true;

        resultHandler = callback;

        // The size stays in these fields after this load, so later plain loadAd calls still pass
        // it to the exchange source.
        adWidth = width;
        adHeight = height;

        queryMisadex();
    }

    /**
     * 広告データのセットアップ
     */
    public final void queryMisadex() {
        Logger.getInstance().debug(InterstitialAdLoader.class, "------------query (Interstitial View) -----------");

        if (adSettings != null) {
            // The key is read again on every query; with adSettings null, a key kept from an
            // earlier query is reused.
            misadexKey = adSettings.getMisadexKey();
        }
        // Without a key no source is asked, and the caller gets the failure message at once.
        if (misadexKey == null) {
            notifyFailure();
            return;
        }
        // Every loader receives the same key before any request, since the chain may reach any of
        // them.
        nativeLoader.mediaKey = misadexKey;
        exchangeLoader.mediaKey = misadexKey;
        dravibexLoader.mediaKey = misadexKey;
        rtbLoader.mediaKey = misadexKey;

        // An empty list is rebuilt once; if it is still empty, the load fails at once.
        if (misadexAdList == null || misadexAdList.size() == 0) {
            prepareAdList();
        }
        if (misadexAdList == null || misadexAdList.size() == 0) {
            notifyFailure();
            return;
        }

        // Each query restarts the order from the first source.
        adIndex = 0;
        requestAdAt(0);
    }

    /**
     * 取得失敗を通知する。
     */
    public final void notifyFailure() {
        // Clearing the flag first lets loadAd accept a new request once the failure is reported.
        isLoading = false;

        if (resultHandler != null) {
            resultHandler.sendMessage(Message.obtain(resultHandler, -1, "ADLIBr"));
        }
    }

    /**
     * 取得成功を通知する。
     * @param data 取得データ
     */
    public final void deliverAd(Object data) {
        isLoading = false;

        // If building the JSON throws, the exception is swallowed and the handler gets no message,
        // while isLoading is already false.
        try {
            if (resultHandler != null) {
                // data+α
                JSONObject object = new JSONObject();
                // adMode still holds the code of the source that produced this ad, because
                // requestAdAt sets it before each request; adDate is the delivery time in
                // milliseconds since the epoch.
                object.put("adMode", adMode);
                object.put("adData", data);
                object.put("adDate", new Date().getTime());

                final Message m = Message.obtain(resultHandler, 1, object);
                resultHandler.sendMessage(m);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 広告の取得（リトライ含む）
     */
    public final void loadNextAd() {
        // Advances only while entries remain: with the list 11, 21, 41 and adIndex 0, failures
        // request 21 at index 1, then 41 at index 2, and a third failure finds 2 < 2 false and
        // reports failure.
        if (adIndex < (misadexAdList.size() - 1)) {
            adIndex++;
            requestAdAt(adIndex);
        } else {
            notifyFailure();
        }
    }

    /**
     * 指定位置の情報を取得させる。
     * @param index インデックス
     */
    public final void requestAdAt(int index) {
        try {
            // An entry that is not a number throws NumberFormatException here; the catch below
            // then ends the load rather than trying the next entry.
            adMode = Integer.parseInt(misadexAdList.get(index));
            // 11: native, 21: exchange, 31: dravibex, 41: RTB
            switch (adMode) {
                case 11:
                    nativeLoader.requestVideoAd(useCache);
                    break;
                case 41:
                    rtbLoader.requestAd();
                    break;
                case 31:
                    dravibexLoader.load(2);
                    break;
                // The caller's size is used only when both values are positive; the defaults of -1
                // select the request without a size.
                case 21:
                    // 固定サイズ
                    if (adWidth > 0 && adHeight > 0) {
                        exchangeLoader.loadAdWithSize(2, adWidth, adHeight);
                    } else {
                        exchangeLoader.loadAd(2);
                    }
                    break;
                // An unknown code ends the whole load rather than skipping to the next entry.
                default:
                    notifyFailure();
                    break;
            }
        } catch (Exception e) {
            Logger.getInstance().error(InterstitialAdLoader.class, e);
            notifyFailure();
        }
    }
}
