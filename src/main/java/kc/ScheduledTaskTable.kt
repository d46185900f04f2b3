/*
 * Converts TaskResult to and from scheduled_task rows by column name; with task_id as primary key,
 * a replace-on-conflict write of the same task overwrites its row instead of adding one.
 */
package kc

import android.content.ContentValues
import android.database.Cursor
import results.TaskResult

/**
 * The SDK's task table: one row per scheduled task (a TaskResult: the task's id, its name, the
 * time of its next run and how often it has run), from which a new process makes its tasks again.
 */
class ScheduledTaskTable {
    val name = "scheduled_task"

    val createSql = "CREATE TABLE IF NOT EXISTS scheduled_task (task_id INTEGER PRIMARY KEY, task_name TEXT, " +
        "schedule_execution_time INTEGER, execution_count INTEGER)"

    fun toContentValues(row: TaskResult): ContentValues = ContentValues().apply {
        put("task_id", row.taskId)
        put("task_name", row.taskName)
        put("schedule_execution_time", row.timeInMillis)
        put("execution_count", row.executionCount)
    }

    /**
     * Arguments follow TaskResult's order: id, name, the time from schedule_execution_time, then
     * the count.
     */
    fun fromCursor(cursor: Cursor): TaskResult = TaskResult(
        cursor.getLong(cursor.getColumnIndexOrThrow("task_id")),
        cursor.getString(cursor.getColumnIndexOrThrow("task_name")),
        cursor.getLong(cursor.getColumnIndexOrThrow("schedule_execution_time")),
        cursor.getInt(cursor.getColumnIndexOrThrow("execution_count")),
    )
}
