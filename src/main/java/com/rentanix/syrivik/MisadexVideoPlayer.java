/*
 * Shows one video ad full screen in landscape, building every control in code and reporting how
 * far the viewer got. onCreate reads the launch extras and builds the view tree, then onResume
 * schedules showVideo, which picks a cached file or streams the URL. The nested listeners drive
 * playback: PreparedListener seeks to the saved position and starts the progressUpdater loop, and
 * CompletionListener parks the video at its end and shows the replay and landing buttons. The play
 * position is shared per ad key through AdCacheManager's min interval, so a relaunch resumes where
 * the last run stopped. The max interval holds the furthest second already reported, so
 * sendProgressReport posts only new progress.
 */
package com.rentanix.syrivik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.misadex.ad.AdCacheManager;
import app.misadex.ad.LandingListener;

import ad.core.AdConfigManager;

import app.log.HttpRequest;
import app.log.Logger;

import java.util.concurrent.TimeUnit;

@SuppressLint({"NewApi", "ClickableViewAccessibility", "DefaultLocale"})
public class MisadexVideoPlayer extends Activity {

    // Period of the progressUpdater loop in milliseconds; PreparedListener schedules the first
    // tick at a tenth of it, 100 ms.
    public final int updateIntervalMs = 1000;

    // Holds the replay and landing icons; it stays hidden until CompletionListener shows it, and
    // showVideo sets it GONE again when a replay starts.
    public LinearLayout endButtons = null;
    public ImageView replayButton;
    public ImageView landingButton;

    // Label of the top-left text button; onCreate falls back to "GO" when the btnText extra is
    // null or empty.
    public String buttonText = "";

    // Playback position in milliseconds. It is loaded from the ad's min interval, saved on pause
    // and completion, used by PreparedListener as the seek target and by sendProgressReport as the
    // reported time.
    public int position = 0;
    // Filled by PreparedListener from the video duration, truncated to whole seconds, and only
    // while it is still 0 or less.
    public int durationSeconds = 0;    // 영상 총길이 (초 단위)

    public VideoView videoView;
    public ProgressBar progressBar;
    // Set in onPrepared and cleared on error or pause, so toggleSound changes the volume only
    // while a prepared player is held.
    public MediaPlayer mediaPlayer;

    public String playUrl = null;
    // Passed with playUrl to getVideoPathForSize; when it is 0 or less the cache is not consulted
    // and the URL is streamed.
    public int videoLength = 0;
    public String clickUrl = null;
    public String reportUrl = null;
    public String replayUrl = null;
    // Set true only by CompletionListener; ReplayClickListener reads it to decide whether a replay
    // restarts at 0 and sends the replay request.
    public Boolean completed = false;
    // Set by ErrorListener so that a completion callback arriving after an error returns early;
    // PreparedListener clears it on each new prepare.
    public boolean error = false;
    public String mediaKey = null;

    // 광고 ID
    public String adKey = null;

    public SeekBar seekBar;
    public TextView actionButton;
    public TextView elapsedText;
    public TextView remainingText;

    // Listener stored in AdCacheManager.landingListeners under adKey, or null; when present,
    // openLanding hands the URL to it instead of opening the URL itself.
    public LandingListener landingCallback;

    // Toggled by toggleSound; PreparedListener applies it again to each newly prepared player, so
    // the choice survives a replay.
    public boolean muted = false;
    public ImageView soundButton;
    public RelativeLayout soundLayout;

    public int inventory = 0;

    public int service = 2;

    // Rounds to the nearest pixel by adding 0.5 before the int cast; for example, 10 dp at density
    // 2.75 gives 27.5 + 0.5 = 28 px.
    public final int dipToPixels(int dipValue) {
        // DisplayMetrics class provides generic information about a display.
        // For example, to access the display metrics for the current screen,
        // use getResources().getDisplayMetrics();

        // 160 dips = 1 inch
        // DisplayMetrics 에서 제공하는 정보는 density = DisplayMetrics.density
        // density = dpi / 160

        return (int)(dipValue * getResources().getDisplayMetrics().density + 0.5f);
    }

