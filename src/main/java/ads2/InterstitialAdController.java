/*
 * Loads and shows interstitial, dynamic banner and native ads for one key, based on schedules
 * stored as preferences under "sch" and "isch", and reports results to callers through Handler
 * messages where what 1 means success and -1 means failure. applyServerConfig stores the server
 * response, clears parsed and initialized-gates later work, then resumes any interstitial load
 * that was deferred while "isch" was empty. nextInterstitial and requestScheduledAd walk their id
 * lists one entry per request and move on from their own response handlers when an entry fails,
 * using the shared scheduleIndex and queryIndex. Two java.util.Timer instances run periodic work:
 * one keeps loadedAd from going older than ten minutes, the other repeats dynamic ad requests.
 * Most requests return early while context is null, so onResume or initAd must have supplied one,
 * and onDestroy clears it to stop pending timer work.
 */
package ads2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.misadex.ad.LandingListener;
import common.NativeRequester;
import ad.core.AdConfigManager;
import exit.ExitManager;
import app.exitdialog.AdDialogRegistry;
import app.exitdialog.AdInfo;
import app.exitdialog.ExitDialog;
import app.exitdialog.ExitDialogListener;
import app.ads.InterstitialAdLoader;
import app.ads.InterstitialRequest;
import app.log.Logger;
import ad.media.AdContentView;
import ad.media.AdMediaView;
import app.nativead.NativeAdCallback;
import app.nativead.NativeAdListener;
import app.nativead.NativeAdLoader;
import overlay.AdBannerView;
import ad.overlay.InterstitialAd;
import ad.overlay.VideoBannerAd;
import request.AdRequest;

/**
 * Most state used here (context, misadexKey, mSchedules, loadedAd, the handlers, the timers and
 * the list indexes) is inherited from AdItem, and the class only reads and writes it.
 */
public class InterstitialAdController extends AdItem {
    /**
     * Sent as the obj of what 1 and -1 messages to interstitialHandler and by requestDynamicAd on
     * a percent miss.
     */
    private static final String LOG_ORDER = "ADLIBr";

    /**
     * initialized stays false until applyServerConfig runs, and until then startScheduledRequest
     * answers every call with an "Error Schdule" failure.
     */
    public InterstitialAdController(String misadexKey) {
        this.initialized = false;
        this.misadexKey = misadexKey;
    }

    /**
     * Leaves misadexKey unset, so preference reads use a null key until setMisadexKey supplies
     * one.
     */
    public InterstitialAdController() {
        this.initialized = false;
    }

    @Override // ads2.AdItem
    public final void loadScheduleConfig() {
        // Holds the lock on this while it rebuilds mSchedules, so it cannot interleave with
        // loadFilteredSchedule, the lifecycle methods or another call of itself.
        synchronized (this) {
            // parsed makes this a no-op after one successful parse; applyServerConfig clears it so
            // the next call re-reads the stored schedule.
            if (this.parsed) {
                return;
            }
            String loadedSchedule = AdConfigManager.getInstance().getStringPref(this.context, "sch", this.misadexKey);
            // No schedule is stored until applyServerConfig has run once; returning here leaves
            // parsed false so a later call tries again.
            if (loadedSchedule == null) {
                return;
            }
            JSONObject scheduleJson;
            try {
                scheduleJson = new JSONObject(loadedSchedule);
            } catch (JSONException e) {
                return;
            }
            try {
                // getJSONArray throws when "setting" is missing, and the outer catch returns
                // before anything is cleared; an exception after the clear below leaves mSchedules
                // partly filled and parsed still false.
                JSONArray scheduleData = scheduleJson.getJSONArray("setting");
                if (scheduleData != null) {
                    this.lastTotalWeight = 0;
                    this.mLastReqTimeMs = 0L;
                    // rotIndex is reached through AdItem itself, so resetting it restarts the
                    // rotation position that every AdItem instance reads, not only this one.
                    AdItem.rotIndex = 0;
                    this.mSchedules.clear();
                    // A "Y" puts a media "7" entry of 20 seconds in front of the server list; e.g.
                    // setting [{aid:"3",sec:"30"}] with optimization "Y" gives schedules "7"/20
                    // then "3"/30.
                    if (scheduleJson.getString("optimization").equals("Y")) {
                        AdItem.AdSchedule ach = new AdItem.AdSchedule();
                        ach.mediaId = "7";
                        ach.seconds = 20;
                        this.mSchedules.add(ach);
                    }
                    for (int i = 0; i < scheduleData.length(); i++) {
                        JSONObject obj = scheduleData.getJSONObject(i);
                        AdItem.AdSchedule ach2 = new AdItem.AdSchedule();
                        ach2.mediaId = obj.get("aid").toString();
                        // sec goes through a double and is then truncated, so "12.9" becomes 12
                        // and "30" becomes 30.
                        ach2.seconds = (int) Double.parseDouble(obj.get("sec").toString());
                        this.mSchedules.add(ach2);
                    }
                }
            } catch (Exception ex) {
                return;
            }
            // The count is pushed to the banner view only after the list is complete, so it
            // matches the final mSchedules size.
            if (this.bannerView != null) {
                this.bannerView.setAdsCount(this.mSchedules.size());
            }
            this.parsed = true;
        }
    }

    @Override // ads2.AdItem
    public final void loadFilteredSchedule() {
        // Same parse, lock and parsed guard as loadScheduleConfig, but it keeps only entries whose
        // aid is "7" or "711" and adds no optimization entry.
        synchronized (this) {
            if (this.parsed) {
                return;
            }
            String loadedSchedule = AdConfigManager.getInstance().getStringPref(this.context, "sch", this.misadexKey);
            if (loadedSchedule == null) {
                return;
            }
            JSONObject scheduleJson;
            try {
                scheduleJson = new JSONObject(loadedSchedule);
            } catch (JSONException e) {
                return;
            }
            try {
                JSONArray scheduleData = scheduleJson.getJSONArray("setting");
                if (scheduleData != null) {
                    this.lastTotalWeight = 0;
                    this.mLastReqTimeMs = 0L;
                    AdItem.rotIndex = 0;
                    this.mSchedules.clear();
                    for (int i = 0; i < scheduleData.length(); i++) {
                        JSONObject obj = scheduleData.getJSONObject(i);
                        String mid = obj.getString("aid");
                        // Example: aids "3", "7", "711" with seconds 10, 20, 30 leave two
                        // schedules, "7"/20 and "711"/30.
                        if (mid.equals("7") || mid.equals("711")) {
                            AdItem.AdSchedule ach = new AdItem.AdSchedule();
                            ach.mediaId = mid;
                            ach.seconds = (int) Double.parseDouble(obj.get("sec").toString());
                            this.mSchedules.add(ach);
                        }
                    }
                }
            } catch (Exception ex) {
                return;
            }
            if (this.bannerView != null) {
                this.bannerView.setAdsCount(this.mSchedules.size());
            }
            this.parsed = true;
        }
    }

