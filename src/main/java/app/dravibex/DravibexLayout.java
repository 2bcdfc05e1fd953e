/*
 * Hosts 3D engine content and a button overlay inside this LinearLayout, and relays messages
 * between the engine, the device and the host app. loadEngine creates a TriDLoader that reports
 * progress through stateHandler. showContents, once the loader is ready, builds a container, a
 * MenuOverlayView and a TouchAdView wired to a BrowserSettings callback. startApp then attaches
 * those views on the main thread and loads the URL, with a 4000 ms watchdog. Engine messages drive
 * playHandler, the sound flags, the buttons, the sensors and the PlayerEvent notifications sent to
 * the TriggerListener; activity lifecycle calls are forwarded to the views.
 */
package app.dravibex;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.log.Logger;
import app.player.BrowserSettings;
import app.player.TriDLoader;
import sensor.MicMonitor;
import sensor.SensorDataListener;
import sensor.SensorMonitor;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ControlClickListener so that the MenuOverlayView created in showContents can pass
 * this layout as its click target; button presses arrive in onControlClick as indices.
 */
public class DravibexLayout extends LinearLayout implements ControlClickListener {
    /**
     * Set in the constructor and used for system services, the loader, the views and the monitors.
     */
    public Context context;
    /**
     * Engine Path
     */
    public String enginePath = "";
    /**
     * AD URL
     */
    public String appUrl = "";
    /**
     * Flag for check contents have been received a message from engine
     */
    public boolean contentsTouched = false;
    /**
     * TriD SyriVik TOUCH Contents Mode : [FULL, BANNER, VIRTUAL, ICON]
     */
    public String mode = "FULL";
    /**
     * TriD SyriVik TOUCH Contents Screen Layout ID
     */
    public String screenId = "";
    /**
     * TriD SyriVik TOUCH Contents Banner Mode Ratio
     */
    public float bannerRatio = 0.3f;
    /**
     * TriD SyriVik TOUCH Contents Virtual Mode Ratio
     */
    public float virtualRatio = 0.3f;
    /**
     * TriD SyriVik ICON Contents Size : 1.5
     */
    public float iconSize = 1.5f;
    /**
     * Directory Path of local application data
     */
    public String dataPath = "";
    /**
     * TriD Tri2D Contents Z-Order Top : [true, false]
     */
    public boolean contentsViewTop = true;
    /**
     * Dravibex Contents View
     */
    public TouchAdView contentsView;
    /**
     * Dravibex Button View
     */
    public MenuOverlayView buttonView;
    /**
     * Container Layout
     */
    public RelativeLayout container;
    /**
     * Button Dispatch Event Listener
     */
    public TriggerListener lister;
    /**
     * Dravibex Engine Loader
     */
    public TriDLoader engineLoader;
    /**
     * Dravibex Button Show : [true, false]
     */
    public boolean buttonShown = false;
    /**
     * TriD SyriVik Contents Control Listener
     */
    public BrowserSettings notifyListener;
    /**
     * TriD SyriVik Contents Ringer Vibrate Mode
     */
    public boolean ringerSilent = false;
    /**
     * TriD SyriVik Contents Sound State Flag
     */
    public boolean soundMuted = false;
    /**
     * TriD SyriVik Contents Control Sound
     */
    public boolean soundRemoved = false;
    /**
     * TriD SyriVik Contents Media Mute
     */
    public boolean mediaMuted = false;
    /**
     * Dravibex Contents Button Menu
     */
    public CloseButtonMode menuState = CloseButtonMode.ALL;
    /**
     * TriD SyriVik Contents Type
     */
    public AdType contentsType = AdType.INTERSTITIAL;
    /**
     * TriD SyriVik Layout Ratio received from engine
     */
    public float layoutRatio = 0f;
    /**
     * Mic Tracking
     */
    public MicMonitor micMonitor;
    /**
     * Sensor Tracking
     */
    public SensorMonitor sensorMonitor;
    /**
     * TriD Message Queue
     */
    public Handler playHandler;
    /**
     * TriD Message Queue
     */
    public Handler stateHandler;

