/*
 * A read-only record of one task's data usage at collectionTime. It holds execution counts and
 * byte totals split by foreground and background, with the totals also split by download and
 * upload, plus network tags.
 */
package app.datausage

import app.network.NetworkGeneration

data class TaskDataUsage(
    val taskName: String,
    val networkType: Int,
    val networkConnectionType: Int,
    val networkGeneration: NetworkGeneration,
    val collectionTime: Long,
    val foregroundExecutionCount: Int,
    val backgroundExecutionCount: Int,
    val foregroundDataUsage: Long,
    val backgroundDataUsage: Long,
    val foregroundDownloadDataUsage: Long,
    val backgroundDownloadDataUsage: Long,
    val foregroundUploadDataUsage: Long,
    val backgroundUploadDataUsage: Long,
    val excludedFromSdkDataUsageLimits: Boolean)