    @Override // ads2.AdItem
    public final void startLoaderThread() {
        // Runs only when a banner view exists and no loader thread is held, so repeated onResume
        // calls do not start a second thread.
        if (this.bannerView != null && this.loaderThread == null) {
            try {
                // The last request time is reset for every current ad id except "-100", "7" and
                // "711"; a null currentAdId throws here, and the catch resets it as well.
                if (!this.currentAdId.equals("-100") && !this.currentAdId.equals("7") && !this.currentAdId.equals("711")) {
                    this.mLastReqTimeMs = 0L;
                }
            } catch (Exception e) {
                this.mLastReqTimeMs = 0L;
            }
            this.loaderThread = new AdItem.AdLoaderThread();
            this.loaderThread.start();
        }
    }

    @Override // ads2.AdItem
    public final void applyServerConfig(String data) {
        try {
            // The stored copy gets a "now" field with the current time in milliseconds.
            JSONObject json = new JSONObject(data);
            Date now = new Date();
            json.put("now", now.getTime());
            String response = json.toString();
            // The result is discarded: the call only checks that "setting" is a JSON array, and if
            // it is not, the exception skips every store below.
            new JSONArray(json.getString("setting"));
            AdConfigManager.getInstance().setStringPref(this.context, "sch", this.misadexKey, response);
            // "isetting" is optional; when present it becomes the "isch" preference that
            // loadIntersSchedule and loadAdIdLists read as a JSON array of ids.
            try {
                String isetting = json.getString("isetting");
                AdConfigManager.getInstance().setStringPref(this.context, "isch", this.misadexKey, isetting);
            } catch (Exception e) {
            }
            try {
                String inters = json.getString("inters");
                AdDialogRegistry.getInstance().loadDialogConfig(inters);
            } catch (Exception e2) {
                AdDialogRegistry.getInstance().loadDialogConfig("");
            }
            String dlg = json.getString("dlg");
            // An empty "dlg" leaves dialog state untouched; otherwise the dialog base URL is taken
            // from "dlg_url" before anything is requested.
            if (!dlg.equals("")) {
                AdManager.getInstance().baseUrl = json.getString("dlg_url");
                String campaignPref = AdConfigManager.getInstance().getStringPref(this.context, "campaign", this.misadexKey);
                boolean requestDialogJson = true;
                // Dialogs are requested again only when the stored campaign is empty or differs
                // from "dlg"; the same campaign just refreshes the registry from what is stored.
                if (!campaignPref.equals("") && dlg.equals(campaignPref)) {
                    requestDialogJson = false;
                }
                if (requestDialogJson) {
                    AdManager.getInstance().requestDialogs(this.misadexKey, dlg);
                } else {
                    AdDialogRegistry.getInstance().updateCampaign(this.context, this.misadexKey, false);
                }
            }
        } catch (Exception e3) {
        }
        // These three steps run even when parsing failed: the next schedule load re-reads the
        // preference, scheduled requests are unblocked, and a deferred interstitial load resumes.
        this.parsed = false;
        this.initialized = true;
        reloadIfNeeded();
    }

    @Override // ads2.AdItem
    public final void initAd(Context context) {
        // Registers this ad before loading its schedule and preparing the interstitial, in that
        // order.
        AdConfigManager.getInstance().registerAd(this, context);
        AdConfigManager.getInstance().loadSchedule(context, this.misadexKey, this);
        AdConfigManager.getInstance().initInterstitial(this, context);
        // The resume time is in seconds and is scaled to milliseconds; e.g. 30 means the timer
        // starts only if an interstitial was shown within the last 30000 ms.
        if (isShownWithin(AdConfigManager.getInstance().adLoader.getIntersResumeTime() * 1000)) {
            startInterstitialTimer();
        }
    }

    @Override // ads2.AdItem
    public void setMisadexKey(String misadexKey) {
        // A null key is ignored and the same key again does nothing; only a different key
        // reinitializes, using the context held at that moment.
        if (misadexKey == null) {
            return;
        }
        String currentKey = this.misadexKey;
        if (currentKey == null || !currentKey.equals(misadexKey)) {
            this.misadexKey = misadexKey;
            initAd(this.context);
        }
    }

    /**
     * Static entry point that the timer task uses to call isShownWithin on the controller.
     */
    public static boolean checkShownWithin(InterstitialAdController controller, long timeMs) {
        return controller.isShownWithin(timeMs);
    }

