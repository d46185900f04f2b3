/*
 * Asks the ServiceState for just one registration, packet-switched on WWAN, and reads its NR
 * state.
 */
package app.signal

import android.telephony.AccessNetworkConstants
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState

/**
 * Android 11: the NR state moved to the packet-switched registration on the mobile (WWAN)
 * transport. Its getter is hidden, so a device without it gives null.
 */
class NewerSignalStrengthStrategy : SignalStrengthStrategy {
    override fun readNrState(serviceState: ServiceState?): Int? =
        serviceState?.let {
            runCatching {
                // A missing registration, a missing hidden method or any other throw all end as
                // null through ?. and runCatching.
                it.getNetworkRegistrationInfo(
                    NetworkRegistrationInfo.DOMAIN_PS,
                    AccessNetworkConstants.TRANSPORT_TYPE_WWAN
                )?.nrState
            }.getOrNull()
        }
}
