/*
 * Banner container that tries ad sources one after another in a configured order until one of them
 * fills the slot. query() resets the attempt, reads the media key, builds or reuses the order list
 * and calls loadAdAt(). That method adds a child view for the current type code and asks the
 * matching loader for an ad. The listeners wired in initLoaders() either fill that child with the
 * reply or call loadNextAd(), which moves to the next code and calls failed() once the list runs
 * out. Each type keeps two weak references: the *AdRef holds the child still waiting for a reply,
 * and the listener moves it into *BackupRef when data arrives. removeAdViews, onPause, onResume
 * and onDestroy act on the backup references. isQuerying blocks overlapping queries and is cleared
 * only by failed() and reportAdResult().
 */
package app.banner;

import ads.AdRequestManager;
import ads.ExchangeAdListener;
import ads.ExchangeAdLoader;
import ads.dravibex.DravibexView;
import ads.config.AdConfig;
import ads2.AdBannerView2;
import ads2.AdManager;
import ads2.MisadexConfig;
import ad.core.AdConfigManager;
import ad.core.MisaDexConstants;
import misadex.DravibexAdListener;
import misadex.DravibexAdLoader;
import misadex.DravibexAdManager;
import misadex2.AdController;
import misadex2.RtbAdLoader;
import syrivik.view.AdBannerView;
import syrivik.view.ContentView;
import syrivik.view.ImageAdView;
import syrivik.view.VideoAdView;
import app.misadex.ad.AdCacheManager;
import app.misadex.ad.AdEventListener;
import app.misadex.ad.CacheEntry;
import app.misadex.ad.NativeAdLoader;
import app.data.AdItem;
import app.data.EngineSettings;
import app.dravibex.AdType;
import app.dravibex.CloseButtonMode;
import app.dravibex.PlayerEvent;
import app.log.Logger;
import app.player.TriDLoader;
import app.web.LeakFreeWebView;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import org.json.JSONObject;

public class BannerAdView extends AdBannerView2 
{
	/**
	 * Set only by the two MisadexConfig constructors; initLoaders() and loadAdAt() pass it to
	 * every loader and child view they create.
	 */
	public Context context;
	
	/**
	 * Supplies the media key, sdkMode, the animation type and the result callbacks; initLoaders()
	 * and buildAdTypeList() read it without a null check.
	 */
	public MisadexConfig misadexConfig;
	public boolean testMode;
	/**
	 * When customWidth and customHeight are both positive, the order list becomes the single
	 * exchange code "20" and children use customHeight; otherwise children are 50 dp high.
	 */
	public int customWidth = 0;
	public int customHeight = 0;
	
	/**
	 * Key read from the config on each query(); when it is null, query() fails before any loader
	 * is touched. It is also handed to every child view.
	 */
	public String misadexKey2;
	/**
	 * Position in adTypeList of the type being tried now; reset to 0 by initLoaders() and query(),
	 * and advanced only by loadNextAd().
	 */
	public int currentAdIndex = 0;
	/**
	 * Type codes kept as strings and parsed in loadAdAt(): "10" native, "20" exchange, "30"
	 * dravibex, "40" rtb; any other code ends the whole query with failed().
	 */
	public ArrayList<String> adTypeList = new ArrayList<>();
	/**
	 * True from the start of query() until failed() or reportAdResult() runs; while it is set,
	 * further query() calls return at once.
	 */
	public boolean isQuerying = false;
	
	/**
	 * One loader per ad type, created once in initLoaders(); query() rewrites their mediaKey on
	 * every run.
	 */
	public NativeAdLoader nativeAdLoader;
	public ExchangeAdLoader exchangeAdLoader;
	public DravibexAdLoader dravibexAdLoader;
	public RtbAdLoader rtbAdLoader;
	/**
	 * Child views created by loadAdAt() that are still waiting for their loader's reply; each
	 * listener moves its entry into the matching backup field when data arrives.
	 */
	public WeakReference<VideoAdView> nativeAdRef;
	public WeakReference<AdBannerView> exchangeAdRef;
	public WeakReference<ContentView> dravibexAdRef;
	public WeakReference<ImageAdView> rtbAdRef;
	
	/**
	 * Child views that have received ad data. Lifecycle forwarding and removeAdViews() act only on
	 * these, not on the pending references.
	 */
	public WeakReference<VideoAdView> nativeBackupRef;
	public WeakReference<AdBannerView> exchangeBackupRef;
	public WeakReference<ContentView> dravibexBackupRef;
	public WeakReference<ImageAdView> rtbBackupRef;
	
	
	
	public BannerAdView(Context context) 
	{
		super(context);
	}
	
	/**
	 * These constructors leave misadexConfig, context and the loaders null. query() dereferences the
	 * loaders, so views that should load ads must be built with one of the MisadexConfig
	 * constructors.
	 */
	public BannerAdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Builds the loaders at once; custom sizes stay 0, so buildAdTypeList() uses the sdkMode or
	 * server order instead of the fixed exchange entry.
	 */
	public BannerAdView(Context context, MisadexConfig misadexConfig, boolean isTest)
	{
		super(context);
		
		this.context = context;

        this.misadexConfig = misadexConfig;
		this.testMode = isTest;
		
		customWidth = 0;
		customHeight = 0;
		
		// initLoaders() reads misadexConfig.sdkMode, so misadexConfig must be non-null here.
		initLoaders();
	}
	
