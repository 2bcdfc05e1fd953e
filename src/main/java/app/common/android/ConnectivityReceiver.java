/*
 * Handles a broadcast by making a static call on wp0 and then refreshing AppReceiverRegistry with
 * the received context; the constructor keeps neither of its arguments.
 */
package app.common.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.internal.ads.wp0;

public final class ConnectivityReceiver extends BroadcastReceiver {
    public ConnectivityReceiver(ScreenStateMonitor screenStateMonitor, ReceiverFactory receiverFactory) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        wp0.zzi();
        AppReceiverRegistry.refresh(context);
    }
}
