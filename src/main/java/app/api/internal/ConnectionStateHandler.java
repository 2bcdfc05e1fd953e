/*
 * Routes connection events into ApiManager, holding the manager's lock around each update so the
 * stored result, reconnect flag and state changes happen together. Success and failure both store
 * a result and notify listeners. A suspension either hands the cause to the current state or
 * retries the connection, depending on the reconnect flag.
 */
package app.api.internal;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import h4.b_2;

public final class ConnectionStateHandler implements ConnectionCallbacks {
  public final ApiManager manager;

  public ConnectionStateHandler(ApiManager manager, LockedUpdater lockedUpdater) {
    this.manager = manager;
  }

  @Override
  public final void onConnected(@Nullable Bundle hint) {
    ApiManager.getLock(manager).lock();
    try {
      ApiManager.setConnectionResult(manager, b_2.RESULT_SUCCESS);
      ApiManager.notifyConnectionChanged(manager);
    } finally {
      ApiManager.getLock(manager).unlock();
    }
  }

  @Override
  public final void onConnectionFailed(@NonNull b_2 result) {
    ApiManager.getLock(manager).lock();
    try {
      ApiManager.setConnectionResult(manager, result);
      ApiManager.notifyConnectionChanged(manager);
    } finally {
      ApiManager.getLock(manager).unlock();
    }
  }

  @Override
  public final void onConnectionSuspended(int cause, boolean fromService) {
    ApiManager.getLock(manager).lock();
    try {
      // The first suspension sets the flag and defers to the current state; a suspension that
      // arrives while the flag is already set clears it and retries instead.
      if (ApiManager.isReconnecting(manager)) {
        ApiManager.setReconnecting(manager, false);
        ApiManager.retryConnection(manager, cause, fromService);
      } else {
        ApiManager.setReconnecting(manager, true);
        ApiManager.getCurrentState(manager).onConnectionSuspended(cause);
      }
    } finally {
      ApiManager.getLock(manager).unlock();
    }
  }
}
