package ad

/**
 * How much data a task may use (dataLimit, in limitType units) per timePeriod; zero limits are the
 * default of a task config.
 */
data class DataUsageLimits(
    val dataLimit: Long,
    val timePeriod: Long,
    val limitType: DataUsageUnit
)
