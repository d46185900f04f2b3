/*
 * One implementation per release (10, 11, 12 on); each wraps a hidden getter in runCatching,
 * returning null rather than throwing.
 */
package app.signal

import android.telephony.ServiceState

/**
 * Reads the 5G (NR) state from a ServiceState in the way the device's API level allows, as a
 * NetworkRegistrationInfo NR_STATE_* value (3 is connected). TelephonyNetworkMonitor asks it when
 * the state's text gives no usable value; null means the state can't be read.
 */
interface SignalStrengthStrategy {
    fun readNrState(serviceState: ServiceState?): Int?
}
