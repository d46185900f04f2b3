/*
 * Holds server selection settings: a method name, a general latency threshold plus ones suffixed
 * 2g to 4g, and separate server lists for download, upload and latency tests.
 */
package app.config2

data class TestConfig(
    val serverSelectionLatencyThreshold: Int,
    val serverSelectionLatencyThreshold2g: Int,
    val serverSelectionLatencyThreshold2gp: Int,
    val serverSelectionLatencyThreshold3g: Int,
    val serverSelectionLatencyThreshold3gp: Int,
    val serverSelectionLatencyThreshold4g: Int,
    val serverSelectionMethod: String,
    val downloadServers: List<ExactTaskRecord>,
    val uploadServers: List<ExactTaskRecord>,
    val latencyServers: List<ExactTaskRecord>
)
