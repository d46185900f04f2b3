/*
 * Holds the outcome of one download throughput test: the measured speed and average, the server
 * used, the test size, a status code, timing values, edge diagnostics and optional per-sample
 * times with cumulative byte counts.
 */
package app.speedtest

data class ThroughputDownloadTestResult(
    val speed: Double,
    val throughputAverage: Double,
    val testServer: String?,
    val testSize: Long,
    val tpStatus: Int,
    val dnsLookupTime: Int,
    val ttfa: Int,
    val ttfb: Int,
    val diagnosticAws: String?,
    val awsEdgeLocationDownload: String?,
    val awsXCacheDownload: String?,
    val samplingTimes: List<Int>?,
    val samplingCumulativeBytes: List<Long>?
) {
    /**
     * Builds a placeholder result that keeps only the given size and status, both -1 by default.
     * Speeds are 0.0, the three timings are -1, and every text and sample field is null, so a
     * caller can tell that no measurement ran.
     */
    constructor(testSize: Long = -1L, tpStatus: Int = -1) :
            this(
                speed = 0.0,
                throughputAverage = 0.0,
                testServer = null,
                testSize = testSize,
                tpStatus = tpStatus,
                dnsLookupTime = -1,
                ttfa = -1,
                ttfb = -1,
                diagnosticAws = null,
                awsEdgeLocationDownload = null,
                awsXCacheDownload = null,
                samplingTimes = null,
                samplingCumulativeBytes = null
            )
}
