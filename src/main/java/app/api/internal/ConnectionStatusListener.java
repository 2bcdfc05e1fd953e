/*
 * Turns connection callbacks into state changes on a StatusManager. Each callback takes the
 * manager's lock, stores or checks the saved connection result, and then either re-evaluates the
 * manager's state or retries. On success, the bundle and a success result are stored before
 * updateState runs, so the update sees both.
 */
package app.api.internal;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ConnectionResult;

/**
 * Status callbacks that record connection results on a {@link StatusManager}
 * and update its state while holding its lock.
 */
public final class ConnectionStatusListener implements StatusCallbacks {
    
    public final StatusManager owner;
    
    public ConnectionStatusListener(final StatusManager owner, final LockedUpdater locked) {
        this.owner = owner;
    }
    
    @Override
    public final void onConnected(@Nullable final Bundle bundle) {
        // The unlock is in finally, so a helper that throws cannot leave the manager locked.
        StatusManager.getLock(owner).lock();
        try {
            StatusManager.saveBundle(owner, bundle);
            StatusManager.setResult(owner, ConnectionResult.RESULT_SUCCESS);
            StatusManager.updateState(owner);
        } finally { StatusManager.getLock(owner).unlock(); }
    }
    
    @Override
    public final void onConnectionFailed(@NonNull final ConnectionResult result) {
        StatusManager.getLock(owner).lock();
        try {
            StatusManager.setResult(owner, result);
            StatusManager.updateState(owner);
        } finally { StatusManager.getLock(owner).unlock(); }
    }
    
    @Override
    public final void onConnectionSuspended2(final int c, final boolean b) {
        StatusManager.getLock(owner).lock();
        try {
            // A suspension reaches the client callbacks only when the manager is not stopping and
            // the stored result exists and is a success. A null result, a failure, or a stop
            // instead clears the in-progress flag and retries with the cause and flag.
            if (StatusManager.isStopping(owner) || StatusManager.getResult(owner) == null ||
                    !StatusManager.getResult(owner).isSuccess()) {
                StatusManager.setInProgress(owner, false);
                StatusManager.retryWithCause(owner, c, b);
            } else {
                StatusManager.setInProgress(owner, true);
                StatusManager.getCallbacks(owner).onConnectionSuspended(c);
            }
        } finally { StatusManager.getLock(owner).unlock(); }
    }
}
