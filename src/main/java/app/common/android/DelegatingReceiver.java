/*
 * Forwards every broadcast it receives, along with its context and intent, to
 * ActionDispatcher.handleBroadcast, together with the dispatcher instance given at construction.
 */
package app.common.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DelegatingReceiver extends BroadcastReceiver {
    public final ActionDispatcher owner;

    public DelegatingReceiver(ActionDispatcher actionDispatcher) {
        this.owner = actionDispatcher;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ActionDispatcher.handleBroadcast(this.owner, context, intent);
    }
}
