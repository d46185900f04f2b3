package app.config2

/**
 * Settings for the ping and traceroute tests; the properties in the class body derive second-based
 * values from the millisecond periods.
 */
data class IcmpTestConfig(
    val testUrl: String,
    val testServers: List<*>,

    /** Number of ping tests to perform **/
    val testCount: Int,
    val testTimeoutMs: Long,
    val testSizeBytes: Int,

    val testPeriodMs: Int,

    /** Arguments passed to the ping test; may be null */
    val testArguments: String?,

    /** Check if traceroute measurements are enabled */
    val tracerouteEnabled: Boolean,

    /** Traceroute test period in milliseconds */
    val tracerouteTestPeriodMs: Int,

    /** ICMP ECHO test timeout for any of the node */
    val tracerouteNodeTimeoutMs: Int,

    /** Set the max number of hops that traceroute will test from test device to the destination */
    val tracerouteMaxHopCount: Int,

    /** Traceroute test timeout in milliseconds */
    val tracerouteTestTimeoutMs: Int,

    /** Max number of traceroute tests per test */
    val tracerouteTestCount: Int,

    /** Number of first hops whose IP addresses are masked */
    val tracerouteIpMaskHopCount: Int,

    /** Ipv4 mask */
    val tracerouteIpV4Mask: String,

    /** Ipv6 mask */
    val tracerouteIpV6Mask: String,

    /** First hop to include in the traceroute for wifi network */
    val tracerouteFirstHopWifi: Int,

    /** First hop to include in the traceroute for cellular network */
    val tracerouteFirstHopCellular: Int,

    /** Internal address handling enabled for wifi network */
    val tracerouteInternalAddressForWifiEnabled: Boolean,

    /** Internal address handling enabled for cellular network */
    val tracerouteInternalAddressForCellularEnabled: Boolean,

    /**
     * Run traceroute test on provided endpoint as is or on resolved IP address.
     */
    val tracerouteRunOnResolvedIpAddress: Boolean,

    /**
     * Whether traceroute continues when the same hop is seen again.
     */
    val tracerouteContinueOnDuplicateHops: Boolean,

    /**
     * Create convenience wrappers to turn wait time from int -> float for better readability.
     */
) {
    /**
     * Float division keeps fractions, so a period of 1500 ms gives 1.5 seconds where integer
     * division would give 1; a zero period gives 0.0.
     */
    val testPeriodSeconds = (testPeriodMs / 1_000F)
    /**
     * Same conversion for the traceroute period, for example 250 ms gives 0.25 seconds.
     */
    val tracerouteTestPeriodSeconds = (tracerouteTestPeriodMs / 1_000F)
}
