/*
 * Binder interface marker whose DESCRIPTOR is the dotted Room invalidation-service name.
 */
package app.invalidation;

import android.os.IInterface;

public interface IInvalidationService extends IInterface {
    public static final java.lang.String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');
}
