/*
 * Holds one upload test's figures and writes them to JSON. The upload fields get UPLOAD_ keys, and
 * the task and job fields keep plain keys.
 */
package app.result

import org.json.JSONObject

/**
 * The upload speed test's record (ErrorReporter kind 1): how long the test had run, its task and
 * job, when the record was made, and its figures. Speeds are in kbit/s (bytes × 8 over
 * milliseconds), -1 where there is none; the chunk strings are the comma-joined sample series
 * (bytes and their times).
 */
class ExactTaskRecord(
    val durationMillis: Long,
    val taskId: Long,
    val testName: String,
    val testType: String,
    val taskName: String,
    val time: Long,
    val testStartTime: Long,
    // bytes × 8 over the OS traffic duration, -1 outside OS traffic mode
    val osTrafficSpeed: Long,
    // the speed reported: the OS samples' 10th percentile, or the buffer speed
    val speed: Long,
    val bytesTransferred: Long,
    val lastTimestamp: Long?,
    // buffer mode: the buffer's sample times, then its bytes; OS traffic mode: the OS bytes, then
    // their times
    val inChunks: String,
    val outChunks: String,
    val localIp: String,
    val remoteIp: String,
    val cumulativeBytes: Long,
    val serverName: String,
    val networkId: Int,
    val networkName: String?,
    val measurementMode: Int,
    // bytes × 8 over the buffer duration, -1 for none
    val bufferSpeed: Long,
    val calculatedSpeed: Long,
    val totalDuration: Long,
    val bufferTimestampChunks: String,
    val bufferTransferredChunks: String
) {
    /**
     * Read-only aliases that always return serverName and remoteIp.
     */
    val host: String get() = serverName
    val ip: String get() = remoteIp

    /**
     * Every field is written, including the -1 values for missing speeds. The two nullable fields
     * are turned into JSON null explicitly, because org.json drops a key whose value is put as
     * null.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("DURATION", durationMillis)
        put("TASK_ID", taskId)
        put("TEST_NAME", testName)
        put("JOB_TYPE", testType)
        put("TASK_NAME", taskName)
        put("TIME", time)
        put("UPLOAD_TEST_START_TIME", testStartTime)
        // For example, 2 500 000 bytes over 4000 ms give 2 500 000 × 8 / 4000 = 5000 kbit/s.
        put("UPLOAD_OS_TRAFFIC_SPEED", osTrafficSpeed)
        put("UPLOAD_SPEED", speed)
        put("UPLOAD_BYTES", bytesTransferred)
        put("UPLOAD_LAST_TIMESTAMP", lastTimestamp ?: JSONObject.NULL)
        // Which series each chunk string holds depends on the measurement mode. Readers need
        // UPLOAD_MEASUREMENT_MODE before they parse these strings.
        put("UPLOAD_IN_CHUNKS", inChunks)
        put("UPLOAD_OUT_CHUNKS", outChunks)
        put("UPLOAD_LOCAL_IP", localIp)
        put("UPLOAD_REMOTE_IP", remoteIp)
        put("UPLOAD_CUMULATIVE_BYTES", cumulativeBytes)
        put("UPLOAD_SERVER", serverName)
        put("NETWORK_ID", networkId)
        put("NETWORK_NAME", networkName ?: JSONObject.NULL)
        put("UPLOAD_MEASUREMENT_MODE", measurementMode)
        put("UPLOAD_BUFFER_SPEED", bufferSpeed)
        put("UPLOAD_CALCULATED_SPEED", calculatedSpeed)
        put("UPLOAD_TOTAL_DURATION", totalDuration)
        put("UPLOAD_BUFFER_TIMESTAMPS", bufferTimestampChunks)
        put("UPLOAD_BUFFER_TRANSFERRED", bufferTransferredChunks)
    }
}
