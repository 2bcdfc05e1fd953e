package sdk.config;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.cyratra.android.global_components.diag.gueh.exception.TBLGlobalUncaughtExceptionHandler;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.utils.TBLSdkDetailsHelper;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.ConfigStorage;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import core.AppContext;
import core.ConfigurationListener;

import org.json.JSONException;
import org.json.JSONObject;

import events.EventsManager;

/**
 * Class meant to read the configurations from the network
 *
 */
public class ConfigManager {
	public static final String KILL_SWITCH_KEY = "killSwitch";
	public static final String KILL_SWITCH_ERROR_MESSAGE = "INTERNAL_1";
	public Context context;
	public ConcurrentLinkedQueue<ConfigurationListener> listeners;
	public TBLNetworkManager networkManager;
	public static final String TABOOLA_CONFIG = "taboolaConfig";
	@Nullable
	public JSONObject configJson;
	public boolean firstTimeConfigUsed; //has any configuration value been used already

	/**
	 * Starts the first fetch at once. Features are set up only when this fetch succeeds:
	 * refreshConfig passes no callback, so if this fetch fails or no publisher is stored yet,
	 * initializeFeaturesGlobal is never called from here.
	 */
	public ConfigManager(TBLNetworkManager networkManager, final TBLGlobalUncaughtExceptionHandler handler, final EventsManager eventsManager) {
		context = AppContext.getInstance().getApplicationContext();
		this.networkManager = networkManager;
		listeners = new ConcurrentLinkedQueue<>();
		fetchConfigFromRemote(new ConfigCallback() {
			@Override
			public void onSuccess(HttpResponse response) {
				// Not forced, so the fetched config is not loaded if a value was already read or
				// if set() already created configJson.
				loadConfig();
				initializeFeaturesGlobal(handler, eventsManager);
			}

			@Override
			public void onFail(ConfigError error) {
				Logger.e("ConfigManager", "TaboolaImpl | internalGlobalInit | TaboolaConfigResponse error: " + error);
			}
		});
	}

	/**
	 * Used to build the configuration URL for a publisher
	 *
	 * @param publisherName the publisher name used to get the configuration
	 * @param uniqueId      the stored unique id of this installation
	 * @return string representing the url for the configuration
	 */
	public final String buildConfigUrl(String publisherName, String uniqueId) throws Exception {
		// Any failure, including one while reading the app version, is rethrown with this same
		// message, so the cause is not passed on.
		try {
			if (TextUtils.isEmpty(publisherName)) {
				throw new Exception("Unable to create configuration URL");
			}
			return String.format("https://cdn.cyratra.com/mobile-config/%s/confV1_0/" + TABOOLA_CONFIG + ".json?ui=%s&appv=%s&sdkv=%s&osv=%s",
					publisherName,
					toUiParam(uniqueId),
					Uri.encode(TBLSdkDetailsHelper.getAppVersion(context)),
					Uri.encode("3.8.17"),
					Uri.encode(Build.VERSION.RELEASE)
			);
		} catch (Exception exception) {
			throw new Exception("Unable to create configuration URL");
		}
	}

