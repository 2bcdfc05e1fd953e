package app.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.misadex.ad.AdCacheManager;
import app.data.AdItem;
import app.data.EngineInfo;
import app.log.HttpRequest;
import ads2.AdManager;

/*
 * NativeAd object.
 * Description of the ad is available through getters such as getTitle() etc.
 * The impression is registered by calling registerViewForImpression().
 */
public class NativeAd
{
    /**
     * NativeAdLoader sets this to VIDEO for EngineSettings data and IMAGE for EngineInfo data.
     * Other data leaves it null.
     */
    public AdManager.CacheType contentType;
    public String misadexKey;
    public AdItem adData;

    public AdManager.CacheType getContentType() { return contentType; }

	/**
	 * Gets the title text for the native ad.
	 */
    public String getTitle()
    {
        // Like the other getters, this returns null while adData is unset.
        if (adData != null)
            return adData.title;
        return null;
    }

	/**
	 * Gets subtitle text for the native ad.
	 */
    public String getSubTitle()
    {
        if (adData != null)
            return adData.subTitle;
        return null;
    }

	/**
	 * Gets url string for the native ad icon image.
	 */
    public String getIconUrl()
    {
        if (adData != null)
            return adData.iconUrl;
        return null;
    }

	/**
	 * Gets description for the native ad.
	 */
    public String getDescription()
    {
        if (adData != null)
            return adData.description;
        return null;
    }

	/**
	 * Gets click through url string for the native ad.
	 */
    public String getClickUrl()
    {
        if (adData != null)
            return adData.clickUrl;
        return null;
    }

	/**
	 * Gets the text of the action button.
	 */
    public String getBtnText()
    {
        if (adData != null)
            return adData.btnText;
        return null;
    }

	/**
	 * Gets url string for the banner image.
	 */
    public String getBannerUrl()
    {
        if (adData != null)
            return adData.bannerUrl;
        return null;
    }

	/**
	 * Gets main content url string; only image ads carry one.
	 */
    public String getMainContentUrl()
    {
        // Any AdItem that is not an EngineInfo yields null.
        if (adData != null && adData instanceof EngineInfo)
            return ((EngineInfo)adData).label;
        return null;
    }

	/**
	 * Calls the impression tracking link once, unless it has already been
	 * recorded as done.
	 */
    public void registerViewForImpression(Context context)
    {
        // Needs adData set, because it is dereferenced without a check. It must run on a thread
        // with a Looper, since the Handler binds to the calling thread's Looper. A call made
        // before an earlier request finishes sends the request again.
        if (!AdCacheManager.getInstance().hasMappedUrl(adData.impressionUrl))
        {
            Handler handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // Only message code 2 marks the URL as done. Any other outcome leaves it
                    // unmarked, so a later call tries again.
                    if (msg.what == 2)
                    {
                        AdCacheManager.getInstance().putMappedUrl(NativeAd.getAdData(NativeAd.this).impressionUrl, "ok");
                    }
                }
            };

            HttpRequest httpRequest = new HttpRequest(handler);
            httpRequest.execute(adData.impressionUrl, null, HttpRequest.HttpMethod.GET);
        }
    }

    public static AdItem getAdData(NativeAd nativeAd)
    {
        return nativeAd.adData;
    }
}
