/*
 * Callback interface that receives the new ServiceState whenever the service state changes.
 */
package telephony.listener;

import android.telephony.ServiceState;

public interface ServiceStateListener {
    void onServiceStateChanged(ServiceState serviceState);
}