	/**
	 * The sizes are assigned before initLoaders() because its call to buildAdTypeList() reads
	 * them. For example, 300x250 gives the list ["20"], and the exchange child is sized 300x250.
	 */
	public BannerAdView(Context context, MisadexConfig misadexConfig, int customWidth, int customHeight, boolean isTest)
	{
		super(context);
		
		this.context = context;
		
		this.misadexConfig = misadexConfig;
		this.testMode = isTest;
		this.customWidth = customWidth;
		this.customHeight = customHeight;
		
		initLoaders();
	}
	
	
	/**
	 * 이동 시작시 Slide, Rotate 적용 
	 */
	public final void startEntryAnimation(View layout) 
	{
		// With no config, or with any animation value besides the three handled here, the layout
		// is shown without animation.
		if (misadexConfig == null) return;
		
		if (misadexConfig.animation == MisadexConfig.AnimationType.SLIDE_LEFT_TO_RIGHT) 
		{
			// 왼쪽에서 오른쪽으로
			Animation slideLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1f,
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f
			);
			// Slides in from one parent width to the left (fromX -1) to its resting place in 300
			// ms; fillAfter keeps the view at the end position.
			slideLeft.setDuration(300);
			slideLeft.setFillAfter(true);
			layout.startAnimation(slideLeft);
		} 
		else if (misadexConfig.animation == MisadexConfig.AnimationType.SLIDE_RIGHT_TO_LEFT) 
		{
			// 오른쪽에서 왼쪽으로
			Animation slideRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1f,
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f
			);
			// Mirror of the left slide, starting one parent width to the right.
			slideRight.setDuration(300);
			slideRight.setFillAfter(true);
			layout.startAnimation(slideRight);
		} 
		else if (misadexConfig.animation == MisadexConfig.AnimationType.ROTATE) 
		{
			// 회전 (가로 flip 느낌)
			Animation rotate = new ScaleAnimation(
				1f, 0f, // startX → endX
				1f, 1f, // startY → endY
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f
			);
			// A repeat count of 2 in REVERSE mode plays three 200 ms passes, with X scale going
			// 1→0, 0→1, 1→0 (600 ms in all). Because fillAfter is false, the view then snaps back
			// to full width.
			rotate.setRepeatCount(2);
			rotate.setRepeatMode(Animation.REVERSE);
			rotate.setDuration(200);
			rotate.setFillAfter(false);
			layout.startAnimation(rotate);
		}
	}
	
	
	/**
	 * Forwards completion to the config and does nothing when there is none.
	 */
	public final void notifyCompleted()
	{
		if (misadexConfig != null)
		{
			misadexConfig.notifyCompleted();
		}
	}
	
	
	@Override
	public void clearAdView() 
	{
		// Detaches every child, whether pending or backup, before the base class clears its own
		// state; the reference fields keep their values.
		removeAllViews();
		
		super.clearAdView();
	}

	
	@Override
	public void query()
	{
		Logger.getInstance().debug(this.getClass(), "------------query banner-----------");
		
		// A repeated call while a query is running is dropped, not queued.
		if (isQuerying) return;
		isQuerying = true;
		
		currentAdIndex = 0;
		
		// The key is re-read on every query so config changes apply. Without a config, the
		// previous misadexKey2 is kept.
		if (misadexConfig != null)
		{
			misadexKey2 =  misadexConfig.getMisadexKey();
		}
		
		if (misadexKey2 == null)
		{
			failed();
			return;
		}
		
		// Every loader gets the current key here rather than in initLoaders(), so a key changed in
		// the config takes effect on the next query.
		nativeAdLoader.mediaKey = misadexKey2;
		exchangeAdLoader.mediaKey = misadexKey2;
		dravibexAdLoader.mediaKey = misadexKey2;
		rtbAdLoader.mediaKey = misadexKey2;
		
		// Only the pending references are cleared here; child views left from an earlier attempt
		// stay attached until clearAdView() or removeAdViews() removes them.
		if (nativeAdRef != null)
		{
			nativeAdRef.clear();
			nativeAdRef = null;
		}
		
		if (exchangeAdRef != null)
		{
			exchangeAdRef.clear();
			exchangeAdRef = null;
		}
		
		if (dravibexAdRef != null)
		{
			dravibexAdRef.clear();
			dravibexAdRef = null;
		}
		
		if (rtbAdRef != null)
		{
			rtbAdRef.clear();
			rtbAdRef = null;
		}
		
		// The list is rebuilt only when it is empty, so a non-empty list from an earlier build is
		// reused as it is.
		if (adTypeList == null || adTypeList.size() == 0)
		{
			buildAdTypeList();
		}
		
		// Still empty after a rebuild, for example when the server order has no entries, so no
		// source can be tried.
		if (adTypeList == null || adTypeList.size() == 0)
		{
			failed();
			return;
		}
		
		queryAd();
		
		// Each query starts at index 0; later indexes are reached only through loadNextAd().
		loadAdAt(currentAdIndex);
	}
	
	
	@Override
	public void failed()
	{
		// Clears the flag before the base class reports the failure, so a new query() is accepted
		// afterwards.
		isQuerying = false;
		super.failed();
	}
	
	
	public final void reportAdResult(int result)
	{
		// Clears the flag and records in the config the key of the source that won, then reports
		// success through gotAd().
		isQuerying = false;
		
		if (misadexConfig != null) 
		{
			// Result codes: 1 exchange, 2 native, 3 rtb, 4 dravibex. Any other value leaves the ad
			// key as it is, but gotAd() is still reported.
			if (result == 1) misadexConfig.setAdKey(misadexConfig.ad.getExchangeAdKey());
			else if (result == 3) misadexConfig.setAdKey(misadexConfig.ad.getRtbAdKey());
			else if (result == 2) misadexConfig.setAdKey(misadexConfig.ad.getNativeAdKey());
			else if (result == 4) misadexConfig.setAdKey(misadexConfig.ad.getDravibexAdKey());
		}
		
		gotAd();
	}
	
	
	/**
	 * 광고 타입별 로더를 생성하고 리스너를 등록함.
	 */
    public final void initLoaders()
	{
		// The order list is built before the loaders. Each listener below closes over this view's
		// reference fields, so the replies update the state of this banner only.
		currentAdIndex = 0;
		buildAdTypeList();
		
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        
        // AdLoader 생성
        nativeAdLoader = new NativeAdLoader(context);
		nativeAdLoader.houseAd = testMode;
		// sdkMode selects loader mode 1; otherwise the loader uses the SDK constant for its type.
		// The dravibex and rtb loaders below follow the same rule.
		if (misadexConfig.sdkMode)
		{
			nativeAdLoader.mode = 1;
		}
		else
		{
			nativeAdLoader.mode = MisaDexConstants.SDK_NATIVE_AD_MODE;
		}
        // On a reply the native listener parses the ad, moves the pending child to backup, colours
        // the background, adds a hidden 320x50 dp image, starts a 2 s timeout and starts loading
        // the image with a callback into the child. Any exception moves on to the next type.
        nativeAdLoader.listener = new AdEventListener()
        {
			@Override
			public void onAdReceived(JSONObject adData) 
			{
				// The parse and the log line run before the try, so an exception from them is not
				// turned into loadNextAd().
				AdItem nativeAd = AdCacheManager.getInstance().parseAd(adData);
				
				Logger.getInstance().info(this.getClass(), "NB-onAdsLoaded:" + nativeAd.toString());
				
				try
				{
					// The child becomes the backup before any check, so it is tracked for pause,
					// resume and removal even when the offline branch dismisses it.
					nativeBackupRef = nativeAdRef;
					nativeAdRef = null;
					
					VideoAdView adView = nativeBackupRef.get();
					// When offline, the child dismisses itself and this listener does not try the
					// next type.
					if (!AdConfigManager.getInstance().isNetworkConnected(adView.context))
					{
						adView.dismiss();
						return;
					}
					
					adView.adInfo = nativeAd;
					
					// An empty or unparsable colour keeps the default background;
					// backgroundDisabled is set only after a successful parse.
					if (nativeAd.bgColor != null && !nativeAd.bgColor.equals("")) 
					{
						try 
						{
							int bgColor = Color.parseColor(adView.adInfo.bgColor);
							adView.setBackgroundColor(bgColor);
							adView.backgroundDisabled = true;
						} catch (Exception e) {}
					}
					
					Context context = adView.context;
					ImageView imageView = new ImageView(context);
					imageView.setBackgroundColor(0);
					FrameLayout.LayoutParams imgParam = null;
					
					int width = AdConfigManager.getInstance().dpToPx(adView.context, 320);
					int height = AdConfigManager.getInstance().dpToPx(adView.context, 50);
					
					imgParam = new FrameLayout.LayoutParams(width, height);
					imgParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
					
					imageView.setLayoutParams(imgParam);
					imageView.setVisibility(View.INVISIBLE);
					adView.imageRef = new WeakReference<ImageView>(imageView);
					if (adView.imageRef.get() != null)
					{
						// Items that are EngineSettings also mark the child ready and copy apiKey
						// into videoUrl and retryCount into mode.
						if (adView.adInfo instanceof EngineSettings)
						{
							adView.ready = true;
							adView.videoUrl = ((EngineSettings)adView.adInfo).apiKey;
							adView.mode = ((EngineSettings)adView.adInfo).retryCount;
						}
						adView.addView(adView.imageRef.get());
						
						adView.handler = new Handler();
						// The 2000 ms timeout is posted before the image load starts, so a load
						// that never calls back still hits ImageTimeoutTask.
						adView.handler.postDelayed(adView.new ImageTimeoutTask(), 2000);
						
						// 이미지 load
						AdConfigManager.getInstance().loadImageWithCallback(adView.adInfo.thumbUrl, adView.imageRef.get(), adView.new ImageLoadListener());
					}
				}
				catch (Exception e)
				{
					// 정상처리되어야 함.
					Logger.getInstance().error(this.getClass(), e);

                    loadNextAd();
				}
			}
			
			@Override
			public void onError(int code)
			{
				// 에러 발생
				Logger.getInstance().info(this.getClass(), "NB-onError:" + code);
				
				try
				{
                    // A null pending reference throws inside this try and is swallowed, so
                    // loadNextAd() is still reached.
                    removeView(nativeAdRef.get());
				}
				catch (Exception e) {}

                loadNextAd();
			}
			
			@Override
			public void onAdCached(JSONObject adData) {}

			@Override
			public void onAdCountReceived(int count) {}
			
			@Override
			public void onNoAd() {}

        };
        
        
        exchangeAdLoader = new ExchangeAdLoader(context);
		exchangeAdLoader.adType = MisaDexConstants.SDK_EXCHANGE_AD_MODE;
		exchangeAdLoader.houseAd = testMode;
        // On a reply the exchange listener builds an AdConfig, wires the click URL and background,
        // and loads the markup into a hidden web view sized to the child. Failures inside the
        // child go to onLoadFailed(); only an exception moves on to the next type.
        exchangeAdLoader.listener = new ExchangeAdListener()
        {
			@Override
			public void onAdReceived(JSONObject adData) 
			{
				Logger.getInstance().info(this.getClass(), "EB-onAdsLoaded:" + adData);
				
				try
				{
					exchangeBackupRef = exchangeAdRef;
					exchangeAdRef = null;
					
					AdConfig aConfig = new AdConfig(adData);
					
					AdBannerView adView = exchangeBackupRef.get();
					if (!AdConfigManager.getInstance().isNetworkConnected(adView.context))
					{
						adView.onLoadFailed();
						return;
					}
					
					String clkUrl = aConfig.clickUrl;
					if (clkUrl != null && !clkUrl.equals("")) 
					{
						adView.setOnClickListener(adView.new ActionClickListener(clkUrl));
					}
					
					if (aConfig.bgColor != null && !aConfig.bgColor.equals("")) 
					{
						try 
						{
							int bgColor = Color.parseColor(aConfig.bgColor);
							adView.setBackgroundColor(bgColor);
							// adLoaded is set only when a background colour parses, not when the
							// markup loads.
							adView.adLoaded = true;
						} catch (Exception e) {}
					}
					
					String admarkup = aConfig.admarkup;
					
					// If either dimension is not positive, both fall back to 320x50; for example,
					// a width of 300 with a height of 0 gives 320x50 dp.
					int w = adView.width;
					int h = adView.height;
					if (w <= 0 || h <= 0)
					{
						w = 320;
						h = 50;
					}
					int ww = AdConfigManager.getInstance().dpToPx(adView.context, w);
					int hh = AdConfigManager.getInstance().dpToPx(adView.context, h);
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ww, hh);
					layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
					
					LeakFreeWebView mWebview = new LeakFreeWebView(adView.context);
					mWebview.setLayoutParams(layoutParams);
					mWebview.setBackgroundColor(0);
					mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

					mWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
					mWebview.setVerticalScrollBarEnabled(false);
					mWebview.setHorizontalScrollBarEnabled(false);
					mWebview.getSettings().setLoadWithOverviewMode(true);
					mWebview.getSettings().setUseWideViewPort(true);
					mWebview.getSettings().setJavaScriptEnabled(true);
					mWebview.getSettings().setSupportMultipleWindows(true);
					mWebview.getSettings().setDefaultTextEncodingName("utf-8");
					mWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
					mWebview.getSettings().setAllowFileAccessFromFileURLs(false);
					mWebview.setWebViewClient(adView.new AdWebViewClient());
					mWebview.setWebChromeClient(adView.new PopupChromeClient());
					
					adView.webViewRef = new WeakReference<LeakFreeWebView>(mWebview);
					// A null markup skips adding the web view and reports onLoadFailed() to the
					// child; this listener does not call loadNextAd() on that path.
					if (adView.webViewRef.get() != null && admarkup != null)
					{
						adView.addView(adView.webViewRef.get());
						adView.webViewRef.get().setVisibility(View.INVISIBLE);
						
						adView.timeoutHandler = new Handler();
						// The 4000 ms timeout is posted before loadDataWithBaseURL, so markup that
						// never finishes loading is handled by LoadTimeoutTask.
						adView.timeoutHandler.postDelayed(adView.new LoadTimeoutTask(), 4000);
						try 
						{
							adView.webViewRef.get().loadDataWithBaseURL("", admarkup, "text/html", "utf-8", null);
						} 
						catch (Exception e)
						{
							adView.onLoadFailed();
						}
					}
					else
					{
						adView.onLoadFailed();
					}
				}
				catch (Exception e)
				{
					// 정상처리되어야 함.
					Logger.getInstance().error(this.getClass(), e);

                    loadNextAd();
				}
			}
			
			@Override
			public void onStatus(int code)
			{
				// 에러 발생
				Logger.getInstance().info(this.getClass(), "EB-onError:" + code);
				
				try
				{
                    // An exception from a missing child is swallowed so the fallback below still
                    // runs.
                    removeView(exchangeAdRef.get());
				}
				catch (Exception e) {}

                loadNextAd();
			}
        };

        
        dravibexAdLoader = new DravibexAdLoader(context);
		dravibexAdLoader.houseAd = testMode;
		if (misadexConfig.sdkMode)
		{
			dravibexAdLoader.adMode = 1;
		}
		else
		{
			dravibexAdLoader.adMode = MisaDexConstants.SDK_DRAVIBEX_AD_MODE;
		}
		dravibexAdLoader.listener = new DravibexAdListener()
		{
			@Override
			public void onLoaded(JSONObject adData) 
			{
				Logger.getInstance().info(this.getClass(), "GB-onAdsLoaded:" + adData);
				
				try
				{
					// Only the dravibex path clears previously shown views before taking over. The
					// other types add their view next to any earlier ones.
					removeAdViews(BannerAdView.this);
					
					dravibexBackupRef = dravibexAdRef;
					dravibexAdRef = null;
					
					ContentView adView = dravibexBackupRef.get();
					// Offline replies are reported to the child through onFailed(); the removal
					// above has already happened.
					if (!AdConfigManager.getInstance().isNetworkConnected(adView.context))
					{
						adView.onFailed();
						return;
					}
					
					// 광고 데이터 처리 중 오류는 해당 광고 뷰의 실패로 처리
					try
					{
						// Failures inside this block are reported to the dravibex view through
						// onFailed(). loadNextAd() is not called from here; only the outer catch
						// calls it.
						JSONObject adObj = adData.getJSONObject("ad");
						
						try
						{
							// cg_time and cg_ircnt are optional; when one is missing, the value
							// the child already has is kept.
							adView.maxTicks = adObj.getInt("cg_time");
						}
						catch (Exception e)
						{
							// 정상처리되어야 함.
						}

						try
						{
							adView.requiredInteractions = adObj.getInt("cg_ircnt");
						}
						catch (Exception e)
						{
							// 정상처리되어야 함.
						}

						// "imp" is required: a missing key throws into the inner catch, which ends
						// in onFailed().
						adView.playUrl = adObj.getString("imp");

						try
						{
							adView.actionsJson = adObj.getJSONObject("rule");
						}
						catch (Exception e)
						{
						}

						try
						{
							adView.reportTemplate = adObj.getString("view");
						}
						catch (Exception e)
						{
						}

						try
						{
							adView.interactionTemplate = adObj.getString("interaction");
						}
						catch (Exception e)
						{
						}
						
						// Without an engines path the content cannot be set up, so the child fails
						// at once.
						String enginesPath = AdManager.getInstance().getEnginesZipPath();
						Logger.getInstance().debug(adView.getClass(), "b ver >>> 1127");
						Logger.getInstance().debug(adView.getClass(), "b path >>> " + enginesPath);
						if (enginesPath == null)
						{
							adView.onFailed();
							return;
						}
						
						// org.json's getString throws when the key is absent, so a missing
						// "pak_path" reaches onFailed() through the inner catch.
						if (adData.getString("pak_path") == null)
						{
							adView.onFailed();
							return;
						}
						
						adView.contentId = adData.getString("pak_path");
						// The DravibexView is built once per ContentView and reused on later loads.
						if (adView.contentView == null)
						{
							adView.contentView = new DravibexView(adView.context);
							adView.contentView.setTag("DravibexView");
							adView.contentView.setDravibexLister(adView);
						}
						
						DravibexView dravibexView = adView.contentView;
						dravibexView.enginesPath = enginesPath;
						// reqGlEsVersion keeps the major version in its upper 16 bits; for
						// example, ES 3.0 reports 0x30000, which passes the 0x20000 (2.0) check.
						int glEsVersion = ((ActivityManager) dravibexView.context.getSystemService(Context.ACTIVITY_SERVICE))
								.getDeviceConfigurationInfo().reqGlEsVersion;
						// OpenGL ES 2.0 이상에서만 엔진 생성
						if (glEsVersion >= 0x20000)
						{
							// The player is created at most once per DravibexView. On devices below
							// ES 2.0 it stays null, so the ready check below ends in onFailed().
							if (dravibexView.context != null && dravibexView.player == null)
							{
								dravibexView.player = new TriDLoader(dravibexView.context, "1127", dravibexView.engineListener);
							}
						}
						else
						{
							dravibexView.notifyEvent(PlayerEvent.ERROR_UNSUPPORTED_OPENGL);
						}
						
						// Configures the content for banner use: close button off, content placed
						// at the bottom and not on top.
						adView.contentView.setDravibexMenuState(CloseButtonMode.DISABLE);
						adView.contentView.setContentsViewTop(false);
						adView.contentView.setContentsType(AdType.BANNER, "BOTTOM");
						
						
						boolean readyLoad = false;
						TriDLoader player = adView.contentView.player;
						if (player != null && player.ready())
						{
							readyLoad = true;
						}
						
						if (readyLoad)
						{
							// EngineSetupRunnable is posted to the main looper, so engine setup
							// runs on the UI thread whichever thread delivered the reply.
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(adView.new EngineSetupRunnable());
						}
						else
						{
							adView.onFailed();
						}
					}
					catch (Exception e1)
					{
						Logger.getInstance().error(adView.getClass(), e1);
						adView.onFailed();
					}
				}
				catch (Exception e2)
				{
					// 정상처리되어야 함.
					Logger.getInstance().error(this.getClass(), e2);

                    loadNextAd();
				}
			}

			@Override
			public void onError(int code) 
			{
				// 에러 발생
				Logger.getInstance().info(this.getClass(), "GB-onError:" + code);
				
				try
				{
					// Unlike the other onError handlers, this one checks for null and clears the
					// pending reference before moving on.
					if (dravibexAdRef != null)
					{
						if (dravibexAdRef.get() != null)
						{
                            removeView(dravibexAdRef.get());
						}
						
						dravibexAdRef.clear();
						dravibexAdRef = null;
					}
				}
				catch (Exception e) {}

                loadNextAd();
			}
		};

        
        rtbAdLoader = new RtbAdLoader(context);
		rtbAdLoader.houseAd = testMode;
		if (misadexConfig.sdkMode)
		{
			rtbAdLoader.urlMode = 1;
		}
		else
		{
			rtbAdLoader.urlMode = MisaDexConstants.SDK_RTB_AD_MODE;
		}
		// The rtb listener builds a row inside the child: a 50x50 dp icon, a title and subtitle
		// column, and a call-to-action button. It uses a white background and a 2 s image timeout,
		// and an exception moves on to the next type.
		rtbAdLoader.listener = new AdEventListener()
		{

            // No-ad notices do nothing here; only onError advances to the next type.
            @Override
            public void onNoAd()
            {

            }

            @Override
			public void onAdReceived(JSONObject rtbAdObj)
			{
				// As in the native path, parsing and logging run outside the try.
				AdItem rtbAdInfo = AdController.getInstance().parseAdData(rtbAdObj);
				
				Logger.getInstance().info(this.getClass(), "RB-onAdsLoaded:" + rtbAdInfo.toString());
				
				try
				{
					rtbBackupRef = rtbAdRef;
					rtbAdRef = null;
					
					ImageAdView adView = rtbBackupRef.get();
					if (!AdConfigManager.getInstance().isNetworkConnected(adView.context))
					{
						adView.dismiss();
						return;
					}
					
					adView.adInfo = rtbAdInfo;
					
					try
					{
						int bgColor = Color.WHITE;
						adView.setBackgroundColor(bgColor);
					}
					catch (Exception e) {}
					
					Context context = adView.context;
					ImageView imageView = new ImageView(context);
					LinearLayout.LayoutParams imgParam = null;
					imageView.setBackgroundColor(0);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					// The icon is fixed at 50x50 dp and placed at the left, and it is hidden until
					// the image load reports back through BannerLoadListener.
					imgParam = new LinearLayout.LayoutParams(AdConfigManager.getInstance().dpToPx(adView.context, 50), AdConfigManager.getInstance().dpToPx(adView.context, 50));
					imgParam.gravity = Gravity.LEFT;
					
					imageView.setLayoutParams(imgParam);
					imageView.setVisibility(View.INVISIBLE);
					adView.imageRef = new WeakReference<ImageView>(imageView);
					if (adView.imageRef.get() != null)
					{
						adView.addView(adView.imageRef.get());
						
						adView.handler = new Handler();
						adView.handler.postDelayed(adView.new BannerTimeoutTask(), 2000);
						
						// 이미지 load
						AdConfigManager.getInstance().loadImageWithCallback(adView.adInfo.imageUrl, adView.imageRef.get(), adView.new BannerLoadListener());
					}
					
					// The text column and button are built even when the image branch above is
					// skipped.
					Context htmlContext = adView.context;
					LinearLayout htmlText = new LinearLayout(htmlContext);
					// Weight 1 lets the text column take the space left between the icon and the
					// button, whose width is capped at 100 dp.
					LinearLayout.LayoutParams htmlParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
					htmlText.setLayoutParams(htmlParam);
					htmlText.setOrientation(LinearLayout.VERTICAL);
					int padding = AdConfigManager.getInstance().dpToPx(adView.context, 7);
					htmlText.setPadding(padding, 0, padding, 0);
					htmlText.setGravity(Gravity.CENTER_VERTICAL);
					
					Context titleContext = adView.context;
					TextView titleText = new TextView(titleContext);
					LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					titleText.setLayoutParams(titleParam);
					titleText.setSingleLine();
					titleText.setEllipsize(TextUtils.TruncateAt.END);
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					titleText.setTextColor(0xFF3C3E42);
					titleText.setPaintFlags(titleText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
					titleText.setText(adView.adInfo.title);
					
					Context depContext = adView.context;
					TextView depText = new TextView(depContext);
					LinearLayout.LayoutParams depParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					depText.setLayoutParams(depParam);
					depText.setPadding(0, AdConfigManager.getInstance().dpToPx(adView.context, 3), 0, 0);
					depText.setSingleLine();
					depText.setEllipsize(TextUtils.TruncateAt.END);
					depText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
					depText.setTextColor(0xFF3C3E42);
					depText.setText(adView.adInfo.subtitle);
					
					htmlText.addView(titleText);
					htmlText.addView(depText);
					adView.addView(htmlText);
					
					Context btnContext = adView.context;
					Button button = new Button(btnContext);
					button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
					button.setMaxWidth(AdConfigManager.getInstance().dpToPx(adView.context, 100));
					button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					button.setTextColor(0xFFFFFFFF);
					button.setPaintFlags(button.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
					button.setBackground(ImageAdView.createRoundedBackground());
					button.setText(adView.adInfo.buttonText);
					
					// Clicks on the button are sent to the child's ClickForwarder.
					button.setOnClickListener(adView.new ClickForwarder());
					adView.addView(button);
				}
				catch (Exception e)
				{
					// 정상처리되어야 함.
					Logger.getInstance().error(this.getClass(), e);

                    loadNextAd();
				}
			}

			@Override
			public void onAdCached(JSONObject adData) {}

            @Override
			public void onAdCountReceived(int count) {}
			
			@Override
			public void onError(int code)
			{
				// 에러 발생
				Logger.getInstance().info(this.getClass(), "RB-onError:" + code);
				
				try
				{
                    removeView(rtbAdRef.get());
				}
				catch (Exception e) {}

                loadNextAd();
			}
        };
	}


	/**
	 * The step is posted to the main looper so it runs on the UI thread after the current callback
	 * returns, even when a listener calls from elsewhere.
	 */
	public final void loadNextAd() 
	{
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				// The index moves only while it is below the last index. With ["10","20"], a
				// failure at 0 loads index 1, and a failure at 1 calls failed().
				if (currentAdIndex < (adTypeList.size() - 1))
				{
					currentAdIndex++;
					
					loadAdAt(currentAdIndex);
				}
				else
				{
					failed();
				}
			}
		});
	}
	
	
	/**
	 * A custom size gives ["20"], sdkMode gives ["10"], and otherwise the server order is used.
	 * Reads misadexConfig without a null check.
	 */
	public final void buildAdTypeList()
	{
		if (adTypeList == null)
		{
			// Recreated in case an earlier server order left the field null.
			adTypeList = new ArrayList<>();
		}
		adTypeList.clear();
		if (customWidth > 0 && customHeight > 0)
		{
			adTypeList.add("20");
		}
		else
		{
			if (misadexConfig.sdkMode)
			{
				adTypeList.add("10");
			}
			else
			{
				// Assigns the returned list to the field instead of filling the cleared one; a
				// null result is treated as empty by query().
				adTypeList = AdConfigManager.getInstance().getBannerOrders();
			}
		}
        
        if (adTypeList != null && adTypeList.size() != 0)
        {
        	Logger.getInstance().debug(this.getClass(), "misadexAdList:" + adTypeList.size());
        	for (int i=0; i < adTypeList.size(); i++)
        	{
        		Logger.getInstance().debug(this.getClass(), "misadexAdList[" + i + "]:" + adTypeList.get(i));
        	}
        }
	}
	
	
	/**
	 * Adds a child view for the type at index, sized full width and hh high, then asks that type's
	 * loader for an ad. Any exception, such as a bad index or a non-numeric code, ends the query
	 * with failed().
	 */
	public final void loadAdAt(int index)
    {
		try
		{
			int h = customHeight;
			// customHeight is used only when customWidth is positive too. For example, width 0 and
			// height 90 still gives 50 dp, converted to pixels below.
			if (customWidth <= 0 || h <= 0)
			{
				h = 50;
			}
			
			int hh = AdConfigManager.getInstance().dpToPx(context, h);
			
			// 배너 생성
	        LinearLayout.LayoutParams  layoutParam = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, hh);
			String adTypeStr = adTypeList.get(index);
			// Codes come from the order list; parseInt throws on a non-numeric entry, and the
			// catch below turns that into failed().
			int adType = Integer.parseInt(adTypeStr);
			switch (adType)
					{
			
			case 10:	// Native
				{
                    VideoAdView nativeAdView = new VideoAdView(this, context, misadexKey2);
                    nativeAdRef = new WeakReference<VideoAdView>(nativeAdView);
                    // The child is added hidden, and the loader request is made only after the
                    // child is attached and tracked in nativeAdRef.
                    if (nativeAdRef.get() != null) 
                    {
						nativeAdRef.get().setLayoutParams(layoutParam);
						nativeAdRef.get().setVisibility(View.INVISIBLE);
						addView(nativeAdRef.get());
						
						// 광고 로드 요청
						nativeAdLoader.requestAd();
					}
                    else
                    {
                    	failed();
                    	break;
                    }
					
				}
				break;
					
			case 20:	// Exchange
				{
					// A nonzero custom size is passed both to the child and to loadAdWithSize;
					// otherwise both use their default sizes.
					if (customWidth != 0 && customHeight != 0) 
					{
						AdBannerView exchangeAdView = new AdBannerView(this, context, misadexKey2, customWidth, customHeight);
						exchangeAdRef = new WeakReference<AdBannerView>(exchangeAdView);
					}
					else 
					{
						AdBannerView exchangeAdView = new AdBannerView(this, context, misadexKey2);
						exchangeAdRef = new WeakReference<AdBannerView>(exchangeAdView);
					}
					
					if (exchangeAdRef.get() != null) 
					{
						exchangeAdRef.get().setLayoutParams(layoutParam);
						exchangeAdRef.get().setVisibility(View.INVISIBLE);
						addView(exchangeAdRef.get());
						
						// 광고 로드 요청
						if (customWidth != 0 && customHeight != 0) 
						{
							exchangeAdLoader.loadAdWithSize(1, customWidth, customHeight);
						}
						else 
						{
							exchangeAdLoader.loadAd(1);
						}
					}
					else 
					{
						failed();
						break;
					}
				}
				break;
					
			case 30:		// DravibexAd
				{
					// The dravibex child starts visible, unlike the other three types.
					ContentView contentView = new ContentView(this, context, misadexKey2);
					dravibexAdRef = new WeakReference<ContentView>(contentView);
					if (dravibexAdRef.get() != null)
					{
						// The dravibex view is added without being hidden first.
						dravibexAdRef.get().setLayoutParams(layoutParam);
						addView(dravibexAdRef.get());
						
						//광고 로드 요청
						dravibexAdLoader.load(1);
					}
					else
					{
						failed();
						break;
					}
				}
				break;
					
			case 40:	// Applovin
				{
					ImageAdView applovinView = new ImageAdView(this, context, misadexKey2);
					rtbAdRef = new WeakReference<ImageAdView>(applovinView);
					if (rtbAdRef.get() != null)
					{
						rtbAdRef.get().setLayoutParams(layoutParam);
						rtbAdRef.get().setVisibility(View.INVISIBLE);
						addView(rtbAdRef.get());
						
						// 광고 로드 요청
						rtbAdLoader.loadAd(3, 1);
					}
					else
					{
						failed();
						break;
					}
				}
				break;
			
			// An unknown code fails the whole query instead of skipping to the next entry.
			default:
				{
					failed();
				}
				break;
			}
		}
		catch (Exception e)
		{
			Logger.getInstance().error(this.getClass(), e);
			failed();
		}
    }


	/**
	 * 모든 광고 삭제
	 */
	public static void removeAdViews(BannerAdView view)
	{
		try
		{
			if (view.exchangeBackupRef != null)
			{
				if (view.exchangeBackupRef.get() != null)
				{
					view.removeView(view.exchangeBackupRef.get());
				}
				view.exchangeBackupRef.clear();
				view.exchangeBackupRef = null;
			}
		} 
		catch (Exception e)
		{
			Logger.getInstance().error(view.getClass(), "Failed to remove ExchangeAD : " + e);
		}

		try
		{
			if (view.nativeBackupRef != null)
			{
				if (view.nativeBackupRef.get() != null)
				{
					view.removeView(view.nativeBackupRef.get());
				}
				view.nativeBackupRef.clear();
				view.nativeBackupRef = null;
			}
		} 
		catch (Exception e)
		{
			Logger.getInstance().error(view.getClass(), "Failed to remove NativeAD : " + e);
		}

		try
		{
			if (view.dravibexBackupRef != null)
			{
				if (view.dravibexBackupRef.get() != null)
				{
					view.removeView(view.dravibexBackupRef.get());
				}
				view.dravibexBackupRef.clear();
				view.dravibexBackupRef = null;
			}
		} 
		catch (Exception e)
		{
			Logger.getInstance().error(view.getClass(), "Failed to remove DravibexAD : " + e);
		}

		try
		{
			if (view.rtbBackupRef != null)
			{
				if (view.rtbBackupRef.get() != null)
				{
					view.removeView(view.rtbBackupRef.get());
				}
				view.rtbBackupRef.clear();
				view.rtbBackupRef = null;
			}
		} 
		catch (Exception e)
		{
			Logger.getInstance().error(view.getClass(), "Failed to remove ApplovinAD : " + e);
		}
	}


	@Override
	public void onDestroy()
	{
		// Drops every backup and pending reference without removing the child views from this
		// layout.
		try
		{
			if (nativeBackupRef != null)
			{
				nativeBackupRef.clear();
				nativeBackupRef = null;
			}
			if (exchangeBackupRef != null)
			{
				exchangeBackupRef.clear();
				exchangeBackupRef = null;
			}
			if (dravibexBackupRef != null)
			{
				dravibexBackupRef.clear();
				dravibexBackupRef = null;
			}
			if (rtbBackupRef != null)
			{
				rtbBackupRef.clear();
				rtbBackupRef = null;
			}
			
			if (nativeAdRef != null)
			{
				nativeAdRef.clear();
				nativeAdRef = null;
			}
			if (exchangeAdRef != null)
			{
				exchangeAdRef.clear();
				exchangeAdRef = null;
			}
			if (dravibexAdRef != null)
			{
				dravibexAdRef.clear();
				dravibexAdRef = null;
			}
			if (rtbAdRef != null)
			{
				rtbAdRef.clear();
				rtbAdRef = null;
			}
		}
		catch (Exception e1)
		{
		}

		try
		{
			// Each loader's listener is nulled and its shared manager is released or cleared, but
			// only when initLoaders() created that loader.
			if (dravibexAdLoader != null)
			{
				dravibexAdLoader.listener = null;

				DravibexAdManager.getInstance().release();
			}
			
			if (nativeAdLoader != null)
			{
				nativeAdLoader.listener = null;
				
				AdCacheManager.getInstance().clearAll();
			}
			
			if (exchangeAdLoader != null)
			{
				exchangeAdLoader.listener = null;
				
				AdRequestManager.getInstance().clear();
			}
			
			if (rtbAdLoader != null)
			{
				rtbAdLoader.listener = null;
				
				// Empties AdController's cache, queues and key map, sets those fields to null, and
				// drops its static instance.
				AdController controller = AdController.getInstance();
				Hashtable<String, CacheEntry> adCache = controller.adCache;
				if (adCache != null)
				{
					adCache.clear();
					controller.adCache = null;
				}
				Collection<?> adQueue = controller.adQueue;
				if (adQueue != null)
				{
					adQueue.clear();
					controller.adQueue = null;
				}
				Hashtable<String, String> keyMap = controller.keyMap;
				if (keyMap != null)
				{
					keyMap.clear();
					controller.keyMap = null;
				}
				Collection<?> requestQueue = controller.requestQueue;
				if (requestQueue != null)
				{
					requestQueue.clear();
					controller.requestQueue = null;
				}
				AdController.instance = null;
			}
		}
		catch (Exception e)
		{
		}
	}
	
	
	@Override
	public void onPause()
	{
		// Forwards pause to the backup children in a fixed order: dravibex, native, exchange, rtb.
		// Pending children are not paused, and any exception is swallowed.
		try
		{
			if (dravibexBackupRef != null && dravibexBackupRef.get() != null)
			{
				dravibexBackupRef.get().onPause();
			}
			if (nativeBackupRef != null && nativeBackupRef.get() != null)
			{
				nativeBackupRef.get().onPause();
			}
			if (exchangeBackupRef != null && exchangeBackupRef.get() != null)
			{
				exchangeBackupRef.get().onPause();
			}
			if (rtbBackupRef != null && rtbBackupRef.get() != null)
			{
				rtbBackupRef.get().onPause();
			}
		}
		catch (Exception e1)
		{
		}
	}


	@Override
	public void onResume()
	{
		// Mirrors onPause with the same order and the same rules, resuming only the backup
		// children.
		try
		{
			if (dravibexBackupRef != null && dravibexBackupRef.get() != null)
			{
				dravibexBackupRef.get().onResume();
			}
			if (nativeBackupRef != null && nativeBackupRef.get() != null)
			{
				nativeBackupRef.get().onResume();
			}
			if (exchangeBackupRef != null && exchangeBackupRef.get() != null)
			{
				exchangeBackupRef.get().onResume();
			}
			if (rtbBackupRef != null && rtbBackupRef.get() != null)
			{
				rtbBackupRef.get().onResume();
			}

		} catch (Exception e1) {
		}
	}
}
