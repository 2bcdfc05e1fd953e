/*
 * Tracks one client's sign-in. connectIfReady asks the client for its remote service only when the
 * resolved flag is set and an account has arrived; whichever happens last, tryConnect or
 * onSignInSuccess, triggers it. A sign-in that delivers a missing account or scope set becomes a
 * failure, passed to the ConnectionHandler registered for this api key. Service binding reports
 * are posted to the manager's handler rather than handled on the reporting thread.
 */
package app.api.internal;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

import app.api.Api;
import app.common.ConnectionResult;
import app.common.internal.AccountAccessor;
import app.common.internal.BaseClient;

/**
 * Gets the remote service of a client once an account and scopes have been received
 * and the handler has been marked resolved.
 */
public final class SignInHandler implements BaseClient.ServiceCallbacks, ServiceBindingListener {

    public final ApiManager manager;
    public final Api.Client client;
    public final ApiKey<?> apiKey;
    @Nullable
    public AccountAccessor account;
    @Nullable
    public Set<Scope> scopes;

    public boolean resolved;

    public SignInHandler(final ApiManager manager, final Api.Client client, final ApiKey<?> apiKey) {
        this.manager = manager;
        this.account = null;
        this.scopes = null;
        this.resolved = false;
        this.client = client;
        this.apiKey = apiKey;
    }

    @WorkerThread
    @Override
    public final void onSignInSuccess(@Nullable final AccountAccessor account, @Nullable final Set<Scope> scopes) {
        // Neither field is stored on this path, so this call cannot connect; a code 4 failure is
        // reported instead.
        if (account == null || scopes == null) {
            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
            onResult(new ConnectionResult(4));
            return;
        }
        this.account = account;
        this.scopes = scopes;
        this.connectIfReady();
    }

    @Override
    public final void onReportServiceBinding(@NonNull final ConnectionResult result) {
        ApiManager.getHandler(manager)
              .post(new SignInRunnable(this, result));
    }

    @WorkerThread
    @Override
    public final void onResult(ConnectionResult result) {
        ConnectionHandler connectionHandler = ApiManager.getClientMap(manager)
              .get(apiKey);
        // With no handler registered for this key, the result is dropped.
        if (connectionHandler != null) {
            connectionHandler.onFailure(result);
        }
    }

    @WorkerThread
    public final void connectIfReady() {
        // Both conditions are needed. For example, a sign-in success that arrives before
        // setResolved stores the account but waits, and the later tryConnect then connects.
        if (resolved && account != null) {
            client.getRemoteService(account, scopes);
        }
    }

    public static ApiKey getApiKey(final SignInHandler handler) {
        return handler.apiKey;
    }

    /** Marks the handler as resolved; the flag argument is not used and true is always returned. */
    public static boolean setResolved(final SignInHandler handler, final boolean resolved) {
        handler.resolved = true;
        return true;
    }

    public static Api.Client getClient(final SignInHandler handler) {
        return handler.client;
    }

    public static void tryConnect(final SignInHandler handler) {
        handler.connectIfReady();
    }
}
