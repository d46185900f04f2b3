package ba

/**
 * Where the upload's figures come from: the OS traffic counters of the app's uid, or the bytes that
 * the worker threads handed to their connections' buffers. value is the number the result stores.
 */
enum class UploadMode(@JvmField val value: Int) {
    OS_TRAFFIC(0),
    SENT_TO_BUFFER_OR_REC_FROM_BUFFER(1)
}
