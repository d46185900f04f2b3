/*
 * Client-side Binder proxy for IInvalidationCallback. It writes the interface token and the table
 * names into a Parcel and sends them through the wrapped binder.
 */
package app.invalidation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class InvalidationCallbackProxy implements IInvalidationCallback {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    @Override
    public final void notifyInvalidated(String[] tableNames) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(IInvalidationCallback.DESCRIPTOR);
            parcel.writeStringArray(tableNames);
            // Transaction code 1 with IBinder.FLAG_ONEWAY (1), so no reply Parcel is passed or
            // awaited. The Parcel is recycled even when transact throws.
            this.binder.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }
}
