/*
 * Sets the owning ScreenStateMonitor's user-present flag. USER_PRESENT sets it to true and
 * SCREEN_OFF sets it to false. Any other action leaves the flag unchanged.
 */
package app.common.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class UserPresenceReceiver extends BroadcastReceiver {
    public final ScreenStateMonitor owner;

    public UserPresenceReceiver(ScreenStateMonitor screenStateMonitor, UserPresenceAccess access) {
        this.owner = screenStateMonitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
            ScreenStateMonitor.setUserPresent(this.owner, true);
        } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
            ScreenStateMonitor.setUserPresent(this.owner, false);
        }
    }
}
