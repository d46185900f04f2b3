/*
 * Converts JobResultTableRow to and from job_result rows: a row is written without an id and read
 * back with the one the database assigned, which is what a delete by id needs.
 */
package kc

import android.content.ContentValues
import android.database.Cursor
import app.db.rows.JobResultTableRow

/**
 * The SDK's job_result table: one row per job result not sent yet, found by its task's id
 * (task_id).
 */
class TaskResultTable {
    val name = "job_result"

    /**
     * AUTOINCREMENT ids only grow and are never reused, so id order is insertion order.
     */
    val createSql = "CREATE TABLE IF NOT EXISTS job_result (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "task_id INTEGER, time_in_millis INTEGER, task_name TEXT, type TEXT, data TEXT)"

    // The id is left out, so the database gives the row its own.
    fun toContentValues(row: JobResultTableRow): ContentValues = ContentValues().apply {
        put("task_id", row.taskId)
        put("time_in_millis", row.timeInMillis)
        put("task_name", row.taskName)
        put("type", row.type)
        put("data", row.data)
    }

    /**
     * Every column is read by name, so a query must return all of them; a missing one throws
     * IllegalArgumentException.
     */
    fun fromCursor(cursor: Cursor): JobResultTableRow = JobResultTableRow(
        cursor.getLong(cursor.getColumnIndexOrThrow("id")),
        cursor.getLong(cursor.getColumnIndexOrThrow("task_id")),
        cursor.getLong(cursor.getColumnIndexOrThrow("time_in_millis")),
        cursor.getString(cursor.getColumnIndexOrThrow("task_name")),
        cursor.getString(cursor.getColumnIndexOrThrow("type")),
        cursor.getString(cursor.getColumnIndexOrThrow("data")),
    )
}
