/*
 * Gathers speed test settings: download and upload durations split by background, foreground and
 * foreground Wi-Fi, thread counts, kilobyte thresholds, timeouts, ping settings and per-CDN
 * chunking, plus a nested TestConfig.
 */
package app.config2

/**
 * No field has a default, so every constructor call must supply all twenty-five.
 */
data class SpeedTestConfig(
    val downloadDurationBg: Int,
    val downloadDurationFg: Int,
    val downloadDurationFgWifi: Int,
    val uploadDurationFgWifi: Int,
    val downloadThreads: Int,
    val downloadThresholdInKilobytes: Long,
    val downloadTimeout: Int,
    val downloadTrafficDataFrequencyMs: Long,
    val numPings: Int,
    val pingMaxDuration: Int,
    val pingTimeout: Int,
    val pingWaitTime: Long,
    val waitForAllLatencyTests: Boolean,
    val uploadDurationBg: Int,
    val uploadDurationFg: Int,
    val uploadThreads: Int,
    val uploadThresholdInKilobytes: Long,
    val uploadTimeout: Int,
    val randomizeLatencyUrlsOrder: Boolean,
    val uploadTrafficDataFrequencyMs: Long,
    val cloudfrontChunkingMethod: Int,
    val cloudfrontChunkSize: Int,
    val cloudflareChunkingMethod: Int,
    val cloudflareChunkSize: Int,
    val testConfig: TestConfig
)
