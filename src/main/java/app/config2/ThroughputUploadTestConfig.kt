/*
 * Immutable upload throughput test settings: target URL and HTTP method, timing intervals,
 * traffic-stats behaviour flags and a TestSize.
 */
package app.config2

import evrovia.TestSize

/**
 * Overrides probability as a constructor property, so that integer is readable through the
 * ProbabilitySource interface.
 */
data class ThroughputUploadTestConfig(
    val uploadUrl: String,
    val uploadHttpMethod: String,
    val uploadTimeoutMs: Long,
    val uploadUrlSuffixRange: Int,
    val uploadMonitorCollectionRateMs: Long,
    val uploadTrafficStatsFrequencyMs: Long,
    val uploadWaitForTrafficStatsToComplete: Boolean,
    val uploadSkipTrafficStatsEndTime: Boolean,
    val uploadUseServerResponseEndTime: Boolean,
    val uploadPerformHeadRequest: Boolean,
    val testSize: TestSize,
    override val probability: Int
) : ProbabilitySource
