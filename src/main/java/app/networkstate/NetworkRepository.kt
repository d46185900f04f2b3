package app.networkstate

import android.content.Context
import android.net.ConnectivityManager
import connectivity.NetworkCallbackMonitor

/**
 * The SDK's network state repository: the type of the connection the device is on now, as the
 * speed tests (ErrorReporter) and their network id tracker ask it, and the monitor of the default
 * network's blocked state that the network blocked trigger listens to.
 */
class NetworkRepository(private val context: Context) {
    val callbackMonitor = NetworkCallbackMonitor(context)

    /**
     * The active network's ConnectivityManager type (TYPE_WIFI 1, TYPE_MOBILE 0, ...), or -1 with
     * no connected network or when the app may not read it.
     */
    fun getConnectionType(): Int {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return -1
        val networkInfo = try {
            connectivityManager.activeNetworkInfo
        } catch (e: SecurityException) {
            null
        }
        return if (networkInfo != null && networkInfo.isConnected) networkInfo.type else -1
    }
}
