/*
 * Shows one native ad, parsed from JSON, as either a looping muted video or an image, with an
 * icon, title, rating and description placed around it as the space allows. checkAd parses the ad
 * and builds the media child. relayout rebuilds the whole view tree from layoutWidth, layoutHeight
 * and state, and is re-run by load, configuration changes and image completion. The SurfaceView
 * callbacks create and start the MediaPlayer. Attaching sends the tracking requests and detaching
 * calls reset. Clicking the ad opens the landing URL, and the video overlay button opens a full
 * player.
 */
package ad.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads2.ScalableAdView;

import app.misadex.ad.AdCacheManager;

import app.data.AdItem;
import app.data.EngineInfo;
import app.data.EngineSettings;

import ad.core.AdConfigManager;

import misadex2.AdController;

import app.imageio.LoadError;

import app.log.HttpRequest;
import app.log.Logger;

import imageload.ImageLoadListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * The view holds a single child, container, and rebuilds its contents on every relayout, so any
 * view added from outside container is not touched by that rebuild.
 */
@SuppressLint("NewApi")
public class NativeAdView2 extends ScalableAdView implements SurfaceHolder.Callback{
	/**
	 * Parent of the media view (surfaceView or imageView) and, in video mode, of the overlay
	 * button; relayout re-attaches it inside container each time.
	 */
	public FrameLayout frameLayout = null;
	public LinearLayout container = null;
	/**
	 * Chooses the inventory code passed on click and which media height relayout subtracts when it
	 * works out the space left for text.
	 */
	public boolean isVideo = false;

	public String videoUrl = null;
	
	public Context adContext = null;
	public AdItem ad = null;
	public JSONObject adJson = null;

	public ImageView imageView;
	
	/**
	 * Used only for the two-second image-load check; reset removes its pending callbacks and nulls
	 * it.
	 */
	public Handler handler = null;

	public MediaPlayer mediaPlayer = null;

	public SurfaceView surfaceView = null;

	/**
	 * Rebuilt on each surfaceChanged; the old instance is removed first, so repeated surface
	 * changes do not stack buttons.
	 */
	public CloseButtonView closeButton = null;

	public String mediaKey = null;
	
	/**
	 * Set to true only by the image callback; the delayed check reads it to decide whether to log
	 * a slow load.
	 */
	public boolean imageLoaded = false;
	
