package adrequest;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import ads.AdSize;

import java.util.List;

import adconfig.AdConfiguration;

/**
 * Holds the context, configurations, network extras and ad size of a request.
 */
public class AdRequestParams {
    public final Context context;
    public final List<AdConfiguration> configurations;
    public final Bundle networkExtras;

    /**
     * May be null, unlike the other fields.
     */
    @Nullable
    public final AdSize adSize;

    /**
     * Gets the first {@link AdConfiguration} of the list, or null if there is none.
     */
    @Deprecated
    @RecentlyNullable
    public AdConfiguration getConfiguration() {
        // A null or empty list both give null. Otherwise only the first configuration is returned,
        // and the rest are ignored.
        if (configurations != null && configurations.size() > 0) {
            return configurations.get(0);
        }

        return null;
    }

    public AdRequestParams(
            @RecentlyNonNull Context context,
            @RecentlyNonNull List<AdConfiguration> configurations,
            @RecentlyNonNull Bundle networkExtras,
            @Nullable AdSize adSize) {
        this.context = context;
        // The list and bundle are stored as given, not copied, so later changes by the caller show
        // through the getters.
        this.configurations = configurations;
        this.networkExtras = networkExtras;
        this.adSize = adSize;
    }

    /**
     * Gets the {@link AdSize} of the request, which may be null.
     */
    @RecentlyNullable
    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * Gets the list of {@link AdConfiguration}s.
     */
    @RecentlyNonNull
    public List<AdConfiguration> getConfigurations() {
        // Returns the held list itself, so changes to it change this object.
        return this.configurations;
    }

    @RecentlyNonNull
    public Context getContext() {
        return this.context;
    }

    @RecentlyNonNull
    public Bundle getNetworkExtras() {
        return this.networkExtras;
    }
}