    /**
     * Reads the time saved by showInterstitial; e.g. shown 5000 ms ago with timeMs 30000 gives
     * true, while a stored value of 0 or less always gives false.
     */
    public final boolean isShownWithin(long timeMs) {
        try {
            Date today = new Date();
            long showTime = AdConfigManager.getInstance().getLongPref(this.context, "showInterstitial_date", getMisadexKey());
            return showTime > 0 && today.getTime() - showTime < timeMs;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Static entry point the banner timer task uses to call requestDynamicAd.
     */
    public static void requestDynamicAdFromTimer(InterstitialAdController controller, int type, int width, int height, Handler handler) {
        controller.requestDynamicAd(type, width, height, handler);
    }

    /**
     * Sends the message as the obj of a what -1 message to outerHandler when one is set, and logs
     * it either way.
     */
    public final void notifyFirstAdUsedToday() {
        String errMsg = "The first interstitial ad of today was already used.";
        if (this.outerHandler != null) {
            this.outerHandler.sendMessage(Message.obtain(this.outerHandler, -1, errMsg));
        }
        Logger.getInstance().logInfo(getClass(), "DID_ERROR : " + errMsg);
    }

    @Override // ads2.AdItem
    public void onResume(Context context) {
        // Locks this so resume cannot interleave with pause, destroy or a schedule parse.
        synchronized (this) {
            try {
                resumeAds();
                this.paused = false;
                // interstitialPaused is set by onPause, so the banner timer that onPause stopped
                // is restarted only on a resume that follows a pause.
                if (this.interstitialPaused) {
                    startBannerTimer();
                }
                this.interstitialPaused = false;
                // reloadAdViews runs before context is replaced, so it still sees the context held
                // from before this call.
                reloadAdViews();
                this.context = context;
                startLoaderThread();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                try {
                    stopInterstitialTimer();
                    destroyAdsContainer();
                } catch (Exception ex) {
                    Logger.getInstance().logError(getClass(), ex);
                }
            } catch (Exception ex2) {
                Logger.getInstance().logError(getClass(), ex2);
            }
        }
    }

    @Override // ads2.AdItem
    public void onResume(Context context, Handler handler) {
        synchronized (this) {
            try {
                resumeAds();
                this.paused = false;
                this.interstitialPaused = false;
                this.resumeHandler = handler;
                reloadAdViews();
                this.context = context;
                startLoaderThread();
                stopBannerTimer();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                try {
                    stopInterstitialTimer();
                    stopBannerTimer();
                    destroyAdsContainer();
                } catch (Exception ex) {
                    Logger.getInstance().logError(getClass(), ex);
                }
            } catch (Exception ex2) {
                Logger.getInstance().logError(getClass(), ex2);
            }
        }
    }

    @Override // ads2.AdItem
    public void onPause(Context context) {
        synchronized (this) {
            try {
                // interstitialPaused makes the interstitial timer task skip its refresh while
                // paused; that timer itself keeps running.
                this.paused = true;
                this.interstitialPaused = true;
                pauseAds();
                // Exit handling happens only when the activity is finishing and exit ads are
                // enabled for this item.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    AdConfigManager configManager = AdConfigManager.getInstance();
                    try {
                        if (configManager.isExitAdEnabled(this) && ((Activity) context).isFinishing()) {
                            // The exit dialog and the exit interstitial are tried independently,
                            // so showing a dialog does not stop the interstitial attempt below.
                            boolean dialogShown = showDialogForPosition(context, "@exit");
                            Logger.getInstance().logDebug(AdConfigManager.class, "showEndDialog : " + dialogShown);
                        }
                    } catch (Exception e) {
                    }
                    AdConfigManager exitConfigManager = AdConfigManager.getInstance();
                    try {
                        if (exitConfigManager.isExitAdEnabled(this) && ((Activity) context).isFinishing()) {
                            boolean interstitialShown;
                            if (AdDialogRegistry.getInstance().hasDialogs("@exit")) {
                                interstitialShown = showInterstitial("@exit");
                                Logger.getInstance().logDebug(AdConfigManager.class, "showEndInterstitialAd : " + interstitialShown);
                            } else {
                                interstitialShown = false;
                            }
                            // When no exit interstitial was shown, global state is cleared and the
                            // exit manager is told the app is leaving; a shown interstitial skips
                            // this step.
                            if (!interstitialShown) {
                                AdConfigManager.clearState();
                                ExitManager.getInstance().onExit(context);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Ad views and the banner timer are stopped after any exit ad has been started.
                stopAdViews();
                stopBannerTimer();
            } catch (Exception e) {
                Logger.getInstance().logError(getClass(), e);
            }
        }
    }

    @Override // ads2.AdItem
    public void onDestroy(Context context) {
        synchronized (this) {
            try {
                stopInterstitialTimer();
                destroyAdsContainer();
                // With context null, pending timer tasks return early and most request methods
                // become no-ops.
                this.context = null;
                stopBannerTimer();
                // Zero sizes make startBannerTimer return at once, so a later resume does not
                // restart banner requests.
                this.dynamicW = 0;
                this.dynamicH = 0;
                this.dynamicT = 0;
                this.dynamicHandler = null;
                AdConfigManager.getInstance().releaseAd(this);
                // The native loader's list and listeners are dropped and loading is reset, so
                // callbacks arriving after destroy find nothing to call.
                NativeAdLoader loader = this.nativeLoader;
                if (loader != null) {
                    Collection<?> ads = loader.ads;
                    if (ads != null) {
                        ads.clear();
                        loader.ads = null;
                    }
                    loader.queryListener = null;
                    loader.listener = null;
                    loader.callback = null;
                    loader.loading = false;
                    this.nativeLoader = null;
                }
            } catch (Exception e) {
                Logger.getInstance().logError(getClass(), e);
            }
        }
    }

    /**
     * Static entry point the scheduled-request response handler uses to move on to the next id.
     */
    public static void continueScheduledRequest(InterstitialAdController controller, int type, int width, int height, Handler dynamicHandler, LandingListener landingListener) {
        controller.requestScheduledAd(type, width, height, dynamicHandler, landingListener);
    }

    public final boolean isDisplayAllowedToday() {
        // The daily limit applies only when the loader is set to once per day.
        if (!AdConfigManager.getInstance().adLoader.isOncePerDay()) {
            return true;
        }
        String lastDate = AdConfigManager.getInstance().getStringPref(this.context, "inters_display_date", getMisadexKey());
        // A stored value that is missing or not 8 characters long counts as no display yet, so
        // display is allowed.
        if (lastDate == null || lastDate.length() != 8) {
            return true;
        }
        // The stored date is compared as yyyyMMdd text with today's date in the device's default
        // time zone.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
        return !lastDate.equals(dateFormatter.format(new Date()));
    }

    public boolean isAvailableAdDialog() {
        // dialogAd is filled by requestAdDialog and emptied by showAdDialog.
        if (this.dialogAd == null) {
            return false;
        }
        long date = 0;
        try {
            // A missing adDate throws and yields false; otherwise the ad stays usable for 600000
            // ms, ten minutes, after its adDate.
            date = this.dialogAd.getLong("adDate");
            long now = new Date().getTime();
            return now - date <= 600000;
        } catch (Exception e) {
            return false;
        }
    }

    public void requestAdDialog(final Handler responseHandler) {
        // Translates the loader's reply: on -1 dialogAd is cleared, on 1 it takes the JSON, and
        // the caller receives only the what code, without the ad.
        Handler dialogHandler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        InterstitialAdController.this.dialogAd = null;
                        if (responseHandler != null) {
                            responseHandler.sendEmptyMessage(-1);
                            return;
                        }
                        return;
                    case 1:
                        InterstitialAdController.this.dialogAd = (JSONObject) msg.obj;
                        if (responseHandler != null) {
                            responseHandler.sendEmptyMessage(1);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        // The handler is created first, but no loader runs without a context, and then the caller
        // is never answered.
        if (this.context == null) {
            return;
        }
        InterstitialAdLoader loader = new InterstitialAdLoader(this.context, this, true);
        loader.loadAd(dialogHandler);
    }

    public final boolean showDialogForPosition(Context context, String position) {
        // Shows at most one dialog: the first one, in registry order, that passes every check.
        ArrayList<AdInfo> dialogs = AdDialogRegistry.getInstance().getDialogs(position);
        if (dialogs != null) {
            for (int i = 0; i < dialogs.size(); i++) {
                AdInfo info = dialogs.get(i);
                String dialogId = info.id;
                // Checks are short-circuited: the version condition, then the shown count below
                // maxCount, then a roll of 1 to 100 that must not exceed percent, e.g. 30 passes
                // on rolls 1 to 30, then whether AdManager has the dialog.
                if (matchesCondition(info.condition) && AdDialogRegistry.getShownCount(context, dialogId) < info.maxCount && randomPercent() <= info.percent && AdManager.getInstance().hasDialog(info.id)) {
                    showDialog(info.id);
                    return true;
                }
            }
        }
        return false;
    }

    public final void showDialog(String dialogId) {
        if (this.context == null) {
            return;
        }
        AdDialogRegistry.getInstance();
        // The shown count is incremented before the activity starts, so maxCount is counted by
        // launches rather than by completed displays.
        AdDialogRegistry.markShown(this.context, dialogId);
        Bundle extras = new Bundle();
        extras.putString("type", "dialog");
        extras.putString("did", dialogId);
        // The "did" extra tells the activity which dialog to display.
        Intent intent = new Intent(this.context, InterstitialActivity.class);
        intent.putExtras(extras);
        this.context.startActivity(intent);
    }

    public boolean showInterstitial(String dialogTag) {
        Handler preloadHandler;
        // The show time is recorded before any check, so isShownWithin and the timer treat even a
        // refused call as a show.
        AdConfigManager.getInstance().setLongPref(this.context, "showInterstitial_date", getMisadexKey(), new Date().getTime());
        // Only the "@start" and "@exit" positions are subject to the once-per-day rule.
        if (dialogTag != null && (dialogTag.equals("@start") || dialogTag.equals("@exit")) && !isDisplayAllowedToday()) {
            return false;
        }
        // isLoadedInterstitial may discard a stale timed ad here; in timed mode an empty slot
        // restarts the refresh timer, except at exit.
        if (!isLoadedInterstitial()) {
            if (this.loadedAd == null && dialogTag != null && !dialogTag.equals("@exit") && this.timedMode) {
                startInterstitialTimer();
            }
            return false;
        }
        int type = 0;
        String data = null;
        try {
            type = this.loadedAd.getInt("adMode");
            // adData is serialized and passed on only for ad modes 31, 11, 41 and 21; for other
            // modes data stays null.
            if (type == 31 || type == 11 || type == 41 || type == 21) {
                JSONObject ad = this.loadedAd.getJSONObject("adData");
                data = ad.toString();
            }
        } catch (Exception e) {
        }
        boolean showAd = false;
        try {
            // In timed mode the interstitial handler is told with what 1 before the activity
            // starts.
            if (this.timedMode && (preloadHandler = this.interstitialHandler) != null) {
                preloadHandler.sendMessage(Message.obtain(preloadHandler, 1, LOG_ORDER));
            }
            // Only an Activity context can launch the screen; any other context returns false and
            // keeps loadedAd.
            if (this.context instanceof android.app.Activity) {
                // loadedAd is cleared before launching so the same ad cannot be shown twice.
                this.loadedAd = null;
                if (dialogTag != null && !dialogTag.equals("@exit") && this.timedMode) {
                    startInterstitialTimer();
                }
                Bundle extras = new Bundle();
                extras.putString("type", "interstitial");
                extras.putBoolean("isFull", true);
                extras.putString("position", dialogTag);
                // toString() of this object is the key under which showInterstitial() and the
                // loadFullInterstitialAd overloads register handlers with AdConfigManager.
                extras.putString("amc", toString());
                extras.putBoolean("preload", true);
                extras.putString("mediaKey", getMisadexKey());
                extras.putInt("adMode", type);
                extras.putString("data", data);
                Intent intent = new Intent(this.context, InterstitialActivity.class);
                intent.putExtras(extras);
                ((Activity) this.context).startActivity(intent);
                showAd = true;
            }
        } catch (Exception e2) {
        }
        return showAd;
    }

    public boolean showInterstitial() {
        if (this.interstitialHandler != null) {
            // The handler is registered under toString() plus "_preload", the same toString() text
            // passed as the "amc" extra.
            AdConfigManager.getInstance().putHandler(toString() + "_preload", this.interstitialHandler);
        }
        // The empty tag skips the daily limit but, in timed mode, still restarts the timer.
        return showInterstitial("");
    }

    public void showAdDialog(String btnLeft, String btnRight, String msg) {
        // Shows the dialog with default colors and no listener.
        showAdDialog(btnLeft, btnRight, msg, null, null);
    }

    public void showAdDialog(String btnLeft, String btnRight, String msg, int[] colors, ExitDialogListener listener) {
        try {
            // One ExitDialog is created on first use and reused with new texts on later calls.
            if (this.exitDialog == null) {
                this.exitDialog = new ExitDialog(this.context);
            }
            this.exitDialog.cancelText = btnLeft;
            this.exitDialog.confirmText = btnRight;
            this.exitDialog.exitMessage = msg;
            this.exitDialog.setCancelable(false);
            this.exitDialog.setCanceledOnTouchOutside(false);
            // Orientation 1 is Configuration.ORIENTATION_PORTRAIT; any other orientation shows the
            // dialog without an ad.
            if (this.context.getResources().getConfiguration().orientation != 1) {
                this.exitDialog.showAd(0, null, null);
            } else {
                int adMode = 0;
                Object adData = null;
                long date = 0;
                // A null dialogAd throws on the first read, leaving date 0, which then counts as
                // stale and gives the plain dialog.
                try {
                    adMode = this.dialogAd.getInt("adMode");
                    adData = this.dialogAd.get("adData");
                    date = this.dialogAd.getLong("adDate");
                } catch (Exception e) {
                }
                // dialogAd is cleared whether or not it is used, so each loaded dialog ad is
                // offered at most once.
                this.dialogAd = null;
                long now = new Date().getTime();
                if (now - date > 600000) {
                    this.exitDialog.showAd(0, null, null);
                } else {
                    this.exitDialog.showAd(adMode, adData, getMisadexKey());
                }
            }
            if (colors != null) {
                // The array needs five entries; e.g. with three, the first three colors are set
                // and the fourth index throws, which is caught.
                try {
                    ExitDialog exitDialog = this.exitDialog;
                    exitDialog.normalColor = colors[0];
                    exitDialog.pressedColor = colors[1];
                    exitDialog.textColor = colors[2];
                    exitDialog.activeTextColor = colors[3];
                    exitDialog.dividerColor = colors[4];
                } catch (Exception e) {
                }
            }
            this.exitDialog.listener = listener;
            this.exitDialog.show();
        } catch (Exception e2) {
        }
    }

    public void showInterstitial(Handler handler) {
        // The handler is kept, so a later load or show can report to it.
        this.interstitialHandler = handler;
        AdConfigManager.getInstance().putHandler(toString() + "_preload", this.interstitialHandler);
        // Only a failed show is reported here, as what -1; a successful show sends nothing from
        // this method.
        if (!showInterstitial() && (handler = this.interstitialHandler) != null) {
            handler.sendEmptyMessage(-1);
        }
    }

    public void loadFullInterstitialAd(Context context) {
        // Each overload restarts the walk at the first id, re-reads "isch", and begins loading;
        // the noJA flag and isFull are kept for reloadIfNeeded.
        this.scheduleIndex = 0;
        this.isFull = true;
        this.noJA = false;
        loadIntersSchedule();
        nextInterstitial(true, false);
    }

    public void loadFullInterstitialAd(Context context, boolean noJA) {
        this.scheduleIndex = 0;
        this.isFull = true;
        this.noJA = noJA;
        loadIntersSchedule();
        nextInterstitial(true, noJA);
    }

    public void loadFullInterstitialAd(Context context, boolean noJA, Handler handler) {
        this.scheduleIndex = 0;
        this.outerHandler = handler;
        this.isFull = true;
        this.noJA = noJA;
        // The outer handler is registered under toString(), the same key showInterstitial passes
        // as "amc".
        AdConfigManager.getInstance().putHandler(toString(), this.outerHandler);
        loadIntersSchedule();
        nextInterstitial(true, noJA);
    }

    public void loadFullInterstitialAd(Context context, Handler handler) {
        this.scheduleIndex = 0;
        this.outerHandler = handler;
        this.isFull = true;
        this.noJA = false;
        AdConfigManager.getInstance().putHandler(toString(), this.outerHandler);
        loadIntersSchedule();
        nextInterstitial(true, false);
    }

    public void refreshDynamicBannerView(int width, int height, int seconds, Handler handler) {
        if (this.context == null) {
            return;
        }
        // The repeating request takes its type from dynamicI, which this method does not set.
        this.dynamicW = width;
        this.dynamicH = height;
        this.dynamicT = seconds;
        this.dynamicHandler = handler;
        startBannerTimer();
    }

    public void requestDynamicBannerView(int width, int height, Handler handler) {
        if (this.context == null) {
            return;
        }
        // Type 1 is the banner request type in requestDynamicAd.
        requestDynamicAd(1, width, height, handler);
    }

    public void requestDynamicIntersView(int width, int height, Handler handler) {
        if (this.context == null) {
            return;
        }
        // Type 2 is the interstitial type, which selects the interstitial percent in
        // requestDynamicAd.
        requestDynamicAd(2, width, height, handler);
    }

    public final void requestDynamicAd(final int type, final int width, final int height, final Handler handler) {
        if (this.context == null) {
            return;
        }
        boolean isInterstitial = type == 2;
        // The roll is 1 to 100; e.g. with percent 40, a roll of 55 fails and the handler gets -1
        // with no request made, unless skipPercent is set.
        int rvalue = randomPercent();
        int perValue = isInterstitial ? AdConfigManager.getInstance().adLoader.getInterstitialPercent() : AdConfigManager.getInstance().adLoader.getBannerPercent();
        if (!this.skipPercent && rvalue > perValue) {
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, -1, "ADLIBr"));
                return;
            }
            return;
        }
        // The request reports straight to the caller's handler, and no landing listener is
        // attached.
        AdRequest req = new AdRequest(this.context, this, type, width, height);
        req.skipPercent = this.skipPercent;
        req.landingListener = null;
        req.request(handler);
    }

    public final void loadInterstitialView(boolean noJA, final Handler handler) {
        // Turns the loader's JSON into a loaded view: mode 11 builds an AdMediaView, mode 21 an
        // AdContentView, and every other mode, including 31, is reported as -1.
        final Handler adHandler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        // handler is dereferenced on every path, so callers must pass a non-null
                        // one.
                        handler.sendMessage(Message.obtain(handler, -1));
                        return;
                    case 1:
                        JSONObject json = (JSONObject) msg.obj;
                        BaseAdView adView = null;
                        boolean ok = false;
                        try {
                            int adMode = json.getInt("adMode");
                            JSONObject adData = null;
                            if (adMode == 31 || adMode == 11 || adMode == 21) {
                                adData = json.getJSONObject("adData");
                            }
                            if (adMode == 11) {
                                adView = new AdMediaView(InterstitialAdController.this.context, InterstitialAdController.this.getMisadexKey());
                                adView.setExpanded(false, false);
                            } else if (adMode == 21) {
                                adView = new AdContentView(InterstitialAdController.this.context, InterstitialAdController.this.getMisadexKey());
                                adView.setExpanded(false, true);
                            }
                            // checkAd decides whether the data can be shown; a failed check sends
                            // -1 instead of the view.
                            if (adView != null && adView.checkAd(adData)) {
                                adView.load();
                                ok = true;
                            }
                        } catch (Exception ex) {
                            Logger.getInstance().logError(getClass(), ex);
                        }
                        if (ok) {
                            Message sentMsg = Message.obtain(handler, 1, adView);
                            handler.sendMessage(sentMsg);
                            return;
                        }
                        Message sentMsg2 = Message.obtain(handler, -1);
                        handler.sendMessage(sentMsg2);
                        return;
                    default:
                        return;
                }
            }
        };
        // The wrapping handler is built first, but no loader runs without a context, so the caller
        // is not answered.
        if (this.context == null) {
            return;
        }
        InterstitialAdLoader loader = new InterstitialAdLoader(this.context, this, true, noJA);
        // Zero width and height are passed as the requested size.
        loader.loadAdWithSize(adHandler, 0, 0);
    }

