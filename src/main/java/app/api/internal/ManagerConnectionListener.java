/*
 * Handles a client's connection on behalf of a ConnectingState. On connect, it binds a
 * WeakCallbackHandler for the state to the state's client registry. On failure, it decides under
 * the state's lock whether to start a resolution and reconnect or to store the failure. Suspension
 * is ignored.
 */
package app.api.internal;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.GoogleApiClient;
import app.common.ConnectionResult;
import app.common.internal.ClientAccessor;
import app.common.internal.Preconditions;

/**
 * Connection listener for a {@link ConnectingState}: binds a callback handler once
 * connected and either resolves or records a failed connection.
 */
public final class ManagerConnectionListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public final ConnectingState manager;

    public ManagerConnectionListener(final ConnectingState manager, final DeviceUtils deviceUtils) {
        this.manager = manager;
    }

    @Override
    public final void onConnected(@Nullable Bundle bundle) {
        final ClientAccessor accessor = Preconditions.checkNotNull(ConnectingState.getAccessor(manager));
        // The handler holds the state only weakly, so the registry binding alone does not keep the
        // state alive.
        Preconditions.checkNotNull(ConnectingState.getClientRegistry(manager))
              .bindAccessor(new WeakCallbackHandler(manager));
    }

    @Override
    public final void onConnectionSuspended(int flags) { /* no-op */ }

    @Override
    public final void onConnectionFailed(@NonNull final ConnectionResult result) {
        ConnectingState.getLock(manager).lock();
        try {
            // The resolve-or-fail choice and the updates that follow all run inside one lock, so
            // no other locked update can interleave between them.
            if (ConnectingState.shouldResolve(manager, result)) {
                ConnectingState.startResolve(manager);
                ConnectingState.retryConnect(manager);
            } else {
                ConnectingState.setFailure(manager, result);
            }
        } finally {
            ConnectingState.getLock(manager).unlock();
        }
    }
}
