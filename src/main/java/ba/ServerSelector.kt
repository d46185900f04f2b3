/*
 * Used in two steps: servers lists the candidate names, selectServer picks one by median latency,
 * and buildUrl turns the chosen name into that test type's URL. The network type is read on each
 * selectServer call to choose the threshold.
 */
package ba

import android.content.Context
import android.telephony.TelephonyManager
import app.sdk2.AppInfo
import app.sdk2.DeviceSdk
import b2.NetworkTypeProvider
import speedtest.SpeedTestSettings
import java.util.Random

/**
 * Picks the speed test's server from the config's upload servers by the latency job's results:
 * of the servers whose median latency is within the latency threshold of the device's network
 * generation, the one with the lowest. selectServer gives "invalid-server-name" when none is, and
 * the caller then takes a random server of the list. The context and the app info are taken as the
 * caller passes them; the choice reads the network type only.
 */
class ServerSelector(
    context: Context?,
    private val telephonyManager: TelephonyManager?,
    private val networkTypeProvider: NetworkTypeProvider?,
    private val params: SpeedTestSettings,
    private val latencyItems: List<LatencyItem>?,
    private val deviceSdk: DeviceSdk?,
    appInfo: AppInfo?
) {
    @JvmField
    val random = Random()
    @JvmField
    var serverName = ""

    /** The names of the config's upload servers, in the config's order. */
    val servers: List<String>
        get() = params.uploadServers?.map { it.name } ?: emptyList()

    fun selectServer(available: List<String>): String {
        // Read once per call, so every candidate is judged against the same network type.
        val threshold = latencyThreshold()
        var best: String? = null
        var bestLatency = Float.MAX_VALUE
        // Null latency items give no candidate, so the call returns the fallback name.
        for (item in latencyItems ?: emptyList()) {
            val name = item.endpoint.name
            val median = UploadCallback.percentile(50, item.latencies)
            // A server with no latency measured (median -1 or 0) is not a candidate.
            if (name in available && median > 0f && median <= threshold && median < bestLatency) {
                best = name
                bestLatency = median
            }
        }
        return best ?: "invalid-server-name"
    }

    /** The URL of the named server in the list of the test type; "" when the list has no such name. */
    fun buildUrl(name: String, type: TestType): String {
        // Every type other than UPLOAD looks in the download list.
        val list = if (type == TestType.UPLOAD) params.uploadServers else params.downloadServers
        // Gives "" when the list is null or has no server with that name.
        return list?.firstOrNull { it.name == name }?.endpoint ?: ""
    }

    /**
     * The threshold (ms) of the mobile network's generation: 2G, 2G+ (EDGE), 3G, 3G+ (HSPA) or 4G;
     * the general threshold for any other type.
     */
    private fun latencyThreshold(): Int =
        when (networkTypeProvider?.getNetworkType(telephonyManager, deviceSdk) ?: TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> params.serverSelectionLatencyThreshold2g
            TelephonyManager.NETWORK_TYPE_EDGE -> params.serverSelectionLatencyThreshold2gp
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> params.serverSelectionLatencyThreshold3g
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP -> params.serverSelectionLatencyThreshold3gp
            // Types not listed, NR among them, use the general threshold.
            TelephonyManager.NETWORK_TYPE_LTE -> params.serverSelectionLatencyThreshold4g
            else -> params.serverSelectionLatencyThreshold
        }
}
