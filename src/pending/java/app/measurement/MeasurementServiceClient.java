/*
 * Connects to the measurement service through Google Play services with the START action. It
 * converts the returned binder into an IMeasurementService. If the binder's local interface is
 * already an IMeasurementService, it is used directly. Otherwise a MeasurementServiceProxy wraps
 * the binder for cross-process calls.
 */
package app.measurement;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.GmsClientSupervisor;

public final class MeasurementServiceClient extends BaseGmsClient<IInterface> {

  @Override
  public final IInterface createServiceInterface(IBinder binder) 
  {
    // A null binder yields no interface.
    if (binder == null)
      return null;
    
    // queryLocalInterface returns a non-null object only when the service lives in the same
    // process.
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.measurement.internal.IMeasurementService");
    return (iface instanceof IMeasurementService) ? (IMeasurementService)iface : new MeasurementServiceProxy(binder);
    
  }
  

  @Override
  public final String getServiceDescriptor() {
    // This descriptor must match the one queried in createServiceInterface for the local lookup to
    // succeed.
    return "com.google.android.gms.measurement.internal.IMeasurementService";
  }

  
  @Override
  public final int getMinApkVersion() {
    // BaseGmsClient checks the installed Google Play services version against this minimum before
    // connecting.
    return 12451000;
  }
  

  @Override
  public final String getStartServiceAction() {
    return "com.google.android.gms.measurement.START";
  }
  

  public MeasurementServiceClient(Context context, Looper looper, GmsClientSupervisor supervisor, GoogleApiAvailabilityLight options, int clientId, BaseConnectionCallbacks callbacks, BaseOnConnectionFailedListener failedListener, String clientName) {
    super(context, looper, supervisor, options, clientId, callbacks, failedListener, clientName);
  }
}
