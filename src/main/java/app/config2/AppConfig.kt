package app.config2

import ad.DataUsageLimits

/**
 * The SDK's measurement settings, one part per test or sensor; Logger2.createDefaultConfig gives
 * the defaults and a config's sections replace the parts they name.
 */
data class AppConfig(
    val backgroundConfig: BackgroundConfig,
    val constraintTaskConfig: ConstraintTaskConfig,
    val udpConfig: UdpConfig,
    val samplingConfig: SamplingConfig,
    val speedTestConfig: SpeedTestConfig,
    val videoTestConfig: VideoTestConfig,
    val tracerouteConfig: TracerouteConfig,
    val speedThresholds: IdleTaskRecord,
    val throughputConfig: ThroughputTestConfig,
    val serverResponseTestConfig: ServerResponseTestConfig,
    val icmpTestConfig: IcmpTestConfig,
    val nrCellConfig: NrCellConfig,
    val dataUsageLimits: DataUsageLimits,
    val wifiScanConfig: WifiScanConfig,
    val assistantConfig: AssistantConfig,
    val testSuiteConfig: TestSuiteConfig,
    val connectionCheckConfig: ConnectionCheckConfig,
    val regionRestrictionsConfig: RegionRestrictionsConfig,
    // The HTTP HEAD latency job's endpoints (none by default).
    val httpHeadLatencyEndpoints: List<BundleResult> = listOf()
)
