/*
 * Turns connection changes reported by the device connection repository into a single
 * connectivity-change event for the network event stabiliser. Passing a listener to F registers
 * this object with the repository, and passing null unregisters it. Each onResult then hands a
 * fixed event to the stabiliser, which is given this object as its listener at construction.
 */
package app.trigger

import androidx.media3.common.f
import app.network.state.NetworkEvent
import data.DeviceConnectionRepository
import network.listener.NetworkConnectionListener
import app.networkstate.NetworkRepository
import scheduler.TriggerListener
import app.sensing.NetworkEventStabiliser
import kotlin.collections.listOf

class ConnectionChangedTrigger(val deviceConnectionRepository: DeviceConnectionRepository,
                               networkStateRepository: NetworkRepository,
                               val networkEventStabiliser: NetworkEventStabiliser)
    : f(), NetworkConnectionListener {

    var listener: TriggerListener? = null

    val triggerType = TriggerType.CONNECTION_CHANGED_TRIGGER
    val triggerTypes = listOf(ConditionType.CONNECTION_CHANGED)

    init {
        // This runs at construction, so the stabiliser holds this object as its listener before
        // any trigger listener is set through F.
        networkEventStabiliser.listener = this
    }

    override fun t(): TriggerListener? {
        return listener
    }

    override fun F(listener: TriggerListener?) {
        this.listener = listener

        if (listener == null) {
            deviceConnectionRepository.removeConnectionListener(this)
        } else {
            deviceConnectionRepository.addConnectionListener(this)
        }
    }

    override fun u(): TriggerType {
        return triggerType
    }

    override fun v(): List<ConditionType> {
        return triggerTypes
    }

    // ******* NetworkConnectionListener method *********

    override fun onResult(connection: NetworkEvent) {
        connection.toString()
        // Whatever event arrives, the stabiliser always receives the same
        // CONNECTIVITY_CHANGE_UPDATED value.
        networkEventStabiliser.onNetworkEvent(NetworkEvent.CONNECTIVITY_CHANGE_UPDATED)
    }
}
