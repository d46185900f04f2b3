package connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.trigger.NetworkBlockedTrigger
import network.listener.NetworkCapabilitiesListener

/**
 * Follows the device's networks through a ConnectivityManager network callback for any network,
 * registered while any listener is: a change of a network's capabilities goes to the capabilities
 * listeners (the network generation trigger), and a change of its blocked state is kept in each
 * blocked listener (the network blocked trigger's lastBlocked), which is then told (m()).
 */
class NetworkCallbackMonitor(private val context: Context) {

    private val capabilitiesListeners = mutableListOf<NetworkCapabilitiesListener>()
    private val blockedListeners = mutableListOf<NetworkBlockedTrigger>()
    private var registered = false

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            synchronized(this@NetworkCallbackMonitor) { capabilitiesListeners.toList() }
                .forEach { it.onCapabilitiesChanged(network, networkCapabilities) }
        }

        override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
            synchronized(this@NetworkCallbackMonitor) { blockedListeners.toList() }.forEach {
                it.lastBlocked = blocked
                it.m()
            }
        }
    }

    @Synchronized
    fun addCapabilitiesListener(listener: NetworkCapabilitiesListener) {
        if (!capabilitiesListeners.contains(listener)) capabilitiesListeners.add(listener)
        update()
    }

    @Synchronized
    fun removeCapabilitiesListener(listener: NetworkCapabilitiesListener) {
        capabilitiesListeners.remove(listener)
        update()
    }

    @Synchronized
    fun addNetworkBlockedListener(listener: NetworkBlockedTrigger) {
        if (!blockedListeners.contains(listener)) blockedListeners.add(listener)
        update()
    }

    @Synchronized
    fun removeNetworkBlockedListener(listener: NetworkBlockedTrigger) {
        blockedListeners.remove(listener)
        update()
    }

    // The callback is registered with the first listener and unregistered after the last.
    private fun update() {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return
        val wanted = capabilitiesListeners.isNotEmpty() || blockedListeners.isNotEmpty()
        if (wanted && !registered) {
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
        } else if (!wanted && registered) {
            connectivityManager.unregisterNetworkCallback(callback)
        }
        registered = wanted
    }
}
