package app.api.internal;

import androidx.annotation.RecentlyNonNull;

import app.common.ConnectionResult;

/**
 * Single-method failure callback. By annotation, the result is never null.
 */
public interface ConnectionFailedListener {
    /**
     * Called when connecting fails.
     * @param result the {@link ConnectionResult} describing the failure.
     */
    void onConnectionFailed(@RecentlyNonNull ConnectionResult result);
}
