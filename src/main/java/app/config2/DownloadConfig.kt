package app.config2

import evrovia.TestSize

/**
 * One download throughput test; probability is -1 when the config gives none.
 */
data class DownloadConfig(
    val url: String,
    val timeoutMs: Long,
    val monitorCollectionRateMs: Long,
    val testSize: TestSize,
    override val probability: Int
) : ProbabilitySource
