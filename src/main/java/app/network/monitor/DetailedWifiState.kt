/*
 * Holds one recorded Wi-Fi change: its time, state and detailed state.
 */
package app.network.monitor

data class DetailedWifiState(
    val time: Long,
    val state: String,
    val detailedState: String
)
