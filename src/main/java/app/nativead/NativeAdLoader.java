/*
 * Loads native ads one request at a time. loadAds sets the loading flag and builds a per-request
 * AdEventListener before asking an AdLoader for the given cache type. Each cached result is
 * wrapped in a NativeAd and queued by addAd. When results reach the announced count, or on an
 * error, notifyEvent clears the flag, drains the queue and reports to both the listener and the
 * callback.
 */
package app.nativead;

import android.content.Context;

import ads2.AdConfig;
import ads2.AdManager;

import app.misadex.ad.AdCacheManager;
import app.misadex.ad.AdEventListener;
import app.misadex.ad.AdLoader;
import app.data.AdItem;
import app.data.EngineInfo;
import app.data.EngineSettings;
import app.log.Logger;

import ad.core.MisaDexConstants;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

/*
 * Requests native ads using the given ad configuration and delivers
 * the first received ad to the registered listener and callback.
 */
public final class NativeAdLoader
{
    public Context context;
    public AdConfig config;
    public Queue<NativeAd> adQueue;
    
    public String misadexKey;
    public boolean loading;
    
    public NativeAdListener listener;
    public NativeAdCallback callback;
    public boolean preferVideo;

    public AdLoader requester;
	public AdEventListener responseHandler;

    public NativeAdLoader(Context context, AdConfig config)
    {
        this.listener = null;
        this.callback = null;

        this.adQueue = new LinkedList<>();
        
        this.loading = false;
        this.preferVideo = false;
        this.responseHandler = null;

        this.context = context;
        this.config = config;
        
        this.requester = new AdLoader(context);
        // Waterfall configs put the requester in mode 1; others use the SDK native ad mode
        // constant.
        if (config.useWaterfall)
        {
            this.requester.mode = 1;
        }
		else
		{
			this.requester.mode = MisaDexConstants.SDK_NATIVE_AD_MODE;
		}
    }

    public static void notifyEvent(NativeAdLoader loader)
    {
        Logger.getInstance().debug(loader.getClass(), "NN : notifyEvent");
        
        // Only the first notification of a request acts; later calls find loading false and do
        // nothing, so one request reports once.
        if (loader.loading)
        {
            loader.loading = false;

			if (loader.adQueue != null && !loader.adQueue.isEmpty())
			{
				// The queue is drained into a list, but only its first ad is passed to the
				// listener and callback.
				List<NativeAd> ads = new ArrayList<>();
				while (!loader.adQueue.isEmpty())
				{
					ads.add(loader.adQueue.remove());
				}

				if (loader.listener != null)
				{
					loader.listener.onReceiveAd(ads.get(0));

				}
				
				if (loader.callback != null)
                {
					loader.callback.onReceiveAd(ads.get(0));
				}

				loader.adQueue.clear();
			}
			else
			{
                // A null or empty queue is reported as error code 200 to whichever of the listener
                // and callback is set.
                if (loader.listener != null)
				{
					loader.listener.onError(200);
				}

				if (loader.callback != null)
				{
					loader.callback.onError(200);
				}
			}
        }
    }

    /*
     * Adds an ad to the queue of received ads.
     */
    public static void addAd(NativeAdLoader loader, NativeAd ad)
    {
		try
		{
            if (loader.adQueue == null)
            {
				loader.adQueue = new LinkedList<>();
			}
            loader.adQueue.add(ad);
		}
		catch (Exception ignored) { }
    }

    public final void loadAds(AdManager.CacheType cacheType, NativeAdListener nativeListener)
    {
        Logger.getInstance().debug(NativeAdLoader.class, "------------query native inventory-----------");
        // A call made while a request is outstanding returns without replacing the listener.
        if (loading)
            return;
        loading = true;

        if (config != null)
            misadexKey = config.getMisadexKey();

		this.requester.mediaKey = this.misadexKey;
		this.listener = nativeListener;
		this.responseHandler = new AdEventListener()
		{
			// The counters live in this per-request listener, so each loadAds call starts again
			// from zero.
			private int receivedCount = 0;
            private int expectedCount = 0;
			
			@Override
			public void onError(int errorCode)
			{
				Logger.getInstance().info(getClass(), "NN-onError:" + errorCode);

				notifyEvent(NativeAdLoader.this);
			}

            @Override
            public void onAdCountReceived(int adCount)
            {
                // Sets the total that receivedCount must reach before the queued ads are
                // delivered.
                this.expectedCount = adCount;
            }

            @Override
			public void onAdReceived(JSONObject adJson)
			{
			}

			@Override
			public void onAdCached(JSONObject adJson)
			{
				this.receivedCount++;
				AdCacheManager.getInstance();
				AdItem parsedAd = AdCacheManager.parseAd(adJson);

				Logger.getInstance().info(getClass(), "NN-onAdsLoadedNi - receiveCnt : " + receivedCount + ", adsCnt : " + expectedCount);

				NativeAd nAd = new NativeAd();
				nAd.misadexKey = NativeAdLoader.this.misadexKey;
				nAd.adData = parsedAd;

				// Settings-type data marks a video ad and info-type data an image ad; any other
				// parsed type leaves contentType null.
				if (parsedAd instanceof EngineSettings)
				{
					nAd.contentType = AdManager.CacheType.VIDEO;
				}
				else if (parsedAd instanceof EngineInfo)
				{
					nAd.contentType = AdManager.CacheType.IMAGE;
				}
				
				NativeAdLoader.addAd(NativeAdLoader.this, nAd);

				// Exact equality triggers delivery, e.g. with an expected count of 3, two cached
				// ads and one onNoAd make the third result call notifyEvent.
				if (receivedCount == expectedCount)
				{
					NativeAdLoader.notifyEvent(NativeAdLoader.this);
				}
			}

			@Override
			public void onNoAd()
			{
				// An empty slot still counts toward the expected total, so a request with some
				// missing ads can still complete.
				this.receivedCount++;

				if (this.receivedCount == this.expectedCount)
				{
					NativeAdLoader.notifyEvent(NativeAdLoader.this);
				}
			}
		};

		this.requester.houseAd = this.preferVideo;
		this.requester.listener = responseHandler;

        try
        {
			this.requester.requestAdOfType(cacheType);
        }
        catch(Exception ex)
        {
			// A failure thrown while starting the request goes through notifyEvent, which clears
			// the loading flag and, if nothing is queued, reports error 200.
			Logger.getInstance().error(NativeAdLoader.class, ex);
			notifyEvent(this);
        }
    }
}
