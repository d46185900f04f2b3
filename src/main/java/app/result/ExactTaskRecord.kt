package app.result

/**
 * The upload speed test's result. Speeds are in kbit/s (bytes × 8 over milliseconds), -1 where
 * there is none; the chunk strings are the comma-joined sample series (bytes and their times).
 */
class ExactTaskRecord(
    val id: Long,
    val taskId: Long,
    val taskName: String,
    val jobType: String,
    val dataEndpoint: String,
    val timeOfResult: Long,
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
    val host: String get() = serverName
    val ip: String get() = remoteIp
}
