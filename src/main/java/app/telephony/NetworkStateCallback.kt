/*
 * A ConnectivityManager callback that feeds the monitor's stored service state back into it
 * whenever a network is gained or lost.
 */
package app.telephony

import android.net.ConnectivityManager
import android.net.Network

/**
 * The network callback TelephonyNetworkMonitor registers while it is observed (kind 0): when a
 * network comes or goes it replays the last service state, so the connection info is worked out
 * again for the network now in use.
 */
class NetworkStateCallback(
    private val monitor: TelephonyNetworkMonitor,
    private val kind: Int
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) = replay()

    override fun onLost(network: Network) = replay()

    private fun replay() {
        // Without a stored service state there is nothing to replay yet.
        val serviceState = monitor.serviceState ?: return
        // The same state is re-sent unchanged, so the monitor's own handling recomputes the
        // connection info.
        monitor.onServiceStateChanged(serviceState)
    }
}
