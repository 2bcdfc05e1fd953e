/*
 * Holds the home page section of the remote configuration and answers questions about it: the
 * feature status, per-placement swap items and blacklists, and a few tuning flags. The constructor
 * subscribes to the ConfigManager; when that reports ready or error, configReady is set and every
 * registered HomePageListener is told through dispatchConfigResult or notifyError. Listeners that
 * subscribe later are answered at once from the stored outcome. The status is resolved from
 * homePageConfig on each read, with conditional overrides taking precedence, while a status of 0,
 * whether resolved or pushed through updateHomeConfig, is stored in homePageStatus and sticks.
 */
package swap.homepage;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.Taboola;
import com.cyratra.android.homepage.HOME_PAGE_STATUS;
import com.cyratra.android.utils.i_2;

import java.util.concurrent.ConcurrentLinkedQueue;

import sdk.config.ConfigManager;
import listeners.ConfigurationListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageManager {

    public static final String LOG_TAG = "h";

    public final String sdkVersion;
    public final int swapVersion;

    @Nullable
    public final String appPackageName;

    @HOME_PAGE_STATUS
    public int homePageStatus;
    /**
     * A concurrent queue, so listeners can be added or removed while a notify loop iterates,
     * without a ConcurrentModificationException.
     */
    public final ConcurrentLinkedQueue<HomePageListener> listeners;
    public JSONObject homePageConfig;
    /**
     * Set on both success and error, so late subscribers get an answer either way.
     */
    public boolean configReady = false;

    public HomePageManager(final ConfigManager configManager, PackageInfo packageInfo) {
        swapVersion = 2;
        sdkVersion = "3.8.17";
        appPackageName = packageInfo != null ? packageInfo.packageName : null;
        this.listeners = new ConcurrentLinkedQueue<>();
        this.homePageStatus = -1;

        configManager.subscribeToConfigurationChanges(new ConfigurationListener() {

            @Override
            public void onReady() {
                i_2.d(LOG_TAG, "Config manager is ready, we can retrieve config from cache.");
                configManager.unsubscribeFromConfigurationChanges(this);
                // extractHomePage yields null when the configuration has no homePage object, and
                // dispatchConfigResult then reports an error instead of ready.
                homePageConfig = extractHomePage(configManager.getConfiguration());
                configReady = true;
                dispatchConfigResult();
            }

            @Override
            public void onError(String errorMessage) {
                // Marked ready even on failure; homePageConfig stays null, so later subscribers
                // are sent onError with the extraction message.
                configReady = true;
                notifyError(errorMessage);
                configManager.unsubscribeFromConfigurationChanges(this);
            }
        });
    }

    public void subscribeOnHomePageConfigListener(HomePageListener listener) {
        // The contains check stops duplicate registration; a listener that is already registered
        // gets no extra callbacks from this call.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (configReady) {
                // dispatchConfigResult walks the whole queue, so listeners already registered
                // receive onReady or onError again as well.
                dispatchConfigResult();
            }
            // Sent whether or not the config is ready, but only once homePageStatus is no longer
            // -1, that is after a 0 has been stored.
            notifyStatusUpdated();
        }
    }

    public void unsubscribeOnHomePageConfigListener(HomePageListener homePageListener) {
        listeners.remove(homePageListener);
    }

    /**
     * Returns null when the config, the placements list or the placement is missing, or the
     * placement has no items array.
     */
    @Nullable
    public JSONArray getItemsForPlacement(String placementName) {
        JSONObject placement = getPlacement(placementName);
        if (placement != null) {
            return placement.optJSONArray("items");
        }
        return null;
    }

    /**
     * Returns the blacklisted positions for the given placement, read from the passed config JSON.
     * Returns null if the placement isn't found.
     *
     * @param json          config JSON holding the "blackList" array
     * @param placementName placement to look up
     * @return the blacklisted positions for the requested placement
     */
    @Nullable
    public JSONArray getBlackListForPlacement(String json, @NonNull String placementName) {
        try {
            JSONArray blackList = new JSONObject(json).optJSONArray("blackList");
            if (blackList != null) {
                for (int index = 0; index < blackList.length(); index++) {
                    // getJSONObject throws on a non-object entry, which ends the search and
                    // returns null through the catch.
                    JSONObject currentBlackList = blackList.getJSONObject(index);
                    // The first entry holding the placement key wins, and its value is returned
                    // only if it is an array.
                    if (currentBlackList.opt(placementName) != null) {
                        return currentBlackList.optJSONArray(placementName);
                    }
                }
            }
        } catch (JSONException exception) {
            i_2.e(LOG_TAG, String.format("Failed to get blackList for placement %s. received message %s", placementName, exception.getLocalizedMessage()), exception);
        }
        return null;
    }

    @Nullable
    public JSONObject getPlacement(String placementName) {
        // Needed because getAllUnitsList reads homePageConfig directly.
        if (homePageConfig == null) {
            i_2.d(LOG_TAG, "Swap config is null, can't extract placement data");
            return null;
        }
        JSONObject allUnitsList = getAllUnitsList();
        if (allUnitsList == null) {
            i_2.d(LOG_TAG, "Swap config isn't null, but there isn't any placements list to work with");
            return null;
        }
        return allUnitsList.optJSONObject(placementName);
    }

    @Nullable
    public JSONObject getAllUnitsList() {
        // Expects homePageConfig to be set; getPlacement checks this before calling.
        return homePageConfig.optJSONObject("placementsList");
    }

    @Nullable
    public final JSONObject extractHomePage(JSONObject swapObject) {
        JSONObject homePageConfig = null;
        try {
            // A null swapObject throws inside the try and also yields null.
            homePageConfig = swapObject.optJSONObject("homePage");
        } catch (Exception e) {
            i_2.e(LOG_TAG, "remoteConfig | " + e.getMessage());
        }
        return homePageConfig;
    }

    // Checks whether a conditional override targets this SDK version and/or app package.
    public final boolean matchesCondition(JSONObject lookUp) {
        String targetSdkVersion = lookUp.optString("sdkv");
        String targetAppId = lookUp.optString("appid");
        // Example: an entry whose sdkv equals sdkVersion but whose appid names another package
        // fails; with appid empty it matches. An entry with neither key never matches.
        if (!TextUtils.isEmpty(targetAppId) && !TextUtils.isEmpty(targetSdkVersion)) {
            return targetSdkVersion.equals(sdkVersion) && targetAppId.equals(appPackageName);
        } else if (!TextUtils.isEmpty(targetAppId)) {
            return targetAppId.equals(appPackageName);
        } else if (!TextUtils.isEmpty(targetSdkVersion)) {
            return targetSdkVersion.equals(sdkVersion);
        }
        return false;
    }

    @HOME_PAGE_STATUS
    public int getHomePageStatus() {
        // Debug mode 0 forces status 2 ahead of every other rule, even over a stored 0.
        if (Taboola.getTaboolaImpl().getDebugController().isModeExists(0)) {
            return 2;
        }
        // A stored 0 returns at once, so later config content cannot switch the feature back on.
        if (homePageStatus == 0) {
            return 0;
        }

        if (homePageConfig == null) {
            return -1;
        }

        // An override or default that is missing or not convertible becomes -1 here.
        int homePageState = toHomePageStatus(resolveConditionalStatus());
        if (homePageState == 0) {
            // Once switched off, the status stays off for the rest of the session.
            homePageStatus = homePageState;
        }
        return homePageState;
    }

    @HOME_PAGE_STATUS
    public final int toHomePageStatus(Object tempObject) {
        // Example: "1" gives 1, "on" fails to parse and gives -1, Integer 2 gives 2, and a Double
        // 1.0 or null gives -1.
        if (tempObject instanceof String) {
            try {
                return Integer.parseInt((String) tempObject);
            } catch (Throwable ignore) {
            }
        } else if (tempObject instanceof Integer) {
            return (int) tempObject;
        }
        return -1;
    }

    public final Object resolveConditionalStatus() {
        // opt tells an absent key from a present one; a present value that is not an array falls
        // into the empty branch below and returns the default status.
        boolean containsOverride = homePageConfig.opt("conditionalOverride") != null;
        if (containsOverride) {
            JSONArray conditionals = homePageConfig.optJSONArray("conditionalOverride");
            if (conditionals == null || conditionals.length() == 0) {
                i_2.w(LOG_TAG, "Conditionals are empty, returning default status");
                return homePageConfig.opt("homePageStatus");
            }
            // Entries are checked in order, and the first match returns its own homePageStatus,
            // which may be absent and so converts to -1.
            for (int i = 0; i < conditionals.length(); i++) {
                try {
                    JSONObject integration = conditionals.getJSONObject(i);
                    if (matchesCondition(integration)) {
                        i_2.d(LOG_TAG, "Found matching condition, override default state");
                        return integration.opt("homePageStatus");
                    }
                } catch (Throwable t) {
                    i_2.w(LOG_TAG, "Unable to get conditional checking next one");
                }
            }
        }
        i_2.d(LOG_TAG, "unable to get conditional, returning default status");
        return homePageConfig.opt("homePageStatus");
    }

    /**
     * Acts only as a kill switch: a status converting to 0 is stored and pushed to listeners,
     * while any other value, a missing key or unparsable JSON changes nothing.
     */
    public void updateHomeConfig(String config) {
        try {
            JSONObject updatedFromRemote = new JSONObject(config);
            Object tempStatus = updatedFromRemote.opt("homePageStatus");
            if (tempStatus == null) {
                i_2.d(LOG_TAG, "Unable to update missing homePageStatus in the object");
                return;
            }
            int newHomePageStatus = toHomePageStatus(tempStatus);
            if (newHomePageStatus == 0) {
                i_2.d(LOG_TAG, "Received new homePageStatus and the status is 0 (killSwitch homePage is on)");
                this.homePageStatus = newHomePageStatus;
                notifyStatusUpdated();
            }

        } catch (JSONException e) {
            i_2.e(LOG_TAG, String.format("Failed to create JSONObject for homePageStatus attribute. received message %s", e.getLocalizedMessage()), e);
        }
    }

    public final void notifyError(String errorMessage) {
        for (HomePageListener listener : listeners) {
            listener.onError(errorMessage);
        }
    }

    public final void notifyStatusUpdated() {
        if (homePageStatus != -1) {
            for (HomePageListener listener : listeners) {
                listener.onHomePageFeatureStatusUpdated(homePageStatus);
            }
        }
    }

    public final void notifyReady() {
        for (HomePageListener listener : listeners) {
            listener.onReady();
        }
    }

    /**
     * The outcome is judged by homePageConfig alone, so a configuration that loaded but lacks
     * homePage is reported as an error.
     */
    public final void dispatchConfigResult() {
        if (homePageConfig != null) {
            notifyReady();
        } else {
            notifyError("Unable to extract HomePage config");
        }
    }

    public boolean getShouldSendSwapEvents() {
        // Expects homePageConfig to be loaded; the flag is true when the key is absent.
        return homePageConfig.optBoolean("shouldSendSwapEvents", true);
    }

    public boolean getShouldSwapWaitForImageDownload() {
        // Expects homePageConfig to be loaded; the flag is false when the key is absent.
        return homePageConfig.optBoolean("swapWaitsForImageDownload", false);
    }

    /**
     * Relies on items sorted by ascending i, since the scan stops with false at the first index
     * beyond positionNumber. Example: indexes 1, 4, 7 give true for position 4, while position 5
     * stops at 7 and gives false. Items without i read as -1 and are passed over.
     */
    public boolean shouldWeSwapPosition(String placementName, int positionNumber) {
        JSONArray items = getItemsForPlacement(placementName);
        if (items == null) return false;
        for (int i = 0; i < items.length(); i++) {
            JSONObject slot = null;
            try {
                slot = items.getJSONObject(i);
                final int itemIndex = slot.optInt("i", -1);
                if (itemIndex == positionNumber) {
                    return true;
                } else if (itemIndex > positionNumber) {
                    return false;
                }
            } catch (JSONException e) {
                // A non-object item is logged and the scan continues with the next one.
                i_2.e(LOG_TAG, "Exception occurred when trying to get index of item to be swapped", e);
            }

        }
        return false;
    }

    public int getMaxFetchingRetryAttempts() {
        // Read once into a local, so the null check and the read see the same object.
        JSONObject config = this.homePageConfig;
        if (config == null) {
            i_2.d(LOG_TAG, "Unable to get max fetching from homePageConfig, homePageConfig is null, returning default");
            // The same default of 2 applies when the key is missing.
            return 2;
        }
        return config.optInt("maxFetchingRetryAttempts", 2);
    }
}
