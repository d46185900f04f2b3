package config

/**
 * The phase a speed test is in, as the SDK's job results report it to the speed-test tab. The order
 * is fixed: the code that applies a result to the screen branches on the ordinal.
 */
enum class ConfigMode {
    NOT_STARTED,
    PING_RUNNING,
    DOWNLOAD_PREPARING,
    DOWNLOAD_STARTED,
    DOWNLOAD_RUNNING,
    UPLOAD_PREPARING,
    UPLOAD_RUNNING,
    UPLOAD_STARTED,
    UPLOAD_FINISHED,
    COMPLETED;

    /**
     * Set on the constant itself when the job of this phase failed; the screen then fades the
     * phase's meteor out instead of moving on.
     */
    var error: Boolean = false
}
