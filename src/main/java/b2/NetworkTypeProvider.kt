/*
 * Reads the current network type once per call and returns it as an int.
 */
package b2

import android.telephony.TelephonyManager
import app.sdk2.DeviceSdk

/**
 * The mobile data network type (TelephonyManager.NETWORK_TYPE_*), for the server choice's latency
 * threshold of each network generation.
 */
class NetworkTypeProvider {

    /** UNKNOWN without a telephony service or without the permission that the type needs. */
    fun getNetworkType(telephonyManager: TelephonyManager?, deviceSdk: DeviceSdk?): Int {
        if (telephonyManager == null) return TelephonyManager.NETWORK_TYPE_UNKNOWN
        return try {
            // Uses dataNetworkType on Android N and later. It uses networkType on older devices or
            // when deviceSdk is null.
            if (deviceSdk != null && deviceSdk.isAtLeastN) telephonyManager.dataNetworkType else telephonyManager.networkType
        } catch (e: SecurityException) {
            // A denied permission gives UNKNOWN instead of an exception.
            TelephonyManager.NETWORK_TYPE_UNKNOWN
        }
    }
}
