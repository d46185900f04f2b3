/*
 * Contract that turns either a network registration record or a whole ServiceState into an Integer
 * code, which may be null.
 */
package app.telephony2;

import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;

public interface RegistrationStateConverter {
    Integer mapRegistrationInfo(NetworkRegistrationInfo networkRegistrationInfo);

    Integer mapServiceState(ServiceState serviceState);
}
