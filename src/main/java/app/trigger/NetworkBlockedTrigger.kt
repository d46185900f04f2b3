/*
 * Registers for network-blocked callbacks on the repository's callback monitor while a trigger
 * listener is set, and unregisters when F receives null. t, u and v report the listener, the
 * trigger type and the two conditions this trigger covers, blocked and unblocked.
 */
package app.trigger

import androidx.media3.common.f
import connectivity.NetworkCallbackMonitor
import app.networkstate.NetworkRepository
import scheduler.TriggerListener
import kotlin.collections.listOf

class NetworkBlockedTrigger(val networkStateRepository: NetworkRepository) : f() {

    // ************************************************
    // ************************************ Trigger
    // ************************************************

    var lastBlocked: Boolean? = null
    var listener: TriggerListener? = null

    val triggerType = TriggerType.NETWORK_BLOCKED_TRIGGER
    val triggerTypes = listOf(ConditionType.NETWORK_BLOCKED, ConditionType.NETWORK_UNBLOCKED)

    override fun t(): TriggerListener? {
        return listener
    }

    override fun F(listener: TriggerListener?) {
        this.listener = listener

        // The callbackMonitor is cast to NetworkCallbackMonitor, so a monitor of any other type
        // throws ClassCastException here, both when adding and when removing.
        if (listener == null) {
            (networkStateRepository.callbackMonitor as NetworkCallbackMonitor).removeNetworkBlockedListener(this)

        } else {
            (networkStateRepository.callbackMonitor as NetworkCallbackMonitor).addNetworkBlockedListener(this)
        }
    }

    override fun u(): TriggerType {
        return triggerType
    }

    override fun v(): List<ConditionType> {
        return triggerTypes
    }
}