	/**
	 * frameLayout is not attached here; relayout adds it to container once an ad is set.
	 */
	public NativeAdView2(Context context, String mediaKey) 
	{
		super(context);
		frameLayout = new FrameLayout(context);
		container = new LinearLayout(context);
		container.setBackgroundColor(Color.TRANSPARENT);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		this.addView(container);
		adContext = context;
		this.mediaKey = mediaKey;
		// Runs any external adClickListener first, then opens the landing page; the fourth
		// argument is 2 for video and 1 for an image.
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adClickListener != null)
					adClickListener.onClick(v);
				if (isVideo)
					AdConfigManager.getInstance().openLandingUrl(adContext,ad.clickUrl,NativeAdView2.this.mediaKey,2,2,4);
				else
					AdConfigManager.getInstance().openLandingUrl(adContext,ad.clickUrl,NativeAdView2.this.mediaKey,1,2,4);
			}
		});
	}

	/**
	 * Returns false when the object is not a JSONObject, when parsing throws, when the ad is
	 * neither EngineSettings nor EngineInfo, or when its video is not cached. Every exception,
	 * including a zero imageWidth in the division below, ends in the catch and gives false.
	 */
	@Override
	public final boolean checkAd(Object adObj) {
		try {
			adJson = (JSONObject) adObj;
			ad = AdController.getInstance().parseAdData(adJson);
			
			FrameLayout.LayoutParams lpParent;
			// State 3 lets the container wrap its content; every other state pins it to the layout
			// size.
			if (state == 3)
				lpParent = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			else
				lpParent = new FrameLayout.LayoutParams(layoutWidth,layoutHeight);
			lpParent.gravity = Gravity.CENTER;
			container.setLayoutParams(lpParent);

			if (ad instanceof EngineSettings) {
				isVideo = true;
				videoUrl = ((EngineSettings)ad).endpoint;
				// A video ad is only accepted if its file is already cached; on failure reset
				// tears down whatever was built before false is returned.
				if (!prepareVideo()) {
					reset();
					return false;
				}				
				int useWidth = layoutWidth;
				// 16:9 from the width, e.g. a layoutWidth of 320 gives 320 * 9 / 16 = 180.
				int useHeight = useWidth * 9 / 16;

				FrameLayout.LayoutParams lpChild = new FrameLayout.LayoutParams(useWidth,useHeight);
				lpChild.gravity = Gravity.CENTER;		

				// The surface is created once and reused by later checkAd calls; registering this
				// view as its callback is what leads surfaceCreated to build and start the player.
				if (surfaceView == null) {
					surfaceView= new SurfaceView(adContext);
					surfaceView.getHolder().addCallback(NativeAdView2.this);
					surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
					surfaceView.setZOrderOnTop(true);
					surfaceView.setLayoutParams(lpChild);
					frameLayout.addView(surfaceView);
				}
				relayout();
				return true;				
			} else if (ad instanceof EngineInfo) {
				isVideo = false;
				ImageView imageView0 = new ImageView(getContext());
				imageView0.setBackgroundColor(Color.TRANSPARENT);
				int useWidth = layoutWidth;
				// Keeps the image's aspect ratio, e.g. a layoutWidth of 360 with a 600x300 image
				// gives 360 * 300 / 600 = 180.
				int useHeight = useWidth * ad.imageHeight / ad.imageWidth;
				FrameLayout.LayoutParams lpChild = new FrameLayout.LayoutParams(useWidth,useHeight);		
				imageView0.setLayoutParams(lpChild);
				imageView = imageView0;				
				imageLoaded = false;
				frameLayout.addView(imageView);
				// The delayed task only logs; it does not retry or cancel the load.
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!imageLoaded)
							Logger.getInstance().debug(getClass(),"Imageview loading time is delayed.");
					}
				},2000);
				// isVideo was just set to false, so in this branch the label always comes from
				// EngineInfo.
				String label = null;
				if (isVideo)
					label = ((EngineSettings)ad).region;
				else
					label = ((EngineInfo)ad).label;
					
				AdConfigManager.getInstance().loadImageWithCallback(label, imageView, new ImageLoadListener() {
					@Override
					public void onLoadingStarted() {

					}
					@Override
					public void onLoadingFailed(String imageUri, LoadError failReason) {
        				Logger.getInstance().debug(getClass(),"onLoadingFailed - imagUri : "+imageUri+", failReason : "+failReason.kind);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
        				Logger.getInstance().debug(getClass(),"onLoadingComplete - imagUri : "+imageUri+", loadedImage : "+loadedImage);
        				try {
        					// The identity check ignores callbacks for a view that has been
        					// replaced, or cleared by reset, which nulls imageView.
        					if (loadedImage != null && imageView != null && imageView == view) {
								imageLoaded = true;
        						// Re-running relayout after the bitmap arrives rebuilds the text
        						// blocks around the loaded image.
        						relayout();
        					}
        				} catch (Exception e) {
        				}
					}
					@Override
					public void onLoadingCancelled(String imageUri) {
	    				Logger.getInstance().debug(getClass(),"onLoadingCancelled - imagUri : "+imageUri);
					}
				}); 
				return true;
			} 			
		} catch (Exception e) {
		} 		
		return false;		
	}

	@Override
	public final void load() {
		// updateLayout runs first so that relayout works from the current layout values.
		updateLayout();
		relayout();
	}

	/**
	 * volumeDebug is fixed at 0, so volume is 1 - log(100)/log(100) = 0, and unmuting sets both
	 * channels to 1.0.
	 */
	public static void setMuted(NativeAdView2 self, Boolean muted)
	{
		double volumeDebug =0;
		if (self.mediaPlayer != null) {
			final float volume = (float) (1 - (Math.log(100 - volumeDebug) / Math.log(100)));
			if (muted) {
				self.mediaPlayer.setVolume(0.0f, 0.0f);
			} 
			else {
				self.mediaPlayer.setVolume(1.0f-volume,1.0f-volume);
			}
		}
	}

	/**
	 * Rebuilds container from scratch: media first, then a header (icon, title, rating) and a
	 * description, each kept only if its measured height is strictly below the space still free.
	 * It may run many times for one ad.
	 */
	private void relayout() {

		FrameLayout.LayoutParams lpParent;
		if (state == 3)
			lpParent = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		else
			lpParent = new FrameLayout.LayoutParams(layoutWidth,LayoutParams.WRAP_CONTENT);
		lpParent.gravity = Gravity.CENTER;
		container.setLayoutParams(lpParent);

		// Before any ad is set, only the container size is updated.
		if (ad ==null) {
			return;
		}

		
		if (ad instanceof EngineSettings) {
			int useWidth = layoutWidth;
			int useHeight = useWidth * 9 / 16;			

			// For video, surfaceView must already exist; checkAd creates it before its first
			// relayout call.
			FrameLayout.LayoutParams lpChild = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
			lpChild.width = useWidth;
			lpChild.height = useHeight;
			surfaceView.setLayoutParams(lpChild);
			frameLayout.setLayoutParams(new FrameLayout.LayoutParams(useWidth,useHeight));
		} else if (ad instanceof EngineInfo) {
			int useWidth = layoutWidth;
			int useHeight = useWidth * ad.imageHeight / ad.imageWidth;
			if (imageView != null) {
				FrameLayout.LayoutParams lpChild = (FrameLayout.LayoutParams) imageView.getLayoutParams();
				lpChild.width = useWidth;
				lpChild.height = useHeight;
				imageView.setLayoutParams(lpChild);
				frameLayout.setLayoutParams(new FrameLayout.LayoutParams(useWidth,useHeight));
			}
		}
		
		// Both views are cleared because relayout repeats: adding surfaceView or imageView again
		// while it still had a parent would throw, and old text blocks would pile up.
		frameLayout.removeAllViews();
		container.removeAllViews();
		if (ad instanceof EngineSettings) {
			frameLayout.setBackgroundColor(Color.BLACK);			
			frameLayout.addView(surfaceView);
		} else if (ad instanceof EngineInfo) {				
			frameLayout.setBackgroundColor(Color.BLACK);							
			if (imageView != null)
				frameLayout.addView(imageView);
		} 
				

		container.addView(frameLayout);

		// space left below the media for the text blocks
		int availableHeight = 0;
		if (isVideo && surfaceView != null) {
			Logger.getInstance().debug(getClass(), "video height:"+surfaceView.getLayoutParams().height);
			availableHeight =layoutHeight - surfaceView.getLayoutParams().height;
		}			
		else if (!isVideo && imageView != null) {
			Logger.getInstance().debug(getClass(), "image height:"+imageView.getLayoutParams().height);
			availableHeight= layoutHeight- imageView.getLayoutParams().height;
		}

		if (availableHeight <= 0)
			return;

		
		int padding = dpToPx(10);			
		LinearLayout textFrame = new LinearLayout(getContext());
		textFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textFrame.setOrientation(LinearLayout.VERTICAL);
		textFrame.setPadding(padding, padding, padding, dpToPx(10));		

		RelativeLayout relativeCont = new RelativeLayout(getContext());
		relativeCont.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		ImageView iconImg = new ImageView(getContext());
		// The id gives the RIGHT_OF rule below an anchor; it only has to be unique inside
		// relativeCont.
		iconImg.setId(1);
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(dpToPx(45), dpToPx(45));
		ll.addRule(RelativeLayout.CENTER_VERTICAL);
		iconImg.setLayoutParams(ll);
		relativeCont.addView(iconImg);
		AdConfigManager.getInstance().loadImageInto(ad.iconUrl, iconImg);

		LinearLayout llCont = new LinearLayout(getContext());
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.RIGHT_OF,iconImg.getId());
		rl.leftMargin = dpToPx(10);
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		llCont.setLayoutParams(rl);
		llCont.setOrientation(LinearLayout.VERTICAL);

		TextView adTitle = new TextView(getContext());
		adTitle.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));			
		adTitle.setSingleLine(true);
		adTitle.setEllipsize(TextUtils.TruncateAt.END);
		adTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		adTitle.setTextColor(0xff222222);
		adTitle.setText(ad.title);
		adTitle.setPaintFlags(adTitle.getPaintFlags()|Paint.FAKE_BOLD_TEXT_FLAG);
		llCont.addView(adTitle);

		RatingBar ratingbar = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall);
		ratingbar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The small rating bar draws from three layers, background, secondary and progress; the
		// first two get one grey tint and the filled stars get a different colour.
		LayerDrawable stars = (LayerDrawable) ratingbar.getProgressDrawable();
		stars.getDrawable(0).setColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(1).setColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(2).setColorFilter(0xffffb22d, PorterDuff.Mode.SRC_ATOP);
		ratingbar.setRating(ad.rating);
		llCont.addView(ratingbar);			

		relativeCont.addView(llCont);
		textFrame.addView(relativeCont);

		// AT_MOST caps the measurement at the free space; the measured height decides whether the
		// header is kept.
		textFrame.measure(	View.MeasureSpec.makeMeasureSpec(layoutWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.AT_MOST));
		Logger.getInstance().debug(getClass(), "textFrame.getMeasuredHeight():"+textFrame.getMeasuredHeight());				
		Logger.getInstance().debug(getClass(), "availableHeight:"+availableHeight);				
		// The test is strictly less-than, so a header that exactly fills the space is dropped with
		// everything else. With 460 free and a 70-pixel header, the description gets 390.
		if (textFrame.getMeasuredHeight() < availableHeight) {
			int availableHeight2 = availableHeight - textFrame.getMeasuredHeight();

			LinearLayout textFrame2 = new LinearLayout(getContext());
			textFrame2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			textFrame2.setBackground(AdConfigManager.getInstance().createRoundedDrawable(adContext, 1));
			textFrame2.setOrientation(LinearLayout.VERTICAL);
			textFrame2.setPadding(padding, padding, padding, dpToPx(16));


			TextView descText = new TextView(getContext());
			descText.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));			
			descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			descText.setTextColor(0xff222222);
			descText.setPadding(0, 0, 0, 0);
			descText.setText(ad.description);
			textFrame2.addView(descText);

			textFrame2.measure(	View.MeasureSpec.makeMeasureSpec(layoutWidth, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(availableHeight2, View.MeasureSpec.AT_MOST));	

			Logger.getInstance().debug(getClass(), "textFrame2.getMeasuredHeight():"+textFrame2.getMeasuredHeight());				
			Logger.getInstance().debug(getClass(), "availableHeight:"+availableHeight2);				
			if (textFrame2.getMeasuredHeight() < availableHeight2) {
				// States other than 0, 1 and 5 put the header at index 0, above the media, with
				// rounded style 0; those three states put it below the media on white.
				if (state != 0 && state != 1 && state != 5) {
					textFrame.setBackground(AdConfigManager.getInstance().createRoundedDrawable(adContext, 0));
					textFrame2.setBackground(AdConfigManager.getInstance().createRoundedDrawable(adContext, 1));
					container.addView(textFrame,0);
				} else {
					textFrame.setBackgroundColor(Color.WHITE);
					textFrame2.setBackground(AdConfigManager.getInstance().createRoundedDrawable(adContext, 1));
					container.addView(textFrame);
				}
				container.addView(textFrame2);
			} else {
				if (state != 0 && state != 1 && state != 5) {				
					textFrame.setBackground(AdConfigManager.getInstance().createRoundedDrawable(adContext, 0));
					container.addView(textFrame,0);
				} else {
					textFrame.setBackground(AdConfigManager.getInstance().createRoundedDrawable(adContext, 1));
					container.addView(textFrame);
				}
			}
		}
	}

	/**
	 * Every step sits in one try, so a throwing step silently skips the steps after it.
	 * surfaceView and mediaPlayer keep their references; imageView is nulled so late image
	 * callbacks fail their identity check.
	 */
	@Override
	public final void reset() {
		try {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler=null;
			}
			if (mediaPlayer != null)
				AdCacheManager.getInstance().releasePlayer(mediaPlayer);
			AdConfigManager.getInstance().destroyView(surfaceView);
			AdConfigManager.getInstance().destroyView(container);			
			if (imageView != null) {
				AdConfigManager.getInstance().clearImage(imageView);
				AdConfigManager.getInstance().destroyView(imageView);
				imageView= null;
			}
		} catch (Exception e) {

		}		
	}

	/**
	 * The impression and tracking GETs fire on every attach, so a view that is detached and
	 * attached again reports again.
	 */
	@Override
	public void onAttachedToWindow() {
		try {
			if (ad != null) {
				if (ad.impressionUrl != null)
					new HttpRequest().execute(ad.impressionUrl,null,HttpRequest.HttpMethod.GET);
				if (ad.trackingUrl != null)
					new HttpRequest().execute(ad.trackingUrl,null,HttpRequest.HttpMethod.GET);
			} 
		} catch (Exception e) {

		}
		super.onAttachedToWindow();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilding before super runs means the new configuration's sizes are applied straight
		// away.
		load();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Used by checkAd to check that the video can be played: true only when a cached file exists
	 * and can be set as the data source. surfaceCreated later replaces this player with one bound
	 * to the surface.
	 */
	public final boolean prepareVideo()
	{		
		if (videoUrl != null && AdCacheManager.getInstance().getCachedVideoPath(videoUrl) != null) {
			FileInputStream fileStream = null;
			try {				
				if (mediaPlayer != null) {
					// The old player is handed back to AdCacheManager before a new one is
					// registered, so the manager does not keep two players for this view.
					AdCacheManager.getInstance().releasePlayer(mediaPlayer);
				}
				mediaPlayer = new MediaPlayer();
				AdCacheManager.getInstance().addPlayer(mediaPlayer);
				try {
					fileStream = new FileInputStream(AdCacheManager.getInstance().getCachedVideoPath(videoUrl));
					mediaPlayer.setDataSource(fileStream.getFD());
				} catch (Exception e) {
					Logger.getInstance().logException(getClass(),e);
					return false;
				} finally {
					// The stream can be closed once setDataSource returns, because MediaPlayer
					// does not need the descriptor after that call.
					try {
						if (fileStream !=null)
							fileStream.close();
						fileStream = null;								
					} catch (Exception e) {

					}
				}
				return true;
			} catch (Exception e) {
				Logger.getInstance().logException(getClass(),e);
				return false;
			}		
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.getInstance().debug(getClass(), "surfaceChanged");
		
		// A fresh Handler is used rather than the field, so reset does not cancel this one-second
		// delayed insertion of the overlay button.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				if (closeButton !=null) {
					try {
						frameLayout.removeView(closeButton);							
					} catch (Exception e) {

					}
				}
				closeButton = new CloseButtonView(adContext);
				closeButton.setZOrderOnTop(true);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						AdConfigManager.getInstance().dpToPx(adContext, 30),
						AdConfigManager.getInstance().dpToPx(adContext, 30));
				// A 30dp button pinned to the bottom-right corner of the media frame; a click
				// opens the full-screen player through PlayButtonListener.
				lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				closeButton.setLayoutParams(lp);

				closeButton.setOnClickListener(new PlayButtonListener(NativeAdView2.this));
				frameLayout.addView(closeButton);
			}
		}, 1000);
	}

	/**
	 * Builds a new player bound to this surface each time the surface is created, releasing the
	 * previous one through AdCacheManager first.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {		
		Logger.getInstance().debug(getClass(), "surfaceCreated");
		try {
			AdCacheManager.getInstance().releasePlayer(mediaPlayer);
			mediaPlayer = new MediaPlayer();			
			AdCacheManager.getInstance().addPlayer(mediaPlayer);
			mediaPlayer.setDisplay(holder);
			FileInputStream fileStream = null;
			try {
				fileStream = new FileInputStream(AdCacheManager.getInstance().getCachedVideoPath(videoUrl));
				mediaPlayer.setDataSource(fileStream.getFD());
			} catch (Exception e) {
				Logger.getInstance().logException(getClass(),e);
			} finally {
				try {
					if (fileStream !=null)
						fileStream.close();
					fileStream = null;								
				} catch (Exception e) {

				}
			}

			// The video loops and is prepared asynchronously; playback starts muted only once
			// onPrepared fires.
			mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer arg0) {
					Logger.getInstance().debug(getClass(), "MediaPlayer onPrepared");
					setMuted(NativeAdView2.this, true);
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {					
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false after logging tells MediaPlayer the error was not handled,
					// and no completion listener is set here.
					Logger.getInstance().error(getClass(), "MediaPlayer onError - what:"+what+", extra:"+extra);											
					return false;
				}
			});
		} catch (Exception e) {			
			Logger.getInstance().logException(getClass(),e);
		} 
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player is not released here; that happens in reset or on the next surfaceCreated.
		Logger.getInstance().debug(getClass(), "surfaceDestroyed");
	}

	@Override
	public void onDetachedFromWindow() {
		// Detaching tears down the player, handler and views through reset.
		reset();
		super.onDetachedFromWindow();
	}

	/**
	 * A translucent surface that draws the play icon once, when its surface is created; the other
	 * callbacks do nothing.
	 */
	public class CloseButtonView extends SurfaceView implements SurfaceHolder.Callback 
	{
		public Context context;
		public CloseButtonView(Context context) {
			super(context);			
			this.context = context;
			getHolder().addCallback(this);
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
		{

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) 
		{
			synchronized(holder) {
				// lockCanvas can return null while the surface is not ready, and then nothing is
				// drawn.
				Canvas canvas = holder.lockCanvas();
				if (canvas != null) {
					try {
						// CLEAR wipes the surface to fully transparent so only the icon shows over
						// the video.
						canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR); 

						int left = AdConfigManager.getInstance().dpToPx(context, 5);
						int top = AdConfigManager.getInstance().dpToPx(context, 6);
						int right = AdConfigManager.getInstance().dpToPx(context, 25);
						int bottom = AdConfigManager.getInstance().dpToPx(context, 24);
						// The target rectangle spans 20x18 dp, the same size the bitmap is scaled
						// to below, so drawBitmap does not stretch it again.
						Rect destRect = new Rect(left, top, right, bottom);

						AssetManager am = context.getAssets();
						if (am != null) {
							InputStream input = null;
							try {
								input = am.open("syrivik/native_full_play.png");
					            Bitmap bt = BitmapFactory.decodeStream(input);
					            bt = Bitmap.createScaledBitmap(bt, AdConfigManager.getInstance().dpToPx(adContext, 20),
					            		AdConfigManager.getInstance().dpToPx(adContext, 18),
					            		true);
								canvas.drawBitmap(bt, null, destRect, null);
								// The scaled bitmap is no longer needed once drawn, so it is
								// recycled straight away.
								bt.recycle();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								if (input !=null) {
									try {
										input.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							
						}

					} finally {
						// Unlocking in finally always posts the canvas, even if drawing the icon
						// failed.
						holder.unlockCanvasAndPost(canvas);
					}

				}	        
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

}
