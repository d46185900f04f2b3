/*
 * runCatching catches any Throwable, so a missing hidden getter yields null instead of a crash.
 */
package app.signal

import android.telephony.ServiceState

/**
 * Android 10: the NR state is kept on the ServiceState itself. The getter is hidden, so a device
 * without it gives null.
 */
class NewSignalStrengthStrategy : SignalStrengthStrategy {
    override fun readNrState(serviceState: ServiceState?): Int? =
        serviceState?.let { runCatching { it.nrState }.getOrNull() }
}
