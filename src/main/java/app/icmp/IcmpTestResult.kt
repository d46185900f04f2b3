/*
 * Immutable record that joins the ping fields and the traceroute fields into one value, with the
 * same names and types as the two separate result classes.
 */
package app.icmp

/**
 * Only testStatus is non-null here, so any reader must handle null for every other field.
 */
data class IcmpTestResult(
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
    val bytesSent: Int?,
    val tracerouteStatus: Int?,
    val tracerouteNodeInfo: String?,
    val tracerouteTtl: Int?,
    val tracerouteConfigPacketDelay: Int?,
    val tracerouteConfigPacketCount: Int?,
    val tracerouteConfigMaxHopCount: Int?,
    val tracerouteConfigMaxNodeTimeout: Int?,
    val tracerouteConfigIpMaskCount: Int?
)
