/*
 * Gathers device state for the checks that read it. The three helpers are built once per holder.
 * The telephony state is rebuilt on each read from the current service state, and the SSID is read
 * fresh on each call.
 */
package device

import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.sdk2.DeviceSdk
import core.DeviceSettings
import parser.ServiceStateParser
import telephony.listener.TelephonyState

/**
 * The device state that the 5G mmWave check (NetworkGenerationTrigger.isFiveGActive) and the Wi-Fi
 * SSID condition read: the telephony's state, the device's API level, the service state parser,
 * the 5G settings and the Wi-Fi SSID. The fields are typed Any and cast back at use, as they
 * read them.
 */
class DeviceStateHolder(private val telephonyManager: TelephonyManager?, private val wifiManager: WifiManager?) {

    /**
     * Built once with holder; readers cast it back.
     */
    val deviceSdk: Any = DeviceSdk(0)

    val serviceStateParser: Any = ServiceStateParser()

    val configHolder: Any = DeviceSettings()

    // The display info is only handed to a telephony callback, which no file registers: none here.
    val telephonyState: Any?
        get() {
            // Reading the service state needs phone permission. Without it the SecurityException
            // gives null.
            return try {
                // A null manager or service state returns null from the getter before
                // TelephonyState is built.
                TelephonyState(telephonyManager?.serviceState ?: return null, null)
            } catch (e: SecurityException) {
                null
            }
        }

    /** The connected Wi-Fi's SSID without its quotes, null when there is none or it is hidden. */
    fun wifiSsid(): String? {
        // Wi-Fi reports the SSID quoted, so "\"Home\"" becomes Home.
        val ssid = wifiManager?.connectionInfo?.ssid?.replace("\"", "")
        // An empty SSID and the platform's unknown-SSID marker both mean none.
        return if (ssid.isNullOrEmpty() || ssid == WifiManager.UNKNOWN_SSID) null else ssid
    }
}
