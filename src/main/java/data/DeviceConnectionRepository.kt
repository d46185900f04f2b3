/*
 * Tells listeners when any network connects or is lost. The list of listeners and the callback's
 * registration are guarded by the instance lock. The callback is registered only while the list is
 * non-empty, and notification runs outside the lock.
 */
package data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import app.network.state.NetworkEvent
import network.listener.NetworkConnectionListener

/**
 * The device's connections: while any listener is added, a ConnectivityManager network callback
 * tells each of them (CONNECTIVITY_STATE_UPDATED) when a network connects or is lost.
 */
class DeviceConnectionRepository(private val context: Context) {

    /**
     * Guarded by this instance's lock, and holds each listener at most once.
     */
    private val listeners = mutableListOf<NetworkConnectionListener>()

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = notifyListeners()

        override fun onLost(network: Network) = notifyListeners()
    }

    private fun notifyListeners() {
        // A copy is taken under the lock and the listeners are called outside it. A listener that
        // adds or removes itself then neither changes the list being iterated nor waits on the
        // lock.
        synchronized(this) { listeners.toList() }.forEach { it.onResult(NetworkEvent.CONNECTIVITY_STATE_UPDATED) }
    }

    // The callback is registered with the first listener and unregistered after the last.
    @Synchronized
    fun addConnectionListener(listener: NetworkConnectionListener) {
        // A duplicate is ignored, so the size check below still marks the first listener.
        if (listeners.contains(listener)) return
        listeners.add(listener)
        // Only the first listener registers. The default request covers networks of any transport.
        if (listeners.size == 1) {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
        }
    }

    @Synchronized
    fun removeConnectionListener(listener: NetworkConnectionListener) {
        // remove returns false for an unknown listener, so the callback is unregistered once, when
        // the last known listener leaves.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.unregisterNetworkCallback(callback)
        }
    }
}
