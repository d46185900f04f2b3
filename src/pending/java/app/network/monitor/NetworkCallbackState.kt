/*
 * Tracks network changes by registering itself with a NetworkCallbackMonitor rather than a
 * broadcast receiver. updateListener stores the listener first, then registers while it is
 * non-null and unregisters once it becomes null; currentListener returns the stored value.
 */
package app.network.monitor

import ad.NetworkListener

import core.NetworkEventStabiliser

import state.NetworkStateRepository

import app.network.state.NetworkCallbackMonitor

class NetworkCallbackState(
    networkStateRepository: NetworkStateRepository,
    networkEventStabiliser: NetworkEventStabiliser,
    networkCallbackMonitor: NetworkCallbackMonitor
) : NetworkStateMonitor(networkStateRepository, networkEventStabiliser) {
    @JvmField
    var listener: NetworkListener? = null

    @JvmField
    val eventStabiliser = networkEventStabiliser

    @JvmField
    val callbackMonitor = networkCallbackMonitor

    override fun updateListener(value: NetworkListener?) {
        this.listener = value
        if (value == null) {
            callbackMonitor.unregister(this)
        } else {
            callbackMonitor.register(this)
        }
    }

    override fun currentListener(): NetworkListener? {
        return listener
    }
}