    // 각  pixel density 별 최적 resource 선택을 위한 dpi 변환
    public static float scaleDpToPx(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int metricsDPI = metrics.densityDpi;

        // Callers truncate the result with an int cast; for example, 70 dp at 420 dpi gives 70 *
        // 420 / 160 = 183.75, which is used as 183 px.
        float densityRatio = ((float)metricsDPI) / DisplayMetrics.DENSITY_DEFAULT;

        return dp * densityRatio;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so the title is removed ahead of
        // building the view tree.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // getExtras returns null when the intent carries no extras, so this activity has to be
        // started with the extras read below.
        Bundle extras = getIntent().getExtras();

        this.playUrl = extras.getString("play_url");
        this.videoLength = extras.getInt("video_length");
        this.clickUrl = extras.getString("clk_url");
        this.reportUrl = extras.getString("v_report_url");
        this.replayUrl = extras.getString("v_replay_url");
        this.mediaKey = extras.getString("mediaKey");
        this.adKey = extras.getString("xid");
        // Resume point in milliseconds that an earlier pause or completion stored for this ad.
        this.position = AdCacheManager.getInstance().getMinInterval(this.adKey);
        this.inventory = extras.getInt("inventory");
        // Falls back to 2 when the svc extra is absent.
        service = extras.getInt("svc", 2);

        buttonText = extras.getString("btnText");

        // 영상 재생 종료 후 버튼명 준비
        if ((buttonText == null) || buttonText.equals("")) {
            buttonText = "GO";
        }

        if (this.adKey != null) {

            AdCacheManager acm = AdCacheManager.getInstance();
            LandingListener callback = null;

            // A key with no registered listener leaves landingCallback null, which makes
            // openLanding open the URL directly.
            if ((this.adKey != null) && acm.landingListeners.containsKey(this.adKey)) {
                callback = acm.landingListeners.get(this.adKey);
            }

            this.landingCallback = callback;
        }

        RelativeLayout container = new RelativeLayout(this);
        container.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(Color.BLACK);

        setContentView(container);

        // VideoView 준비
        videoView = new VideoView(this);

        RelativeLayout.LayoutParams videoViewLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // -1 equals RelativeLayout.TRUE, so the video fills the width and is centred vertically.
        videoViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        videoView.setLayoutParams(videoViewLayout);
        // Stays invisible until showVideo has set a source.
        videoView.setVisibility(View.INVISIBLE);

        // videoView 를 넣기
        container.addView(videoView);

        // videoView Prepared 되었을때 이벤트
        videoView.setOnPreparedListener(new PreparedListener(this));

        // videoView 완료 상태 시 이벤트
        videoView.setOnCompletionListener(new CompletionListener(this));

        // videoView Error 발생 시 이벤트
        videoView.setOnErrorListener(new ErrorListener(this));

        // 텍스트 버튼 (GO!) 표시용 텍스트뷰 생성
        int padding = dipToPixels(10);
        actionButton = new TextView(this);

        // 텍스트 버튼 (GO!) 위치를 위한 레이아웃 파라미터 생성
        RelativeLayout.LayoutParams actionButtonLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                dipToPixels(28));

        // 레이아웃 파라미터 적용
        actionButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        actionButtonLayout.setMargins(padding, padding, 0, 0);
        actionButton.setLayoutParams(actionButtonLayout);

        // 텍스트 버튼 (GO!) 기본 속성 지정
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setTextColor(0xFF3877B8);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        actionButton.setText(this.buttonText);

