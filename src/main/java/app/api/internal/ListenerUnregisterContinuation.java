/*
 * Task continuation that throws with status code 13 when the task's Boolean result is false, and
 * otherwise completes with null.
 */
package app.api.internal;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;

public final class ListenerUnregisterContinuation implements g5.b_2 {
  @Override
  public final Object then(@NonNull g5.k_2 task) throws Exception {
    if (!(boolean) task.getResult()) {
      throw new i4.b_2(new Status(13, "listener already unregistered"));
    }
    return null;
  }
}
