package telephony.listener

import android.os.Build
import android.telephony.TelephonyManager

/**
 * The SDK's telephony: the readings of the device's TelephonyManager that the speed tests take
 * (ErrorReporter's signal level, its network id tracker's network type); null without a
 * telephony service.
 */
class TelephonyManager2(private val telephonyManager: TelephonyManager?) {

    /** The mobile data network type (NETWORK_TYPE_*), UNKNOWN without the permission it needs. */
    fun getNetworkType(): Int {
        if (telephonyManager == null) return TelephonyManager.NETWORK_TYPE_UNKNOWN
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) telephonyManager.dataNetworkType else telephonyManager.networkType
        } catch (e: SecurityException) {
            TelephonyManager.NETWORK_TYPE_UNKNOWN
        }
    }

    /**
     * The signal level (0 to 4) of the current signal strength, null while none is known or
     * before Android P, which has no reading of it here.
     */
    fun getSignalLevel(): Int? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) telephonyManager?.signalStrength?.level else null
}