    public void requestInterstitialView(final Handler handler) {
        // Runs loadInterstitialView with noJA false.
        loadInterstitialView(false, handler);
    }

    public void requestInterstitialView(boolean noJA, final Handler handler) {
        loadInterstitialView(noJA, handler);
    }

    public void requestIntersMatchParent(boolean noJA, final Handler handler, int width, int height) {
        requestIntersMatchParent(noJA, handler, width, height, null);
    }

    public void requestIntersMatchParent(boolean noJA, final Handler handler, int width, int height, final LandingListener landingListener) {
        // Maps modes to views: 31 to InterstitialAd, 11 to VideoBannerAd, 21 to AdBannerView; any
        // other mode or failed validation is reported as -1.
        final Handler adHandler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        handler.sendMessage(Message.obtain(handler, -1));
                        return;
                    case 1:
                        JSONObject json = (JSONObject) msg.obj;
                        InterstitialAdView adView = null;
                        boolean ok = false;
                        try {
                            int adMode = json.getInt("adMode");
                            JSONObject adData = null;
                            if (adMode == 31 || adMode == 11 || adMode == 21) {
                                adData = json.getJSONObject("adData");
                            }
                            if (adMode == 31) {
                                adView = new InterstitialAd(InterstitialAdController.this.context, InterstitialAdController.this.getMisadexKey());
                            } else if (adMode == 11) {
                                adView = new VideoBannerAd(InterstitialAdController.this.context, InterstitialAdController.this.getMisadexKey());
                            } else if (adMode == 21) {
                                adView = new AdBannerView(InterstitialAdController.this.context, InterstitialAdController.this.getMisadexKey());
                            }
                            if (adView != null && adView.checkValidation(adData)) {
                                // A valid view gets the caller's handler and landing listener
                                // before it is returned as the obj of a what 1 message.
                                adView.setIntersHandler(handler);
                                adView.setInAppLandingListener(landingListener);
                                ok = true;
                            }
                        } catch (Exception ex) {
                            Logger.getInstance().logError(getClass(), ex);
                        }
                        if (ok) {
                            Message sentMsg = Message.obtain(handler, 1, adView);
                            handler.sendMessage(sentMsg);
                            return;
                        }
                        Message sentMsg2 = Message.obtain(handler, -1);
                        handler.sendMessage(sentMsg2);
                        return;
                    default:
                        return;
                }
            }
        };
        if (this.context == null) {
            return;
        }
        InterstitialAdLoader loader = new InterstitialAdLoader(this.context, this, false, noJA);
        // This loader may serve a cached ad and asks for the caller's width and height.
        loader.useCache = true;
        loader.loadAdWithSize(adHandler, width, height);
    }

    public void loadDynamicBannerView(int width, int height, Handler handler) {
        // Mode 1 walks the banner ids from the "sch" setting list; no landing listener is
        // attached.
        startScheduledRequest(1, width, height, handler, null);
    }

    public void loadDynamicIntersView(int width, int height, Handler handler) {
        // Mode 2 walks the interstitial ids from the "isch" list.
        startScheduledRequest(2, width, height, handler, null);
    }

    public void loadDynamicBannerView(int width, int height, Handler handler, LandingListener landingListener) {
        startScheduledRequest(1, width, height, handler, landingListener);
    }

    public void loadDynamicIntersView(int width, int height, Handler handler, LandingListener landingListener) {
        startScheduledRequest(2, width, height, handler, landingListener);
    }

    public void requestInterstitial() {
        // Timed mode expires loaded ads after ten minutes and keeps them refreshed through the
        // interstitial timer.
        this.timedMode = true;
        startInterstitialTimer();
    }

    public void requestInterstitial(Handler handler) {
        // One-shot mode: the ad is loaded once, and isLoadedInterstitial never expires it.
        this.timedMode = false;
        this.interstitialHandler = handler;
        final Handler adHandler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        // On failure loadedAd is cleared and the caller's handler is notified and
                        // then dropped.
                        InterstitialAdController.this.loadedAd = null;
                        if (InterstitialAdController.this.interstitialHandler != null) {
                            InterstitialAdController.this.interstitialHandler.sendMessage(Message.obtain(InterstitialAdController.this.interstitialHandler, -1, InterstitialAdController.LOG_ORDER));
                        }
                        InterstitialAdController.this.interstitialHandler = null;
                        return;
                    case 1:
                        // On success the handler is kept, so a later show can still notify it.
                        InterstitialAdController.this.loadedAd = (JSONObject) msg.obj;
                        if (InterstitialAdController.this.interstitialHandler != null) {
                            InterstitialAdController.this.interstitialHandler.sendMessage(Message.obtain(InterstitialAdController.this.interstitialHandler, 1, InterstitialAdController.LOG_ORDER));
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        if (this.context == null) {
            return;
        }
        InterstitialAdLoader loader = new InterstitialAdLoader(this.context, this, false);
        loader.loadAd(adHandler);
    }

    public boolean isLoadedInterstitial() {
        if (this.context == null) {
            return false;
        }
        // Without a network connection a loaded ad is reported as unavailable, though it is kept.
        if (!AdConfigManager.getInstance().isNetworkConnected(this.context)) {
            return false;
        }
        JSONObject adObj = this.loadedAd;
        if (adObj == null) {
            return false;
        }
        if (!this.timedMode) {
            return true;
        }
        long date = 0;
        try {
            // A missing adDate leaves date 0, so a timed ad without one is always treated as
            // expired.
            date = adObj.getLong("adDate");
        } catch (Exception e) {
        }
        long now = new Date().getTime();
        // Example: an ad loaded 700000 ms ago exceeds the 600000 ms limit, is dropped, and false
        // is returned.
        if (now - date > 600000) {
            this.loadedAd = null;
            return false;
        }
        return true;
    }

    // Drops a loaded ad older than ten minutes and requests a new one.
    public static void refreshLoadedAd(final InterstitialAdController controller) {
        // When nothing is loaded a request is made too; a held ad no older than 600000 ms returns
        // without any request.
        JSONObject adObj = controller.loadedAd;
        if (adObj != null) {
            long date = 0;
            try {
                date = adObj.getLong("adDate");
            } catch (Exception e) {
            }
            if (new Date().getTime() - date <= 600000) {
                return;
            }
            controller.loadedAd = null;
        }
        // Only success is handled; a failed load leaves loadedAd null until the next timer tick.
        Handler responseHandler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    controller.loadedAd = (JSONObject) msg.obj;
                }
            }
        };
        Context context = controller.context;
        if (context != null) {
            new InterstitialAdLoader(context, controller, false).loadAd(responseHandler);
        }
    }

    public final void startInterstitialTimer() {
        // Stopping first leaves intersTimer null, so each call replaces any running timer instead
        // of adding one.
        stopInterstitialTimer();
        if (this.intersTimer == null) {
            Date now = new Date();
            this.timerStartTime = now.getTime();
            this.intersTask = new TimerTask() {
                @Override // java.util.TimerTask, java.lang.Runnable
                public void run() {
                    if (InterstitialAdController.this.context == null) {
                        return;
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            long baseMs = AdConfigManager.getInstance().adLoader.getIntersBaseTime() * 1000;
                            Date now2 = new Date();
                            long timerElapsed = now2.getTime();
                            // Example with base time 60 s: at 30 s after start the refresh
                            // continues; at 90 s it continues only if an interstitial was shown in
                            // the last 60000 ms.
                            boolean isContinued = timerElapsed < InterstitialAdController.this.timerStartTime + baseMs ? true : InterstitialAdController.checkShownWithin(InterstitialAdController.this, baseMs);
                            Logger.getInstance().logInfo(getClass(), "[mIntersTask] isPauseInterstitial : " + InterstitialAdController.this.interstitialPaused + ", isContinued : " + isContinued);
                            if (!InterstitialAdController.this.interstitialPaused && isContinued) {
                                InterstitialAdController.refreshLoadedAd(InterstitialAdController.this);
                            }
                        }
                    });
                }
            };
            this.intersTimer = new Timer();
            this.timerPeriod = AdConfigManager.getInstance().adLoader.getTimerPeriod();
            // The period comes in seconds and the first run is immediate; a period of zero or less
            // makes Timer.schedule throw IllegalArgumentException.
            this.intersTimer.schedule(this.intersTask, 0L, this.timerPeriod * 1000);
        }
    }

    public final void stopInterstitialTimer() {
        if (this.intersTimer != null) {
            // cancel stops future runs and purge drops the cancelled task from the queue; nulling
            // the fields lets startInterstitialTimer create a fresh timer.
            this.intersTimer.cancel();
            this.intersTimer.purge();
            this.intersTimer = null;
        }
        this.intersTask = null;
    }

    public final void startBannerTimer() {
        // Without a positive width and height no timer starts, which is how onDestroy's zeroing
        // keeps banner requests off.
        if (this.dynamicW <= 0 || this.dynamicH <= 0) {
            return;
        }
        // Periods below 10 seconds are raised to 10; e.g. 5 becomes a 10000 ms period, and the
        // first request runs immediately.
        if (this.dynamicT < 10) {
            this.dynamicT = 10;
        }
        // Stopping first means at most one banner timer runs at a time.
        stopBannerTimer();
        this.bannerTask = new TimerTask() {
            @Override // java.util.TimerTask, java.lang.Runnable
            public void run() {
                // The task posts to the main looper, and requestDynamicAd also returns when
                // context is null.
                if (InterstitialAdController.this.context == null) {
                    return;
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        InterstitialAdController.requestDynamicAdFromTimer(InterstitialAdController.this, InterstitialAdController.this.dynamicI, InterstitialAdController.this.dynamicW, InterstitialAdController.this.dynamicH, InterstitialAdController.this.dynamicHandler);
                    }
                });
            }
        };
        this.bannerTimer = new Timer();
        this.bannerTimer.schedule(this.bannerTask, 0L, this.dynamicT * 1000);
    }

    public final void stopBannerTimer() {
        if (this.bannerTimer != null) {
            this.bannerTimer.cancel();
            this.bannerTimer.purge();
            this.bannerTimer = null;
        }
        this.bannerTask = null;
    }

    public final void nextInterstitial(final boolean isFull, final boolean noJA) {
        int index;
        String curId;
        Method method;
        // Finds the next usable id from scheduleIndex: "7" must win a percent roll, "711" is
        // always used, and any other id needs a resolvable platform loader; ids that fail are
        // skipped.
        while (true) {
            int size = this.mIdList.size();
            if (size <= 0) {
                return;
            }
            index = this.scheduleIndex;
            if (index >= size) {
                return;
            }
            // needReload is cleared on each pass, so a pending reload flag set by
            // loadIntersSchedule is dropped once the list has entries.
            this.needReload = false;
            curId = this.mIdList.get(index);
            if (curId.equals("7")) {
                // Example: interstitial percent 30 and a roll of 80 skip "7" and move on to the
                // next index.
                int rvalue = randomPercent();
                int perValue = AdConfigManager.getInstance().adLoader.getInterstitialPercent();
                if (rvalue > perValue) {
                    index++;
                    this.scheduleIndex = index;
                    continue;
                }
            } else if (!curId.equals("711")) {
                method = getInterstitialLoaderMethod(curId);
                if (method == null) {
                    index++;
                    this.scheduleIndex = index;
                    continue;
                }
                break;
            }
            // "7" and "711" are loaded through InterstitialRequest below, so no reflective method
            // is needed.
            method = null;
            break;
        }
        // Failures advance the walk by calling nextInterstitial again; this relies on the reply
        // arriving after this method has already moved scheduleIndex on.
        final Handler responseHandler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                final String mediaId = (String) msg.obj;
                switch (msg.what) {
                    case -1:
                        Logger.getInstance().logInfo(getClass(), "DID_ERROR : " + mediaId);
                        if (InterstitialAdController.this.outerHandler != null) {
                            InterstitialAdController.this.outerHandler.sendMessage(Message.obtain(InterstitialAdController.this.outerHandler, -1, mediaId));
                            // After the last entry fails, outerHandler gets 8526 and is dropped,
                            // so no further results reach the caller.
                            if (InterstitialAdController.this.scheduleIndex >= InterstitialAdController.this.mIdList.size()) {
                                InterstitialAdController.this.outerHandler.sendEmptyMessage(8526);
                                InterstitialAdController.this.outerHandler = null;
                            }
                        }
                        InterstitialAdController.this.nextInterstitial(isFull, noJA);
                        return;
                    case 1:
                        // Success is forwarded and the walk stops at this entry.
                        if (InterstitialAdController.this.outerHandler != null) {
                            InterstitialAdController.this.outerHandler.sendMessage(Message.obtain(InterstitialAdController.this.outerHandler, 1, mediaId));
                        }
                        return;
                    case 8527:
                        if (InterstitialAdController.this.outerHandler != null) {
                            // 8527 is forwarded with the media id and then outerHandler is
                            // dropped.
                            InterstitialAdController.this.outerHandler.sendMessage(Message.obtain(InterstitialAdController.this.outerHandler, 8527, mediaId));
                            InterstitialAdController.this.outerHandler = null;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        // Without a context nothing is requested and scheduleIndex is not advanced.
        if (this.context == null) {
            return;
        }
        try {
            if (curId.equals("7")) {
                InterstitialRequest interstitLoader = new InterstitialRequest(this.context, this, false);
                // "7" and "711" use the same request class; they differ only in the boolean passed
                // to it.
                interstitLoader.load(responseHandler, isFull, noJA);
            } else if (curId.equals("711")) {
                InterstitialRequest interstitLoader2 = new InterstitialRequest(this.context, this, true);
                interstitLoader2.load(responseHandler, isFull, noJA);
            } else {
                // The platform's loadInterstitial(Context, Handler, String) gets the response
                // handler and key; an exception from the call is logged and the index still
                // advances.
                method.invoke(this, this.context, responseHandler, getMisadexKey());
            }
        } catch (Exception e) {
            Logger.getInstance().logInfo(getClass(), "[mIntersTask] nextInterstitial : " + e);
        }
        // Advances past the entry just tried; e.g. ids ["7","3","711"] with "7" skipped and "3"
        // invoked leave scheduleIndex at 2, so a failure of "3" tries "711".
        this.scheduleIndex = index + 1;
    }

    public final Method getInterstitialLoaderMethod(String mediaId) {
        // The platform name is used as a class name for reflection.
        String platform = AdManager.getInstance().getPlatform(mediaId);
        // An empty platform is reported as a bind error only when outerHandler exists; without
        // one, the empty name goes on to Class.forName and ends in the not-found path.
        if (platform.isEmpty() && this.outerHandler != null) {
            Handler handler = this.outerHandler;
            handler.sendMessage(Message.obtain(handler, -1, "[SubMisadexAdView BindPlatform Error] " + AdManager.getInstance().platformName(mediaId)));
            return null;
        }
        try {
            Class<?> actorClass = Class.forName(platform);
            Class<?>[] params = {Context.class, Handler.class, String.class};
            try {
                // The method must be public with exactly the parameters Context, Handler and
                // String.
                Method method = actorClass.getMethod("loadInterstitial", params);
                return method;
            } catch (NoSuchMethodException ex) {
                Logger.getInstance().logError(getClass(), ex);
            }
        } catch (ClassNotFoundException ex2) {
            Logger.getInstance().logError(getClass(), ex2);
        }
        // A missing class or method sends an "Empty" error to outerHandler when one exists; the
        // result is null either way.
        if (this.outerHandler != null) {
            Handler handler2 = this.outerHandler;
            handler2.sendMessage(Message.obtain(handler2, -1, "[SubMisadexAdView Empty] " + AdManager.getInstance().platformName(mediaId)));
            return null;
        }
        return null;
    }

    public final void reloadIfNeeded() {
        // needReload is set when "isch" was empty at load time, and it replays the last load with
        // its saved isFull and noJA once config has arrived.
        if (this.needReload) {
            this.needReload = false;
            loadIntersSchedule();
            nextInterstitial(this.isFull, this.noJA);
        }
    }

    public final void loadIntersSchedule() {
        String loadedSchedule = AdConfigManager.getInstance().getStringPref(this.context, "isch", this.misadexKey);
        // When no list is stored, mIdList keeps its previous contents and needReload marks that a
        // load should be retried after configuration arrives.
        if (loadedSchedule == null || loadedSchedule.equals("")) {
            this.needReload = true;
            return;
        }
        this.mIdList.clear();
        try {
            // "isch" holds a JSON array of id strings; a parse error leaves mIdList empty or
            // holding the entries read before the error.
            JSONArray scheduleData = new JSONArray(loadedSchedule);
            for (int i = 0; i < scheduleData.length(); i++) {
                this.mIdList.add(scheduleData.getString(i));
            }
        } catch (JSONException e) {
        }
    }

    public static int randomPercent() {
        Random generator = new Random();
        // nextInt(100) gives 0 to 99, so the roll is 1 to 100; with the callers' roll <= percent
        // test, percent 100 always passes and 0 never does.
        int rnum = generator.nextInt(100) + 1;
        return rnum;
    }

    // "x" always matches; "<", ">" and "=" compare the number that follows with AdManager's versionCode.
    public static boolean matchesCondition(String condition) {
        // Example "< 120": versionCode 100 matches and 130 does not, so "<" and ">" include
        // equality; "=5" matches only versionCode 5. An empty condition makes substring throw.
        boolean matched = false;
        String prefix = condition.substring(0, 1);
        if (!prefix.equals("x")) {
            boolean isLess = prefix.equals("<");
            int value = -1;
            if (isLess) {
                try {
                    // "<" and ">" read the number from index 2, skipping one character after the
                    // sign, while "=" reads it from index 1; a number that does not parse leaves
                    // value at -1.
                    value = Integer.parseInt(condition.substring(2));
                } catch (Exception e) {
                }
                if (AdManager.getInstance().versionCode > value) {
                    return matched;
                }
            } else if (prefix.equals(">")) {
                try {
                    value = Integer.parseInt(condition.substring(2));
                } catch (Exception e) {
                }
                if (AdManager.getInstance().versionCode < value) {
                    return matched;
                }
            } else {
                // Any prefix other than "x", "<", ">" or "=" never matches.
                if (!prefix.equals("=")) {
                    return matched;
                }
                try {
                    value = Integer.parseInt(condition.substring(1));
                } catch (Exception e) {
                }
                if (AdManager.getInstance().versionCode != value) {
                    return matched;
                }
            }
        }
        return true;
    }

    public final void loadAdIdLists(int mode) {
        // Mode 1 reads the "sch" object and mode 2 the "isch" array; both keep only ids "7" and
        // "711" in list order.
        String loadedSchedule = AdConfigManager.getInstance().getStringPref(this.context, mode == 1 ? "sch" : "isch", this.misadexKey);
        if (loadedSchedule == null) {
            return;
        }
        try {
            JSONArray setting;
            if (mode == 1) {
                // Clearing happens only after a stored value was found, so a missing preference
                // leaves the previous list in place.
                bannerIdList.clear();
                JSONObject scheduleJson = new JSONObject(loadedSchedule);
                setting = scheduleJson.getJSONArray("setting");
            } else if (mode == 2) {
                interIdList.clear();
                setting = new JSONArray(loadedSchedule);
            } else {
                setting = null;
            }
            for (int i = 0; i < setting.length(); i++) {
                if (mode == 1) {
                    JSONObject scheduleJson2 = setting.getJSONObject(i);
                    String mid = scheduleJson2.get("aid").toString();
                    // Example: settings with aids "3", "711" and "7" give bannerIdList
                    // ["711","7"].
                    if (mid != null && (mid.equals("7") || mid.equals("711"))) {
                        bannerIdList.add(mid);
                    }
                } else if (mode == 2) {
                    String id = setting.getString(i);
                    if (id != null && (id.equals("7") || id.equals("711"))) {
                        interIdList.add(id);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed stored value empties the list for that mode, so the next request reports
            // "Error Schdule".
            if (mode == 1) {
                bannerIdList.clear();
                return;
            }
            if (mode == 2) {
                interIdList.clear();
            }
        }
    }

    public final void startScheduledRequest(int mode, int width, int height, Handler handler, LandingListener listener) {
        // initialized is set only by applyServerConfig, so scheduled requests fail until server
        // config has been applied.
        if (!this.initialized || this.context == null) {
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, -1, "Error Schdule"));
                return;
            }
            return;
        }
        // Each new request restarts at the first id, and the list is rebuilt from the stored
        // schedule first.
        this.queryIndex = 0;
        loadAdIdLists(mode);
        requestScheduledAd(mode, width, height, handler, listener);
    }

    public final void requestScheduledAd(final int mode, final int width, final int height, final Handler handler, final LandingListener landingListener) {
        // Skips ids that lose the percent roll and sends one request for the first id that passes,
        // returning until its reply arrives; an exhausted list ends in "Error Schdule".
        while (true) {
            boolean isInterstitial = mode == 2;
            ArrayList<String> idList = isInterstitial ? interIdList : bannerIdList;
            final int size = idList.size();
            if (this.queryIndex >= 0 && size > 0 && this.queryIndex < size) {
                final Handler responseHandler = new Handler() {
                    @Override // android.os.Handler
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case -1:
                                // A failure after the last id reports "Fail Ad"; otherwise the
                                // walk continues from the shared queryIndex.
                                if (size <= InterstitialAdController.this.queryIndex) {
                                    if (handler != null) {
                                        handler.sendMessage(Message.obtain(handler, -1, "Fail Ad"));
                                        return;
                                    }
                                    return;
                                }
                                InterstitialAdController.continueScheduledRequest(InterstitialAdController.this, mode, width, height, handler, landingListener);
                                return;
                            case 1:
                                if (handler != null) {
                                    // Message.obtain(msg) sends a copy, because the looper
                                    // recycles the original once handleMessage returns.
                                    handler.sendMessage(Message.obtain(msg));
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                };
                String mid = isInterstitial ? interIdList.get(this.queryIndex) : bannerIdList.get(this.queryIndex);
                if (size <= 0 || mid == null) {
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, -1, "Error Schdule"));
                    }
                    return;
                } else {
                    // The index advances before the request, so the failure reply continues at the
                    // next id.
                    this.queryIndex++;
                    // Example: list ["7","711"] with banner percent 20 and a roll of 50 skips "7";
                    // "711" is then requested with skipPercent set, and its failure gives "Fail
                    // Ad".
                    if (!mid.equals("7") || randomPercent() <= (isInterstitial ? AdConfigManager.getInstance().adLoader.getInterstitialPercent() : AdConfigManager.getInstance().adLoader.getBannerPercent())) {
                        boolean skipPercent = mid.equals("711");
                        AdRequest req = new AdRequest(this.context, this, mode, width, height);
                        req.skipPercent = skipPercent;
                        req.landingListener = landingListener;
                        req.request(responseHandler);
                        return;
                    }
                }
            } else {
                break;
            }
        }
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, -1, "Error Schdule"));
        }
    }

    public void loadNativeAd(NativeAdListener listener) {
        // Loads through every cache type.
        loadNativeAd(AdManager.CacheType.ALL, listener);
    }

    public void loadNativeAd(AdManager.CacheType cacheType, NativeAdListener listener) {
        // The loader is created once, bound to the context of the first call, and reused until
        // onDestroy drops it.
        if (this.nativeLoader == null) {
            this.nativeLoader = new NativeAdLoader(this.context, this);
        }
        // This overload always turns video preference off before loading.
        this.nativeLoader.preferVideo = false;
        this.nativeLoader.loadAds(cacheType, listener);
    }

    public void loadNativeAd(boolean preferVideo, AdManager.CacheType cacheType, NativeAdListener listener) {
        if (this.nativeLoader == null) {
            this.nativeLoader = new NativeAdLoader(this.context, this);
        }
        this.nativeLoader.preferVideo = preferVideo;
        this.nativeLoader.loadAds(cacheType, listener);
    }

    public void loadNativeAd(NativeAdCallback callback) {
        if (this.nativeLoader == null) {
            this.nativeLoader = new NativeAdLoader(this.context, this);
        }
        NativeAdLoader loader = this.nativeLoader;
        loader.preferVideo = false;
        Logger.getInstance().logDebug(loader.getClass(), "------------query native inventory-----------");
        // The loading flag keeps a second call from starting a query while one runs; onDestroy
        // resets it.
        if (!loader.loading) {
            loader.loading = true;
            AdItem owner = loader.owner;
            if (owner != null) {
                // The key is copied from the owner item into the loader and then its requester
                // before the query.
                loader.misadexKey = owner.getMisadexKey();
            }
            loader.requester.misadexKey = loader.misadexKey;
            loader.callback = callback;
            // The same InventoryListener is both the loader's query listener and the requester's
            // listener, so the inventory reply reaches this loader.
            NativeAdLoader.InventoryListener inventoryListener = new NativeAdLoader.InventoryListener(loader);
            loader.queryListener = inventoryListener;
            NativeRequester requester = loader.requester;
            requester.listener = inventoryListener;
            try {
                requester.query(AdManager.CacheType.IMAGE);
            } catch (Exception e) {
                // A query that throws is logged and notifyEvent is called on the loader instead of
                // waiting for the inventory reply.
                Logger.getInstance().logException(NativeAdLoader.class, e);
                NativeAdLoader.notifyEvent(loader);
            }
        }
    }
}
