package internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A proxy that sends calls to a remote <code>IInterface</code> object through its binder.
 */
public class RemoteProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    /**
     * Obtains a {@link Parcel} with the interface token already written.
     */
    public final Parcel obtainTokenParcel() {
        // The caller writes its arguments after the token, then passes the parcel to a transact
        // method, which recycles it.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /**
     * Makes a synchronous call and checks the reply for an exception. Recycles the data and the reply.
     */
    public final void transactAndRead(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 block until the remote side replies. readException rethrows an exception the
            // remote side wrote into the reply.
            binder.transact(code, parcel, reply, 0);
            reply.readException();
        } finally {
            // Both parcels are recycled even when transact throws, so neither may be used after
            // this call.
            parcel.recycle();
            reply.recycle();
        }
    }

    /**
     * Makes a one-way call with the given transaction code, without a reply. Recycles the data.
     */
    public final void transactOneway(int code, Parcel parcel) throws RemoteException {
        try {
            // Flag 1 is one-way: it returns without waiting and has no reply parcel.
            binder.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * @param binder A binder to delegate calls to.
     * @param descriptor The descriptor of the service.
     */
    public RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
