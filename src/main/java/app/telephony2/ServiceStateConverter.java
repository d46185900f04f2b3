/*
 * Contract that maps a ServiceState to an Integer code, which may be null.
 */
package app.telephony2;

import android.telephony.ServiceState;

public interface ServiceStateConverter {
    Integer mapServiceState(ServiceState serviceState);
}
