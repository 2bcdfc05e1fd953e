/*
 * Hosts a 3D ad engine view and turns its status callbacks into tracking requests. checkAd reads
 * the ad JSON into thresholds, report URLs and an action rule, then starts the engine with this
 * object as its listener. Attaching to a window fires the impression request, and its handler sets
 * impressionReady. onStatus then drives a one-second view timer, runs rule actions and tears the
 * engine down. Duration and interaction-count reports are sent only once impressionReady is set,
 * and reset() stops both the engine and the timer.
 */
package ad.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import ads.dravibex.AdPlayerView;
import ads.dravibex.StatusListener;

import app.dravibex.EventBus;

import app.log.HttpRequest;
import app.log.Logger;

import ad.core.AdConfigManager;

import ads2.AdManager;
import ads2.ScalableAdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Ad3dView extends ScalableAdView implements StatusListener {
    
    public Context context = null;
    public String adId = null;
    public String impressionUrl = null;
    public String viewUrl = null;
    public String interactionUrl = null;
    public AdPlayerView engineView;
    public String result = "";
    public int elapsedSeconds = 0;
    /**
     * Default view duration in seconds; checkAd replaces it with "cg_time" when present.
     */
    public int triggerSeconds = 3;
    public TimerTask timerTask = null;
    public Timer timer = null;
    public boolean paused = false;
    /**
     * Default total interaction count for the interaction report; checkAd replaces it with
     * "cg_ircnt" when present.
     */
    public int interactionThreshold = 1;
    /**
     * One counter per rule index: index "1" uses slot 0 and index "10" uses slot 9. An index
     * outside 1..10 throws, and performAction catches it.
     */
    public int[] interactionCounts = new int[10];
    public boolean hasInteraction = false;
    public JSONObject rule = null;
    public String startTime = null;
    public String endTime = null;
    /**
     * Produces 14-digit local timestamps for the {START} and {END} placeholders.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Set only by the impression request's handler; while it is false, sendImpressionReport logs a
     * warning and sends nothing.
     */
    public boolean impressionReady = false;
    
    /**
     * Nulling timerTask lets a later status "2" schedule a new timer, because onStatus only starts
     * one when timerTask is null.
     */
    private void stopTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            if (timerTask != null) {
                timerTask = null;
            }
        } catch (Exception ignored) {}
    }
    
    private void sendInteractionReport() {
        try {
            if (interactionUrl == null) return;
            
            // Fill the {IDX01}..{IDX10} placeholders with the per-index interaction counts
            String deliveryURL = interactionUrl;
            // Slot 0 fills {IDX01} and slot 9 fills {IDX10}; the i < 9 split keeps the two-digit
            // form for indexes 1 to 9.
            for (int i = 0; i < interactionCounts.length; ++i) {
                if (i < 9) {
                    deliveryURL = deliveryURL.replace("{IDX0" + (i + 1) + "}", "" + interactionCounts[i]);
                } else {
                    deliveryURL = deliveryURL.replace("{IDX" + (i + 1) + "}", "" + interactionCounts[i]);
                }
            }
            
            Logger.getInstance().debug(getClass(), "[GI] sendReport [transInteractionURL] : " + deliveryURL);
            HttpRequest request = new HttpRequest();
            request.execute(deliveryURL, null, HttpRequest.HttpMethod.GET);
        } catch (Exception e) {
            Logger.getInstance().error(getClass(), e);
        }
    }
    
    @Override
    public final void onStatus(int result, String message) {
        Logger.getInstance().debug(getClass(), "[GI] onTrigger message : " + message + ", result : " + result);
        if (engineView == null) {
            return;
        }
        
        if (result == 100) {
            if (message.equals("1")) {
                View content = new View(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
                content.setLayoutParams(params);
                content.setVisibility(4);
                return;
            }
            if (message.equals("2")) {
                // The null check means repeated "2" messages never stack a second timer while one
                // is running.
                if (timerTask == null) {
                    // Counts seconds on the main thread and reports the view duration once the configured time is reached
                    timerTask = new TimerTask() {
                        public final void run() {
                            // Timer ticks run on a background thread, so the counter update is
                            // posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public final void run() {
                                    // Ticks while paused is true are skipped, so elapsedSeconds
                                    // counts only unpaused seconds.
                                    if (!paused) {
                                        ++elapsedSeconds;
                                        // Equality check: with triggerSeconds 3, the third counted
                                        // tick sends DURATION=3 and stops the timer. A value of 0
                                        // or less is never reached, so no duration report goes
                                        // out.
                                        if (elapsedSeconds == triggerSeconds) {
                                            sendImpressionReport(1, elapsedSeconds);
                                            stopTimer();
                                        }
                                    }
                                }
                            });
                        }
                    };
                    timer = new Timer();
                    // First tick comes one second after scheduling, then every second.
                    timer.schedule(timerTask, 1000, 1000);
                    // Recorded when counting starts and later substituted for {START}.
                    startTime = dateFormat.format(new Date());
                }
                return;
            }
            
            if (message.equals("3") || message.equals("4") || message.equals("5")) {
                return;
            }
            
            if (message.equals("6") || message.equals("7") || message.equals("9")) {
                reset();
                return;
            }
            
            // Sent only after at least one "07" action has been counted.
            if (message.equals("8") && hasInteraction) {
                sendInteractionReport();
            }
        } else {
            if (result == 200) {
                // For result 200 the message is a rule index such as "3", looked up as "idx3".
                performAction(message);
                return;
            }
            
            if (result == 400) {
                // Other 400 messages leave the engine running.
                if (message.equals("1") || message.equals("2") || message.equals("3") || message.equals("4") || message.equals("9")) {
                    reset();
                }
            }
        }
    }
    
    @Override
    public final void load() {
    }
    
    @Override
    public final void reset() {
        // The view is detached before it is paused and destroyed. Nulling engineView makes later
        // onStatus calls return early.
        try {
            if (engineView != null) {
                removeView(engineView);
                engineView.onPause();
                engineView.onDestroy();
                engineView = null;
            }
        } catch (Exception ignored) {}
        
        stopTimer();
    }
    
    public final void performAction(String indexNo) {
        String advrts_actn_cd = null;
        String actn_val = null;

        try {
            // A missing rule, index entry or key is logged and leaves the action code null, so the
            // method returns below.
            advrts_actn_cd = rule.getJSONObject("idx"+indexNo).getString("action_no");
            actn_val = rule.getJSONObject("idx"+indexNo).getString("action_value");
        } catch (Exception e) {
            Logger.getInstance().error(getClass(), e);
        }

        Logger.getInstance().debug(getClass(), "[GI] performAction indexNo : " + indexNo + ", advrts_actn_cd : " + advrts_actn_cd + ", actn_val : " + actn_val);

        if (advrts_actn_cd==null) return;
        if (advrts_actn_cd.equals("01") || advrts_actn_cd.equals("02")) {

        } else if (advrts_actn_cd.equals("03")) {
            if (actn_val != null && !actn_val.equals("")) {
                // Opens the dialer with the number filled in rather than placing the call.
                // NEW_TASK lets a non-Activity context start it.
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(
                        "tel:" + actn_val));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (advrts_actn_cd.equals("04")) {

        } else if (advrts_actn_cd.equals("05")) {
            if (actn_val != null && !actn_val.equals("")) {
                AdConfigManager.getInstance().openLandingUrl(context, actn_val, adId, 4, 2, 3);
            }
        } else if (advrts_actn_cd.equals("06")) {

        } else if (advrts_actn_cd.equals("07")) {
            try {
                // Example: indexNo "3" increments interactionCounts[2]; a non-numeric index throws
                // and is logged.
                int index = Integer.parseInt(indexNo);
                ++interactionCounts[index-1];

                int interactionCnt = 0;
                for (int i = 0; i < interactionCounts.length; ++i) {
                    interactionCnt += interactionCounts[i];
                }

                if (interactionCnt > 0) {
                    hasInteraction = true;
                }

                Logger.getInstance().debug(getClass(), "interactionCnt >> " + interactionCnt + ", chkInteractionCnt >>" + interactionThreshold);

                // Equality check: with a threshold of 2, the second counted interaction sends
                // IRCNT=2, and later ones do not send it again.
                if (interactionCnt == interactionThreshold) {
                    sendImpressionReport(0, interactionCnt);
                }
            } catch (Exception e) {
                Logger.getInstance().error(getClass(), e);
            }
        }
    }
    
    /**
     * type 0 fills {IRCNT} and type 1 fills {DURATION} with the count. Any other type sends the
     * URL with only the time placeholders replaced.
     */
    public final void sendImpressionReport(int type,int interactionCnt) {
        try {
            if (!impressionReady) {
                Logger.getInstance().warn(getClass(), "Failed to send 3D Ad impression.");
                return;
            }

            if (viewUrl == null) return;

            // The end time is the moment of sending, so for type 1 it lies about triggerSeconds
            // after startTime.
            endTime = dateFormat.format(new Date());

            String deliveryURL = viewUrl;
            // If no timer has started yet, for example an interaction report before status "2",
            // the {START} placeholder stays in the URL.
            if (startTime != null) {
                deliveryURL = deliveryURL.replace("{START}", "" + startTime);
            }
            if (endTime != null) {
                deliveryURL = deliveryURL.replace("{END}", "" + endTime);
            }

            switch (type) {
                case 0: {
                    deliveryURL = deliveryURL.replace("{IRCNT}", String.valueOf(interactionCnt));
                    break;
                }
                case 1: {
                    deliveryURL = deliveryURL.replace("{DURATION}", String.valueOf(interactionCnt));
                    break;
                }
            }

            if (deliveryURL == null) return;
            Logger.getInstance().debug(getClass(), "[GI] sendReport [" + type + "] : " + deliveryURL);
            HttpRequest request = new HttpRequest();
            request.execute(deliveryURL, null, HttpRequest.HttpMethod.GET);
        } catch (Exception e) {
            Logger.getInstance().error(getClass(), e);
        }
    }
    
    public Ad3dView(Context context, String adId) {
        super(context);
        // The context is registered with EventBus here; this class never unregisters it.
        EventBus.getInstance().register(context);
        this.context = context;
        this.adId = adId;
        // engineView is always null at this point, so each new instance creates its own player
        // view and adds it as a child.
        if (engineView == null) {
            engineView = new AdPlayerView(this.context, null);
        }
        addView(engineView);
    }
    
    @Override public void onAttachedToWindow() {
        try {
            // impressionUrl is set by checkAd, so no impression request is made if the view
            // attaches before checkAd succeeds.
            if (impressionUrl != null) {
                // The no-argument Handler binds to the calling thread's looper, which is the UI
                // thread during attachment. Only message what 2 marks the impression ready.
                Handler h = new Handler() {
                    @Override
                    public final void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 2: {
                                impressionReady = true;
                                break;
                            }
                        }
                    }
                };
                HttpRequest request = new HttpRequest(h);
                request.execute(impressionUrl, null, HttpRequest.HttpMethod.GET);
            }
        } catch (Exception ignored) {}
        super.onAttachedToWindow();
    }

    @Override
    public final boolean checkAd(Object o) {
        try {
            JSONObject data = (JSONObject)o;
            JSONObject ad = data.getJSONObject("ad");

            try {
                // Optional fields are read in their own try blocks, so a missing one keeps the
                // current value.
                triggerSeconds = ad.getInt("cg_time");
            } catch (Exception ignored) {}

            try {
                interactionThreshold = ad.getInt("cg_ircnt");
            } catch (Exception ignored) {}

            // "imp" is required: if it is missing, getString throws, the outer catch logs it, and
            // checkAd returns false.
            impressionUrl = ad.getString("imp");
            try { rule = ad.getJSONObject("rule"); } catch (Exception ignored) {}
            try { viewUrl = ad.getString("view"); } catch (Exception ignored) {}
            try { interactionUrl = ad.getString("interaction"); } catch (Exception ignored) {}

            AdManager.getInstance().getEnginesZipPath();
            String ePath = AdManager.getInstance().getEnginesZipPath();
            int eId = 1127;
            Logger.getInstance().debug(getClass(), "i ver >>> " + eId);
            Logger.getInstance().debug(getClass(), "i path >>> " + ePath);
            Logger.getInstance().debug(getClass(), "i pakpath >>> " + data.getString("pak_path"));
            // Without an engine path or content path the engine view is torn down and the ad is
            // rejected.
            if (ePath == null || data.getString("pak_path") == null) {
                reset();
                return false;
            }

            Map<String, String> config = new HashMap<String, String>();
            config.put("ENGINE_VERSION", String.valueOf(1127));
            config.put("ENGINE_PATH", AdManager.getInstance().getEnginesZipPath());
            config.put("CONTENTS_PATH", data.getString("pak_path"));
            // Passing this as the listener routes engine status to onStatus. A context that is not
            // an Activity throws here and leads to a false return.
            result = engineView.start((Activity)context, this, config);
            Logger.getInstance().debug(getClass(), "[GI] rlt : " + result);
            if (result != null && result.equals("0")) return true;
            // Any non-"0" or null start result tears the engine down before returning false.
            reset();
        } catch (Exception e) {
            Logger.getInstance().error(getClass(), e);
        }
        return false;
    }
}
