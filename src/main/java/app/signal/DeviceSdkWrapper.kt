/*
 * Searches a ServiceState's printed form with the caller's regex and looks the match up among
 * NrRestriction's constant names.
 */
package app.signal

import android.telephony.ServiceState

import app.sdk2.DeviceSdk
import app.telephony2.NrRestriction

/**
 * Reads the NR state out of a ServiceState's text ("nrState=CONNECTED,"), which works on releases
 * whose getters are hidden. The text is only there from Android 10 on.
 */
class DeviceSdkWrapper(private val deviceSdk: DeviceSdk) {

    /**
     * The pattern captures the state's name; it is turned into its NR_STATE_* value, so
     * "CONNECTED" gives 3. Null when the state isn't in the text or its name is unknown.
     */
    fun match(serviceState: ServiceState?, pattern: String): Int? {
        // A null state or a release below Android 10 returns null before any text is built.
        if (serviceState == null || !deviceSdk.isAtLeastQ) return null
        // Only the first match counts; no match returns null.
        val name = Regex(pattern).find(serviceState.toString())?.value ?: return null
        // The matched text must equal a constant's name exactly, case included; an unknown name
        // gives null.
        return NrRestriction.values().firstOrNull { it.name == name }?.nrValue
    }
}
