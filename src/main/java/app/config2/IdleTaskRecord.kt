package app.config2

/**
 * The speed thresholds of a throughput test and the delay after which the speed is checked.
 */
data class IdleTaskRecord(
    val downloadSpeedThresholdInKiloBytes: Long,
    val uploadSpeedThresholdInKiloBytes: Long,
    val getSpeedAfterDelayInMilliSecond: Long
)
