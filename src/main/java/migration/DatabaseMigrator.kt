/*
 * Copies every row of the legacy job-result table into the SDK's database, reading each one
 * through TaskResultTable's cursor mapping and writing it with DatabaseHelper; with no legacy
 * database it returns at once.
 */
package migration

import android.database.sqlite.SQLiteOpenHelper

import app.network.monitor.JobResultMapper
import ic.DatabaseHelper
import kc.TaskResultTable

/**
 * Moves what an earlier SDK database (legacyDatabase) held into the SDK's database once: its job
 * results into job_result. The bootstrap (SyncTaskRecord kind 11) checks keyValueStore's flag
 * first and sets it after. This app never had an earlier SDK database, so the bootstrap gives none
 * and there is nothing to move.
 */
class DatabaseMigrator(
    val keyValueStore: JobResultMapper,
    val databaseHelper: DatabaseHelper,
    val legacyDatabase: SQLiteOpenHelper?,
) {
    // Each legacy row keeps its task, time, name, type and data; the SDK's database gives it an id.
    fun migrateLegacyResults() {
        val legacy = legacyDatabase ?: return
        val table = TaskResultTable()
        // Ordered by id, so rows are inserted in the legacy order; use closes the cursor even when
        // an insert throws.
        legacy.readableDatabase.query(table.name, null, null, null, null, null, "id").use {
            while (it.moveToNext()) databaseHelper.insert(table, table.toContentValues(table.fromCursor(it)))
        }
    }
}
