/*
 * Runs the owner's work once for a broadcast whose data URI names the com.google.android.gms
 * package, then unregisters itself. Unregistering only has an effect if the context was recorded
 * with setRegisteredContext.
 */
package app.api.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Receiver that notifies its owner and unregisters itself once it receives
 * an intent for the com.google.android.gms package.
 */
public final class GmsPackageReceiver extends BroadcastReceiver {
  public final Task owner;

  @Nullable
  public Context registeredContext;

  public GmsPackageReceiver(Task owner) {
    this.owner = owner;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    Uri data = intent.getData();
    // For a package: URI the scheme-specific part is the package name; an intent with no URI
    // yields null, which fails the check below.
    String packageName = (data != null) ? data.getSchemeSpecificPart() : null;
    if ("com.google.android.gms".equals(packageName)) {
      owner.doWork();
      unregister();
    }
  }

  public final synchronized void unregister() {
    if (registeredContext != null) {
      registeredContext.unregisterReceiver(this);
    }
    registeredContext = null;
  }

  public final void setRegisteredContext(Context context) {
    registeredContext = context;
  }
}
