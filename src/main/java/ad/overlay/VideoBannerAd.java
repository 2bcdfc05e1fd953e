/*
 * Shows a video banner: ad data parsed by AdCacheManager drives a LoadingVideoView sized to
 * 1.78:1, with a logo, title and subtitle row above it and a description below. checkValidation
 * must set adData before show builds these views. A click while the video plays and retryCount is
 * 1 starts the MisadexVideoPlayer activity with the ad's URLs; other clicks open the click URL as
 * a landing and send message 2. Pause and resume are forwarded to the video, while stop, detach
 * and destroy release it and remove every child.
 */
package ad.overlay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentanix.syrivik.MisadexVideoPlayer;

import ads2.BaseAdView;

import app.misadex.ad.AdCacheManager;

import app.data.EngineSettings;

import app.image.ImageLoadListener;

import app.log.HttpRequest;
import app.log.Logger;

import ad.core.AdConfigManager;

import ui.loading.LoadingVideoView;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class VideoBannerAd extends BaseAdView {

	private EngineSettings adData = null;

	private LoadingVideoView videoView = null;
	
	private String adId;

	private static final AtomicInteger nextId = new AtomicInteger(1);

	/**
	 * Fits the largest 1.78:1 box inside the banner. Example: 1000x400 gives ratioWidth 561.8,
	 * which is above 400, so the width becomes 712 and the height stays 400. 1000x800 gives height
	 * 561 and width 1000. It does nothing before layout, while the size is still 0.
	 */
	private  static void resizeVideo(VideoBannerAd videoBannerAd){
		if( videoBannerAd.videoView != null) {
			int parentWidth = videoBannerAd.getWidth();
			int parentHeight = videoBannerAd.getHeight();
			if(parentWidth > 0 && parentHeight > 0) {
				float ratioWidth = (float)parentWidth/(float)1.78f;
				if((int)ratioWidth > parentHeight) parentWidth = (int)((float)parentHeight * 1.78f);
				else parentHeight = (int)ratioWidth;

				if(parentWidth > 0 && parentHeight > 0) {
					ViewGroup.LayoutParams videoLayoutParams	=  videoBannerAd.videoView.getLayoutParams();
					videoLayoutParams.width			= parentWidth;
					videoLayoutParams.height		= parentHeight;
					videoBannerAd.videoView.setLayoutParams(videoLayoutParams);
				}
			}
		}
	}
	
	private void releaseVideo() {
		if (videoView != null) {
			videoView.pause();
			videoView.destroy();
			videoView = null;
		}
		// Removes the footer and description along with the video, so show can rebuild everything
		// from scratch.
		removeAllViews();
	}

    public VideoBannerAd(Context context, String id) {
        super(context);
        adId = id;

    	// Black background under the letterboxed video, filling the parent.
    	setBackgroundColor(Color.BLACK);
    	setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The player activity is used only while playback is active and retryCount is 1;
				// any other click falls to the landing branch.
				if (adData != null && adData.retryCount == 1 && videoView != null
						&& videoView.playerView != null && videoView.playerView.isPlaying()) {
					try {
						final Intent intent = new Intent(getContext(), MisadexVideoPlayer.class);
						final Bundle extras = new Bundle();
						extras.putString("xid", adData.xid);
						// The play URL prefers apiKey when it is non-empty and otherwise uses
						// endpoint. video_length is only sent alongside apiKey.
						String url0 = (adData.apiKey != null && !adData.apiKey.equals("")) ? adData.apiKey : adData.endpoint;
						if(adData.apiKey != null && !adData.apiKey.equals("")){
							extras.putInt("video_length", adData.timeout);
						}
						extras.putString("play_url", url0);
						extras.putString("clk_url", adData.clickUrl);
						extras.putString("v_report_url", adData.language);
						extras.putString("v_replay_url", adData.token);
						extras.putString("mediaKey", adData.mediaKey);
						extras.putString("btnText", adData.buttonText);
						extras.putInt("inventory", 4);
						// Registers the landing listener under xid so the player activity can
						// route landings back to the host.
						if(inAppLandingListener != null){
							AdCacheManager.getInstance().registerLandingListener(adData.xid, inAppLandingListener);
						}
						intent.putExtras(extras);
						getContext().startActivity(intent);

						// theme, when set, is requested as a GET after the activity starts.
						if(adData.theme != null)
							new HttpRequest().execute(adData.theme, null, HttpRequest.HttpMethod.GET);
					} catch (Exception ex) {
						Logger.getInstance().debug(VideoBannerAd.this.getClass(), "Expand Video : Error - " + ex);
					}
				} else {
					if (adData != null) {
						String url = adData.clickUrl;

						if (inAppLandingListener != null) {
							try {
								String landingUrl = AdConfigManager.getInstance()
										.buildLandingUrl(getContext(), url, adId, 2, 2, 2);
								if (landingUrl == null || landingUrl.equals(""))
									inAppLandingListener.onLanding(url);
								else
									inAppLandingListener.onLanding(landingUrl);
							} catch (Exception e) {
								if (inAppLandingListener != null) {
									inAppLandingListener.onLanding(null);
								}
							}
						} else {
							AdConfigManager.getInstance()
									.openLandingUrl(getContext(), url, adId, 2
											, 2, 2 );
						}

						// Message 2 is sent only after a landing opens, not after the player
						// starts.
						if(intersHandler != null) intersHandler.sendEmptyMessage(2);
					}
				}

			}
        });
    }

	/**
	 * Any exception, or a null parse result, leaves the ad invalid.
	 */
	@Override
	public boolean checkValidation(Object obj) {
		try {
			JSONObject data = (JSONObject)obj;
			adData = (EngineSettings)AdCacheManager.getInstance().parseAd(data);
			if(adData != null) return true;
		} catch(Exception e) {
		}
		return false;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	 // Delayed 300 ms so that the new orientation's layout has given the banner its new size
    	 // before resizeVideo reads it.
    	 this.postDelayed(new Runnable() {
	        	@Override
	        	public void run() {
					resizeVideo(VideoBannerAd.this);
	            }
	        },300);
    	 
    	super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void onDestroy() {
		releaseVideo();
		// Clearing adData makes a later show report -1 instead of rebuilding.
		adData = null;
    	intersHandler = null;
		super.onDestroy();
	}
    
    @Override
    public void onDetachedFromWindow() {
    	releaseVideo();
    	super.onDetachedFromWindow();
    }
	
	@Override
	 public void onPause() {
	    if(videoView != null) videoView.pause();
	    super.onPause();
	 }
	
	@Override
	public void onResume() {
		if(videoView != null) videoView.resume();
		super.onResume();
	}
	
	@Override
	public void show() {
		if(adData == null){
			if(intersHandler != null) intersHandler.sendEmptyMessage(-1);
			return;
		}

        // Clears any earlier views so a repeated show does not stack a second set.
        stop();

		int margin = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());

		final int videoId = View.generateViewId();
		// The height starts at 0 and gets its real value from resizeVideo once the banner has been
		// measured. -1 is RelativeLayout's TRUE for CENTER_IN_PARENT.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		videoView = new LoadingVideoView(getContext(), inAppLandingListener);
		videoView.setLayoutParams(layoutParams);
		videoView.setId(videoId);
		this.addView(videoView);

		RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Placed above the video, so the footer sits in the letterbox space over it.
		footerLayoutParams.addRule(RelativeLayout.ABOVE, videoId);
		footerLayoutParams.leftMargin = margin;
		footerLayoutParams.rightMargin = margin;
		footerLayoutParams.bottomMargin = margin;
		LinearLayout footerLayout = new LinearLayout(getContext());
		footerLayout.setLayoutParams(footerLayoutParams);
		footerLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(footerLayout);

		ImageView imgLogo = new ImageView(getContext());
		int logoSize = (int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
		logoParams.rightMargin = margin;
		imgLogo.setLayoutParams(logoParams);
		// GONE takes no space, so the text column moves left until the logo loads and becomes
		// visible.
		imgLogo.setVisibility(View.GONE);
		imgLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);

		AdConfigManager.getInstance()
				.loadImageWithCallback(adData.imageUrl, imgLogo, new ImageLoadListener() {
					@Override
					public void onImageLoaded(String url, View view, Bitmap bitmap) {
						imgLogo.setVisibility(View.VISIBLE);
					}
				});
		footerLayout.addView(imgLogo);

		LinearLayout footer1Layout = new LinearLayout(getContext());
		LinearLayout.LayoutParams footer1LayoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		footer1Layout.setLayoutParams(footer1LayoutParams);
		footer1Layout.setOrientation(LinearLayout.VERTICAL);
		footerLayout.addView(footer1Layout);

		TextView txtTitle = new TextView(getContext());
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtTitle.setLayoutParams(titleLayoutParams);
		txtTitle.setTextColor(Color.WHITE);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
		txtTitle.setText(adData.title);
		footer1Layout.addView(txtTitle);

		TextView txtText = new TextView(getContext());
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtText.setLayoutParams(textLayoutParams);
		txtText.setTextColor(Color.LTGRAY);
		txtText.setMaxLines(1);
		txtText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		txtText.setEllipsize(TextUtils.TruncateAt.END);
		txtText.setText(adData.subtitle);
		footer1Layout.addView(txtText);

		TextView descTxtView = new TextView(getContext());
		RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Placed below the video, at most three lines, ellipsized.
		descLayoutParams.addRule(RelativeLayout.BELOW, videoId);
		descTxtView.setLayoutParams(descLayoutParams);
		descTxtView.setTextColor(Color.LTGRAY);
		descTxtView.setMaxLines(3);
		descTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		descTxtView.setEllipsize(TextUtils.TruncateAt.END);
		descTxtView.setPadding(margin, margin, margin, margin);
		descTxtView.setText(adData.description);

		this.addView(descTxtView);

		// Runs resizeVideo after the layout pass, once the banner has real dimensions, and then
		// removes the listener.
		this.videoView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						resizeVideo(VideoBannerAd.this);
						VideoBannerAd.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
		// setData must come before resume, which begins playback.
		videoView.setData(adData);
		videoView.setInterstitial(true);
		videoView.resume();
	}
	
	@Override
	public void stop() {
		releaseVideo();
	}
}
