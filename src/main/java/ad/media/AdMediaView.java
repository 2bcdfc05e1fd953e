/*
 * Shows one ad as either a muted, looping video played from a locally cached file or a banner
 * image, with an icon, title and subtitle row and, when there is room, a description box in the
 * height left below the media. checkAd parses the JSON through AdCacheManager into adData, picks
 * the video branch for EngineSettings or the image branch for EngineInfo, and builds the media
 * view; layoutMedia then rebuilds rootLayout's children from adData and must run after checkAd,
 * because it reads surfaceView or imageView. Surface callbacks create the player that actually
 * plays. Clicks open a full-screen player or a landing URL, attaching fires the impression
 * request, and detaching calls reset to release the player and views.
 */
package ad.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentanix.syrivik.MisadexVideoPlayer;

import ads2.ScalableAdView;

import app.misadex.ad.AdCacheManager;

import app.data.AdItem;
import app.data.EngineInfo;
import app.data.EngineSettings;

import image.ImageLoadListener;

import app.imageio.LoadError;

import app.log.HttpRequest;
import app.log.Logger;

import ad.core.AdConfigManager;

import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * Registers itself as the SurfaceHolder callback of surfaceView, so playback only starts once the
 * surface exists.
 */
@SuppressLint("NewApi")
public class AdMediaView extends ScalableAdView implements SurfaceHolder.Callback{

	
	public LinearLayout rootLayout = null;
	/**
	 * True only after checkAd parsed an EngineSettings ad; it chooses between the video and image
	 * paths in the click handler and in layoutMedia.
	 */
	public boolean videoMode = false;
	public String videoUrl = null;
	/**
	 * Copied from the ad's retryCount; a value of 1 on a video ad routes clicks to the full-screen
	 * player instead of the landing URL.
	 */
	public int adType = 0;

	public Context appContext = null;
	public AdItem adData = null;
	public JSONObject adJson = null;

	/**
	 * Created per image ad only to log a slow load after 2000 ms; reset removes its pending
	 * callback.
	 */
	public Handler timeoutHandler = null;
	public MediaPlayer mediaPlayer = null;
	public SurfaceView surfaceView = null;

	public String mediaKey = null;
	public ProgressBar progressBar = null;
    public ImageView imageView;
    /**
     * Set to true only by the image-load callback for the current imageView, and read by the
     * delayed timeout check.
     */
    public boolean imageLoaded = false;
    
