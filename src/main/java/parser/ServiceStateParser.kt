/*
 * Turns a nullable ServiceState into the integer after nrFrequencyRange= in its text, using
 * ServiceStateRegex.
 */
package parser

import android.telephony.ServiceState

/** The 5G mmWave check's reading of the NR frequency range on N and later, from the state's text. */
class ServiceStateParser {
    fun parseNetworkType(serviceState: ServiceState?): Int? =
        serviceState?.let { ServiceStateRegex.findInt(it.toString(), ServiceStateRegex.NETWORK_TYPE_PATTERN) }
}
