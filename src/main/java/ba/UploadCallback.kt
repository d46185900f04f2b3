package ba

import kotlin.math.ceil

/**
 * The upload speed test's measurement, filled by its runner while the test runs and read by the
 * task for each progress report and the result. The series are cumulative: each sample is the
 * bytes sent since the measurement began and the milliseconds since then, taken from the OS
 * traffic counters (os*) or from what the worker threads wrote (buffer*). The latency items are
 * the latency job's servers, for the server choice.
 */
class UploadCallback(
    @JvmField val connectionType: Int,
    @JvmField val signalLevel: Int?,
    latencyItems: List<LatencyItem>
) {
    @JvmField
    var latencyItems: List<LatencyItem> = latencyItems
    @JvmField
    var measurementMode = UploadMode.SENT_TO_BUFFER_OR_REC_FROM_BUFFER
    @JvmField
    val osTransferred = ArrayList<Long>()
    @JvmField
    val osTimestamps = ArrayList<Long>()
    @JvmField
    val bufferTransferred = ArrayList<Long>()
    @JvmField
    val bufferTimestamps = ArrayList<Long>()
    // the bytes and milliseconds of the whole measurement, by the OS counters and by the buffers
    @JvmField
    var osTrafficBytes = 0L
    @JvmField
    var osTrafficDuration = 0L
    @JvmField
    var bufferBytes = 0L
    @JvmField
    var bufferDuration = 0L
    // every byte the worker threads wrote, the warm-up's too
    @JvmField
    var cumulativeBytes = 0L
    @JvmField
    var serverName: String? = ""
    @JvmField
    var remoteAddress: String? = ""
    @JvmField
    var localIp: String? = ""
    // wall-clock time (ms) when the measurement began, and the run's length from its start to its end
    @JvmField
    var testStartTime = 0L
    @JvmField
    var totalDuration = 0L

    /**
     * The buffer speed in kbit/s: the bytes between the first buffer sample and the last over the
     * milliseconds between them, × 8; -1 with fewer than two samples or no time between them.
     */
    fun calculateSpeed(): Long {
        val last = minOf(bufferTransferred.size, bufferTimestamps.size) - 1
        val elapsed = if (last < 1) 0L else bufferTimestamps[last] - bufferTimestamps[0]
        return if (elapsed <= 0L) -1L else Math.round((bufferTransferred[last] - bufferTransferred[0]) * 8.0 / elapsed)
    }

    companion object {
        /**
         * The nearest-rank percentile: the smallest value that at least percent of the values are
         * not above, e.g. 50 of [4, 1, 3, 2] is 2; -1 for no values.
         */
        @JvmStatic
        fun percentile(percent: Int, values: List<Number>?): Float {
            if (values.isNullOrEmpty()) return -1f
            val sorted = values.map { it.toFloat() }.sorted()
            val rank = ceil(percent / 100.0 * sorted.size).toInt()
            return sorted[(rank - 1).coerceIn(0, sorted.size - 1)]
        }

        /**
         * The speed (bytes per millisecond) between each two samples of a cumulative series; a pair
         * whose time does not advance is left out. Bytes and times pair up by index.
         */
        @JvmStatic
        fun computeSpeeds(transferred: List<Long>?, timestamps: List<Long>?): List<Float> {
            val speeds = ArrayList<Float>()
            if (transferred == null || timestamps == null) return speeds
            val count = minOf(transferred.size, timestamps.size)
            for (i in 1 until count) {
                val elapsed = timestamps[i] - timestamps[i - 1]
                if (elapsed > 0) {
                    speeds.add((transferred[i] - transferred[i - 1]).toFloat() / elapsed)
                }
            }
            return speeds
        }

        /** The values joined with commas, "" for none. */
        @JvmStatic
        fun joinValues(values: List<*>?): String = values?.joinToString(",") ?: ""
    }
}
