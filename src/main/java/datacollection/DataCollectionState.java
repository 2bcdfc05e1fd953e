/*
 * Keeps one boolean, whether data collection is enabled, and publishes a
 * DataCollectionChangedEvent whenever it changes. The starting value comes from a private
 * preferences file whose name ends in the constructor's string. A stored boolean under
 * DATA_COLLECTION_DEFAULT_ENABLED wins; otherwise the same key in the app's manifest metadata is
 * used, and otherwise true. setEnabled writes or removes the stored override and then calls
 * updateEnabled, which is the only place the field changes and an event is published.
 */
package datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import common.DataCollectionChangedEvent;
import events.Event;
import events.Publisher;

/**
 * Holds the in-memory state of whether data collection is enabled, backed by shared preferences
 * and the manifest metadata.
 */
public class DataCollectionState {
    @VisibleForTesting
    public static final String DATA_COLLECTION_DEFAULT_ENABLED =
            "firebase_data_collection_default_enabled";
    public final Context appContext;
    public final SharedPreferences preferences;
    public final Publisher publisher;
    public boolean dataCollectionEnabled;

    public DataCollectionState(Context context, String str, Publisher publisher) {
        // On API 24 and later this is device-protected storage, so the preferences can be read
        // before the user unlocks the device.
        appContext = getStorageContext(context);
        preferences =
                appContext.getSharedPreferences("com.google.firebase.common.prefs:" + str, Context.MODE_PRIVATE);
        this.publisher = publisher;
        // Read once here, outside any lock; later changes go through the synchronized methods.
        dataCollectionEnabled = readPersistedEnabled();
    }

    /**
     * If on direct-boot enabled devices, returns a context for device-encrypted storage.
     * Otherwise returns the given context.
     */
    public static Context getStorageContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ContextCompat.createDeviceProtectedStorageContext(context);
        }
        return context;
    }

    public final boolean readPersistedEnabled() {
        if (preferences.contains(DATA_COLLECTION_DEFAULT_ENABLED)) {
            return preferences.getBoolean(DATA_COLLECTION_DEFAULT_ENABLED, true);
        }
        return readManifestEnabled();
    }

    public final boolean readManifestEnabled() {
        Context context = this.appContext;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.containsKey(DATA_COLLECTION_DEFAULT_ENABLED)) {
                    return applicationInfo.metaData.getBoolean(DATA_COLLECTION_DEFAULT_ENABLED);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package and an absent key both fall back to enabled.
            return true;
        }
        return true;
    }

    public final synchronized void updateEnabled(boolean z) {
        // Publishing only on a real change means that setting the same value twice sends one
        // event, not two.
        if (this.dataCollectionEnabled != z) {
            this.dataCollectionEnabled = z;
            publisher.publish(
                    new Event<>(DataCollectionChangedEvent.class, new DataCollectionChangedEvent(z)));
        }
    }

    public synchronized boolean isEnabled() {
        return dataCollectionEnabled;
    }

    public synchronized void setEnabled(@Nullable Boolean bool) {
        boolean z = true;
        // Null clears the override, so the value goes back to the manifest setting, or to true if
        // there is none.
        if (bool == null) {
            preferences.edit().remove(DATA_COLLECTION_DEFAULT_ENABLED).apply();
            updateEnabled(readManifestEnabled());
            return;
        }
        if (!Boolean.TRUE.equals(bool)) {
            z = false;
        }
        // apply() writes the preference asynchronously, while the in-memory field and the event
        // are updated right away.
        preferences.edit().putBoolean(DATA_COLLECTION_DEFAULT_ENABLED, z).apply();
        updateEnabled(z);
    }
}
