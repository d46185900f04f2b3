/*
 * A mutable set of defaults: every field is a var, so the mapper can overwrite it in place, and
 * the three server lists start null.
 */
package speedtest

/**
 * The speed test's parameters, as ConfigMapper.map copies them from the config's SpeedTestConfig;
 * a new instance holds the SDK's default config's values. Durations and timeouts are in
 * milliseconds.
 */
class SpeedTestSettings {
    var downloadThreads = 4
    var downloadServers: ArrayList<SpeedTestServer>? = null
    var downloadTimeout = 5000
    var downloadDurationBg = 5000
    var downloadDurationFg = 10000
    var downloadDurationFgWifi = 5000
    var downloadThresholdInKilobytes = 0L
    var downloadTrafficDataFrequencyMs = 30L

    var uploadThreads = 4
    var uploadServers: ArrayList<SpeedTestServer>? = null
    // the foreground duration; in the background the Wi-Fi or the other one
    var uploadDuration = 10000
    /**
     * With the defaults, foreground uploads run 10 s and background ones 5 s, whether on Wi-Fi or
     * not.
     */
    var backgroundUploadDuration = 5000
    var wifiBackgroundUploadDuration = 5000
    // connect and read timeout of each upload request
    var uploadTimeout = 5000
    // the config's upload threshold in kilobytes: the upload ends once this much was sent; 0 for
    // no threshold
    var uploadBufferSize = 0L
    // the interval of the upload's samples (the config's traffic data frequency)
    var uploadMonitorInterval = 30L
    // not in the config: the size of each write (1 MiB writes from 1 MiB up, else 1 KiB) and the
    // time from the start that the figures leave out
    var uploadPacketSize = 0
    var uploadWarmupDuration = 0L

    // the latency test: its servers, the pings to each (numPings, each waiting up to pingTimeout,
    // pingWaitTime apart), its time limit, whether it waits for every server or ends with the
    // first, and whether the servers are probed in a random order; not in the config: whether the
    // time limit is the latency measurement's own
    var latencyServers: ArrayList<SpeedTestServer>? = null
    /**
     * Example with one latency server: 5 pings of up to 3000 ms each, with four 50 ms gaps, take
     * at most 15200 ms. That fits within the 20000 ms limit.
     */
    var numPings = 5
    var pingTimeout = 3000
    var pingWaitTime = 50L
    var latencyTestDuration = 20000
    var waitForAllLatencyTests = false
    var shuffleServers = false
    var timeoutPerTestType = false

    var cloudfrontChunkingMethod = 0
    var cloudfrontChunkSize = 1024
    var cloudflareChunkingMethod = 0
    var cloudflareChunkSize = 1024

    var serverSelectionMethod = ServerSelectionMethod.MAX_LATENCY_THRESHOLD
    // the latency thresholds (ms) of the server choice: the general one and one per generation
    var serverSelectionLatencyThreshold = 90
    var serverSelectionLatencyThreshold2g = 415
    var serverSelectionLatencyThreshold2gp = 415
    var serverSelectionLatencyThreshold3g = 95
    var serverSelectionLatencyThreshold3gp = 80
    var serverSelectionLatencyThreshold4g = 50
}
