/*
 * Converts TaskStatsTableRow to and from task_stats rows, one column per field, read back in the
 * row constructor's order. Counts, network types and the exclusion flag are stored as integers;
 * the generation, the day and all six data-usage figures are text, so they come back exactly as
 * the strings written and are not summed or compared as numbers here.
 */
package kc

import android.content.ContentValues
import android.database.Cursor
import app.db.rows.TaskStatsTableRow

/**
 * The SDK's task_stats table: one row per task run that counted its data, with the day it ran,
 * the network it ran on and what it used (app on screen: foreground; else background).
 */
class TaskStatsTable {
    val name = "task_stats"

    /**
     * No column but id is unique, so each insert adds a row, even for a task, day and network that
     * already have one.
     */
    val createSql = "CREATE TABLE IF NOT EXISTS task_stats (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "task_name TEXT, network_type INTEGER, network_connection_type INTEGER, network_generation TEXT, " +
        "consumption_for_day TEXT, foreground_execution_count INTEGER, background_execution_count INTEGER, " +
        "foreground_data_usage TEXT, background_data_usage TEXT, foreground_download_data_usage TEXT, " +
        "background_download_data_usage TEXT, foreground_upload_data_usage TEXT, background_upload_data_usage TEXT, " +
        "excluded_from_sdk_data_usage_limits INTEGER)"

    // The id is left out, so the database gives the row its own.
    fun toContentValues(row: TaskStatsTableRow): ContentValues = ContentValues().apply {
        put("task_name", row.taskName)
        put("network_type", row.networkType)
        put("network_connection_type", row.networkConnectionType)
        put("network_generation", row.networkGeneration)
        // The day is stored as the text the row holds; no date parsing happens here.
        put("consumption_for_day", row.consumptionForDay)
        put("foreground_execution_count", row.foregroundExecutionCount)
        put("background_execution_count", row.backgroundExecutionCount)
        put("foreground_data_usage", row.foregroundDataUsage)
        put("background_data_usage", row.backgroundDataUsage)
        put("foreground_download_data_usage", row.foregroundDownloadDataUsage)
        put("background_download_data_usage", row.backgroundDownloadDataUsage)
        put("foreground_upload_data_usage", row.foregroundUploadDataUsage)
        put("background_upload_data_usage", row.backgroundUploadDataUsage)
        // SQLite has no boolean type; the Boolean is stored as 1 or 0.
        put("excluded_from_sdk_data_usage_limits", row.excludedFromSdkDataUsageLimits)
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter, but each must
     * exist. The flag reads as true only for 1: a stored true (1) reads back true, and 0 or any
     * other number reads false.
     */
    fun fromCursor(cursor: Cursor): TaskStatsTableRow = TaskStatsTableRow(
        cursor.getLong(cursor.getColumnIndexOrThrow("id")),
        cursor.getString(cursor.getColumnIndexOrThrow("task_name")),
        cursor.getInt(cursor.getColumnIndexOrThrow("network_type")),
        cursor.getInt(cursor.getColumnIndexOrThrow("network_connection_type")),
        cursor.getString(cursor.getColumnIndexOrThrow("network_generation")),
        cursor.getString(cursor.getColumnIndexOrThrow("consumption_for_day")),
        cursor.getInt(cursor.getColumnIndexOrThrow("foreground_execution_count")),
        cursor.getInt(cursor.getColumnIndexOrThrow("background_execution_count")),
        cursor.getString(cursor.getColumnIndexOrThrow("foreground_data_usage")),
        cursor.getString(cursor.getColumnIndexOrThrow("background_data_usage")),
        cursor.getString(cursor.getColumnIndexOrThrow("foreground_download_data_usage")),
        cursor.getString(cursor.getColumnIndexOrThrow("background_download_data_usage")),
        cursor.getString(cursor.getColumnIndexOrThrow("foreground_upload_data_usage")),
        cursor.getString(cursor.getColumnIndexOrThrow("background_upload_data_usage")),
        cursor.getInt(cursor.getColumnIndexOrThrow("excluded_from_sdk_data_usage_limits")) == 1,
    )
}
