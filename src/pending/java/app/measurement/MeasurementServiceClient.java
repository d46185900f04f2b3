package app.measurement;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.network.ClientSupervisor;
import app.network.ConnectionCallbacks;
import app.network.ConnectionFailedListener;
import app.network.ServiceClient;
import app.parcel2.ClientOptions;

public final class MeasurementServiceClient extends ServiceClient {

  @Override
  public final IInterface asInterface(IBinder binder) 
  {
    if (binder == null)
      return null;
    
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.measurement.internal.IMeasurementService");
    // A local binder that implements IMeasurementService is used directly; otherwise calls go
    // through a proxy over the binder.
    return (iface instanceof IMeasurementService) ? (IMeasurementService)iface : new MeasurementServiceProxy(binder);
    
  }
  

  @Override
  public final String getInterfaceDescriptor() {
    return "com.google.android.gms.measurement.internal.IMeasurementService";
  }

  
  @Override
  public final int getMinApkVersion() {
    // The service must be at least this version for the client to bind.
    return 12451000;
  }
  

  @Override
  public final String getStartAction() {
    // The intent action used to start and bind the measurement service, paired with the descriptor
    // above.
    return "com.google.android.gms.measurement.START";
  }
  

  public MeasurementServiceClient(Context context, Looper looper, ClientSupervisor supervisor, ClientOptions options, int clientId, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener, String clientName) {
    super(context, looper, supervisor, options, clientId, callbacks, failedListener, clientName);
  }
}
