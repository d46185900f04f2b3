/*
 * Tracks the device's connection and carrier while the LiveData has observers, and publishes the
 * result as one shared TagInfo. onActive registers a service-state listener, a connectivity
 * broadcast receiver and, with network-state permission, a network callback; onInactive removes
 * them. Service-state changes go through onServiceStateChanged, which works out an NR state and
 * picks a network type. The broadcast passes -1 instead. Both paths end in updateNetworkState,
 * which overwrites fields of the same networkUiState object and posts it, so observers always
 * receive that one instance.
 */
package app.telephony

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.READ_BASIC_PHONE_STATE
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import app.sdk2.DeviceSdk
import app.executors.AppUtils
import network.NetworkType
import network.TagInfo
import app.permissions.PermissionChecker
import app.signal.DeviceSdkWrapper
import app.signal.SignalStrengthStrategy

/**
 * Watches service state, the connectivity broadcast and, when network-state permission is held, a
 * network callback, and merges them into one TagInfo published as the LiveData value.
 */
class TelephonyNetworkMonitor(
    private val context: Context,
    private val telephonyManager: TelephonyManager?,
    private val connectivityManager: ConnectivityManager?,
    private val wifiManager: WifiManager?,
    private val nrStateRegexMatcher: DeviceSdkWrapper,
    private val deviceSdk: DeviceSdk,
    private val networkUiState: TagInfo,
    private val permissionsManager: PermissionChecker,
    private val nrStateFallback: SignalStrengthStrategy?
) : LiveData<TagInfo>() {

    /**
     * Lookbehind and lookahead keep only the text after "nrState=" up to the first non-word
     * character; for "nrState=CONNECTED, x" the capture is "CONNECTED". DeviceSdkWrapper.match
     * turns it into the nullable number used below.
     */
    private val nrStateRegex = "(?<=nrState=)(.*?)(?=\\W)"
    /**
     * Kept so that onInactive unregisters the same instance that onActive registered.
     */
    private var networkCallback: NetworkStateCallback? = null
    /**
     * Last state delivered to the listener, stored before the monitor's own handler runs.
     */
    var serviceState: ServiceState? = null

    private val phoneStateReceiver = object : BroadcastReceiver() {
        // Passes -1, so the subtype comes only from the active network info.
        override fun onReceive(context: Context?, intent: Intent?) =
            updateNetworkState(-1, AppUtils.getOperatorName(telephonyManager))
    }

    @Suppress("DEPRECATION")
    private val phoneStateListener = object : PhoneStateListener() {
        override fun onServiceStateChanged(state: ServiceState?) {
            super.onServiceStateChanged(state)
            serviceState = state
            this@TelephonyNetworkMonitor.onServiceStateChanged(state)
        }
    }

    /**
     * Registration order is mirrored in onInactive; the network callback exists only when
     * ACCESS_NETWORK_STATE was granted at this point.
     */
    override fun onActive() {
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE)

        if (permissionsManager.hasPermissions(ACCESS_NETWORK_STATE)) {
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NET_CAPABILITY_INTERNET)
                .build()
            val networkCallback = NetworkStateCallback(this, 0)
            this.networkCallback = networkCallback
            connectivityManager?.registerNetworkCallback(networkRequest, networkCallback)
        }

        val intentAction = "android.net.conn.CONNECTIVITY_CHANGE"
        val intentFilter = IntentFilter(intentAction)
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(context, phoneStateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(phoneStateReceiver, intentFilter)
        }
    }

    /**
     * Unregistering the receiver when onActive never ran throws IllegalArgumentException, so
     * onActive and onInactive must be called in pairs.
     */
    override fun onInactive() {
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)

        if (permissionsManager.hasPermissions(ACCESS_NETWORK_STATE) && networkCallback != null) {
            connectivityManager?.unregisterNetworkCallback(networkCallback!!)
        }
        context.unregisterReceiver(phoneStateReceiver)
    }

    fun onServiceStateChanged(newServiceState: ServiceState?) {
        // The fallback is consulted only when the regex gives null or a negative value, and it may
        // itself return null.
        var nrServiceState = nrStateRegexMatcher.match(newServiceState, nrStateRegex)
        if ((nrServiceState == null || nrServiceState < 0) && nrStateFallback != null) {
            nrServiceState = nrStateFallback.readNrState(newServiceState)
        }

        if (telephonyManager != null) {
            // Before Q the NR check is skipped and -1 is always passed.
            if (deviceSdk.isAtLeastQ) {
                // NR state 3 means connected; it is reported as network type 20 (NR)
                if (nrServiceState != 3) {
                    // The data network type is read only on T and later with
                    // READ_BASIC_PHONE_STATE. Otherwise -1 keeps the subtype from NetworkInfo.
                    if (permissionsManager.deviceSdk.isAtLeastT && permissionsManager.hasPermission(READ_BASIC_PHONE_STATE)) {
                        val operatorName = AppUtils.getOperatorName(telephonyManager)
                        updateNetworkState(telephonyManager.dataNetworkType, operatorName)
                    } else {
                        updateNetworkState(-1, AppUtils.getOperatorName(telephonyManager))
                    }
                } else {
                    updateNetworkState(20, AppUtils.getOperatorName(telephonyManager))
                }
            } else {
                updateNetworkState(-1, AppUtils.getOperatorName(telephonyManager))
            }
        }
    }

    private fun updateNetworkState(newNetworkType: Int, operatorName: String) {
        // A null active network gives a null state, which falls to the NONE branch below.
        val networkConnection = connectivityManager?.activeNetworkInfo

        when (networkConnection?.state) {
            NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTING -> {
                // Network types other than Wi-Fi and mobile leave every field as the previous call
                // left it.
                when (networkConnection!!.type) {
                    ConnectivityManager.TYPE_WIFI -> {
                        networkUiState.networkType = NetworkType.WIFI
                        networkUiState.connectionType = ConnectivityManager.TYPE_WIFI
                        networkUiState.networkSubtype = -1
                    }

                    ConnectivityManager.TYPE_MOBILE -> {
                        networkUiState.networkType = NetworkType.MOBILE
                        networkUiState.connectionType = ConnectivityManager.TYPE_MOBILE
                        networkUiState.networkSubtype = networkConnection.subtype
                    }

                    else -> {}
                }
            }

            else -> {
                networkUiState.networkType = NetworkType.NONE
                networkUiState.connectionType = -1
                networkUiState.networkSubtype = -1
            }
        }

        // The NR override wins over NetworkInfo. For example, a mobile subtype 13 with
        // newNetworkType 20 ends as 20. This also happens on Wi-Fi, replacing its -1.
        if (newNetworkType > -1) {
            networkUiState.networkSubtype = newNetworkType
        }

        if (wifiManager != null) {
            // A null SSID becomes an empty string, and quotes are stripped, so "\"Home\"" becomes
            // Home.
            networkUiState.ssid = (wifiManager.connectionInfo.ssid ?: "").replace("\"", "")
        }

        networkUiState.operatorName = operatorName

        // postValue may be called from any thread. If several posts arrive before the main thread
        // runs, observers see only the last one, and all of them carry the same mutated object.
        postValue(networkUiState)
    }

}
