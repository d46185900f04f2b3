/*
 * Watches connectivity through the CONNECTIVITY_CHANGE broadcast. updateListener stores the
 * listener, then registers the receiver with the filter on the context while a listener is set and
 * unregisters it when the listener becomes null.
 */
package app.network.monitor

import android.content.Context
import android.content.IntentFilter

import ad.NetworkListener

import receiver.AppBroadcastReceiver

import core.NetworkEventStabiliser

import state.NetworkStateRepository

class NetworkBroadcastState(
    networkStateRepository: NetworkStateRepository,
    networkEventStabiliser: NetworkEventStabiliser,
    context: Context
) : NetworkStateMonitor(networkStateRepository, networkEventStabiliser) {
    @JvmField
    val eventStabiliser = networkEventStabiliser

    @JvmField
    val context = context

    @JvmField
    var listener: NetworkListener? = null

    @JvmField
    val intentFilter: IntentFilter = IntentFilter().apply {
        addAction("android.net.conn.CONNECTIVITY_CHANGE")
    }

    @JvmField
    val receiver = AppBroadcastReceiver(this, 7)

    override fun updateListener(value: NetworkListener?) {
        this.listener = value
        if (value == null) {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered, so a null value should follow an earlier non-null one.
            context.unregisterReceiver(receiver)
        } else {
            context.registerReceiver(receiver, intentFilter)
        }
    }

    override fun currentListener(): NetworkListener? {
        return listener
    }
}
