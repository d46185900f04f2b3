/*
 * Copies the same six fields each way. Only the exact string "{}" is dropped, so "{ }" or "" still
 * gives a row.
 */
package app.jobs

import app.db.rows.JobResultTableRow
import oc.TaskResult

/**
 * Maps a job's result to the row of the SDK's job_result table and back. A result with no JSON of
 * its own ("{}": a job that completes without a result) gives no row.
 */
class TaskResultMapper {
    fun toEntity(result: TaskResult): JobResultTableRow? =
        if (result.data == "{}") null
        else JobResultTableRow(result.id, result.taskId, result.timeInMillis, result.taskName, result.type, result.data)

    /**
     * The argument order differs from the row's: TaskResult takes taskName and type before
     * timeInMillis.
     */
    fun toResult(row: JobResultTableRow): TaskResult? =
        TaskResult(row.id, row.taskId, row.taskName, row.type, row.timeInMillis, row.data)
}
