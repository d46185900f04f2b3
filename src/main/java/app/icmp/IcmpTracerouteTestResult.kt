/*
 * Immutable record of a traceroute run's status, node info, TTL and probe settings; every field,
 * even the status, may be null.
 */
package app.icmp

data class IcmpTracerouteTestResult(
    val tracerouteStatus: Int?,
    val tracerouteNodeInfo: String?,
    val tracerouteTtl: Int?,
    val tracerouteConfigPacketDelay: Int?,
    val tracerouteConfigPacketCount: Int?,
    val tracerouteConfigMaxHopCount: Int?,
    val tracerouteConfigMaxNodeTimeout: Int?,
    val tracerouteConfigIpMaskCount: Int?
)
