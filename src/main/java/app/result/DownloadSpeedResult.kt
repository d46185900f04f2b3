/*
 * Writes the download test's figures into the job result's JSON under DL_ keys. The two sample
 * series are flattened into comma-joined strings whose positions match.
 */
package app.result

import app.speedtest.ThroughputDownloadTestResult
import job.JobResult
import org.json.JSONObject

/**
 * The download speed test's result (DownloadSpeedTest): its task and job, and what it measured.
 * Speeds are in kbit/s (bytes × 8 over milliseconds), testSize is the bytes received, and the
 * samples are the milliseconds since the test began with the bytes received by then.
 */
class DownloadSpeedResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val throughput: ThroughputDownloadTestResult
) : JobResult() {

    override fun writeJson(jsonObject: JSONObject) {
        // Speeds are rounded to the nearest whole kbit/s; for example, 1234.5 becomes 1235.
        jsonObject.put("DL_SPEED", Math.round(throughput.speed))
        jsonObject.put("DL_THROUGHPUT_AVERAGE", Math.round(throughput.throughputAverage))
        jsonObject.put("DL_SERVER", throughput.testServer)
        jsonObject.put("DL_BYTES", throughput.testSize)
        jsonObject.put("DL_STATUS", throughput.tpStatus)
        jsonObject.put("DL_TTFB", throughput.ttfb)
        // The two series joined with commas, time by time.
        jsonObject.put("DL_SAMPLING_TIMES", throughput.samplingTimes?.joinToString(",") ?: "")
        // A missing series is written as an empty string rather than left out. For example, times
        // [100, 200] with bytes [5000, 12000] give "100,200" and "5000,12000".
        jsonObject.put("DL_SAMPLING_CUMULATIVE_BYTES", throughput.samplingCumulativeBytes?.joinToString(",") ?: "")
    }
}
