package app.api.internal;

import android.os.Bundle;

import androidx.annotation.Nullable;

import h4.b_2;

/**
 * Callbacks for changes of a connection's state.
 */
public interface ConnectionCallbacks {
  /**
   * Handles a suspended connection.
   */
  void onConnectionSuspended(int errorCode, boolean serviceErrors);

  /**
   * Handles a successfully established connection.
   *
   * @param hint optional connection data, may be null
   */
  void onConnected(@Nullable Bundle hint);

  /**
   * Handles a failed connection.
   *
   * @param connectionResult The result of the connection.
   */
  void onConnectionFailed(b_2 connectionResult);
}
