package connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.media3.common.f
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watches whether the default network is blocked for the app (ConnectivityManager's callback,
 * registered while a listener is added): each network blocked trigger added is told of a change.
 */
class NetworkCallbackMonitor(private val context: Context) {
    private val listeners = CopyOnWriteArrayList<f>()

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
            listeners.forEach { it.m() }
        }
    }

    fun addNetworkBlockedListener(listener: f) {
        if (listeners.isEmpty()) context.getSystemService(ConnectivityManager::class.java)?.registerDefaultNetworkCallback(callback)
        listeners.addIfAbsent(listener)
    }

    fun removeNetworkBlockedListener(listener: f) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(callback)
        }
    }
}
