/*
 * Client state for a disconnected client. Calls that need a live connection throw, while enqueued
 * calls are held in the client's pending list. connect asks the owning client to start connecting.
 * disconnect tears down every registered connection and resets the pending key set. Connection
 * callbacks are ignored in this state.
 */
package app.api.internal;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.Collections;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

public final class DisconnectedState implements ClientState {
  @NotOnlyInitialized
  public final GoogleApiClientImpl apiClient;

  public DisconnectedState(GoogleApiClientImpl googleApiClientImpl) {
    this.apiClient = googleApiClientImpl;
  }

  @Override
  public final boolean isDisconnected() {
    return true;
  }

  @Override
  public final <A extends i4.a_2.b_2, T extends com.google.android.gms.common.api.internal.a_2<? extends i4.k_2, A>> T requireConnected(
    T method) {
    throw new IllegalStateException("GoogleApiClient is not connected yet.");
  }

  @Override
  public final <A extends i4.a_2.b_2, R extends i4.k_2, T extends com.google.android.gms.common.api.internal.a_2<R, A>> T enqueue(
    T method) {
    // The call is queued rather than run, and the same object is returned to the caller.
    apiClient.internal.pendingCalls.add(method);
    return method;
  }

  @Override
  public final void connect() {
    apiClient.startConnecting();
  }

  @Override
  public final void disconnect() {
    for (i4.a_2.f_2 connection : apiClient.connections.values()) {
      connection.disconnect();
    }
    // Replaced with an empty set rather than cleared in place.
    apiClient.internal.pendingKeys = Collections.emptySet();
  }

  @Override
  public final void onConnected(@Nullable Bundle bundle) {
  }

  @Override
  public final void onConnectionSuspended(int cause) {
  }

  @Override
  public final void onStatusChanged(h4.b_2 result, i4.a_2<?> api, boolean expected) {
  }
}
