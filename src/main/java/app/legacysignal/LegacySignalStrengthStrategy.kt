/*
 * readNrState returns null for every service state, null included.
 */
package app.legacysignal

import android.telephony.ServiceState

import app.signal.SignalStrengthStrategy

/**
 * Before Android 10 the platform reports no NR state, so there is nothing to read.
 */
class LegacySignalStrengthStrategy : SignalStrengthStrategy {
    override fun readNrState(serviceState: ServiceState?): Int? = null
}