	/**
	 * Used to get the configuration from remote
	 */
	public final void fetchConfigFromRemote(final ConfigCallback callback) {
		// With no stored publisher nothing happens, and neither the callback nor the listeners are
		// told.
		String configPublisherName = ConfigStorage.getConfigPublisherName(context);
		if (TextUtils.isEmpty(configPublisherName)) {
			Logger.d("ConfigManager", "getConfigFromRemote | publisher is N/A. Will not fetch configuration.");
			return;
		}
		Logger.d("ConfigManager", "getConfigFromRemote | publisher = " + configPublisherName);
		final HttpManager httpManager = networkManager.getHttpManager();
		String uid;
		uid = ConfigStorage.getConfigUniqueId(context);
		// The id is generated once and persisted, so every later fetch sends the same ui value.
		if (TextUtils.isEmpty(uid)) {
			uid = UUID.randomUUID().toString();
			ConfigStorage.setConfigUniqueId(context, uid);
		}
		String configUrl;
		try {
			configUrl = buildConfigUrl(configPublisherName, uid);
		} catch (Exception e) {
			if (callback != null) {
				callback.onFail(new ConfigError(e.getMessage()));
			}
			notifyError(e.getMessage());
			return;
		}
		Logger.d("ConfigManager", "getConfigFromRemote: " + configUrl);
		httpManager.get(configUrl, new HttpManager.NetworkResponse() {
			@Override
			public void onError(HttpError error) {
				if (callback != null) {
					callback.onFail(new ConfigError(error.mMessage));
				}
				notifyError(error.mMessage);
			}

			@Override
			public void onResponse(HttpResponse response) {
				try {
					// Parsed only to check that the body is a JSON object, and the result is
					// discarded. A body without a taboolaConfig object still counts as success
					// here and only shows up later as a failed load.
					new JSONObject(response.mMessage);
				} catch (JSONException e) {
					// Clears the stored config so a later load finds it empty instead of reusing
					// the previous one.
					saveRemoteConfig("");
					if (callback != null) {
						callback.onFail(new ConfigError(e.getMessage()));
					}
					notifyError(e.getMessage());
					return;
				}
				// Saved before the callback runs, because the constructor's callback loads from
				// storage.
				saveRemoteConfig(response.mMessage);
				if (callback != null) {
					// The callback runs before the listeners, so features are already set up when
					// listeners get onReady.
					callback.onSuccess(response);
				}
				notifyReady();
			}
		});
	}

	/**
	 * Used to load the configuration
	 *
	 * @return true if loading succeeded, false otherwise
	 */
	public final boolean loadCachedConfig(boolean forceReload) {
		//If the first config was already used then we won't proceed
		if (firstTimeConfigUsed) {
			Logger.d("ConfigManager", "Someone already used a value from ConfigManager, not loading new configuration.");
			return false;
		}
		// Once any value has been read, the config is frozen and even forceReload is refused.
		// Without force, an existing configJson is kept and storage is not read, even one built
		// only by set().
		if (forceReload || configJson == null) {
			String cachedConfig = ConfigStorage.getConfig(context);
			if (TextUtils.isEmpty(cachedConfig)) {
				Logger.e("ConfigManager", "Cached configuration is empty");
				return false;
			}
			configJson = parseConfigJson(cachedConfig);
		}
		// False when the stored JSON is invalid or has no taboolaConfig object.
		return configJson != null;
	}