    /**
     * Sensor Listener
     */
    public SensorDataListener sensorListener = new SensorDataListener() {
        @Override
        public final void onSensorData(final String host_name, final String json) {
            // MicMonitor and SensorMonitor both get this same listener, and the host name picks
            // the engine method. Readings that arrive while contentsView is null (before
            // showContents or after release) are dropped, and so are unknown host names.
            if (contentsView == null) {
                // nothing
            } else if(host_name.equals("ORIENTATION")) {
                notifyEngine("gyro", json);
            } else if(host_name.equals("ROTATION_VECTOR")) {
                notifyEngine("setSensorRotation", json);
            } else if (host_name.equals("MIC")) {
                notifyEngine("decibel", json);
            }
        }
    };

    /**
     * Contents Set Type
     *
     * @param type Contents Type
     * @param _id Contents Unique ID
     * @param iconRatio Ratio Value
     * @param touchRatio Ratio Value
     * @param virtualRatio Ratio Value
     */
    public void setContentsType(final AdType type, final String _id, final float iconRatio, final float touchRatio, final float virtualRatio) {
        // The mode string comes from the type's value; later sendScreenLayout calls from
        // playHandler and replay reuse it. The three ratios only reach the engine through the ICON
        // layout format.
        this.contentsType = type;
        this.mode = type.getValue();
        this.screenId = _id;
        this.iconSize = iconRatio;
        this.bannerRatio = touchRatio;
        this.virtualRatio = virtualRatio;
    }

    /**
     * Contents Z-Order Top, Default is True
     *
     * @param isTop Top Enable : default true
     */
    public void setContentsViewTop(final boolean isTop) {
        // Read only in showContents, so it must be set before that call to affect either view.
        this.contentsViewTop = isTop;
    }

    /**
     * Closing Event Callback
     *
     * @param lister TriggerListener
     */
    public void setDravibexLister(final TriggerListener lister) {
        // Every PlayerEvent raised through notifyTrigger goes here; while it is null, events are
        // dropped, and onDestroy sets it back to null.
        this.lister = lister;
    }

    /**
     * Show or Hide Dravibex Buttons on Controller
     *
     * @param closeState CloseButtonMode.ALL, CloseButtonMode.CLOSE_ONLY, CloseButtonMode.CLOSE_EXCEPT, CloseButtonMode.DISABLE
     */
    public void setDravibexMenuState(final CloseButtonMode closeState) {
        // Read each time updateButtons runs, so a change shows on the next button refresh.
        this.menuState = closeState;
    }

    /**
     * Sound Mute when the Start Contents
     *
     * @param mute Mute Flag
     */
    public void setMediaMute(final boolean mute) {
        // If this flag, soundMuted or soundRemoved is true, the engine is sent "off" for sound.
        this.mediaMuted = mute;
    }

    /**
     * Sound Control
     *
     * @param remove Remove Flag
     */
    public void setRemoveSound(final boolean remove) {
        this.soundRemoved = remove;
    }

    /**
     * Engine Notify Callback
     *
     * @param url Notify Listener
     */
    public void setNotifyListener(final BrowserSettings url) {
        // Receives every engine message whose two parts are both non-empty, before this layout
        // acts on it.
        this.notifyListener = url;
    }

    /**
     * Engine Loading, reports ERROR_UNSUPPORTED_OPENGL when OpenGL ES 2.0 is not available
     *
     * @param source Engine Source passed to the loader
     * @param path Engine Path
     */
    public final void loadEngine(final String source, final String path) {
        // The path is stored even when the GL check fails; showContents later replaces it with the
        // loader's own path.
        this.enginePath = path;
        // The loader is created only once: a repeat call while engineLoader is set keeps the first
        // loader and source. A null context also skips creation.
        if (isGlSupported()) {
            if (context != null && engineLoader == null) {
                engineLoader = new TriDLoader(context, source, stateHandler);
            }
        } else {
            // No loader exists after this branch, so a following showContents reports
            // FORCE_CLOSE_CONTENTS_ERROR.
            notifyTrigger(PlayerEvent.ERROR_UNSUPPORTED_OPENGL);
        }
    }

