/*
 * Holds usage statistics for one task on one network type, with foreground and background run
 * counts and data usage split by direction.
 */
package app.db.rows

/**
 * Usage amounts are kept as strings rather than numbers.
 */
data class TaskStatsTableRow(
    val id: Long,
    val taskName: String,
    val networkType: Int,
    val networkConnectionType: Int,
    val networkGeneration: String,
    val consumptionForDay:String,
    val foregroundExecutionCount: Int,
    val backgroundExecutionCount: Int,
    val foregroundDataUsage:String,
    val backgroundDataUsage:String,
    val foregroundDownloadDataUsage:String,
    val backgroundDownloadDataUsage:String,
    val foregroundUploadDataUsage:String,
    val backgroundUploadDataUsage:String,
    val excludedFromSdkDataUsageLimits: Boolean
)