	public AdMediaView(Context context, String key) {
		super(context);

		
		rootLayout = new LinearLayout(context);
		rootLayout.setBackgroundColor(0);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		addView(rootLayout);

		appContext = context;
		mediaKey = key;

		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				// The inherited clickListener is told first, so it runs even when the launch below
				// fails.
				if(clickListener!=null)
					clickListener.onClick(v);

				if( videoMode && adType == 1 ) {
					// Stores the playback position under the ad's xid before leaving; a position
					// of 0 is not stored.
					if(mediaPlayer != null && mediaPlayer.getCurrentPosition()>0) {
						AdCacheManager.getInstance().putMappedUrl(((EngineSettings)adData).xid, mediaPlayer.getCurrentPosition());
					}

					try {

						// Every value comes from the cached EngineSettings; an exception here,
						// such as a failed startActivity, is swallowed and the tracking request is
						// skipped.
						Intent intent = new Intent(appContext, MisadexVideoPlayer.class);
						Bundle b = new Bundle();
						b.putString("xid", ((EngineSettings)adData).xid);
						b.putString("play_url", ((EngineSettings)adData).apiKey);
						b.putInt("video_length", ((EngineSettings)adData).videoLength);
						b.putString("clk_url", ((EngineSettings)adData).clickUrl);
						b.putString("v_report_url", ((EngineSettings)adData).reportUrl);
						b.putString("v_replay_url", ((EngineSettings)adData).replayUrl);
						b.putString("mediaKey", mediaKey);
						b.putString("btnText", ((EngineSettings)adData).buttonText);
						b.putInt("inventory", 2);

						intent.putExtras(b);
						appContext.startActivity(intent);

						// The tracking GET is sent only after the activity start returned without
						// throwing.
						if (((EngineSettings)adData).trackingUrl != null) {
							new HttpRequest().execute(((EngineSettings)adData).trackingUrl, null, HttpRequest.HttpMethod.GET);
						}
					}catch(Exception e){}

				} else if (videoMode) {
					// Video ads of other types and image ads both open the landing URL; they
					// differ only in the first numeric argument, 2 for video and 1 for image.
					AdConfigManager.getInstance().openLandingUrl(appContext, adData.clickUrl, mediaKey, 2, 2, 2);
				} else {
					AdConfigManager.getInstance().openLandingUrl(appContext, adData.clickUrl, mediaKey, 1, 2, 2);
				}
			}
		});
	}
	/**
	 * Static helper that acts only when the view already holds a player; with no player the call
	 * does nothing.
	 */
	public static void setMuted(AdMediaView bv, Boolean isMuted) {
		if (bv.mediaPlayer != null) {
			final float MaxVolume = 100;
			final float volume = 99;
			// With MaxVolume 100 and volume 99, this is log(1)/log(100) = 0, so unmuting sets both
			// channels to 1.0 - 0 = 1.0.
			final float log1 = (float) (Math.log(MaxVolume - volume) / Math.log(MaxVolume));
			MediaPlayer player = bv.mediaPlayer;
			if (isMuted)
				player.setVolume(0.0f, 0.0f);
			else
				player.setVolume(1.0f - log1, 1.0f - log1);
		}
	}

	@Override
	public final boolean checkAd(final Object adInfo) {
		try{
			adJson = (JSONObject)adInfo;

			adData = AdCacheManager.getInstance().parseAd(adJson);

			FrameLayout.LayoutParams params = null;

			// Display mode 3 lets rootLayout wrap its content; every other mode pins it to the
			// inherited layoutWidth by layoutHeight.
			if( this.displayMode == 3 ) {
				params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				params = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
			}

			params.gravity = Gravity.CENTER;

			rootLayout.setLayoutParams( params);

			if(adData instanceof EngineSettings) {
				this.videoMode = true;
				this.videoUrl = ((EngineSettings)adData).apiKey;
				this.adType = ((EngineSettings)adData).retryCount;


				// prepareVideo only confirms that the cached file can be opened as a data source;
				// the player that plays is built again in surfaceCreated.
				if(prepareVideo()) {


					// Integer 16:9 height, for example a width of 1080 gives 9720 / 16 = 607.
					int videoHeight = (layoutWidth*9) / 16;
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth, videoHeight);
					layoutParams.gravity = Gravity.CENTER;

					// The surface is created once and reused, so a second checkAd does not add a
					// second SurfaceView.
					if(surfaceView == null) {
						surfaceView = new SurfaceView(appContext);
						surfaceView.getHolder().addCallback(this);
						surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
						// Placing the translucent surface on top keeps the video visible above the
						// rest of the window.
						surfaceView.setZOrderOnTop(true);

						surfaceView.setLayoutParams(layoutParams);

						rootLayout.addView(surfaceView);
					}
					layoutMedia();
					return true;
				} else {
					// A missing or unreadable cached video releases and tears down everything
					// before reporting failure.
					reset();
					return false;
				}

			} else if(adData instanceof EngineInfo) {
				this.videoMode = false;
               imageView = new RoundedImageView(getContext());
                imageView.setBackgroundColor(Color.TRANSPARENT);

				// Keeps the image's aspect ratio, for example 1080 wide with a 500 by 250 image
				// gives 540; an imageWidth of 0 throws and checkAd returns false.
				int bannerHeight = layoutWidth * adData.imageHeight / adData.imageWidth;
				imageView.setLayoutParams(new FrameLayout.LayoutParams(layoutWidth, bannerHeight));
                imageLoaded = false;
				rootLayout.addView(imageView);
				// The delayed check only logs; it neither cancels the load nor changes the result.
				timeoutHandler = new Handler();
				timeoutHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!imageLoaded) {
							Logger.getInstance().debug(getClass(), "Imageview loading time is delayed.");
						}
					}
				}, 2000);
				// checkAd returns true right away; the layout is redone only when the image
				// actually arrives.
				AdConfigManager.getInstance().loadImageWithCallback(((EngineInfo)adData).label, imageView, new ImageLoadListener() {
					@Override
					public void onLoadingComplete(String imagUri, View view, Bitmap loadedImage) {
						Logger.getInstance().debug(getClass(), "onLoadingComplete - imagUri : " + imagUri + ", loadedImage : " + loadedImage);
						try {
							if (loadedImage != null && imageView != null) {
								// Comparing identities ignores callbacks for an image view that
								// was since replaced or cleared by reset.
								if (imageView == view) {
									imageLoaded = true;
									layoutMedia();
								}
							}
						} catch (Exception e) {}
					}

					@Override
					public void onLoadingFailed(String imagUri, LoadError failReason) {
						Logger.getInstance().debug(getClass(), "onLoadingFailed - imagUri : " + imagUri + ", failReason : " + failReason.type);
					}

					@Override
					public void onLoadingCancelled(String imagUri) {
						Logger.getInstance().debug(getClass(), "onLoadingCancelled - imagUri : " + imagUri );
					}

					@Override
					public void onLoadingStarted() {
				}
				});
				return true;
			}

		} catch(Exception e) {}
		return false;
	}

	// Sizes the media view and adds as many text frames as fit below it.
	private void layoutMedia() {
		int mediaHeight = 0;

		FrameLayout.LayoutParams params = null;
		if (this.displayMode == 3) {
			params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			params = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
		}
		params.gravity = Gravity.CENTER;
		rootLayout.setLayoutParams(params);

		// Without parsed ad data only the root size is refreshed, so load() before checkAd is
		// harmless.
		if (adData == null) {
			return;
		}
		if (adData instanceof EngineSettings) {
			mediaHeight = (layoutWidth * 9) / 16;
			// The cast works because rootLayout turned the FrameLayout params into LinearLayout
			// params when the view was added.
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
			p.width = layoutWidth;
			p.height = mediaHeight;
			surfaceView.setLayoutParams(p);

		} else if (adData instanceof EngineInfo) {
			mediaHeight = layoutWidth * adData.imageHeight / adData.imageWidth;
			if (imageView != null) {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				p.width = layoutWidth;
				p.height = mediaHeight;
				imageView.setLayoutParams(p);
			}
		}

		// Clearing and re-adding the media view means repeated calls, such as on configuration
		// change or image arrival, never stack extra text frames.
		rootLayout.removeAllViews();
		if (adData instanceof EngineSettings) {
			rootLayout.addView(surfaceView);
		} else if (adData instanceof EngineInfo) {
			if (imageView != null)
				rootLayout.addView(imageView);
		}

		int availableHeight = 0;
		if (videoMode) {
			if (surfaceView == null) {
				availableHeight = 0;
			} else {
				Logger.getInstance().debug(getClass(), "video height:" + surfaceView.getLayoutParams().height);
				// The space left for text is the fixed layout height minus the media height, for
				// example 900 - 607 = 293.
				availableHeight = layoutHeight - surfaceView.getLayoutParams().height;
			}
		} else {
			if (imageView == null) {
				availableHeight = 0;
			} else {
				Logger.getInstance().debug(getClass(), "image height:" + imageView.getLayoutParams().height);
				availableHeight = layoutHeight - imageView.getLayoutParams().height;
			}
		}

		// When the media fills or exceeds the height, no text is shown at all.
		if (availableHeight <= 0) {
			return;
		}

		int compArea = dpToPx(10);
		LinearLayout textFrame = new LinearLayout(getContext());
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textFrame.setLayoutParams(params2);
		textFrame.setOrientation(LinearLayout.VERTICAL);
		textFrame.setPadding(compArea, compArea, compArea, dpToPx(10));

		RelativeLayout mainLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(-1, -2);
		mainLayout.setLayoutParams(mainParams);

		ImageView mIcon = new ImageView(getContext());
		// The fixed id lets the text column be placed RIGHT_OF the icon inside the RelativeLayout.
		mIcon.setId(1);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(dpToPx(40), dpToPx(40));
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mIcon.setLayoutParams(iconParams);
		mainLayout.addView(mIcon);

		AdConfigManager.getInstance().loadImageInto(adData.iconUrl, mIcon);

		LinearLayout textLayout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
		textParams.leftMargin = dpToPx(10);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textLayout.setLayoutParams(textParams);
		textLayout.setOrientation(LinearLayout.VERTICAL);

		TextView t1 = new TextView(getContext());
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		t1.setLayoutParams(params3);
		t1.setSingleLine(true);
		t1.setEllipsize(TextUtils.TruncateAt.END);
		t1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		t1.setTextColor(0xff222222);
		t1.setText(adData.title);
		t1.setPaintFlags(t1.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		textLayout.addView(t1);

		TextView t2 = new TextView(getContext());
		FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		t2.setLayoutParams(params4);
		t2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		t2.setTextColor(0xff939393);
		t2.setText(adData.subtitle);
		textLayout.addView(t2);

		mainLayout.addView(textLayout);
		textFrame.addView(mainLayout);

		// Measuring with AT_MOST against the remaining height shows whether the title row fits
		// before it is added.
		textFrame.measure(View.MeasureSpec.makeMeasureSpec(layoutWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.AT_MOST));
		Logger.getInstance().debug(getClass(), "textFrame.getMeasuredHeight():"+textFrame.getMeasuredHeight());
		Logger.getInstance().debug(getClass(), "availableHeight:"+availableHeight);
		// If the title row does not fit strictly inside the leftover height, neither frame is
		// added.
		if (textFrame.getMeasuredHeight() < availableHeight) {
			// The description box gets only what the title row leaves, for example 293 - 120 =
			// 173.
			int textHeight2 = availableHeight - textFrame.getMeasuredHeight();

			LinearLayout textFrame2 = new LinearLayout(getContext());
			LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textFrame2.setLayoutParams(params6);
			AdConfigManager.getInstance();
			textFrame2.setBackground(AdConfigManager.createRoundedDrawable(appContext, 1));
			textFrame2.setOrientation(LinearLayout.VERTICAL);
			textFrame2.setPadding(compArea, compArea, compArea, dpToPx(16));

			TextView t3 = new TextView(getContext());
			FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			t3.setLayoutParams(params7);
			t3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
			t3.setTextColor(0xff222222);
			t3.setPadding(0, 0, 0, 0);
			t3.setText(adData.description);
			textFrame2.addView(t3);

			textFrame2.measure(View.MeasureSpec.makeMeasureSpec(layoutWidth, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(textHeight2, View.MeasureSpec.AT_MOST));
			Logger.getInstance().debug(getClass(), "textFrame2.getMeasuredHeight():"+textFrame2.getMeasuredHeight());
			Logger.getInstance().debug(getClass(), "availableHeight:"+textHeight2);

			// Both frames are added only when the description also fits; otherwise only the title
			// row is shown.
			if (textFrame2.getMeasuredHeight() < textHeight2) {
				// Modes 0 and 1 append text below the media; other modes insert the title row at
				// index 0, above it.
				if (this.displayMode == 0 || this.displayMode == 1) {
					textFrame.setBackgroundColor(Color.WHITE);
					AdConfigManager.getInstance();
					textFrame2.setBackground(AdConfigManager.createRoundedDrawable(appContext, 1));
					rootLayout.addView(textFrame);
				} else {
					AdConfigManager.getInstance();
					textFrame.setBackground(AdConfigManager.createRoundedDrawable(appContext, 0));
					AdConfigManager.getInstance();
					textFrame2.setBackground(AdConfigManager.createRoundedDrawable(appContext, 1));
					rootLayout.addView(textFrame, 0);
				}
				rootLayout.addView(textFrame2);
			} else {
				// Here the title row is the only frame, so in modes 0 and 1 it takes rounded
				// variant 1 instead of a plain white fill.
				if (this.displayMode == 0 || this.displayMode == 1) {
					AdConfigManager.getInstance();
					textFrame.setBackground(AdConfigManager.createRoundedDrawable(appContext, 1));
					rootLayout.addView(textFrame);
				} else {
					AdConfigManager.getInstance();
					textFrame.setBackground(AdConfigManager.createRoundedDrawable(appContext, 0));
					rootLayout.addView(textFrame, 0);
				}
			}
		}
	}

	@Override
	public final void load() {
		// updateLayout is inherited and runs first, so layoutMedia sees the current layoutWidth
		// and layoutHeight.
		updateLayout();
		layoutMedia();
	}

	@Override
	public final void reset() {
		// Each step is in one try, so an exception skips the rest of it; the progress bar below is
		// destroyed outside it and is still attempted.
		try {
			if (timeoutHandler != null) {
				// Dropping pending callbacks keeps the delayed log check from firing for a
				// torn-down view.
				timeoutHandler.removeCallbacksAndMessages(null);
				timeoutHandler = null;
			}
			if (mediaPlayer != null) {
				AdCacheManager.getInstance().releasePlayer(mediaPlayer);
			}
            AdConfigManager.getInstance().destroyView(surfaceView);
            AdConfigManager.getInstance().destroyView(rootLayout);
            if (imageView != null) {
                AdConfigManager.getInstance().clearImage(imageView);
                AdConfigManager.getInstance().destroyView(imageView);
                imageView = null;
            }
		} catch (Exception e) {}
		AdConfigManager.getInstance().destroyView(progressBar);
	}

	@Override
	public void onAttachedToWindow() {
		try {
			// The impression GET is sent each time the view is attached while it holds ad data
			// with an impression URL; failures are swallowed.
			if (adData != null && adData.impressionUrl != null) {
				new HttpRequest().execute(adData.impressionUrl, null, HttpRequest.HttpMethod.GET);
			}
		} catch (Exception e) {}
		super.onAttachedToWindow();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		// Re-laying out after rotation recomputes the media and text sizes for the new dimensions.
		load();
		super.onConfigurationChanged(configuration);
	}

	@Override
	public void onDetachedFromWindow() {
		// Detaching releases the player and destroys the views, so a detached view has to go
		// through checkAd again to show anything.
		reset();
		super.onDetachedFromWindow();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		try{
			// A new spinner is made on each surface creation and added to this view, not
			// rootLayout, centered over the media until playback starts.
			progressBar = new ProgressBar(appContext);
			
            FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            progressParams.gravity = Gravity.CENTER;

            progressBar.setLayoutParams(progressParams);
            progressBar.setVisibility(View.VISIBLE);
            addView(progressBar);

			Logger.getInstance().debug(getClass(), "surfaceCreated");

			try {

				// Any earlier player, including the one from prepareVideo, is released before a
				// fresh one is bound to this surface.
				AdCacheManager.getInstance().releasePlayer(mediaPlayer);
				mediaPlayer = new MediaPlayer();

				AdCacheManager.getInstance().addPlayer(mediaPlayer);

				mediaPlayer.setDisplay(holder);

				FileInputStream fis = null;
				try {
					AdCacheManager cm = AdCacheManager.getInstance();
					// The player reads the cached file through its descriptor, and the stream is
					// closed right after setDataSource.
					fis = new FileInputStream(cm.getCachedVideoPath(videoUrl));
					mediaPlayer.setDataSource(fis.getFD());
				} catch (Exception e) {
					Logger.getInstance().logException(this.getClass(), e);
				} finally {
					try {
						fis.close();
					} catch (Exception ignored) {}
				}

				mediaPlayer.setLooping(true);
				// Preparation runs asynchronously, and the listeners below handle its outcome.
				mediaPlayer.prepareAsync();

				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {

						Logger.getInstance().debug(getClass(), "MediaPlayer onPrepared");

						// Playback always starts muted; the spinner is hidden only after start.
						setMuted(AdMediaView.this, true);
						mediaPlayer.start();
						progressBar.setVisibility(View.GONE);
					}
				});

				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {

						Logger.getInstance().error(getClass(), "MediaPlayer onError - what:"+ what + ", extra:"+ extra);
						// Hiding the spinner on error keeps it from staying over a video that will
						// not play.
						progressBar.setVisibility(View.GONE);
						return false;
					}
				});

			} catch (Exception e) {
				progressBar.setVisibility(View.GONE);
				Logger.getInstance().logException(this.getClass(), e);
			}
		} finally{}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.getInstance().debug(getClass(), "surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.getInstance().debug(getClass(), "surfaceDestroyed");
		// Only the spinner is hidden here; the player is released in reset.
		progressBar.setVisibility(View.GONE);
	}


	/**
	 * Returns false when there is no URL, no cached file or no readable data source; on success a
	 * fresh, registered player holds the source, and any previous player was released.
	 */
	public final boolean prepareVideo() {

		if(videoUrl == null || AdCacheManager.getInstance().getCachedVideoPath(videoUrl)==null) {
			return false;
		}

		try{

			if(mediaPlayer != null) {
				AdCacheManager.getInstance().releasePlayer(mediaPlayer);
			}

			mediaPlayer = new MediaPlayer();

			AdCacheManager.getInstance().addPlayer(mediaPlayer);

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(AdCacheManager.getInstance().getCachedVideoPath(videoUrl));
				mediaPlayer.setDataSource(fis.getFD());
			} catch (Exception e) {
				Logger.getInstance().logException(this.getClass(), e);
				return false;
			} finally {
				// The empty catch also absorbs the null stream left when opening the file failed.
				try {
					fis.close();
				} catch (Exception ignored) {}
			}

		} catch(Exception e) {
			Logger.getInstance().logException(this.getClass(), e);
			return false;
		}

		return true;
	}

	/**
	 * Inner class, so onDraw can read the enclosing view's displayMode and appContext.
	 */
	public final class RoundedImageView extends ImageView {

		/**
		 * The path and rectangle are fields and are reset on each draw.
		 */
		public Path clipPath = new Path();
		public RectF bounds = new RectF();
		public RoundedImageView(Context context) {
			super(context);
		}

		// Rounds the top corners of the image in display modes 0 and 1.
		@Override
		public final void onDraw(Canvas canvas) {
			if (AdMediaView.this.displayMode != 0 && AdMediaView.this.displayMode != 1) {
				super.onDraw(canvas);
				return;
			}

			// In modes 0 and 1 with no drawable, nothing is drawn, not even the background pass of
			// super.onDraw.
			Drawable drawable = getDrawable();
			if (drawable != null) {
				bounds.set(drawable.getBounds());
				// Mapping the drawable bounds through the image matrix and offsetting by padding
				// gives the rectangle the image actually covers on screen.
				getImageMatrix().mapRect(bounds);
				bounds.offset(getPaddingLeft(), getPaddingTop());

				clipPath.reset();
				float r = AdConfigManager.getInstance().dpToPx(AdMediaView.this.appContext, 7);
				// The radii go top-left, top-right, bottom-right, bottom-left, so only the two top
				// corners are rounded by 7 dp.
				float[] radiusArray = new float[] { r, r, r, r, 0, 0, 0, 0 };
				clipPath.addRoundRect(bounds, radiusArray, Path.Direction.CCW);

				canvas.clipPath(clipPath);
				super.onDraw(canvas);
			}
		}
	}

}
