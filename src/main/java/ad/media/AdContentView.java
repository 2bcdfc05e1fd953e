/*
 * Builds an ad view from a JSON config. checkAd parses the config into AdConfig and, depending on
 * drawType, creates either a WebView for HTML markup or an image view, plus a centered progress
 * bar. load then sizes that child and starts loading, showing the bar until the page or image
 * finishes; in this class only a completed image load sets ready to true. Link navigations,
 * user-gesture popups and image clicks all go through openLandingUrl and then notify
 * adClickListener. checkAd must run before load, because load acts only on the views checkAd
 * created, and reset (also run on detach) destroys them.
 */
package ad.media;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ad.core.AdConfigManager;

import ads.config.AdConfig;

import ads2.ScalableAdView;

import app.app.ImageLoadListener;
import app.imageio.LoadError;
import app.log.Logger;
import app.web.ImageLoaderView;
import app.web.LeakFreeWebView;

import org.json.JSONObject;

public class AdContentView extends ScalableAdView {
	
	/**
	 * Each checkAd call creates one of webView or imageView, chosen by drawType; the other field
	 * is left as it was.
	 */
	public LeakFreeWebView webView;
	public ImageLoaderView imageView;
	public ProgressBar loadingBar = null;
	
	public Context context;
	public AdConfig adData;
	/**
	 * Holds the markup copied from adData.admarkup for text ads; load passes it to the WebView.
	 */
	public String htmlContent = null;
	public String placementId;
	
	public AdContentView(Context context, String placementId) {
		super(context);
		
		this.context = context;
		this.placementId = placementId;
	}

