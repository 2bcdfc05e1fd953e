/*
 * Adapts a GoogleApi to ConnectionlessBase: reads and writes go straight to the api's doRead and
 * doWrite, context and looper come from the api, and listener registration does nothing.
 */
package app.api.internal;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

import app.api.Api;
import app.api.GoogleApi;
import app.api.Result;

/**
 * A client that routes read and write calls directly to its {@link GoogleApi}
 * instead of going through a connection.
 */
public final class ConnectionlessClient<O extends Api.ApiOptions> extends ConnectionlessBase {
    
    @NotOnlyInitialized
    public final GoogleApi<O> api;
    
    public ConnectionlessClient(final GoogleApi<O> api) {
        // The superclass gets a message saying that calls not supported here must not be made by
        // APIs that use a connectionless client.
        super("Method is not supported by connectionless client. APIs " + 
                "supporting connectionless client must not call this " + 
                    "method.");
        this.api = api;
    }
    
    /**
     * No listener is stored, so no callback ever reaches the handler passed here or to
     * removeListener.
     */
    @Override
    public final void addListener(CallbackHandler listener) {}
    
    @Override
    public final void removeListener(CallbackHandler listener) {}
    
    @Override
    public final <A extends Api.AnyClient, R extends Result, T extends com.google.android.gms.common.api.internal.a_2<R, A>> T enqueue(@NonNull final T task) {
        // The task goes to the api as is, and the api's return value is handed back typed as the
        // caller's T.
        return api.doRead(task);
    }
    @Override
    public final <A extends Api.AnyClient, T extends com.google.android.gms.common.api.internal.a_2<? extends Result, A>> T execute(@NonNull final T task) {
        return api.doWrite(task);
    }
    @Override
    public final Context getContext() { return api.getApplicationContext(); }
    @Override
    public final Looper getLooper() { return api.getLooper(); }
}
