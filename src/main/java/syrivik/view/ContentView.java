/*
 * Receives engine PlayerEvents through onTrigger and drives the ad's lifecycle from them.
 * LOADING_REQUEST starts the engine content with a four-second error timeout, and LOADING_COMPLETE
 * starts a one-second ReportTimerTask and posts ShowContentRunnable. CONTENTS_ACTION goes to
 * performAction, while error events pause the engine and fail over to the next ad. Interaction
 * counts are gathered per action index and sent by release, and the duration report goes out when
 * the tick count reaches maxTicks. release tears down the engine views on the main looper and
 * cancels the timer, and onFailed additionally requests the next ad.
 */
package syrivik.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import ad.core.AdConfigManager;
import ads.dravibex.AddViewsTask;
import ads.dravibex.ErrorTimeoutTask;
import ads.dravibex.DravibexView;
import app.banner.BannerAdView;
import app.dravibex.EventBus;
import app.dravibex.PlayerEvent;
import app.dravibex.TriggerListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Hosts a DravibexView engine ad and reacts to its PlayerEvent triggers. Play, duration and
 * interaction reports go out as GET requests built from URL templates.
 */
public class ContentView extends FrameLayout implements TriggerListener {
    public Context context = null;
    public BannerAdView callback;
    public String playUrl = null;
    public DravibexView contentView;
    /**
     * Template for play reports; sendReport fills {START}, {END} and {DURATION}, plus {IRCNT} for
     * index 0. Null turns the report off.
     */
    public String reportTemplate = null;
    /**
     * Template whose {IDX01} to {IDX10} placeholders are filled from interactionCounts; null turns
     * the report off.
     */
    public String interactionTemplate = null;
    public String adId;
    /**
     * Counts unpaused one-second ticks since the last LOADING_REQUEST; the duration report fires
     * when it equals maxTicks, here 3.
     */
    public int tickCount = 0;
    public int maxTicks = 3;
    public TimerTask tickTask = null;
    public Timer tickTimer = null;
    public boolean paused = false;
    /**
     * Total at which sendReport(0, ...) is sent; the check is an equality, so it fires once, when
     * the total first reaches this value.
     */
    public int requiredInteractions = 1;
    /**
     * One counter per two-digit action index from 01 to 10; index n is stored at position n - 1.
     */
    public int[] interactionCounts = new int[10];
    /**
     * Set once any interaction is counted; release sends the interaction report only while it is
     * set, and a completed send clears it.
     */
    public boolean interactionDirty = false;

    /**
     * Looked up with keys like idx01, each holding action_no and action_value strings.
     */
    public JSONObject actionsJson = null;
    public String startTime = null;
    public String endTime = null;
    /**
     * Produces fourteen-digit local timestamps, from year down to second, for the {START} and
     * {END} placeholders.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public String contentId = "";

    public ContentView(BannerAdView callback, Context context, String adId) {
        super(context);

        EventBus.getInstance().register(context);

        this.context = context;
        this.callback = callback;
        this.adId = adId;
    }

    public static BannerAdView callbackOf(ContentView view) {
        return view.callback;
    }

    /**
     * Index 0 is the interaction report, where the count fills both {IRCNT} and {DURATION}; index
     * 1 is the duration report, which fills only {DURATION}. Example: index 1 with count 3 turns
     * {DURATION} into 3. {START} stays unreplaced if LOADING_COMPLETE has not stamped startTime.
     */
    public final void sendReport(int idx, int count) {
        try {
            if (reportTemplate == null) {
                return;
            }
            String tmpUrl = reportTemplate;

            // endTime is stamped at each send, so {END} marks when this particular report was
            // made.
            endTime = timeFormat.format(new Date());
            if (startTime != null) {
                tmpUrl = tmpUrl.replace("{START}", "" + startTime);
            }
            if (endTime != null) {
                tmpUrl = tmpUrl.replace("{END}", "" + endTime);
            }

            switch (idx) {
                case 0: {
                    tmpUrl = tmpUrl.replace("{IRCNT}", String.valueOf(count));
                    tmpUrl = tmpUrl.replace("{DURATION}", String.valueOf(count));
                    break;
                }
                case 1: {
                    tmpUrl = tmpUrl.replace("{DURATION}", String.valueOf(count));
                    break;
                }
            }

            if (tmpUrl == null) {
                return;
            }
            app.log.Logger.getInstance().debug(this.getClass(), "[GB] sendReport [" + idx + "] : " + tmpUrl);

            app.log.HttpRequest httpRequest = new app.log.HttpRequest();
            // Sent as a GET with no body; an exception is only logged and the report is not
            // retried.
            httpRequest.execute(tmpUrl, null, app.log.HttpRequest.HttpMethod.GET);
        } catch (Exception e) {
            app.log.Logger.getInstance().error(this.getClass(), e);
        }
    }

