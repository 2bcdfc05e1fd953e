/*
 * Banner ad view that shows an image and, when the ad is ready, a muted, looping video from a
 * locally cached file on a SurfaceView placed over it. Control arrives from the image listener in
 * showVideo: prepareMediaPlayer checks that the cached file opens, the surface is added, and show
 * attaches the view and fires the impression URL. Once the surface exists, surfaceCreated builds
 * the player that plays on it, and PreparedListener mutes and starts that player. Load failures, a
 * failed preparation, a missing image or a refused attach end in dismiss, which runs
 * releaseResources and asks the host for the next ad.
 */
package syrivik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentanix.syrivik.MisadexVideoPlayer;

import app.misadex.ad.AdCacheManager;
import app.banner.BannerAdView;
import app.data.AdItem;
import app.data.VideoAdItem;
import app.log.HttpRequest;
import app.log.Logger;

import ad.core.AdConfigManager;

import app.imageio.LoadError;

import imagelistener.ImageLoadListener;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class VideoAdView extends FrameLayout implements SurfaceHolder.Callback {

    private class ErrorListener implements MediaPlayer.OnErrorListener {
        /**
         * Only logs the error codes; returning false tells MediaPlayer the error was not handled
         * here.
         */
        @Override // android.media.MediaPlayer.OnErrorListener
        public boolean onError(MediaPlayer mediaPlayer, int i2, int i3) {
            Logger.getInstance().warn(ErrorListener.class, "MediaPlayer onError - what:" + i2 + ", extra:" + i3);
            return false;
        }
    }

    private class PreparedListener implements MediaPlayer.OnPreparedListener {
        /**
         * Runs once prepareAsync in surfaceCreated finishes. The player is muted before it starts,
         * so the banner video plays silently.
         */
        @Override // android.media.MediaPlayer.OnPreparedListener
        public void onPrepared(MediaPlayer mediaPlayer) {
            Logger.getInstance().debug(PreparedListener.class, "MediaPlayer onPrepared");
            VideoAdView.setMuted(VideoAdView.this, Boolean.TRUE);
            VideoAdView.this.player.start();
        }
    }

    public BannerAdView host;
    public String mediaKey;
    public Context viewContext;
    /**
     * When true, showVideo adds the video surface and, with mode 1, a click opens the full-screen
     * player. When false, only the image is shown.
     */
    public boolean ready = false;
    public WeakReference<ImageView> imageRef = null;
    /**
     * Key into AdCacheManager's video cache; prepareMediaPlayer returns false when this is null or
     * has no cached path.
     */
    public String videoUrl = null;
    /**
     * Only mode 1 combined with ready sends clicks to the player activity; any other value opens
     * the landing URL.
     */
    public int mode = 0;
    public AdItem adInfo = null;
    public Handler handler = null;
    public MediaPlayer player = null;
    public SurfaceView surfaceView = null;
    /**
     * When true, the tiled background bitmap is not applied after it loads.
     */
    public boolean backgroundDisabled = false;

    /**
     * Does nothing when no player exists. Muting sets both channels to 0, and the Boolean is
     * unboxed, so it must be non-null.
     */
    public static void setMuted(VideoAdView videoAdView, Boolean bool) {
        if (videoAdView.player != null) {
            // log(1) / log(100) is 0, so the unmuted volume is full
            float log = (float) (1.0d - (Math.log(1.0d) / Math.log(100.0d)));
            if (bool.booleanValue()) {
                videoAdView.player.setVolume(0.0f, 0.0f);
            } else {
                videoAdView.player.setVolume(log, log);
            }
        }
    }

    public VideoAdView(BannerAdView bannerAdView, Context context, String str) {
        super(context);
        this.viewContext = context;
        this.host = bannerAdView;
        this.mediaKey = str;
        setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Any exception, such as a ClassCastException when adInfo is not a VideoAdItem, or
                // a null adInfo, is swallowed and the click does nothing.
                try {
                    // With ready and mode 1, the click starts the video player activity with the
                    // ad's fields as extras and then fires the theme URL as a GET. This skips the
                    // landing page and the host callbacks. Otherwise the click works as in the
                    // image banner, notifying the host only when openLandingUrl returns true.
                    if (VideoAdView.this.ready && VideoAdView.this.mode == 1) {
                        Intent intent = new Intent(VideoAdView.this.viewContext, (Class<?>) MisadexVideoPlayer.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("play_url", ((VideoAdItem) VideoAdView.this.adInfo).endpoint);
                        bundle.putString("clk_url", ((VideoAdItem) VideoAdView.this.adInfo).clickUrl);
                        bundle.putString("v_report_url", ((VideoAdItem) VideoAdView.this.adInfo).language);
                        bundle.putString("v_replay_url", ((VideoAdItem) VideoAdView.this.adInfo).token);
                        bundle.putString("mediaKey", VideoAdView.this.mediaKey);
                        bundle.putString("btnText", ((VideoAdItem) VideoAdView.this.adInfo).buttonText);
                        bundle.putInt("inventory", 1);
                        intent.putExtras(bundle);
                        VideoAdView.this.viewContext.startActivity(intent);
                        if (((VideoAdItem) VideoAdView.this.adInfo).theme != null) {
                            new HttpRequest().execute(((VideoAdItem) VideoAdView.this.adInfo).theme, null, HttpRequest.HttpMethod.GET);
                            return;
                        }
                        return;
                    }
                    if (AdConfigManager.getInstance().openLandingUrl(VideoAdView.this.viewContext, VideoAdView.this.adInfo.clickUrl, VideoAdView.this.mediaKey, 1, 1, 2)) {
                        VideoAdView.this.host.onAdClicked();
                        VideoAdView.this.host.notifyCompleted();
                    }
                } catch (Exception unused) {
                }
            }
        });
        // This match-parent ImageView serves only as the loader's target and is never added to
        // this layout. The loaded bitmap is instead tiled in both directions as this view's
        // background.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        ImageView imageView = new ImageView(this.viewContext);
        imageView.setLayoutParams(layoutParams);
        AdConfigManager.getInstance().loadImageWithCallback("assets://syrivik/misadex_banner_bg.png", imageView, new ImageLoadListener() {
            @Override // imagelistener.ImageLoadListener
            public void onLoadingCancelled(String str2) {
            }

            @Override // imagelistener.ImageLoadListener
            public void onLoadingFailed(String str2, LoadError loadError) {
            }

            @Override // imagelistener.ImageLoadListener
            public void onLoadingComplete(String str2, View view, Bitmap bitmap) {
                // The flag is checked at completion time, so setting backgroundDisabled before the
                // asynchronous load finishes still keeps the background off.
                if (VideoAdView.this.backgroundDisabled) {
                    return;
                }
                BitmapDrawable bitmapDrawable = new BitmapDrawable(VideoAdView.this.getResources(), bitmap);
                Shader.TileMode tileMode = Shader.TileMode.REPEAT;
                bitmapDrawable.setTileModeXY(tileMode, tileMode);
                VideoAdView.this.setBackground(bitmapDrawable);
            }

            @Override // imagelistener.ImageLoadListener
            public void onLoadingStarted() {
            }
        });
    }

    public final void dismiss() {
        releaseResources();
        this.host.loadNextAd();
    }

    /**
     * Returns true only when videoUrl is set, the cache has a path for it, and the file opens and
     * is accepted as the data source. The previous player is released through AdCacheManager and
     * the new one is registered with it, and the stream is closed in finally on both outcomes.
     * surfaceCreated later replaces this player with one bound to the surface.
     */
    public final boolean prepareMediaPlayer() {
        String str = this.videoUrl;
        if (str != null && AdCacheManager.getInstance().getCachedVideoPath(str) != null) {
            try {
                AdCacheManager.getInstance().releasePlayer(this.player);
                this.player = new MediaPlayer();
                AdCacheManager.getInstance().addPlayer(this.player);
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(AdCacheManager.getInstance().getCachedVideoPath(this.videoUrl));
                    this.player.setDataSource(fileInputStream.getFD());
                    // 3 is AudioManager.STREAM_MUSIC.
                    this.player.setAudioStreamType(3);
                    return true;
                } catch (Exception e) {
                    Logger.getInstance().logException(getClass(), e);
                    return false;
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (Exception unused) {
                        }
                    }
                }
            } catch (Exception e4) {
                Logger.getInstance().logException(getClass(), e4);
                return false;
            }
        }
        return false;
    }

    /**
     * When ready is false, the image is shown without video. When ready is true but the player
     * cannot be prepared, the ad is dismissed instead of being shown without its video.
     */
    public static void showVideo(VideoAdView adView) {
        if (adView.ready) {
            if (adView.prepareMediaPlayer()) {
                // The surface is 88 by 50 dp and centred (gravity 17 is Gravity.CENTER). Its right
                // margin is (320 − 88) / 2 = 116 dp, which moves it 116 dp left of centre.
                int iDpToPx = AdConfigManager.getInstance().dpToPx(adView.viewContext, 88);
                int iDpToPx2 = AdConfigManager.getInstance().dpToPx(adView.viewContext, 320);
                int iDpToPx3 = AdConfigManager.getInstance().dpToPx(adView.viewContext, 50);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iDpToPx, iDpToPx3);
                layoutParams.gravity = 17;
                layoutParams.rightMargin = (iDpToPx2 - iDpToPx) / 2;
                // The surface is created once and reused by later calls; surfaceCreated runs when
                // it gets a drawing surface.
                if (adView.surfaceView == null) {
                    adView.surfaceView = new SurfaceView(adView.viewContext);
                    adView.surfaceView.getHolder().addCallback(adView);
                    // -3 is PixelFormat.TRANSLUCENT.
                    adView.surfaceView.getHolder().setFormat(-3);
                    adView.surfaceView.setZOrderMediaOverlay(true);
                    adView.surfaceView.setLayoutParams(layoutParams);
                    adView.addView(adView.surfaceView);
                }
                adView.show();
                return;
            }
            adView.dismiss();
            return;
        }
        adView.show();
    }

    public final void show() {
        Handler handler = this.handler;
        // Removing callbacks first stops a pending image timeout from dismissing the ad once it is
        // shown; result code 2 is reported, and only the impression URL is fired.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (this.imageRef != null && this.imageRef.get() != null) {
            if (AdConfigManager.getInstance().attachAdView((View) this, this.host)) {
                this.imageRef.get().setVisibility(0);
                this.host.reportAdResult(2);
                this.host.startEntryAnimation(this);
                AdItem adItem = this.adInfo;
                if (adItem != null && adItem.impressionUrl != null) {
                    new HttpRequest().execute(this.adInfo.impressionUrl, null, HttpRequest.HttpMethod.GET);
                    return;
                }
                return;
            }
            dismiss();
            return;
        }
        dismiss();
    }

    /**
     * Callbacks are stopped first, so a pending timeout cannot dismiss again after teardown and
     * make the host load another ad. Then the player, the surface and the image are released in
     * that order.
     */
    public final void releaseResources() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        AdCacheManager.getInstance().releasePlayer(this.player);
        AdConfigManager.getInstance().destroyView(this.surfaceView);
        try {
            if (this.imageRef != null && this.imageRef.get() != null) {
                AdConfigManager.getInstance().clearImage(this.imageRef.get());
                AdConfigManager.getInstance().destroyView((View) this.imageRef.get());
            }
        } catch (Exception unused) {
        }
        WeakReference<ImageView> weakReference = this.imageRef;
        if (weakReference != null) {
            weakReference.clear();
            this.imageRef = null;
        }
        removeAllViews();
    }

    /**
     * Release runs before the superclass call, so the player, surface and image are freed whenever
     * the view leaves the window.
     */
    @Override // android.view.ViewGroup, android.view.View
    public void onDetachedFromWindow() {
        releaseResources();
        super.onDetachedFromWindow();
    }

    /**
     * Pause and resume are forwarded to the player. Exceptions, such as state errors on a player
     * that has not been prepared, are swallowed.
     */
    public void onPause() {
        try {
            MediaPlayer mediaPlayer = this.player;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Exception unused) {
        }
    }

    public void onResume() {
        try {
            MediaPlayer mediaPlayer = this.player;
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception unused) {
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i2, int i3, int i4) {
        Logger.getInstance().debug(getClass(), "surfaceChanged");
    }

    /**
     * Releases the previous player, whether from prepareMediaPlayer or an earlier surface, and
     * registers a new one. The new player is bound to this holder, fed from the cached file, set
     * to loop and prepared asynchronously. An error opening the file is logged and the remaining
     * steps still run; any exception they throw is caught and logged by the outer handler.
     */
    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.getInstance().debug(getClass(), "surfaceCreated");
        try {
            AdCacheManager.getInstance().releasePlayer(this.player);
            this.player = new MediaPlayer();
            AdCacheManager.getInstance().addPlayer(this.player);
            this.player.setDisplay(surfaceHolder);
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(AdCacheManager.getInstance().getCachedVideoPath(this.videoUrl));
                this.player.setDataSource(fileInputStream.getFD());
                this.player.setAudioStreamType(3);
            } catch (Exception e) {
                Logger.getInstance().logException(getClass(), e);
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception unused) {
                    }
                }
            }
            this.player.setLooping(true);
            this.player.prepareAsync();
            this.player.setOnPreparedListener(new PreparedListener());
            this.player.setOnErrorListener(new ErrorListener());
        } catch (Exception e4) {
            Logger.getInstance().logException(getClass(), e4);
        }
    }

    /**
     * Only logs; the player is not released here but in releaseResources.
     */
    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.getInstance().debug(getClass(), "surfaceDestroyed");
    }

    /**
     * Static accessors; getImageRef and dismissView are the ones the image listener and timeout
     * task call.
     */
    public static boolean isReady(VideoAdView videoAdView) {
        return videoAdView.ready;
    }

    public static int getMode(VideoAdView videoAdView) {
        return videoAdView.mode;
    }

    public static Context getViewContext(VideoAdView videoAdView) {
        return videoAdView.viewContext;
    }

    public static AdItem getAdInfo(VideoAdView videoAdView) {
        return videoAdView.adInfo;
    }

    public static String getMediaKey(VideoAdView videoAdView) {
        return videoAdView.mediaKey;
    }

    public static BannerAdView getHost(VideoAdView videoAdView) {
        return videoAdView.host;
    }

    public static boolean isBackgroundDisabled(VideoAdView videoAdView) {
        return videoAdView.backgroundDisabled;
    }

    public static WeakReference getImageRef(VideoAdView videoAdView) {
        return videoAdView.imageRef;
    }

    public static void dismissView(VideoAdView videoAdView) {
        videoAdView.dismiss();
    }

    public static MediaPlayer getPlayer(VideoAdView videoAdView) {
        return videoAdView.player;
    }
}
