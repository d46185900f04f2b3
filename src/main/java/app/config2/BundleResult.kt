package app.config2

/**
 * An endpoint of the HTTP HEAD latency test.
 */
data class BundleResult(
    val endpointType: Int,
    val connectionTimeoutMs: Int,
    val url: String,
    val followRedirects: Boolean,
    val testTimeoutMs: Int
)
