/*
 * Maps a TagInfo's network type to a display string. A resource string for each kind of connection
 * stands in when the network's own name is null or empty.
 */
package app.network

import android.content.Context
import android.telephony.TelephonyManager
import meteor.test.and.grade.internet.connection.speed.R
import network.NetworkType
import network.TagInfo

/**
 * The name of the connection shown under "Connected to" on the speed-test tab.
 */
object ConnectionLabels {

    /**
     * Wi-Fi shows the network's name, mobile the operator and the radio generation (subtype 20 is
     * NR, 5G), and no connection says so. An empty name falls back to the kind of connection.
     */
    @JvmStatic
    fun describe(context: Context, tagInfo: TagInfo): String {
        return when (tagInfo.networkType) {
            // SSIDs that are null, empty or the platform's "<unknown ssid>" placeholder, which it
            // gives when the name cannot be read, show the generic Wi-Fi string.
            NetworkType.WIFI -> tagInfo.ssid.takeUnless { it.isNullOrEmpty() || it == "<unknown ssid>" }
                ?: context.getString(R.string.connection_wifi)
            NetworkType.MOBILE -> {
                val generation = generation(tagInfo.networkSubtype)
                val operator = tagInfo.operatorName.takeUnless { it.isNullOrEmpty() }
                    ?: context.getString(R.string.connection_mobile)
                // An operator on LTE shows as "<operator> 4G", but on an unlisted subtype as just
                // "<operator>".
                if (generation == null) operator else "$operator $generation"
            }
            NetworkType.NONE -> context.getString(R.string.connection_none)
        }
    }

    /**
     * Subtypes not listed, NETWORK_TYPE_UNKNOWN included, give null.
     */
    private fun generation(subtype: Int): String? = when (subtype) {
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2G"
        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
        // IWLAN, mobile service carried over Wi-Fi, counts as 4G here.
        TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4G"
        TelephonyManager.NETWORK_TYPE_NR -> "5G"
        else -> null
    }
}