	/**
	 * Replaces the first three characters of the unique id with a 'tci' prefix
	 *
	 * @return string
	 */
	public final String toUiParam(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return "";
		}
		// Length is kept for ids of three or more characters: "abcdef" becomes "tcidef". Shorter
		// ids are sent unchanged, and null or empty gives "".
		if (uid.length() >= 3) {
			return "tci" + uid.substring(3);
		} else {
			return uid;
		}
	}

	/**
	 * Used to get a specific boolean feature from the configuration JSON
	 * Will check if there is a placement specific value, then if there is a default placement value and finally, returns the default value
	 *
	 * @param placementName: Placement name
	 * @param key:           Configuration key
	 * @param defaultValue:  Default value for the configuration
	 * @return true if the value is considered true based on the parseBoolean logic
	 */
	public boolean getConfigValue(String placementName, String key, boolean defaultValue) {
		String value = getConfigValue(placementName, key, String.valueOf(defaultValue));
		// Only "true", in any letter case, gives true; "1", "yes" or any other text gives false.
		return Boolean.parseBoolean(value);
	}

	/**
	 * @return Current configuration loaded globally.
	 */
	@Nullable
	public String getConfigurationAsJsonString() {
		// Null means nothing is loaded; an empty string means serialization failed.
		if (configJson == null) {
			return null;
		}
		try {
			return configJson.toString();
		} catch (Exception ex) {
			Logger.e("ConfigManager", "getConfigurationAsJsonString | " + ex.getMessage());
			return "";
		}
	}

	public String getGlobalValue(String key, String defaultValue) {
		if (configJson == null) {
			return defaultValue;
		}
		// Reads a top-level key, not a placement section, so values stored by set() are not seen
		// here.
		JSONObject placementConfig = configJson;
		return placementConfig.optString(key, defaultValue);
	}

	public final void notifyError(String errorMessage) {
		// The queue's iterator is weakly consistent, so listeners may subscribe or unsubscribe
		// during notification without a ConcurrentModificationException.
		for (ConfigurationListener listener : listeners) {
			listener.onError(errorMessage);
		}
	}

	public final void notifyReady() {
		for (ConfigurationListener listener : listeners) {
			listener.onReady();
		}
	}

	public void initializeFeaturesGlobal(TBLGlobalUncaughtExceptionHandler uncaughtExceptionHandler, EventsManager eventManager) {
		if (uncaughtExceptionHandler != null) {
			// Both features default to on when the key is missing, and the queue size defaults to
			// its current value.
			boolean shouldSetupGueh = getConfigValue("setGUEH", true);
			uncaughtExceptionHandler.toggle(shouldSetupGueh);
		} else {
			Logger.e("ConfigManager", "Trying to setup GUEH but it's null.");
		}

		if (eventManager != null) {
			eventManager.toggleEventsManager(getConfigValue("eventsManagerEnable", true));
			// A stored value that is not a number makes the int getter throw, so the current
			// queue size is kept in that case.
			try {
				eventManager.setsQueueMaxSize(getConfigValue("eventsManagerMaxQueue", eventManager.getQueueMaxSize()));
			} catch (NumberFormatException e) {
				Logger.e("ConfigManager", "Invalid eventsManagerMaxQueue value: " + e.getMessage());
			}
		} else {
			Logger.e("ConfigManager", "Trying to setup EventsManager, but it's null.");
		}
	}


	/**
	 * Used to get the JSON configuration for TABOOLA_CONFIG from a provided string
	 *
	 * @param configString JSON formatted string
	 * @return returns a JSON object representing the taboola configuration, or null if not found
	 */
	@Nullable
	public final JSONObject parseConfigJson(String configString) {
		try {
			JSONObject json = new JSONObject(configString);
			// Only the nested taboolaConfig object is kept. The result is null if that object is
			// missing or not an object, or if parsing fails.
			return json.optJSONObject(TABOOLA_CONFIG);
		} catch (JSONException e) {
			Log.e("ConfigManager", "parseJson | JSONException: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e("ConfigManager", "parseJson | NullPointerException: " + e.getMessage());
		} catch (Exception e) {
			Log.e("ConfigManager", "parseJson | error: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Used to save the remote configuration
	 *
	 * @param remoteConfig string representing the remote configuration received
	 */
	public void saveRemoteConfig(String remoteConfig) {
		Logger.d("ConfigManager", remoteConfig);
		// Overwrites the stored config; an empty string clears it.
		ConfigStorage.saveConfig(context, remoteConfig);
	}

	/**
	 * Set String value into the ConfigData with the given key (as a global configuration)
	 *
	 * @param key   is the configuration key
	 * @param value is the configuration value
	 */
	public void set(String key, String value) {
		set(null, key, value);
	}

	public void setConfigDataFromRemoteWithPublisher(String publisherName) {
		String currentPublisherName = ConfigStorage.getConfigPublisherName(context);
		// A null stored name compares as empty, so any non-empty new name triggers a fetch.
		if (TextUtils.isEmpty(currentPublisherName)) {
			currentPublisherName = "";
		}
		// Refetches only when the name changes; a null or empty name is ignored.
		if (!TextUtils.isEmpty(publisherName) && !publisherName.equals(currentPublisherName)) {
			ConfigStorage.setConfigPublisherName(context, publisherName);
			refreshConfig();
		}
	}

	public final void refreshConfig() {
		// No callback, so only storage and the listeners are updated. configJson keeps its old
		// content until loadConfig or reloadConfig replaces it.
		fetchConfigFromRemote(null);
	}

	/**
	 * Set boolean value into the ConfigData with the given key (as a global configuration)
	 *
	 * @param key   is the configuration key
	 * @param value is the configuration value
	 */
	public void set(String key, boolean value) {
		String valueAsString = String.valueOf(value);
		set(key, valueAsString);
	}

	/**
	 * Get String value from the ConfigData for a specific configuration (no placement)
	 *
	 * @param key          is the configuration key
	 * @param defaultValue is the value to be returned when no value found in the config json
	 * @return the config json value in a given config key, if not found will return defaultValue
	 */
	public String getConfigValue(String key, String defaultValue) {
		return getConfigValue(null, key, defaultValue);
	}

	/**
	 * Set boolean value into the ConfigData with the given key (as a placement specific configuration)
	 *
	 * @param placement is the placement name
	 * @param key       is the configuration key
	 * @param value     is the configuration value
	 */
	public void set(String placement, String key, boolean value) {
		String valueAsString = String.valueOf(value);
		set(placement, key, valueAsString);
	}

	/**
	 * Get boolean value from the ConfigData for a specific configuration (no placement)
	 *
	 * @param key          is the configuration key
	 * @param defaultValue is the value to be returned when no value found in the config json
	 * @return the config json value in a given config key, if not found will return defaultValue
	 */
	public boolean getConfigValue(String key, boolean defaultValue) {
		return getConfigValue(null, key, defaultValue);
	}

	/**
	 * Set int value into the ConfigData with the given key (as a global configuration)
	 *
	 * @param key   is the configuration key
	 * @param value is the configuration value
	 */
	public void set(String key, int value) {
		String valueAsString = String.valueOf(value);
		set(null, key, valueAsString);
	}

	/**
	 * Get String value from the ConfigData for a specific configuration and for a specific placement
	 * should first look in the given placement, if the value does not exist there
	 * will look in the default placement for the same key.
	 *
	 * @param placement    the placement name
	 * @param key          is the configuration key
	 * @param defaultValue is the value to be returned when no value found in the config json
	 * @return the config json value in a given placement and config key, if not found will return defaultValue
	 */
	public String getConfigValue(String placement, String key, String defaultValue) {
		try {
			// Lookup order is the named placement if its value is non-empty, then
			// "placementDefault", then defaultValue. An empty string in the placement falls
			// through. Reaching a placementDefault section marks the config as used, even when the
			// key is absent and defaultValue is returned.
			if (configJson != null) {
				if (placement != null) {
					JSONObject placementConfig = configJson.optJSONObject(placement);
					if (placementConfig != null) {
						String configValue = placementConfig.optString(key, null);
						if (!TextUtils.isEmpty(configValue)) {
							firstTimeConfigUsed = true;
							return configValue;
						}
					}
				}
				JSONObject defaultPlacementConfig = configJson.optJSONObject("placementDefault");
				if (defaultPlacementConfig != null) {
					firstTimeConfigUsed = true;
					return defaultPlacementConfig.optString(key, defaultValue);
				}
			}
		} catch (Exception ex) {
			Log.e("ConfigManager", "getConfigValue | error: " + ex.getMessage());
		}
		return defaultValue;
	}

	/**
	 * Set int value into the ConfigData with the given key (as a placement specific configuration)
	 *
	 * @param placement is the placement name
	 * @param key       is the configuration key
	 * @param value     is the configuration value
	 */
	public void set(String placement, String key, int value) {
		String valueAsString = String.valueOf(value);
		set(placement, key, valueAsString);
	}

	/**
	 * Set String value into the ConfigData with the given key and placement and value
	 * if a placement is given the value is stored in that placement's config,
	 * otherwise it is stored in the default placement config.
	 *
	 * @param placement is the placement name
	 * @param key       is the configuration key
	 * @param value     is the configuration value
	 */
	public void set(String placement, String key, String value) {
		try {
			// Creating configJson here means a later loadConfig without force keeps these values
			// and skips storage.
			if (configJson == null) {
				configJson = new JSONObject();
			}
			if (!TextUtils.isEmpty(placement)) {
				JSONObject placementConfig = configJson.optJSONObject(placement);
				if (placementConfig == null) {
					placementConfig = new JSONObject();
				}
				placementConfig.put(key, value);
				configJson.put(placement, placementConfig);
			} else {
				// Values without a placement are global: they go under "placementDefault", where
				// getConfigValue looks after the placement.
				JSONObject placementConfig = configJson.optJSONObject("placementDefault");
				if (placementConfig == null) {
					placementConfig = new JSONObject();
				}
				placementConfig.put(key, value);
				configJson.put("placementDefault", placementConfig);
			}
		} catch (Exception ex) {
			Log.e("ConfigManager", "set | Error: " + ex.getMessage());
		}
	}

	/**
	 * Get int value from the ConfigData for a specific configuration (no placement)
	 *
	 * @param key          is the configuration key
	 * @param defaultValue is the value to be returned when no value found in the config json
	 * @return the config json value in a given config key, if not found will return defaultValue
	 */
	public int getConfigValue(String key, int defaultValue) {
		// Integer.valueOf throws NumberFormatException when the stored value is not a decimal int.
		return Integer.valueOf(getConfigValue(null, key, String.valueOf(defaultValue)));
	}

	/**
	 * Get int value from the ConfigData for a specific configuration and for a specific placement
	 *
	 * @param placement    is the placement name
	 * @param key          is the configuration key
	 * @param defaultValue is the value to be returned when no value found in the config json
	 * @return the config json value in a given placement and config key, if not found will return defaultValue
	 */
	public int getConfigValue(String placement, String key, int defaultValue) {
		return Integer.valueOf(getConfigValue(placement, key, String.valueOf(defaultValue)));
	}

	/**
	 * Get long value from the ConfigData for a specific configuration (no placement)
	 *
	 * @param key          is the configuration key
	 * @param defaultValue is the value to be returned when no value found in the config json
	 * @return the config json value in a given config key, if not found will return defaultValue
	 */
	public long getConfigValue(String key, long defaultValue) {
		// Long.parseLong throws NumberFormatException when the stored value is not a decimal long.
		return Long.parseLong(getConfigValue(null, key, String.valueOf(defaultValue)));
	}

	/**
	 * Get long value from the ConfigData for a specific configuration and for a specific placement
	 *
	 * @param placement    is the placement name
	 * @param key          is the configuration key
	 * @param defaultValue is the value to be returned when no value found in the config json
	 * @return the config json value in a given placement and config key, if not found will return defaultValue
	 */
	public long getConfigValue(String placement, String key, long defaultValue) {
		return Long.parseLong(getConfigValue(placement, key, String.valueOf(defaultValue)));
	}

	/**
	 * @return the configuration that has been loaded
	 */
	@Nullable
	public JSONObject getConfiguration() {
		// Returns the live object, so changes made by the caller affect later lookups.
		return configJson;
	}

	/**
	 * Used to load the configuration from a previous state
	 *
	 * @return true if configuration was found, false otherwise
	 */
	public boolean loadConfig() {
		return loadCachedConfig(false);
	}

	/**
	 * Used to reload the configuration from a previous state, even if one is already loaded
	 *
	 * @return true if configuration was found, false otherwise
	 */
	public boolean reloadConfig() {
		return loadCachedConfig(true);
	}

	/**
	 * Let other entities modify the flag for when configuration is first used.
	 *
	 * @param value True if you want to set that the first config has already been loaded and used.
	 */
	public void setFirstTimeConfigDataUsed(Boolean value) {
		// Unboxing a null Boolean throws NullPointerException. Setting false lets loadCachedConfig
		// replace the config again.
		firstTimeConfigUsed = value;
	}

	public void subscribeToConfigurationChanges(ConfigurationListener listener) {
		// Duplicates are kept and each entry is notified; remove drops one occurrence. A listener
		// added after a fetch completes does not get that fetch's result.
		listeners.add(listener);
	}

	public void unsubscribeFromConfigurationChanges(ConfigurationListener listener) {
		listeners.remove(listener);
	}
}