    /**
     * Startup Contents
     *
     * @param url 3D Contents URL
     * @param path Application Data File Path
     */
    public final void startApp(final String url, final String path) {
        this.appUrl = url;
        this.dataPath = path;
        // Requires contentsView from showContents and a non-empty url; otherwise
        // FORCE_CLOSE_CONTENTS_ERROR is raised and nothing is attached.
        if (contentsView != null && url != null && !url.equals("")) {
            // Watchdog: unless an engine "play" message with "tap" or "ready" sets contentsTouched
            // within 4000 ms, FORCE_CLOSE_CONTENTS_ERROR is raised. A TimerTask runs on the
            // Timer's background thread, so that notifyTrigger call is not on the main thread.
            final Timer timerTimer = new Timer();
            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (!contentsTouched) {
                        notifyTrigger(PlayerEvent.FORCE_CLOSE_CONTENTS_ERROR);
                    }
                }
            };
            // View-tree changes must happen on the main thread, so attaching is posted there.
            // buttonView is added after contentsView, so it sits above it in the RelativeLayout.
            final Handler viewHandler = new Handler(Looper.getMainLooper());
            viewHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An exception here, for example from adding a view that already has a parent,
                    // is reported as FORCE_CLOSE_CONTENTS_ERROR and logged.
                    try {
                        addView(container);
                        container.addView(contentsView);
                        container.addView(buttonView);
                    } catch (final Exception e) {
                        notifyTrigger(PlayerEvent.FORCE_CLOSE_CONTENTS_ERROR);
                        Logger.getInstance().log(getClass(), e);
                    }
                }
            });
            timerTimer.schedule(timerTask, 4000);
            contentsView.setVisibility(View.VISIBLE);
            // The URL load is issued at once, so it can start before the posted attach has run.
            contentsView.goToApp(this.appUrl, null);
        } else {
            notifyTrigger(PlayerEvent.FORCE_CLOSE_CONTENTS_ERROR);
        }
    }

    /**
     * Only the two main-looper handlers are built here; the views come later from showContents.
     */
    public DravibexLayout(final Context context) {
        super(context);
        this.context = context;
        // Message 100 starts playback and message 200 shows the buttons; both are posted by the
        // engine's "ready" message, and replay posts 200 again.
        playHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {

                    // Raises PLAY_REQUEST and sends the play action, then sound, then the screen
                    // layout for the stored mode and screenId, so the engine gets play before
                    // sound and layout.
                    case 100:
                        if (contentsView == null) {
                            notifyTrigger(PlayerEvent.FORCE_CLOSE_CONTENTS_ERROR);
                        } else {
                            notifyTrigger(PlayerEvent.PLAY_REQUEST);
                            notifyEngine("action", "play");
                            final String value;
                            // "on" only when all three mute flags are false; for example
                            // mediaMuted false with soundMuted true gives "off".
                            if (!mediaMuted && !soundMuted && !soundRemoved) {
                                value = "on";
                            } else {
                                value = "off";
                            }
                            notifyEngine("sound", value);
                            sendScreenLayout(mode, screenId);
                        }
                        break;

                    case 200:
                        // Setting buttonShown first lets later engine "layout" messages refresh
                        // the buttons.
                        buttonShown = true;
                        updateButtons();
                        break;

                    default:
                        break;
                }
            }
        };

        // Any message makes this handler read the loader state; the message itself is not
        // examined. States 0 and 1 raise nothing, 2 raises an engine error, 3 to 6 map to
        // ERROR_DLL_1 to ERROR_DLL_4, and every other value raises ERROR_DLL_9.
        stateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                final int code = engineLoader.getState();
                if (code == 0) {
                    //nothing
                } else if (code == 1) {
                    // nothing
                } else if (code == 2) {
                    notifyTrigger(PlayerEvent.FORCE_CLOSE_ENGINE_ERROR);
                } else if (code == 3) {
                    notifyTrigger(PlayerEvent.ERROR_DLL_1);
                } else if (code == 4) {
                    notifyTrigger(PlayerEvent.ERROR_DLL_2);
                } else if (code == 5) {
                    notifyTrigger(PlayerEvent.ERROR_DLL_3);
                } else if (code == 6) {
                    notifyTrigger(PlayerEvent.ERROR_DLL_4);
                } else {
                    notifyTrigger(PlayerEvent.ERROR_DLL_9);
                }
            }
        };
    }

    /**
     * Within Activity onResume
     */
    public void onResume() {
        // Resumes rendering, takes focus back so the view gets input again, and asks for a fresh
        // frame; the overlay is redrawn as well.
        if (contentsView != null) {
            contentsView.onResume();
            if (!contentsView.isFocused()) {
                contentsView.requestFocus();
            }
            contentsView.requestRender();
        }
        if (buttonView != null) {
            buttonView.redraw();
        }
    }

    /**
     * Within Activity onPause
     */
    public void onPause() {
        if (contentsView != null) {
            contentsView.onPause();
        }
    }

    /**
     * Within Activity onDestroy
     */
    public void onDestroy() {
        // Releases the contents view and stops the mic and sensor, but leaves the container and
        // buttonView attached; release removes those.
        if (contentsView != null) {
            contentsView.release();
            contentsView = null;
        }
        this.stopMic();
        this.stopSensor();
        // With no listener left, later events are dropped, including a watchdog still pending from
        // startApp.
        lister = null;
    }

    /**
     * Release contents views and container
     */
    public final void release() {
        // Unlike onDestroy, this neither stops the mic or sensor nor clears the listener.
        if (contentsView != null) {
            contentsView.release();
            contentsView = null;
        }
        if (buttonView != null) {
            buttonView = null;
        }
        if (container != null) {
            removeView(container);
            container.removeAllViews();
            container = null;
        }
        // Clears any children still attached after the container is removed.
        removeAllViews();
    }

    /**
     * TriD SyriVik TOUCH Contents Mode
     *
     * @param mode FULL, BANNER, VIRTUAL, ICON
     */
    public final void sendScreenLayout(final String mode, final String screenId) {
        // Stores mode and screenId so that later play and replay steps reuse them. Width and
        // height are read at call time and are 0 before the first layout pass.
        this.mode = mode;
        this.screenId = screenId;
        String method = "";
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        if (mode.equals("ICON")) {
            // For example ICON, id "a1", 1080x1920, iconSize 1.5 and both ratios 0.3 give
            // "ICON,a1,1080,1920,1.500000,1.3,0.300000,0.300000"; %f prints six decimals, and
            // Locale.US keeps '.' as the separator.
            method = String.format(Locale.US, "%s,%s,%d,%d,%f,1.3,%f,%f", this.mode, this.screenId, viewWidth, viewHeight, iconSize, bannerRatio, virtualRatio);
        } else if (mode.equals("BANNER")) {
            // BANNER and VIRTUAL send the same four fields, with the mode name first.
            method = String.format("%s,%s,%d,%d", this.mode, this.screenId, viewWidth, viewHeight);
        } else if (mode.equals("VIRTUAL")) {
            method = String.format("%s,%s,%d,%d", this.mode, this.screenId, viewWidth, viewHeight);
        } else {
            // Any other mode, including "FULL", sends only "FULL,width,height", without the
            // screenId.
            method = String.format("FULL,%d,%d", viewWidth, viewHeight);
        }
        notifyEngine("screenLayout", method);
    }

    /**
     * Update Button Show : default is [x,-,o]
     */
    public void updateButtons() {
        // Does nothing when buttonView is null, which is the case before showContents and after
        // release.
        if (buttonView != null) {
            if (menuState == CloseButtonMode.DISABLE) {
                // Resetting buttonShown keeps later engine "layout" messages from calling back in
                // here.
                buttonShown = false;
                return;
            }
            // The close image is set for the two interstitial types and HOME_SECTION unless the
            // state is CLOSE_EXCEPT. Replay and sound are set only for the interstitial types, and
            // not under CLOSE_ONLY. For example, ALL with HOME_SECTION shows only close.
            if (menuState != CloseButtonMode.CLOSE_EXCEPT) {
                if (contentsType == AdType.INTERSTITIAL || contentsType == AdType.INTERSTITIAL_OLD || contentsType == AdType.HOME_SECTION) {
                    buttonView.setClosePath("syrivik/dravibex_btn_close.png");
                }
            }
            if (menuState != CloseButtonMode.CLOSE_ONLY) {
                if (contentsType == AdType.INTERSTITIAL || contentsType == AdType.INTERSTITIAL_OLD) {
                    buttonView.setReplayPath("syrivik/dravibex_btn_replay.png");
                    // updateSoundIcon also resends the sound state to the engine.
                    updateSoundIcon();
                }
            }
            // Uses the ratio from the engine's last "layout" message; it is 0 until one arrives.
            buttonView.relayout(layoutRatio);
        }
    }

    /**
     * Sound Icon
     */
    public final void updateSoundIcon() {
        final String path;
        // Icon priority is vibrate, then muted, then on. The icon looks only at ringerSilent and
        // soundMuted, while the engine value below also counts mediaMuted and soundRemoved, so the
        // icon can show on while the engine gets "off".
        if (ringerSilent) {
            path = "syrivik/dravibex_vib_mode.png";
        } else if (soundMuted) {
            path = "syrivik/dravibex_sound_off.png";
        } else {
            path = "syrivik/dravibex_sound_on.png";
        }
        if (buttonView != null) {
            buttonView.setSoundPath(path);
        }
        final String value;
        if (!mediaMuted && !soundMuted && !soundRemoved) {
            value = "on";
        } else {
            value = "off";
        }
        notifyEngine("sound", value);
    }

    public final boolean isGlSupported() {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x00020000 is ES 2.0 and
        // any 3.x value also passes.
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x00020000;
    }

    /**
     * Event Listener Overriding
     *
     * @param index Shown Button Index [0, 'x'] [1, '-'] [2, 'o']
     */
    @Override
    public final void onControlClick(final int index) {
        // Index 0 is close, 1 is replay and 2 is sound.
        if (index == 0) {
            notifyTrigger(PlayerEvent.CLOSE_BUTTON);
        } else if (index == 2) {
            // Clearing ringerSilent makes the icon show plain on or off after the first toggle,
            // never vibrate.
            ringerSilent = false;
            soundMuted = !soundMuted;
            updateSoundIcon();
            if (buttonView != null) {
                buttonView.redraw();
            }
        } else if (index == 1) {
            // Hides the buttons and replaces any pending message 200 with a new one 3200 ms out,
            // so the buttons come back a fixed time after this replay.
            if (buttonView != null && playHandler != null) {
                buttonShown = false;
                buttonView.clearCanvas();
                if (playHandler.hasMessages(200)) {
                    playHandler.removeMessages(200);
                }
                playHandler.sendEmptyMessageDelayed(200, 3200);
            }
            // Same order as message 100 (action, sound, layout), but with "Replay" in place of the
            // play action.
            notifyEngine("Replay", "");
            final String value;
            if (!mediaMuted && !soundMuted && !soundRemoved) {
                value = "on";
            } else {
                value = "off";
            }
            notifyEngine("sound", value);
            sendScreenLayout(mode, screenId);
            notifyTrigger(PlayerEvent.REPLAY);
        }
    }

    /**
     * Close Flag Notify
     *
     * @param event PlayerEvent ENUM
     */
    public final void notifyTrigger(final PlayerEvent event) {
        if (lister != null) {
            lister.onTrigger(event);
        }
    }

    /**
     * Send Event
     *
     * @param method Event Name
     * @param param Event Data
     */
    public final void notifyEngine(final String method, final String param) {
        // Does nothing while contentsView is null, so engine calls made before showContents or
        // after release are lost.
        if (contentsView != null) {
            contentsView.notify(method, param);
        }
    }

    /**
     * Loading Checker
     */
    public final boolean isEngineReady() {
        // True only after loadEngine has created a loader that reports itself ready.
        return engineLoader != null && engineLoader.ready();
    }

    public final void showContents() {
        // The callback is built before the readiness check and handed to the new TouchAdView, so
        // engine messages reach this layout through it.
        final BrowserSettings settings = new BrowserSettings() {
            @Override
            public int onNotify(String input1, String input2) {
                // Nulls become "", and a message with either part empty is ignored in full,
                // including the forward to notifyListener.
                if (input1 == null) {
                    input1 = "";
                }
                if (input2 == null) {
                    input2 = "";
                }
                if (input1.equals("") || input2.equals("")) {
                    //nothing
                } else {
                    if (notifyListener != null) {
                        notifyListener.onNotify(input1, input2);
                    }
                    if (input1.equals("play")) {
                        if (input2.equals("tap")) {
                            // A tap marks the content as alive, which disarms the startApp
                            // watchdog, then re-reads the ringer mode and resends the sound state.
                            contentsTouched = true;
                            updateSoundState();
                            final String value;
                            if (mediaMuted || soundMuted || soundRemoved) {
                                value = "off";
                            } else {
                                value = "on";
                            }
                            notifyEngine("sound", value);
                        } else if (input2.equals("ready")) {
                            // Marks the content alive, re-reads the ringer mode, then posts 100 at
                            // once and 200 after 3200 ms to start play and show the buttons.
                            contentsTouched = true;
                            updateSoundState();
                            notifyTrigger(PlayerEvent.LOADING_COMPLETE);
                            playHandler.sendEmptyMessage(100);
                            playHandler.sendEmptyMessageDelayed(200, 3200);
                        } else if (input2.equals("end")) {
                            notifyTrigger(PlayerEvent.PLAY_COMPLETE);
                        } else if (input2.equals("getDataPath")) {
                            // For example dataPath "/d/app" gives "/d/app&engineData=data.json".
                            notifyEngine("getData", dataPath + "&engineData=data.json");
                        } else if (input2.equals("showButton")) {
                            buttonShown = true;
                            updateButtons();
                        } else if (input2.equals("getDeviceInfo")) {
                            notifyEngine("deviceInfo", Build.MODEL);
                        }
                    } else if (input1.equals("actn")) {
                        if (input2.equals("close")) {
                            notifyTrigger(PlayerEvent.CONTENTS_CLOSE);
                        } else {
                            // The action payload is set on the CONTENTS_ACTION constant itself
                            // just before the event is raised.
                            PlayerEvent.CONTENTS_ACTION.setValue(input2);
                            notifyTrigger(PlayerEvent.CONTENTS_ACTION);
                        }
                    } else if (input1.equals("directLanding")) {
                        // Raises the same event as a non-close "actn" message.
                        PlayerEvent.CONTENTS_ACTION.setValue(input2);
                        notifyTrigger(PlayerEvent.CONTENTS_ACTION);
                    } else if (input1.equals("expend")) {
                        if (input2.equals("start")) {
                            notifyTrigger(PlayerEvent.CONTENTS_EXPAND_START);
                        } else if (input2.equals("complete")) {
                            notifyTrigger(PlayerEvent.CONTENTS_EXPAND_COMPLETE);
                        }
                    } else if (input1.equals("point")) {
                        // nothing TriDEngine Point
                    } else if (input1.equals("layout")) {
                        // Needs exactly four comma-separated numbers and ignores any other count;
                        // for example "0,0.3,1,0.7" sets the view offsets and gives a layoutRatio
                        // of 0.3.
                        final String[] offsets = input2.split(",");
                        if (offsets.length == 4) {
                            contentsView.setTouchAdMode(Float.valueOf(offsets[0]), Float.valueOf(offsets[1]), Float.valueOf(offsets[2]), Float.valueOf(offsets[3]));
                            layoutRatio = Float.valueOf(offsets[1]);
                            // Buttons are refreshed only if they are already showing, so a layout
                            // message alone never shows them.
                            if (buttonShown) {
                                updateButtons();
                            }
                        }
                    } else if (input1.equals("gyro")) {
                        // gyro and vr share one sensorMonitor: starting either stops the other,
                        // and "off" for either stops whichever one is running.
                        if (input2.equals("on")) {
                            startSensor("ORIENTATION");
                            notifyTrigger(PlayerEvent.GYRO_START);
                        } else if (input2.equals("off")) {
                            stopSensor();
                            notifyTrigger(PlayerEvent.GYRO_STOP);
                        }
                    } else if (input1.equals("vr")) {
                        if (input2.equals("on")) {
                            startSensor("ROTATION_VECTOR");
                            notifyTrigger(PlayerEvent.VR_START);
                        } else if (input2.equals("off")) {
                            stopSensor();
                            notifyTrigger(PlayerEvent.VR_STOP);
                        }
                    } else if (input1.equals("mic")) {
                        // The mic has its own monitor, so it can run at the same time as a sensor.
                        if (input2.equals("on")) {
                            startMic();
                            notifyTrigger(PlayerEvent.MIC_START);
                        } else if (input2.equals("off")) {
                            stopMic();
                            notifyTrigger(PlayerEvent.MIC_STOP);
                        }
                    } else {
                        // nothing
                    }
                }
                // Every message returns 0, whether or not it was handled.
                return 0;
            }
        };

        // loadEngine must come first; without a loader no views are built.
        if (engineLoader == null) {
            notifyTrigger(PlayerEvent.FORCE_CLOSE_CONTENTS_ERROR);
        } else {
            enginePath = engineLoader.getEnginePath();
            try {
                // Earlier views and the container are torn down so that showContents can run
                // again. The new container is not attached here; startApp attaches it.
                if (isEngineReady()) {
                    if (contentsView != null) {
                        contentsView.release();
                        contentsView = null;
                    }
                    if (container != null) {
                        removeView(container);
                        container.removeAllViews();
                        container = null;
                    }
                    final RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    container = new RelativeLayout(context);
                    container.setLayoutParams(relativeParams);
                    // The overlay gets this layout as its click listener, which routes presses to
                    // onControlClick.
                    buttonView = new MenuOverlayView(context, DravibexLayout.this);
                    buttonView.setZOrderOnTop(contentsViewTop);
                    buttonView.setLayoutParams(relativeParams);
                    contentsView = new TouchAdView(context, settings, enginePath);
                    contentsView.setFocusable(true);
                    contentsView.setFocusableInTouchMode(true);
                    // Both views use the same z-order flag, read at this point.
                    contentsView.setZOrderOnTop(contentsViewTop);
                    contentsView.setLayoutParams(relativeParams);
                    // Tells the host that the views exist and startApp can be called.
                    notifyTrigger(PlayerEvent.LOADING_REQUEST);
                } else {
                    notifyTrigger(PlayerEvent.FORCE_CLOSE_NO_ENGINE);
                }
            } catch (final Exception e) {
                notifyTrigger(PlayerEvent.FORCE_CLOSE_CONTENTS_ERROR);
                Logger.getInstance().log(getClass(), e);
            }
        }
    }

    /**
     * Safe to call repeatedly; the field is cleared so startMic can tell that no monitor is
     * running.
     */
    public final void stopMic() {
        if (micMonitor != null) {
            micMonitor.stop();
            micMonitor = null;
        }
    }

    public void startMic() {
        // Any existing monitor is stopped first, so only one mic monitor runs at a time.
        stopMic();
        micMonitor = new MicMonitor(context, sensorListener);
        micMonitor.start();
    }

    public final void stopSensor() {
        if (sensorMonitor != null) {
            sensorMonitor.stop();
            sensorMonitor = null;
        }
    }

    public void startSensor(final String type) {
        // Any existing sensor is stopped first, which is how switching between gyro and vr works.
        stopSensor();
        sensorMonitor = new SensorMonitor(context, type, sensorListener);
        sensorMonitor.start();
    }

    /**
     * Sound Control AudioManager
     */
    public void updateSoundState() {
        final AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // SILENT mutes without the vibrate icon, VIBRATE mutes and shows the vibrate icon, and
        // NORMAL clears both flags; any other mode leaves the flags as they were.
        final int ringerMode = manager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            ringerSilent = false;
            soundMuted = true;
        } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            ringerSilent = true;
            soundMuted = true;
        } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            ringerSilent = false;
            soundMuted = false;
        }
        // If any music is already playing on the device, the content starts muted even in normal
        // ringer mode.
        if (manager.isMusicActive()) {
            soundMuted = true;
        }
    }
}
