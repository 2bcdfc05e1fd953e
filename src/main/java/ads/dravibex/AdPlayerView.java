/*
 * Hosts an ad player backed by a TriDContentsView and reports progress to a StatusListener as
 * (event, detail) pairs. start must run first: it reads three options, builds rootLayout, creates
 * controlHandler and stateHandler, then checkEngineSupport builds the TriDLoader with both
 * handlers. Message 0 on controlHandler creates the player and loads contentsPath.
 * PlayerEventListener then posts message 100 on "ready", which starts playback and, unless
 * contentsPath contains "banner", adds replay, sound and close buttons. muted and vibrateMode are
 * shared with the click listeners and decide both the sound icon and the "sound" notice sent to
 * the player.
 */
package ads.dravibex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Map;
import java.util.Timer;

import ad.core.AdConfigManager;
import app.player.TriDContentsView;
import app.player.TriDLoader;

public class AdPlayerView extends LinearLayout {
    /**
     * Replaced by engineLoader.getEnginePath() when message 0 arrives, so the ENGINE_PATH option
     * only has to be non-empty for start to go on.
     */
    public String enginePath = "";
    public String contentsPath = "";
    public boolean muted = false;
    public Context context;
    public Activity activity;
    public RelativeLayout rootLayout;
    public TriDContentsView player;

    public TriDLoader engineLoader;
    public StatusListener statusListener;

    public String engineVersion = "";
    public ImageView soundButton;
    /**
     * Set by PlayerEventListener on a "tap" or "ready" notice and read by TimeoutTask; it is never
     * reset to false here.
     */
    public boolean playerReady = false;
    /**
     * True only while the ringer was in vibrate mode at start; the first tap on the sound button
     * clears it.
     */
    public boolean vibrateMode = false;

    /**
     * Side of each square control button in dp, turned into pixels through dpToPx in addControls.
     */
    public int buttonSizeDp = 35;
    public Handler controlHandler;
    public Handler stateHandler;
    public LinearLayout buttonBar;
    /**
     * Chosen in message 0 just before AddPlayerViewRunnable reads it, so it is null until then.
     */
    public RelativeLayout.LayoutParams playerLayoutParams;