        // Both the ColorStateList and the StateListDrawable take the first entry that matches, so
        // the empty default state must come last or it would hide the pressed and selected
        // entries.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed}, // pressed
                new int[] { android.R.attr.state_selected}, // selected
                new int[] { }  // default
        };

        int[] colors1 = new int[] {
                0xFFEFEFEF, // pressed
                0xFFEFEFEF, // selected
                Color.WHITE  // default
        };

        ColorStateList myList1 = new ColorStateList(states, colors1);
        actionButton.setTextColor(myList1);

        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] {android.R.attr.state_pressed}, makeRoundedDrawable(0x4C338EFF));
        sld.addState(new int[] {android.R.attr.state_selected}, makeRoundedDrawable(0x4C338EFF));

        ShapeDrawable generatedDrawable = makeRoundedDrawable(0xFF338EFF);
        // Uses the same formula as dipToPixels(10); the horizontal padding on the default
        // background gives the label room on both sides.
        int paddingGoButton = (int) ((10 * getResources().getDisplayMetrics().density) + 0.5f);
        generatedDrawable.setPadding(paddingGoButton,0 ,paddingGoButton , 0);
        sld.addState(new int[] {}, generatedDrawable);
        actionButton.setBackground(sld);

        // 텍스트 버튼 (GO!) 클릭시 랜딩 이벤트
        actionButton.setOnClickListener(new TextButtonClickListener(this));

        container.addView(actionButton);

        // 영상 끝난 후 Replay / 랜딩 표시용 레이아웃 생성
        RelativeLayout.LayoutParams endButtonsLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Centres the replay and landing pair over the video.
        endButtonsLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        endButtons = new LinearLayout(this);
        endButtons.setLayoutParams(endButtonsLayout);
        endButtons.setOrientation(LinearLayout.HORIZONTAL);
        endButtons.setVisibility(View.INVISIBLE);

        // The end icons are 70 dp square, converted with scaleDpToPx rather than dipToPixels.
        int endBtnSize = (int)scaleDpToPx(70, this);
        LinearLayout.LayoutParams replayButtonLyParam = new LinearLayout.LayoutParams(endBtnSize, endBtnSize);
        this.replayButton = new ImageView(this);
        this.replayButton.setLayoutParams(replayButtonLyParam);
        this.replayButton.setOnClickListener(new ReplayClickListener(this));
        AdConfigManager.getInstance().loadImageInto("assets://syrivik/native_btn_replay.png", replayButton);
        endButtons.addView(this.replayButton);

        LinearLayout.LayoutParams landingButtonLyParam = new LinearLayout.LayoutParams(endBtnSize, endBtnSize);
        this.landingButton = new ImageView(this);
        this.landingButton.setLayoutParams(landingButtonLyParam);
        // The margin is set after setLayoutParams on the same params object, which the view keeps,
        // so it still applies; it spaces the two icons half a button width apart.
        landingButtonLyParam.leftMargin = endBtnSize / 2;
        this.landingButton.setOnClickListener(new LandingClickListener(this));
        AdConfigManager.getInstance().loadImageInto("assets://syrivik/native_btn_landing.png", landingButton);
        endButtons.addView(this.landingButton);

        container.addView(this.endButtons);

        int buttonSize = (int)scaleDpToPx(40, this);
        // A 40 dp layer in the top-right corner takes the close clicks, giving a larger touch
        // target than the 28 dp image inside it.
        RelativeLayout.LayoutParams btnCloseLayout = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        btnCloseLayout.setMargins(0, padding, padding, 0);
        btnCloseLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        // 클릭 이벤트를 감지 하기 위한 레이아웃 추가
        RelativeLayout btnCloseLyLayer = new RelativeLayout(this);
        btnCloseLyLayer.setLayoutParams(btnCloseLayout);
        btnCloseLyLayer.setOnClickListener(new CloseClickListener(this));
        // btnClose 이미지가 저장된 레이아웃 생성
        int btnCloseImgSize = (int)scaleDpToPx(28, this);
        RelativeLayout.LayoutParams btnCloseImgLayout = new RelativeLayout.LayoutParams(
                btnCloseImgSize,
                btnCloseImgSize);
        btnCloseImgLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        //생성한 닫기 이미지를위한 레이아웃에 추가
        ImageView btnCloseImg = new ImageView(this);
        btnCloseImg.setLayoutParams(btnCloseImgLayout);
        btnCloseImg.setAlpha(0.8f);
        AdConfigManager.getInstance().loadImageInto("assets://syrivik/misadex_btn_close.png", btnCloseImg);

        btnCloseLyLayer.addView(btnCloseImg);
        container.addView(btnCloseLyLayer);

        int soundBtnMarginRight = (int)scaleDpToPx(2, this);
        int soundBtnMarginBottom = (int)scaleDpToPx(8, this);

        int soundClickLayerSize = (int)scaleDpToPx(40, this);
        RelativeLayout.LayoutParams soundLayoutParam = new RelativeLayout.LayoutParams(soundClickLayerSize, soundClickLayerSize);
        soundLayoutParam.setMargins(0, 0, soundBtnMarginRight, soundBtnMarginBottom);
        soundLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        soundLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        // 클릭 이벤트를 감지 하기 위한 레이아웃 추가
        soundLayout = new RelativeLayout(this);
        soundLayout.setLayoutParams(soundLayoutParam);
        // Hidden until PreparedListener shows it, so the mute toggle appears only once a player
        // exists.
        soundLayout.setVisibility(View.INVISIBLE);
        soundLayout.setOnClickListener(new SoundToggleListener(this));

        // The 22 dp icon repeats the layer's right and bottom margins inside the 40 dp click
        // layer.
        int soundBtnSize = (int)scaleDpToPx(22, this);
        RelativeLayout.LayoutParams soundButtonParam = new RelativeLayout.LayoutParams(soundBtnSize, soundBtnSize);
        soundButtonParam.setMargins(0, 0, soundBtnMarginRight, soundBtnMarginBottom);
        soundButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        soundButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        soundButton = new ImageView(this);
        soundButton.setLayoutParams(soundButtonParam);
        AdConfigManager.getInstance().loadImageInto("assets://syrivik/native_sound_on.png", soundButton);

        soundLayout.addView(soundButton);
        container.addView(soundLayout);

        // 프로그레스바 추가
        RelativeLayout.LayoutParams progressBarLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        progressBarLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressBar = new ProgressBar(this);
        progressBar.setLayoutParams(progressBarLayout);

        // The spinner is added after the other views, so it draws above them; PreparedListener
        // hides it once the video is ready.
        container.addView(progressBar);

        RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        progressLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Bottom bar laid out as elapsed time, progress bar and remaining time.
        LinearLayout progressLinearLayout = new LinearLayout(this);
        progressLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        progressLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        progressLinearLayout.setLayoutParams(progressLayout);

        container.addView(progressLinearLayout);

        int timeMargin = dipToPixels(4);

        LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        textLayout.leftMargin = timeMargin;
        textLayout.rightMargin = timeMargin;

        elapsedText = new TextView(this);
        elapsedText.setLayoutParams(textLayout);
        elapsedText.setTextColor(Color.WHITE);
        elapsedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        elapsedText.setText("00:00");

        progressLinearLayout.addView(elapsedText);

        int progressSize = dipToPixels(1);

        // Zero width with weight 1 lets the bar take all the width the two time labels leave.
        LinearLayout.LayoutParams progressBarLayout2 = new LinearLayout.LayoutParams(0, progressSize);

        progressBarLayout2.weight = 1;

        seekBar = new SeekBar(this);
        seekBar.setLayoutParams(progressBarLayout2);

        // Consumes every touch so the bar only shows progress and cannot be dragged to seek.
        seekBar.setOnTouchListener(new TouchBlockListener(this));

        PaintDrawable frontDraw = new PaintDrawable(0xFF2A87FF);
        frontDraw.setCornerRadius(progressSize);
        Drawable progressDrawable = new ClipDrawable(frontDraw,
                Gravity.CENTER_VERTICAL|Gravity.LEFT, ClipDrawable.HORIZONTAL);

        PaintDrawable backDraw = new PaintDrawable(0xff444444);
        backDraw.setCornerRadius(progressSize);
        // Assumes the default progress drawable is a LayerDrawable with the standard background
        // and progress layer ids. The progress layer is clipped from the left, so its visible
        // width follows progress over max.
        LayerDrawable layers = (LayerDrawable) seekBar.getProgressDrawable();
        layers.setDrawableByLayerId(android.R.id.background, backDraw);
        layers.setDrawableByLayerId(android.R.id.progress, progressDrawable);

        ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        // A transparent thumb hides the drag handle.
        seekBar.setThumb(transparentDrawable);

        progressLinearLayout.addView(seekBar);

        remainingText = new TextView(this);
        remainingText.setLayoutParams(textLayout);
        remainingText.setTextColor(Color.WHITE);
        remainingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        remainingText.setText("- 00:00");

        progressLinearLayout.addView(remainingText);
    }

    // The position is read before stopPlayback, which releases the player. It is stored in the
    // field for the report and in AdCacheManager for the next launch. finish() at the end closes
    // the ad instead of keeping it paused in the back stack.
    @Override
    public void onPause() {

        // 화면 탈출시 videoView 재생 여부 확인 하여
        // 재생 중이라면 정지 함, stopPlayBack()은 pause()와는 달리 MediaPlayer를 정지 시킴
        if (videoView.isPlaying()) {
            try {
                position = videoView.getCurrentPosition();

                AdCacheManager.getInstance().setMinInterval(adKey, position);
                videoView.stopPlayback();

                mediaPlayer = null;

            } catch (Exception e) {
                Logger.getInstance().error(getClass(), e);
            }
        }

        sendProgressReport();

        super.onPause();
        finish();
    }

    @Override
    public void onResume() {
        try {

            // videoView 재생 시작
            if (videoView != null) {
                // showVideo runs 500 ms later through the view's message queue on the UI thread,
                // not inside onResume itself.
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showVideo(MisadexVideoPlayer.this);
                    }
                }, 500);
            }
        } catch (Exception e) {
            Logger.getInstance().error(getClass(), e);
        }

        super.onResume();
    }

    // With a callback, the activity finishes first and the callback receives the built landing
    // URL. It falls back to the raw click URL when the builder returns null or empty, and receives
    // null if building throws. Without a callback, AdConfigManager opens the URL itself with the
    // same arguments.
    public static void openLanding(MisadexVideoPlayer player) {

        // 랜딩 콜백이 등록되어 있으면 콜백으로 URL 전달
        if (player.landingCallback != null) {

            player.finish();            // 광고(현재 액티비티) 종료

            // Click URL 전달
            try {

                String landingUrl = AdConfigManager.getInstance().buildLandingUrl(player, player.clickUrl, player.mediaKey, 2, 4, 2);

                if (landingUrl != null && !landingUrl.equals("")) {
                    player.landingCallback.onLanding(landingUrl);
                } else {
                    player.landingCallback.onLanding(player.clickUrl);
                }

            } catch (Exception e) {

                LandingListener callback = player.landingCallback;

                if (callback != null) {
                    callback.onLanding(null);
                }
            }

            return;
        }

        // URL 로딩 콜백 없이 직접 Landing 호출
        AdConfigManager.getInstance().openLandingUrl(player, player.clickUrl, player.mediaKey, 2, 4, 2);
    }

    // Uses a local file when getVideoPathForSize finds one for this URL and length; otherwise the
    // URL is parsed and streamed. Setting a source makes VideoView prepare again, which fires
    // PreparedListener. The spinner shows until then, and the end buttons become GONE for the new
    // run.
    public static void showVideo(MisadexVideoPlayer player) {
        player.endButtons.setVisibility(View.GONE);

        boolean isCached = false;

        if ((player.playUrl != null) && (player.videoLength > 0)) {
            isCached = (AdCacheManager.getInstance().getVideoPathForSize(player.playUrl, player.videoLength) != null);
        }

        if (isCached) {
            player.videoView.setVideoPath(AdCacheManager.getInstance().getCachedVideoPath(player.playUrl));
        } else {
            player.videoView.setVideoURI(Uri.parse(player.playUrl));
        }

        if (!player.videoView.isShown()){
            player.videoView.setVisibility(View.VISIBLE);
        }

        if(!player.progressBar.isShown()){
            player.progressBar.setVisibility(View.VISIBLE);
        }
    }

    // Flips the flag first, then applies it to the current player when one is held and swaps the
    // icon. With no player held, PreparedListener applies the flag later.
    public static void toggleSound(MisadexVideoPlayer player) {
        player.muted = !player.muted;

        if (player.mediaPlayer != null) {
            if (player.muted) {
                player.mediaPlayer.setVolume(0, 0);
            } else {
                player.mediaPlayer.setVolume(1.0f, 1.0f);
            }
        }

        if (player.soundButton != null) {
            AdConfigManager.getInstance().loadImageInto(player.muted ? "assets://syrivik/native_sound_off.png" : "assets://syrivik/native_sound_on.png", player.soundButton);
        }
    }

    // RoundRectShape takes eight values, an x and a y radius for each corner, all set to 2 dp
    // here; null inner arguments give a filled shape.
    public final ShapeDrawable makeRoundedDrawable(int argb) {

        int pixels = dipToPixels(2);     // 둥근 각 크기

        float outerRadius[] = new float[8];

        outerRadius[0] = outerRadius[1] = outerRadius[2] = outerRadius[3] = pixels;
        outerRadius[4] = outerRadius[5] = outerRadius[6] = outerRadius[7] = pixels;

        ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(outerRadius , null, null));

        sd.getPaint().setColor(argb);

        return sd;
    }

    // Reschedules itself on the seek bar's queue every updateIntervalMs while the video plays.
    // Once playback stops the chain ends, and PreparedListener or ReplayClickListener starts it
    // again. Each post in this class is preceded by removeCallbacks, so at most one copy is
    // pending.
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {

                updateProgress(MisadexVideoPlayer.this, videoView.getCurrentPosition());

                // 매초 진행이 있으므로 일정 시간이 지나면, 핸들러 취소하고 다시 동일 핸들러로 동작 시킴
                seekBar.removeCallbacks(progressUpdater);
                seekBar.postDelayed(progressUpdater, updateIntervalMs);
            }
        }
    };

    // Takes a position in milliseconds. The labels show whole seconds, while the seek bar takes
    // the raw milliseconds to match its max from getDuration. For example, 83500 ms with
    // durationSeconds 120 shows "01:23" and "- 00:37".
    public static void updateProgress(MisadexVideoPlayer player, int percent) {
        int tmpPosition = (int) TimeUnit.MILLISECONDS.toSeconds(percent);
        int tmpRemaining = player.durationSeconds - tmpPosition;

        String elapsedTime = String.format("%02d:%02d", tmpPosition / 60, tmpPosition % 60);
        player.elapsedText.setText(elapsedTime);

        String remainingTime = String.format("- %02d:%02d", tmpRemaining / 60, tmpRemaining % 60);
        player.remainingText.setText(remainingTime);

        if (player.seekBar != null) {
            player.seekBar.setProgress(percent);
        }
    }

    // Reports only when the position passes the furthest second already recorded in the ad's max
    // interval, and raises that mark before sending the GET. The query starts with ? or &
    // depending on whether the URL already has one. complete is Y once time reaches duration:
    // 30400 ms with duration 30 sends time=30 and Y, while 29900 ms sends time=29 and N.
    public final void sendProgressReport() {
        if (this.reportUrl != null) {
            int currentMaxTimeSecs = AdCacheManager.getInstance().getMaxInterval(this.adKey);
            int curPosition = (int) TimeUnit.MILLISECONDS.toSeconds(this.position);

            if (currentMaxTimeSecs < curPosition) {
                AdCacheManager.getInstance().setMaxInterval(this.adKey, curPosition);

                String postUrl = ((this.reportUrl.indexOf("?") < 0) ?
                        this.reportUrl + "?time=" + curPosition + "&duration=" + this.durationSeconds + "&complete=" + ((this.durationSeconds > curPosition) ? "N" : "Y") :
                        this.reportUrl + "&time=" + curPosition + "&duration=" + this.durationSeconds + "&complete=" + ((this.durationSeconds > curPosition) ? "N" : "Y"));

                HttpRequest httpRequest = new HttpRequest();
                httpRequest.execute(postUrl, null, HttpRequest.HttpMethod.GET);
            }
        }
    }

    // Sends the GET only when a replay URL came with the extras; ReplayClickListener calls it only
    // after completion.
    public static void sendReplayRequest(MisadexVideoPlayer player) {
        if (player.replayUrl != null) {
            new HttpRequest().execute(player.replayUrl, null, HttpRequest.HttpMethod.GET);
        }
    }

    // Clicks on the sound layer flip mute through toggleSound.
    public static final class SoundToggleListener implements View.OnClickListener {
        private final MisadexVideoPlayer videoPlayer;

        public SoundToggleListener(MisadexVideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public final void onClick(View v) {
            toggleSound(videoPlayer);
        }
    }

    // Returning true consumes every touch on the seek bar.
    public static final class TouchBlockListener implements View.OnTouchListener {
        private final MisadexVideoPlayer videoPlayer;

        public TouchBlockListener(MisadexVideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    // Runs each time VideoView finishes preparing a source, including every replay.
    public static final class PreparedListener implements MediaPlayer.OnPreparedListener {
        private final MisadexVideoPlayer videoPlayer;

        public PreparedListener(MisadexVideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public final void onPrepared(MediaPlayer mp) {
            if (videoPlayer.durationSeconds <= 0) {
                videoPlayer.durationSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(videoPlayer.videoView.getDuration());
            }

            // Max is in milliseconds, so updateProgress can pass positions straight through.
            videoPlayer.seekBar.setMax(videoPlayer.videoView.getDuration());

            videoPlayer.seekBar.removeCallbacks(videoPlayer.progressUpdater);
            videoPlayer.seekBar.postDelayed(videoPlayer.progressUpdater, videoPlayer.updateIntervalMs / 10);

            videoPlayer.mediaPlayer = mp;

            if (videoPlayer.muted) {
                mp.setVolume(0, 0);
            }

            // videoView의 총길이와 이전에 재생했던 위치를 비교하여
            // 재생위치가 기존 재생시간보다 길 경우에는 처음부터 재생하게 위치조정을 해줌
            if (videoPlayer.videoView.getDuration() <= videoPlayer.position) {
                videoPlayer.position = 0;
            }

            videoPlayer.error = false;
            videoPlayer.completed = Boolean.FALSE;

            // Playback starts first and then jumps to the saved position.
            mp.start();

            // 처음 재생이거나 또는 재생중에 홈이나 다른 액티비티로 잠시 갔다 올때,
            // 마지막 재생위치로 이동하게 함
            mp.seekTo(videoPlayer.position);

            // Once ready, the spinner is hidden and the mute toggle is shown.
            if (videoPlayer.progressBar.isShown()) {
                videoPlayer.progressBar.setVisibility(View.GONE);
            }

            if (!videoPlayer.soundLayout.isShown()) {
                videoPlayer.soundLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // Stops the update loop, draws the final progress, parks the player paused at its end, stores
    // that end as the resume point, shows the end buttons and reports. The stored end makes the
    // next prepare restart from 0.
    public static final class CompletionListener implements MediaPlayer.OnCompletionListener {
        private final MisadexVideoPlayer videoPlayer;

        public CompletionListener(MisadexVideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public final void onCompletion(MediaPlayer player) {
            if (videoPlayer.error) {
                return;
            }

            videoPlayer.completed = true;
            // The full duration becomes the position, so the report's time reaches the duration
            // and is sent with complete=Y.
            videoPlayer.position = player.getDuration();

            if (videoPlayer.seekBar != null) {
                videoPlayer.seekBar.removeCallbacks(videoPlayer.progressUpdater);

                updateProgress(videoPlayer, videoPlayer.position);
            }

            // videoView의 재생 시점을 비디오뷰의 끝으로...
            player.seekTo(videoPlayer.position);
            player.pause();

            // Storing the end means a relaunch of this ad also restarts at 0 through
            // PreparedListener's check.
            AdCacheManager.getInstance().setMinInterval(videoPlayer.adKey, videoPlayer.position);
            videoPlayer.endButtons.setVisibility(View.VISIBLE);

            videoPlayer.sendProgressReport();
        }
    }

    // Returning false leaves VideoView's own error handling in place. The flags make a later
    // completion return early, and dropping the player stops toggleSound from touching it.
    public static final class ErrorListener implements MediaPlayer.OnErrorListener {
        private final MisadexVideoPlayer videoPlayer;

        public ErrorListener(MisadexVideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public final boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.getInstance().error(ErrorListener.class, "MediaPlayer what:" + what + ", extra:" + extra);
            videoPlayer.error = true;
            videoPlayer.completed = false;
            videoPlayer.mediaPlayer = null;
            return false;
        }
    }

    // Sends the top text button to openLanding.
    public static final class TextButtonClickListener implements View.OnClickListener {
        private final MisadexVideoPlayer videoPlayer;

        public TextButtonClickListener(MisadexVideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public final void onClick(View v) {
            openLanding(videoPlayer);
        }
    }

    // After completion, resets the position to 0 and sends the replay request; otherwise playback
    // resumes from the current position field. Either way showVideo reloads the source and the
    // update loop is re-armed.
    public static final class ReplayClickListener implements View.OnClickListener {
        private final MisadexVideoPlayer videoPlayer;

        public ReplayClickListener(MisadexVideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public final void onClick(View v) {
            if (videoPlayer.completed) {
                videoPlayer.position = 0;

                sendReplayRequest(videoPlayer);
            }

            showVideo(videoPlayer);

            videoPlayer.seekBar.removeCallbacks(videoPlayer.progressUpdater);
            videoPlayer.seekBar.postDelayed(videoPlayer.progressUpdater, videoPlayer.updateIntervalMs);
        }
    }

    // Sends the landing icon on the end screen to openLanding.
    public static final class LandingClickListener implements View.OnClickListener {
        private final MisadexVideoPlayer videoPlayer;

        public LandingClickListener(MisadexVideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public final void onClick(View v) {
            openLanding(videoPlayer);
        }
    }

    // Reports before finishing. onPause, which finish() leads to, sends again, but the
    // max-interval check suppresses that request unless the position has moved to a later second.
    public static final class CloseClickListener implements View.OnClickListener {
        private final MisadexVideoPlayer videoPlayer;

        public CloseClickListener(MisadexVideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public final void onClick(View v) {
            videoPlayer.sendProgressReport();

            videoPlayer.finish();
        }
    }
}