	@Override
	public final boolean checkAd(Object o) {
		try {
			adData = new AdConfig((JSONObject)o);
			
			// A drawType of 0 selects HTML markup in a WebView; every other value selects an
			// image.
			if(adData.drawType == 0) { // text
				htmlContent = adData.admarkup;
				
				webView = new LeakFreeWebView(getContext());
				FrameLayout.LayoutParams wvLayoutParams;
				// When state is 6 the view fills the parent; otherwise it gets layoutWidth by
				// layoutHeight, which load sets again after updateLayout.
				if(state == 6) {
					wvLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				} else {
					wvLayoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
				}
				wvLayoutParams.gravity = Gravity.CENTER;
				webView.setLayoutParams(wvLayoutParams);
				webView.setBackgroundColor(Color.BLACK);
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				
				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setJavaScriptEnabled(true);
				// Enabling multiple windows routes window-open requests from the page to
				// ChromeClient.onCreateWindow.
				webView.getSettings().setSupportMultipleWindows(true);
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				webView.getSettings().setDefaultTextEncodingName("utf-8");
				webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

				UrlWebViewClient webViewClient = new UrlWebViewClient();
				webView.setWebViewClient(webViewClient);	
				
				ChromeClient webChromeClient = new ChromeClient();
				webView.setWebChromeClient(webChromeClient);
				
				addView(webView);
			} else { // image
				ImageLoaderView adImageView = new ImageLoaderView(getContext(),adData);
				FrameLayout.LayoutParams ivLayoutParams;
				if(state == 6) {
					ivLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				} else {
					ivLayoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
				}
				ivLayoutParams.gravity = Gravity.CENTER;
				adImageView.setLayoutParams(ivLayoutParams);
				adImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				adImageView.setBackgroundColor(Color.BLACK);
				// A non-null bgColor replaces the black default; Color.parseColor throws on a
				// value it cannot parse, which makes checkAd return false.
				if(adData.bgColor!=null){
					adImageView.setBackgroundColor(Color.parseColor(adData.bgColor));
				}
				adImageView.setOnClickListener(new ClickAction());
				
				imageView = adImageView;
				addView(imageView);
			}
			
			// The bar is added last so FrameLayout draws it above the ad content; it stays
			// invisible until load shows it.
			loadingBar = new ProgressBar(context);
			FrameLayout.LayoutParams barLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			barLayoutParams.gravity = Gravity.CENTER;
			loadingBar.setLayoutParams(barLayoutParams);
			loadingBar.setVisibility(View.INVISIBLE);
			addView(loadingBar);
			
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public final void load() {
		ready = false;

		updateLayout();
		
		if(webView != null) {
			if(state != 6) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)webView.getLayoutParams();
				layoutParams.width = layoutWidth;
				layoutParams.height = layoutHeight;
				layoutParams.gravity = Gravity.CENTER;
				webView.setLayoutParams(layoutParams);
			}
			
			// For text ads the bar is hidden again by onPageFinished or by onProgressChanged at
			// 100.
			if(loadingBar != null) loadingBar.setVisibility(View.VISIBLE);
			webView.loadDataWithBaseURL("", htmlContent, "text/html", "utf-8", null);
		}
		
		if(imageView != null) {
			if(state != 6) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();
				layoutParams.width = layoutWidth;
				layoutParams.height = layoutHeight;
				layoutParams.gravity = Gravity.CENTER;
				imageView.setLayoutParams(layoutParams);
			}
			
			if(loadingBar != null) loadingBar.setVisibility(View.VISIBLE);
			
			// Only onLoadingComplete sets ready to true and hides the bar; on failure or
			// cancellation the bar stays visible and ready stays false.
			imageView.loadImage(new ImageLoadListener() {
				@Override
				public final void onLoadingStarted() { ready = false; }
				@Override
				public final void onLoadingFailed(String imagUri, LoadError failReason) {
					ready = false;
					
					Logger.getInstance().debug(this.getClass(), "onLoadingFailed - imagUri : "+imagUri+", failReason : "+failReason.kind);
				}
				@Override
				public final void onLoadingComplete(String path, View view, android.graphics.Bitmap bitmap) {
					ready = true;
					if(loadingBar != null) {
						loadingBar.setVisibility(View.GONE);
					}
				}
				@Override
				public final void onLoadingCancelled(String imagUri) { ready = false; }
			});
		}
	}
	
	@Override
	public final void reset() {
		try {
			if(webView != null) {
				webView.stopLoading();
				AdConfigManager.getInstance().destroyView((WebView)webView);
				webView = null;
			}
			
			if(imageView != null) {
				AdConfigManager.getInstance().clearImage(imageView);
				AdConfigManager.getInstance().destroyView((View)imageView);
				imageView = null;
			}
		} catch (Exception e) {
		}
		AdConfigManager.getInstance().destroyView((View)loadingBar);
	}
	
	@Override
	public void onDetachedFromWindow() {
		// Releases the ad views before the superclass handles the detach.
		reset();
		super.onDetachedFromWindow();
	}

	/**
	 * Intercepts every navigation in the ad WebView: the load is stopped, the URL is opened as a
	 * landing page, and returning true keeps the WebView from navigating itself.
	 */
	public final class UrlWebViewClient extends WebViewClient {
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.getInstance().info(this.getClass(), "[shouldOverrideUrlLoading] url:"+url);
			try {
				if(view != null) view.stopLoading();
				AdConfigManager.getInstance().openLandingUrl(context,url,placementId,1,2,1);
				if(adClickListener != null) adClickListener.onClick(AdContentView.this);
			} catch(Exception e) {
			}
		    return true;
		}
		
		@Override
		public final void onPageFinished(WebView view, String url) {
			Logger.getInstance().debug(this.getClass(), "[onPageFinished] url:"+url);
			if(loadingBar != null) loadingBar.setVisibility(View.GONE);
		}
	}
	
	public final class ChromeClient extends WebChromeClient {
		@Override
        public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Popups are accepted only for user gestures; returning false refuses the request. The
            // new WebView is handed back through the WebViewTransport in resultMsg, and sending
            // the message lets the page's window load into it.
            if(!isUserGesture) return false;
            WebView popupWebView = new WebView(getContext());
            popupWebView.setWebViewClient(new PopupWebViewClient());
           
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }
		
		@Override
	    public final void onProgressChanged(WebView webView, int progress) {
			// Hides the bar alongside onPageFinished, whichever callback arrives first.
			if(progress == 100 && loadingBar != null) loadingBar.setVisibility(View.GONE);
	        super.onProgressChanged(webView, progress);
	    }
		
		public final class PopupWebViewClient extends WebViewClient {
			/* 팝업 창에서 시작되는 URL을 랜딩 페이지로 연다. */
			@Override
			public final void onPageStarted (WebView webView, String url, Bitmap favicon) {
				// The popup WebView is not added to any layout in this class; stopping it here
				// means its first URL is only forwarded to openLandingUrl and the click listener.
				Logger.getInstance().debug(this.getClass(), "onPageStarted - url:"+url);
				try {
					if(webView != null) webView.stopLoading();
					
					AdConfigManager.getInstance().openLandingUrl(context,url,placementId,1,2,1);
					if(adClickListener != null) adClickListener.onClick(AdContentView.this);
				} catch (Exception e) { }
			}
		}
	}
	
	public final class ClickAction implements OnClickListener {
		@Override
		public final void onClick(View view) {
			// Does nothing when adData is missing or clickUrl is null or empty; otherwise it opens
			// clickUrl the same way web clicks are opened.
			if (adData == null) return;
			String url = adData.clickUrl;
			if (url == null || url.equals("")) return;
			AdConfigManager.getInstance().openLandingUrl(context,url,placementId,1,2,1);
			if(adClickListener != null) adClickListener.onClick(AdContentView.this);
		}
	}

	/* 화면의 방향 등 설정이 바뀌었을때. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates to the superclass; no ad-specific handling.
		super.onConfigurationChanged(newConfig);
	}

	/* 크기가 변경될때. */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Only delegates to the superclass; the child sizes change only in load.
		super.onLayout(changed, left, top, right, bottom);
	}
}
