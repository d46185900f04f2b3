/*
 * Called once for each change, with the new connection event.
 */
package network.listener

import app.network.state.NetworkEvent

/** Who the device connection repository tells of a connection change. */
interface NetworkConnectionListener {
    fun onResult(connection: NetworkEvent)
}
