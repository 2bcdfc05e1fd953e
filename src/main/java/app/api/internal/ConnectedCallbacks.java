package app.api.internal;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.api.Api;
import app.api.GoogleApiClient;
import app.common.ConnectionResult;

/**
 * {@link GoogleApiClient} connection callbacks that also receive a connection
 * result for a particular {@link Api}.
 */
public interface ConnectedCallbacks extends GoogleApiClient.ConnectionCallbacks {

    /**
     * Called with the connection result for the given {@link Api}.
     */
    void onSignInResult(ConnectionResult result, Api<?> api, boolean isBound);

    /**
     * Redeclared from GoogleApiClient.ConnectionCallbacks. The bundle may be null.
     */
    @Override
    void onConnected(@Nullable Bundle bundle);

    /**
     * Same contract as the inherited onConnectionSuspended.
     */
    @Override
    void onConnectionSuspended(int cause);
}
