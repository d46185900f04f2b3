/*
 * Immutable record of one ping run's settings and its measured latency, packet and byte figures;
 * only testStatus can never be null.
 */
package app.icmp

data class IcmpPingTestResult(
    val testCount: Int?,
    val testSize: Int?,
    val testInterval: Int?,
    val testArguments: String?,
    val testStatus: Int,
    val testServer: String?,
    val latencyMax: Double?,
    val latencyMin: Double?,
    val latencyAverage: Double?,
    val packetSent: Int?,
    val packetLost: Int?,
    val packetLostPercentage: Double?,
    val bytesSent: Int?
)