    public AdPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Vibrate mode takes precedence over muted when choosing the icon, but the notice to the
     * player depends only on muted; start sets muted in vibrate mode, so the player is told "off".
     * Any exception is printed and swallowed.
     */
    public final void updateSoundIcon() {
        try {
            if (vibrateMode) {
                AdConfigManager.getInstance().loadImageInto("assets://syrivik/dravibex_vib_mode.png", soundButton);
            } else if (muted) {
                AdConfigManager.getInstance().loadImageInto("assets://syrivik/dravibex_sound_off.png", soundButton);
            } else {
                AdConfigManager.getInstance().loadImageInto("assets://syrivik/dravibex_sound_on.png", soundButton);
            }

            if (player != null) {
                player.notify("sound", muted ? "off" : "on");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "1" when ENGINE_VERSION, ENGINE_PATH or CONTENTS_PATH is null or empty, "4" when
     * checkEngineSupport fails, "2" when setup throws, and "0" otherwise; later failures arrive
     * through the listener instead.
     */
    public final String start(Activity hostActivity, StatusListener listener, Map<String, String> option) {
        setDim();
        this.engineVersion = option.get("ENGINE_VERSION");
        this.enginePath = option.get("ENGINE_PATH");
        this.contentsPath = option.get("CONTENTS_PATH");

        if (engineVersion == null || engineVersion.equals("")) {
            return "1";
        }
        if (enginePath == null || enginePath.equals("")) {
            return "1";
        }
        if (contentsPath == null || contentsPath.equals("")) {
            return "1";
        }

        this.activity = hostActivity;
        try {
            this.statusListener = listener;

            if (listener != null) {
                listener.onStatus(100, "1");
            }

            // rootLayout fills this view, and both the player and the button bar are added to it
            // later.
            rootLayout = new RelativeLayout(hostActivity);
            rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // The add is posted to the UI thread, so its failure can only be reported as (100,
            // "7"), because start has already returned by then.
            hostActivity.runOnUiThread(new Runnable() {
                public final void run() {
                    try {
                        addView(rootLayout);
                    } catch (Exception e) {
                        if (statusListener != null) {
                            statusListener.onStatus(100, "7");
                        }
                    }
                }
            });

            controlHandler = new Handler(Looper.getMainLooper()) {
                public final void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            String url = contentsPath;

                            // TimeoutTask runs on the Timer thread 4000 ms later and reports (100,
                            // "7") if playerReady is still false by then.
                            new Timer().schedule(new TimeoutTask(AdPlayerView.this), 4000);

                            // Banner content gets full width and a fixed 50dp height, for example
                            // 100px at density 2.0; other content wraps its own size.
                            if (url.contains("banner")) {
                                playerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
                            } else {
                                playerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            }

                            PlayerEventListener eventListener = new PlayerEventListener(AdPlayerView.this);

                            // With no loader nothing is built or loaded here, so only the timeout
                            // can report.
                            if (engineLoader != null) {
                                enginePath = engineLoader.getEnginePath();

                                try {
                                    File f = new File(enginePath);
                                    // A missing engine file reports (100, "6") and leaves player
                                    // null, which also skips goToApp below.
                                    if (f.exists()) {
                                        player = new TriDContentsView(context, null, null, null, eventListener, enginePath, false, false);
                                        player.setZOrderOnTop(false);
                                        player.setFocusable(true);
                                        player.setFocusableInTouchMode(true);
                                        // The view is added on the UI thread using
                                        // playerLayoutParams set above.
                                        activity.runOnUiThread(new AddPlayerViewRunnable(AdPlayerView.this));
                                    } else {
                                        if (statusListener != null) {
                                            statusListener.onStatus(100, "6");
                                        }
                                    }
                                } catch (Exception e2) {
                                    if (statusListener != null) {
                                        statusListener.onStatus(100, "7");
                                    }
                                }

                                // Loading starts here on the main looper, while the posted add may
                                // run afterwards.
                                if (player != null) {
                                    player.setVisibility(TriDContentsView.VISIBLE);
                                    player.goToApp(url, null);
                                }
                            }
                            break;
                        // Posted by PlayerEventListener once the content reports "ready".
                        case 100:
                            if (player == null) {
                                if (statusListener != null) {
                                    statusListener.onStatus(100, "7");
                                }
                            } else {
                                // The current sound state is sent right after "play", so playback
                                // starts muted when muted is true.
                                player.notify("action", "play");
                                player.notify("sound", muted ? "off" : "on");
                                if (statusListener != null) {
                                    statusListener.onStatus(100, "3");
                                }
                                if (!contentsPath.contains("banner")) {
                                    AdPlayerView.addControls(AdPlayerView.this, context);
                                }
                                // Clears the dim flag again; activity is set by now, which was not
                                // so at the first call in start.
                                setDim();
                            }
                            break;
                    }
                }
            };

            stateHandler = new Handler(Looper.getMainLooper()) {
                public final void handleMessage(Message msg) {
                    // The message itself is ignored; the loader state is mapped as 0 and 1 silent,
                    // 2 to (100, "9"), 3 to 6 to (400, "1") through (400, "4"), and anything else
                    // to (400, "9").
                    switch (engineLoader.getState()) {
                        case 0:
                            return;
                        case 1:
                            return;
                        case 2:
                            if (statusListener != null) {
                                statusListener.onStatus(100, "9");
                                return;
                            }
                            return;
                        case 3:
                            if (statusListener != null) {
                                statusListener.onStatus(400, "1");
                                return;
                            }
                            return;
                        case 4:
                            if (statusListener != null) {
                                statusListener.onStatus(400, "2");
                                return;
                            }
                            return;
                        case 5:
                            if (statusListener != null) {
                                statusListener.onStatus(400, "3");
                                return;
                            }
                            return;
                        case 6:
                            if (statusListener != null) {
                                statusListener.onStatus(400, "4");
                                return;
                            }
                            return;
                        default:
                            if (statusListener != null) {
                                statusListener.onStatus(400, "9");
                                return;
                            }
                            return;
                    }
                }
            };

            rootLayout.setVisibility(View.VISIBLE);

            // Both handlers have to exist before this call, because checkEngineSupport passes them
            // to the TriDLoader constructor and would otherwise hand it null.
            if (checkEngineSupport()) {
                String url = contentsPath;
                // Banners skip the ringer check and keep the current muted and vibrateMode values.
                if (!url.contains("banner")) {
                    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    int ringerMode = audio.getRingerMode();

                    // Silent mutes, vibrate mutes and shows the vibrate icon, and normal leaves
                    // sound on.
                    if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                        vibrateMode = false;
                        muted = true;
                    } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                        vibrateMode = true;
                        muted = true;
                    } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                        vibrateMode = false;
                        muted = false;
                    }

                    // Music already playing forces muted on, whatever the ringer mode.
                    if (audio.isMusicActive()) {
                        muted = true;
                    }
                }
                return "0";
            }
            return "4";
        } catch (Exception e4) {
            return "2";
        }
    }

    /**
     * Returns true only when reqGlEsVersion passes the threshold and the new loader is either
     * ready() or in state 0 or 1; a throwing getState counts as unsupported. Each call replaces
     * engineLoader with a new loader.
     */
    public final boolean checkEngineSupport() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo ci = am.getDeviceConfigurationInfo();

        if (ci.reqGlEsVersion >= 131072) { // 0x20000, OpenGL ES 2.0
            if (context != null) {
                engineLoader = new TriDLoader(context, controlHandler, engineVersion, stateHandler);
            }

            if (engineLoader != null && engineLoader.ready()) {
                return true;
            }

            if (engineLoader != null) {
                try {
                    // states 0 and 1 still count as supported
                    int engineState = engineLoader.getState();
                    if (engineState == 0 || engineState == 1) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Reports (100, "8") and releases the player only when both player and listener exist.
     * Clearing the listener afterwards silences the null-checked reports from TimeoutTask and
     * PlayerEventListener.
     */
    public void onDestroy() {
        if (player != null && statusListener != null) {
            if (statusListener != null) {
                statusListener.onStatus(100, "8");
            }
            player.release();
        }
        statusListener = null;
    }

    public void onPause() {
        if (player != null) {
            player.onPause();
        }
    }

    /**
     * Redraws the sound icon from the shared flags, takes focus back if it was lost, and asks the
     * player for a new frame.
     */
    public void onResume() {
        if (player != null) {
            player.onResume();
            updateSoundIcon();
            if (!player.isFocused()) {
                player.requestFocus();
            }
            player.requestRender();
        }
    }

    /**
     * Exceptions are swallowed, including the one thrown while activity is still null.
     */
    public void setDim() {
        try {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Rounds to the nearest pixel, for example 35dp at density 2.625 gives 91.875 + 0.5 = 92.375,
     * which becomes 92.
     */
    public final int dpToPx(int dp) {
        return (int) ((((float) dp) * this.context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Builds a right-aligned horizontal bar of replay, sound and close buttons and adds it to
     * rootLayout. The three buttons share one FrameLayout.LayoutParams of controlSizePx square.
     */
    public static void addControls(AdPlayerView playerView, Context context) {
        int controlSizePx = playerView.dpToPx(playerView.buttonSizeDp);

        ImageView replayButton = new ImageView(context);
        FrameLayout.LayoutParams controlLayoutParams = new FrameLayout.LayoutParams(controlSizePx, controlSizePx);
        replayButton.setLayoutParams(controlLayoutParams);
        AdConfigManager.getInstance().loadImageInto("assets://syrivik/dravibex_btn_replay.png", replayButton);
        replayButton.setOnClickListener(new ReplayClickListener(playerView));

        // Stored on the view so that updateSoundIcon can swap its image later; the icon is set
        // before the click listener is attached.
        playerView.soundButton = new ImageView(context);
        playerView.soundButton.setLayoutParams(controlLayoutParams);
        playerView.updateSoundIcon();
        playerView.soundButton.setOnClickListener(new MuteClickListener(playerView));

        ImageView closeButton = new ImageView(context);
        closeButton.setLayoutParams(controlLayoutParams);
        AdConfigManager.getInstance().loadImageInto("assets://syrivik/dravibex_btn_close.png", closeButton);
        closeButton.setOnClickListener(new CloseClickListener(playerView));

        playerView.buttonBar = new LinearLayout(context);
        LinearLayout.LayoutParams buttonBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playerView.buttonBar.setOrientation(HORIZONTAL);
        playerView.buttonBar.setGravity(Gravity.RIGHT);
        playerView.buttonBar.addView(replayButton);
        playerView.buttonBar.addView(playerView.soundButton);
        playerView.buttonBar.addView(closeButton);
        playerView.rootLayout.addView(playerView.buttonBar, buttonBarLayoutParams);
    }

    /**
     * These static accessors let the listener and runnable classes reach the view's fields.
     */
    public static RelativeLayout getRootLayout(AdPlayerView playerView) {
        return playerView.rootLayout;
    }

    /**
     * Returns the value just stored, so callers can chain it.
     */
    public static boolean setMuted(AdPlayerView playerView, boolean muted) {
        playerView.muted = muted;
        return muted;
    }

    public static boolean clearVibrateMode(AdPlayerView playerView) {
        playerView.vibrateMode = false;
        return false;
    }

    public static void refreshSoundIcon(AdPlayerView playerView) {
        playerView.updateSoundIcon();
    }

    public static StatusListener getStatusListener(AdPlayerView playerView) { return playerView.statusListener; }
    public static String getContentsPath(AdPlayerView playerView) { return playerView.contentsPath; }
    public static TriDContentsView getPlayer(AdPlayerView playerView) { return playerView.player; }
    public static boolean isMuted(AdPlayerView playerView) { return playerView.muted; }
    public static Context getContext(AdPlayerView playerView) { return playerView.context; }
    public static TriDLoader getEngineLoader(AdPlayerView playerView) { return playerView.engineLoader; }

    public static Activity getActivity(AdPlayerView playerView) {
        return playerView.activity;
    }
    public static boolean isPlayerReady(AdPlayerView playerView) {
        return playerView.playerReady;
    }
    public static boolean markPlayerReady(AdPlayerView playerView) {
        playerView.playerReady = true;
        return true;
    }
    public static Handler getControlHandler(AdPlayerView playerView) {
        return playerView.controlHandler;
    }
    public static RelativeLayout.LayoutParams getPlayerLayoutParams(AdPlayerView playerView) {
        return playerView.playerLayoutParams;
    }

}
