/*
 * Each event's content is ignored: only the listener's m() is called, and with no listener set the
 * event is dropped.
 */
package app.sensing

import androidx.media3.common.f
import app.network.state.NetworkEvent

/**
 * Passes the network events that reach it (Wi-Fi switched on or off, a connection change) on to
 * the one trigger source that listens to it (its m()); a source set later replaces an earlier one.
 */
class NetworkEventStabiliser {

    var listener: f? = null

    fun onNetworkEvent(event: NetworkEvent) {
        listener?.m()
    }
}
