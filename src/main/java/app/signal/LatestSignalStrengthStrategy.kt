/*
 * Takes the first registration in list order whose domain bits include packet-switched, on any
 * transport, and reads its NR state.
 */
package app.signal

import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState

/**
 * Android 12 and later: the NR state is read from the first packet-switched registration in the
 * public registration list. Its getter is hidden, so a device without it gives null.
 */
class LatestSignalStrengthStrategy : SignalStrengthStrategy {
    override fun readNrState(serviceState: ServiceState?): Int? =
        serviceState?.let {
            // runCatching catches any Throwable, so a missing hidden method becomes null.
            runCatching {
                it.networkRegistrationInfoList
                    .firstOrNull { info -> info.domain and NetworkRegistrationInfo.DOMAIN_PS != 0 }
                    ?.nrState
            }.getOrNull()
        }
}