    /**
     * A two-digit value is an action index looked up in actionsJson, a longer value is a URL
     * opened directly as a landing page, and a one-character value is ignored.
     */
    public final void performAction(PlayerEvent event) {
        String indexNo = event.getValue();

        if(indexNo == null || indexNo.equals("")) return;

        if(indexNo.length() == 2) {
            String advrtsActionCode = null;
            String actionValue = null;

            try {
                // If actionsJson is null or lacks the key, the exception is logged and
                // advrtsActionCode stays null, so the method returns below.
                advrtsActionCode = actionsJson.getJSONObject("idx" + indexNo).getString("action_no");
                actionValue = actionsJson.getJSONObject("idx" + indexNo).getString("action_value");
            } catch (Exception e) {
                app.log.Logger.getInstance().error(this.getClass(), e);
            }

            app.log.Logger.getInstance().debug(this.getClass(), "[GB] performAction indexNo : " + indexNo + ", advrts_actn_cd : " + advrtsActionCode + ", actn_val : " + actionValue);

            if(advrtsActionCode == null) return;
            // Only three codes act here: 03 dials the value as a phone number, 05 opens it as a
            // landing URL and reports a click, and 07 counts an interaction.
            if(advrtsActionCode.equals("01")) {

            } else if(advrtsActionCode.equals("02")) {

            } else if(advrtsActionCode.equals("03")) {
                if (actionValue != null && !actionValue.equals("")) {
                    // FLAG_ACTIVITY_NEW_TASK lets the dialer start from a context that is not an
                    // Activity.
                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + actionValue)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else if(advrtsActionCode.equals("04")) {

            } else if(advrtsActionCode.equals("05")) {
                if(actionValue != null && !actionValue.equals("")) {
                    AdConfigManager.getInstance().openLandingUrl(context, actionValue, adId, 4, 1, 3);
                    callback.notifyClicked();
                }
            } else if(advrtsActionCode.equals("06")) {

            } else if(advrtsActionCode.equals("07")) {
                try {
                    // Example: index "03" parses to 3 and increments interactionCounts[2]; "00"
                    // gives position -1, which throws and is only logged.
                    int idx = Integer.parseInt(indexNo);
                    interactionCounts[idx - 1]++;

                    int interactionCnt = 0;
                    for (int i = 0; i < interactionCounts.length; i++) {
                        interactionCnt += interactionCounts[i];
                    }

                    if (interactionCnt > 0) {
                        interactionDirty = true;
                    }

                    app.log.Logger.getInstance().debug(this.getClass(),"interactionCnt >> " + interactionCnt + ", chkInteractionCnt >>" + requiredInteractions);

                    // With the default of 1, the report goes out on the very first interaction and
                    // not on later ones.
                    if (interactionCnt == requiredInteractions) {
                        sendReport(0, interactionCnt);
                    }
                } catch (Exception e) {
                    app.log.Logger.getInstance().error(this.getClass(), e);
                }
            }
        } else if(indexNo.length() > 2){
            AdConfigManager.getInstance().openLandingUrl(context, indexNo, adId, 4, 1, 3);
            callback.notifyClicked();
        }
    }

    /**
     * Pending interaction counts are sent before the engine is destroyed. The view teardown is
     * posted to the main looper so it runs on the UI thread whichever thread calls release.
     */
    public final void release() {
        if (interactionDirty) {
            sendInteractionReport();
        }

        if(contentView != null) {
            contentView.onPause();
            contentView.onDestroy();
        }

        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // contentView is read again inside the runnable, so a second posted release
                    // finds it null and does nothing.
                    if (contentView != null) {
                        removeView(contentView);

                        DravibexView view = contentView;
                        if (view.contentsView != null) {
                            view.contentsView.release();
                            view.contentsView = null;
                        }
                        if (view.controls != null) {
                            view.controls = null;
                        }
                        if (view.contentsLayout != null) {
                            view.removeView(view.contentsLayout);
                            view.contentsLayout.removeAllViews();
                            view.contentsLayout = null;
                        }
                        view.removeAllViews();
                        contentView = null;

                        System.gc();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The timer is cancelled right away rather than in the posted runnable, so no further
        // ticks are scheduled after release.
        cancelTimer();
    }

    public final void sendInteractionReport() {
        try {
            if (interactionTemplate == null) {
                return;
            }
            String tmpUrl = interactionTemplate;

            // Positions below 9 use zero-padded placeholders: position 0 fills {IDX01} and
            // position 9 fills {IDX10}.
            for (int i = 0; i < interactionCounts.length; i++) {
                if (i < 9) {
                    tmpUrl = tmpUrl.replace("{IDX0" + (i + 1) + "}", "" + interactionCounts[i]);
                } else {
                    tmpUrl = tmpUrl.replace("{IDX" + (i + 1) + "}", "" + interactionCounts[i]);
                }
            }
            app.log.Logger.getInstance().debug(this.getClass(), "[GB] sendReport [transInteractionURL] : " + tmpUrl);

            app.log.HttpRequest httpRequest = new app.log.HttpRequest();
            httpRequest.execute(tmpUrl, null, app.log.HttpRequest.HttpMethod.GET);
            // Cleared only after the request is handed off, so an exception leaves the flag set
            // and a later release tries again.
            interactionDirty = false;
        } catch (Exception e) {
            app.log.Logger.getInstance().error(this.getClass(), e);
        }
    }

    /**
     * cancel stops future runs and purge drops cancelled tasks from the queue; nulling tickTask
     * lets the next LOADING_COMPLETE start a fresh timer.
     */
    public final void cancelTimer() {
        try {
            if (tickTimer != null) {
                tickTimer.cancel();
                tickTimer.purge();
                tickTimer = null;
            }
            if (tickTask != null) {
                tickTask = null;
            }
        } catch (Exception e) {
            app.log.Logger.getInstance().error(this.getClass(), e);
        }

    }

    @Override
    public void onDetachedFromWindow() {
        release();

        super.onDetachedFromWindow();
    }

    public void onPause() {
        // While paused is set, TimerTickRunnable skips counting, so paused time is left out of the
        // duration.
        paused = true;
        if(contentView != null) {
            contentView.onPause();
        }
    }

    public void onResume() {
        paused = false;
        if(contentView != null) {
            contentView.onResume();
        }
    }

    @Override
    public void onTrigger(PlayerEvent event) {
        app.log.Logger.getInstance().debug(this.getClass(), "[GI] onTrigger message : " + event.getValue() + ", result : " + event.getCode());

        // Events that arrive before contentView is set are dropped.
        if (contentView == null) {
            return;
        }
        switch (event) {
            case LOADING_REQUEST: {
                if (contentView != null) {
                    DravibexView view = contentView;
                    String id = contentId;
                    view.contentId = id;
                    view.contentInfo = null;
                    // Without a contents view or a non-empty contentId, the load is not started
                    // and FORCE_CLOSE_CONTENTS_ERROR is signalled through the engine view instead.
                    if (view.contentsView != null && id != null && !id.equals("")) {
                        Timer timer = new Timer();
                        ErrorTimeoutTask timeoutTask = new ErrorTimeoutTask(view);
                        // AddViewsTask runs on the main looper, while ErrorTimeoutTask runs on the
                        // Timer's own thread after 4000 ms.
                        new Handler(Looper.getMainLooper()).post(new AddViewsTask(view));
                        // fail the load if the engine has not answered within 4 seconds
                        timer.schedule(timeoutTask, 4000L);
                        view.contentsView.setVisibility(0);
                        view.contentsView.goToApp(view.contentId, null);
                    } else {
                        view.notifyEvent(PlayerEvent.FORCE_CLOSE_CONTENTS_ERROR);
                    }
                } else {
                    onFailed();
                }
                // Every load request restarts the tick count at zero.
                tickCount = 0;
                break;
            }
            case LOADING_COMPLETE: {
                // Repeated LOADING_COMPLETE events start only one timer, because tickTask stays
                // set until cancelTimer; startTime is also stamped only once.
                if(tickTask == null){
                    tickTask = new ReportTimerTask(this);
                    tickTimer = new Timer();
                    // First tick after one second, then one every second.
                    tickTimer.schedule(tickTask, 1000, 1000);

                    startTime = timeFormat.format(new Date());
                }

                new Handler(Looper.getMainLooper()).post(new ShowContentRunnable(this));
                break;
            }
            case CONTENTS_ACTION: {
                performAction(event);
                break;
            }
            case FORCE_CLOSE_ENGINE_ERROR:
            case FORCE_CLOSE_NO_ENGINE:
            case FORCE_CLOSE_CONTENTS_ERROR:
            case ERROR_UNSUPPORTED_OPENGL:
            case ERROR_DLL_1:
            case ERROR_DLL_2:
            case ERROR_DLL_3:
            case ERROR_DLL_4:
            // Every engine and library error is handled the same way: the engine is paused and the
            // ad fails over.
            case ERROR_DLL_9: {
                if(contentView != null){
                    contentView.onPause();
                }
                onFailed();
                break;
            }
            case PLAY_REQUEST: {
                try {
                    // Each PLAY_REQUEST sends one GET to playUrl when it is set.
                    if (playUrl != null) {
                        app.log.HttpRequest httpRequest = new app.log.HttpRequest();
                        httpRequest.execute(playUrl, null, app.log.HttpRequest.HttpMethod.GET);
                    }
                } catch (Exception e) {
                    app.log.Logger.getInstance().error(this.getClass(), e);
                }
                break;
            }
        }
    }

    /**
     * Releases before asking for the next ad, so the engine is torn down before another ad loads.
     */
    public final void onFailed() {
        release();
        callback.loadNextAd();
    }

    public static void sendDurationReport(ContentView view, int count) {
        view.sendReport(1, count);
    }

    public static void triggerFailed(ContentView view) {
        view.onFailed();
    }

    public static DravibexView getContentView(ContentView view) {
        return view.contentView;
    }

    /**
     * Always returns null.
     */
    public static DravibexView clearContentView(ContentView view) {
        view.contentView = null;
        return null;
    }

    public static boolean isPaused(ContentView view) {
        return view.paused;
    }

    /**
     * Post-increment returns the old count; the tick runnable reads getTick afterwards for the new
     * value.
     */
    public static int nextTick(ContentView view) {
        return view.tickCount++;
    }

    public static int getTick(ContentView view) {
        return view.tickCount;
    }

    public static int getMaxTicks(ContentView view) {
        return view.maxTicks;
    }
}
