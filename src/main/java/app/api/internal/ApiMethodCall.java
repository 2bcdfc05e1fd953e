/*
 * An ApiMethod whose execute step hands the client and task source to the Callback given at
 * construction, after passing it through Callback.unwrap.
 */
package app.api.internal;

import android.os.RemoteException;

import g5.l_2;
import h4.d_2;
import i4.a_2;

public final class ApiMethodCall extends ApiMethod {
  public final Callback callback;

  public ApiMethodCall(
    Callback callback,
    d_2[] features,
    boolean external,
    int dispatchMode) {
    super(features, external, dispatchMode);
    this.callback = callback;
  }

  @Override
  public final void execute(a_2.b_2 client, l_2 taskSource)
    throws RemoteException {
    Callback.unwrap(callback).accept(client, taskSource);
  }
}
