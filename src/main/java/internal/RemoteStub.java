package internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A binder stub that checks the interface token before handing calls to {@link #onRemoteTransact}.
 */
public class RemoteStub extends Binder implements IInterface {
    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel reply, int flags)
            throws RemoteException {
        // Codes above the last user transaction go to Binder first
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, parcel, reply, flags)) {
                return true;
            }
        } else {
            // Throws SecurityException if the caller's interface token does not match this
            // descriptor.
            parcel.enforceInterface(this.getInterfaceDescriptor());
        }
        // System codes that Binder does not handle also reach here, without a token check.
        return this.onRemoteTransact(code, parcel, reply, flags);
    }

    /**
     * Subclasses must override this. The base version throws a NullPointerException.
     */
    public boolean onRemoteTransact(int code, Parcel parcel, Parcel reply, int flags)
            throws RemoteException {
        throw null;
    }

    public RemoteStub(String interfaceDescriptor) {
        // Registers this object as the local interface, so an in-process queryLocalInterface with
        // this descriptor returns it.
        this.attachInterface(this, interfaceDescriptor);
    }
}
