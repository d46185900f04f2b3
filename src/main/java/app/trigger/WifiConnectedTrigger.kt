/*
 * Decides whether a scheduled task may run based on Wi-Fi state, with the rule chosen by the
 * ordinal of the WifiConnectedTriggerType given at construction. Ordinal 0 requires connected, 2
 * requires disconnected, and 1 requires connected plus an SSID matching the task's regex. All
 * three rules ask the data source's wifi monitor with the same arguments. Equality and hashing use
 * the same four fields: type, data source, trigger type and gate.
 */
package app.trigger

import app.config2.ConnectionState
import data.WifiDataSource
import device.DeviceStateHolder
import task.ScheduledTask
import trigger.TriggerSource
import kotlin.NoWhenBranchMatchedException
import kotlin.text.Regex

class WifiConnectedTrigger(val wifiConnectedTriggerType: WifiConnectedTriggerType,
                           dataSource: WifiDataSource,
                           val gate: Any?)
    : TriggerSource(dataSource) {

    // ************************************************
    // ************************************ Trigger
    // ************************************************

    val wifiDataSource: WifiDataSource = dataSource

    val triggerType = wifiConnectedTriggerType.triggerType

    override fun createTrigger(): ConditionType {
        return triggerType
    }

    // ************************************************
    // ************************************** Task support
    // ************************************************

    override fun accepts(task: ScheduledTask): Boolean {
        // An ordinal outside 0 to 2 throws NoWhenBranchMatchedException, so a new value added to
        // the type enum needs its own branch here.
        return when (wifiConnectedTriggerType.ordinal) {
            0 -> acceptsConnected(task)
            1 -> acceptsSsid(task)
            2 -> acceptsDisconnected(task)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    private fun acceptsConnected(task: ScheduledTask): Boolean {
        return wifiDataSource.wifiMonitor.connectionState(1, 1) == ConnectionState.CONNECTED
    }

    private fun acceptsSsid(task: ScheduledTask): Boolean {
        // gate is only tested for null; any non-null value lets the SSID check go on.
        if (gate == null) {
            return false
        }

        val connected = wifiDataSource.wifiMonitor.connectionState(1, 1) == ConnectionState.CONNECTED
        val ssid = (wifiDataSource.wifiMonitor.stateHolder as DeviceStateHolder).wifiSsid()
        val requiredSsid = task.ssidRegex

        // Short-circuiting means the !! assertions and the Regex run only when both strings are
        // non-empty. The whole SSID must match, so pattern Home.* matches HomeNet but not
        // MyHomeNet. A malformed pattern throws PatternSyntaxException.
        val requiredSsidValid = ssid.isNullOrEmpty().not()
                && requiredSsid.isNullOrEmpty().not()
                && Regex(requiredSsid!!).matches(ssid!!)

        return connected && requiredSsidValid
    }

    private fun acceptsDisconnected(task: ScheduledTask): Boolean {
        return wifiDataSource.wifiMonitor.connectionState(1, 1) == ConnectionState.DISCONNECTED
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WifiConnectedTrigger

        if (wifiConnectedTriggerType != other.wifiConnectedTriggerType) return false
        if (wifiDataSource != other.wifiDataSource) return false
        if (triggerType != other.triggerType) return false
        if (gate != other.gate) return false

        return true
    }

    override fun hashCode(): Int {
        var result = wifiConnectedTriggerType.hashCode()
        result = 31 * result + triggerType.hashCode()
        result = 31 * result + wifiDataSource.hashCode()
        // Kotlin's hashCode on a nullable receiver returns 0 for null, so a null gate hashes
        // without throwing.
        result = 31 * result + gate.hashCode()
        return result
    }


}
