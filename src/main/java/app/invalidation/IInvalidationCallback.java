/*
 * Binder interface for sending lists of invalidated table names to another process.
 */
package app.invalidation;

import android.os.IInterface;
import android.os.RemoteException;

public interface IInvalidationCallback extends IInterface {
    /**
     * Replacing '$' produces the dotted interface name used as the Parcel token.
     */
    public static final java.lang.String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');

    void notifyInvalidated(String[] tableNames) throws RemoteException;
}
