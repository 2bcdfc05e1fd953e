package app.misadex.ad;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import ads2.AdManager;
import ad.core.AdConfigManager;
import app.log.Logger;

/**
 * SDK의 메인 클래스로 광고 서버에 광고를 요청하기 위한 클래스
 *
 */
public final class AdLoader  {

	public Context context = null;
	public String mediaKey = null;
	public AdEventListener listener = null;

	public int mode = 0; // 0: 일반 빌드, 1: 데모 빌드

	public boolean houseAd = false;

	/**
	 * Delegates with a placeholder byte; the second argument is never read.
	 */
	public AdLoader(Context context) {
		this(context, (byte) 0);
	}

	/**
	 * 광고를 로드하기 위한 객체
	 *
	 * @param context	AppContext
	 * @param reserved	사용되지 않음
	 */
	public AdLoader(Context context, byte reserved) {

		// On a null context the loader keeps a null context and the shared cache manager's context
		// is left unchanged.
		if (context == null){
			Log.e("MISADEX_SDK", "Context cannot be null.") ;
			return ;
		} ;

		this.context = context;
		this.mediaKey = null;
		// Every new loader overwrites the singleton's application context, so the most recently
		// constructed loader's context is used.
		AdCacheManager.getInstance().appContext = this.context ;
	}


	/**
	 * 인벤토리에 광고를 요청하기 위한 메소드로 광고 요청에 대한 노티피케이션을 수신하기 위해서는
	 * 반드시 AdEventListener 를 설정해야 함.
	 */
	public final void requestAd() {

		if ( AdManager.getInstance().hasVideoActivity ) {

			loadAd(3, 1) ;

		} else {

			loadAd(1, 1) ;
		}


	}

	// 캐시 유형에 맞는 네이티브 광고 요청
	public final void requestAdOfType(AdManager.CacheType cacheType) {

		if (cacheType == AdManager.CacheType.ALL) {
			if (AdManager.getInstance().hasVideoActivity) {
				loadAd(3, 4) ;
			} else {
				loadAd(1, 4) ;
			}

		} else if (cacheType == AdManager.CacheType.VIDEO) {
			if (AdManager.getInstance().hasVideoActivity) {
				loadAd(2, 4) ;
			} else {
				loadAd(1, 4) ;
			}

		} else if (cacheType == AdManager.CacheType.IMAGE) {
			loadAd(1, 4) ;
		}
	}


	// 전면 동영상 광고 요청
	public final void requestVideoAd(boolean directPlay) {

		if (directPlay) {

			if ( AdManager.getInstance().hasVideoActivity ) {
				loadAd(2, 2) ;

			} else {
				listener.onError(200);
			}
		} else {

			if ( AdManager.getInstance().hasVideoActivity ) {
				loadAd(3, 2) ;

			} else {
				loadAd(1, 2) ;
			}
		}
	}


	/**
	 * 광고를 실제로 로드하기 위한 메소드
	 *
	 * @param type		광고 유형
	 * @param prod	광고 인벤토리 유형
	 */
	public final void loadAd(int type, int prod) {

		// Must stay first, because every error path below reports through the listener.
		if (listener == null){
			Log.e("MISADEX_SDK", "You must set ad listener before loading an ad.") ;
			return ;
		} ;

		try {

			String adInventoryUrl = AdConfigManager.getInstance().adConfig.getAdUrl(); ;

			// Demo mode falls back to a built-in URL; a mode other than 0 or 1 keeps the regular
			// ad URL.
			if (mode == 1)
			{
				adInventoryUrl = AdConfigManager.getInstance().adConfig.getDemoAdUrl() ;
				if(adInventoryUrl == null) {
					adInventoryUrl = "http://ads.demo.example/ad/native/demo";
				}

			} else if(mode == 0) {
				adInventoryUrl = AdConfigManager.getInstance().adConfig.getAdUrl() ;

			}

			// Error 0 covers both a missing inventory URL and, outside demo mode, config that is
			// not initialized.
			if (adInventoryUrl == null || adInventoryUrl.equals(""))
			{
				listener.onError(0);
				return ;
			};

			JSONObject adLoadRequest = new JSONObject();

			// The listener object itself travels inside the request JSON; requestAds reads it back
			// by this key.
			adLoadRequest.put("adListener", listener);

			adLoadRequest.put("url", adInventoryUrl);

			adLoadRequest.put("mediaKey", mediaKey);
			adLoadRequest.put("type", type);
			adLoadRequest.put("prod", prod);

			/**
			 * 다중 광고 처리
			 * type: 인벤토리 타입, 이미지, 동영상
			 * prod: 제품
			 * count: 요청할 광고 개수
			 */

			if (mode == 1) {
				adLoadRequest.put("isDemo", true);

				// Demo mode asks for four ads except for native inventory (prod 4); normal mode
				// always asks for one.
				if (prod == 4) {
					adLoadRequest.put("count", 1);
				} else {
					adLoadRequest.put("count", 4);
				}
			} else {
				adLoadRequest.put("count", 1);
			}

			adLoadRequest.put("isHouseAd", houseAd);

			boolean isInitializedConfig = AdConfigManager.getInstance().isConfigInitialized(context, mediaKey) ;

			Logger.getInstance().info(AdLoader.class, "isInitializedConfig() : " + isInitializedConfig);

			if (AdConfigManager.getInstance().isConfigInitialized(context, mediaKey))
			{
				AdCacheManager.getInstance().requestAds(adLoadRequest) ;

			} else {

				// Demo builds still send the request when config is not initialized.
				if (mode == 1) {
					AdCacheManager.getInstance().requestAds(adLoadRequest);

				} else {
					listener.onError(0);
				}

			}



		} catch (Exception e) {

			// Any JSON or config exception is reported as error 100.
			listener.onError(100);
			Logger.getInstance().logException(AdLoader.class, e);

		}

	}


}
