/*
 * Binder proxy typed as RemoteService; the constructor forwards the binder, descriptor and int to
 * f0_2.
 */
package app.results;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.f0_2;

public final class MeasurementProxy extends f0_2 implements RemoteService {
    public MeasurementProxy(IBinder binder, String descriptor, int i) {
        super(binder, descriptor, i);
    }
}
