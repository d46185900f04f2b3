/*
 * Answers connection questions through ConnectivityManager: any network whose legacy NetworkInfo
 * type equals the asked type and is connected makes the state CONNECTED.
 */
package app.status

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.config2.ConnectionState
import device.DeviceStateHolder

/**
 * The connections the device has, as the network, cellular and Wi-Fi connection conditions ask
 * them: connectionState(1, 1) is Wi-Fi's, (0, 0) mobile's. stateHolder gives the Wi-Fi SSID.
 */
class NetworkConnectivity(private val context: Context) {

    /**
     * Built once at construction; WifiManager is taken from the application context.
     */
    val stateHolder: Any = DeviceStateHolder(
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?,
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
    )

    /**
     * The state of the transport's network (NetworkCapabilities.TRANSPORT_*) of the legacy type
     * (ConnectivityManager.TYPE_*, which shares its numbers for Wi-Fi and mobile).
     */
    fun connectionState(transport: Int, type: Int): ConnectionState {
        // No service gives UNKNOWN, which keeps "can't tell" apart from DISCONNECTED.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return ConnectionState.UNKNOWN
        return try {
            // any stops at the first match, and no networks at all give DISCONNECTED; e.g. a
            // connected Wi-Fi network has type 1 (TYPE_WIFI).
            val connected = connectivityManager.allNetworks.any {
                val info = connectivityManager.getNetworkInfo(it)
                info != null && info.type == type && info.isConnected
            }
            if (connected) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
        } catch (e: SecurityException) {
            // Without the network-state permission the calls throw SecurityException, reported as
            // UNKNOWN.
            ConnectionState.UNKNOWN
        }
    }
}
