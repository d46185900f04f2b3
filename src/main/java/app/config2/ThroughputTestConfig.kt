package app.config2

/**
 * The download and upload throughput tests to pick from.
 */
data class ThroughputTestConfig(
    val downloadConfigurations: ArrayList<DownloadConfig>,
    val uploadConfigurations: ArrayList<ThroughputUploadTestConfig>
)
