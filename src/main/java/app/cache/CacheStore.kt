/*
 * A plain mutable holder: each field starts at a sentinel (-1, empty, zero or false) and is
 * overwritten as results arrive. Because zero is also the unset value, a phase's numbers mean
 * something only once its completed flag is true.
 */
package app.cache

/**
 * What the running speed test has reported so far, filled from the SDK's job results
 * (JobResultListenerBinder): the connection, the public IP, and each phase's result with a flag
 * set once that phase completed. A new store is started when the ping starts.
 */
class CacheStore {
    /**
     * -1 means that no value has been reported yet, for this code and networkCode.
     */
    var connectionType: Int = -1
    var networkCode: Int = -1
    var ipAddress: String = ""
    var networkName: String = ""
    var wifiName: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var publicIp: String = ""

    var latencyCompleted = false
    /** Ping in milliseconds. */
    var latency: Long = 0

    var downloadCompleted = false
    /** Speeds in kbps, data moved in bytes. */
    var downloadSpeed: Long = 0
    var downloadBytes: Long = 0
    // The samples as the job joined them.
    var downloadSamples: String = ""

    var uploadCompleted = false
    var uploadSpeed: Long = 0
    var uploadBytes: Long = 0
    var uploadSamples: String = ""
    // The server the upload went to.
    var uploadServerInfo: String = ""
}
