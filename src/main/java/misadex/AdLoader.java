/*
 * Checks SDK and config state, picks the ad URL, and passes one JSON request description to
 * AdManager.requestAd. load packs the listener, URL, media key, prod value and flags under the key
 * names AdManager reads back, so those names must stay in step. The listener must be set before
 * load is called. The constructor also stores the context on the AdManager singleton, which
 * AdManager needs to build queries and local paths.
 */
package misadex;

import android.content.Context;
import android.util.Log;

import ad.core.AdConfigManager;
import app.dravibex.FinishCallback;
import app.dravibex.PreloadManager;
import app.log.FileDownloader;
import app.log.Logger;
import sdk.SdkManager;

import org.json.JSONObject;

public final class AdLoader {
    public AdListener listener;
    public Context context = null;
    public String mediaKey = null;
    /**
     * 0 selects the regular ad URL, 1 selects the demo URL and adds an isDemo flag, and any other
     * value keeps the regular URL.
     */
    public int adMode = 0;
    /**
     * When true, a pak that has to be downloaded is also delivered through onLoaded once the
     * download succeeds, after the earlier 501 error.
     */
    public boolean waitingForDownload = false;

    /**
     * true 이면 광고 요청에 "house=Y" 파라메터를 추가함.
     */
    public boolean houseAd = false;


    public AdLoader(Context context) {
        this(context, (byte) 0);
    }

    /**
     * With a null context this only logs and returns, so every field keeps its default.
     */
    public AdLoader(Context context, byte ignored) {
        if (context == null) {
            Log.e("MISADEX_SDK", "Context cannot be null.");
            return;
        }
        this.context = context;
        this.mediaKey = null;

        AdManager.getInstance().context = context;
    }

    /**
     * Errors go to the listener as 502 when the manifest check has not run, 0 for an empty URL,
     * 300 when config or udid is missing, and 400 for any exception here.
     */
    public void load(int prod) {
        if (listener == null) {
            Log.e("MISADEX_SDK", "You must set ad listener before loading an ad.");
            return;
        }
        if (!SdkManager.getInstance().manifestChecked) {
            listener.onError(502);
            return;
        }

        try {

            String adUrl = AdConfigManager.getInstance().adConfig.getAdUrl();

            switch (this.adMode) {
                case 0 :
                    adUrl = AdConfigManager.getInstance().adConfig.getAdUrl();
                    break;
                case 1 :
                    adUrl = AdConfigManager.getInstance().adConfig.getDemoAdUrl();
                    break;
                default :
                    break;
            }

            if (adUrl == null || adUrl.equals("")) {
                listener.onError(0);
                return;
            }

            JSONObject pendingAd = new JSONObject();
            pendingAd.put("adListener", listener);
            pendingAd.put("url", adUrl);
            pendingAd.put("mediaKey", mediaKey);
            pendingAd.put("prod", prod);
            pendingAd.put("type", 4);
            if (adMode == 1) {
                //데모광고
                pendingAd.put("isDemo", true);
            }
            pendingAd.put("count", 1);
            pendingAd.put("isHouseAd", houseAd);
            pendingAd.put("waitingForDownload", waitingForDownload);
            Logger.getInstance().debug(getClass(), "isInitializedConfig() : " + AdConfigManager.getInstance().isConfigInitialized(context, mediaKey));

            if (AdConfigManager.getInstance().isConfigInitialized(context, mediaKey) && AdConfigManager.getInstance().udid != null) {

                // When preloaded external app info exists or the library file is cached, the
                // request is still sent, but its outcome goes to a listener that does nothing and
                // the caller gets 500 at once.
                if ( (PreloadManager.getInstance().defaultExternalAppInfo != null)
                        || FileDownloader.isCached(AdConfigManager.getInstance().adConfig.getLibraryUrl()) ) {

                    // 결과를 무시하는 리스너로 요청만 보내고 500 오류를 전달
                    AdListener failOverListener = new AdListener() {
                        @Override
                        public void onLoaded(JSONObject contents) { /* nothing to do */ }

                        @Override
                        public void onError(int errorReason) { /* nothing to do */ }
                    };
                    pendingAd.put("adListener", failOverListener);
                    AdManager.getInstance().requestAd(pendingAd, false);
                    listener.onError(500);

                } else {
                    // The finish callback fires before the request is sent, not when the request
                    // completes.
                    if ( finishCallback != null ) {
                        finishCallback.onFinish();
                    }
                    // Only prod 1 and 2 ask AdManager to cache empty results, which throttles
                    // repeats for the server's interval.
                    if (prod == 1 || prod == 2) {
                        AdManager.getInstance().requestAd(pendingAd, true); // prod 1, 2 만 결과를 캐싱함.
                    } else {
                        AdManager.getInstance().requestAd(pendingAd, false);
                    }
                }

            } else {
                listener.onError(300);
            }

        } catch (Exception e) {
            listener.onError(400);
            Logger.getInstance().logException(getClass(), e);
        }
    }

    public FinishCallback finishCallback;
}
