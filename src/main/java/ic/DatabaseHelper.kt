/*
 * Keeps four tables in one SQLite file and runs every read and write for them, while each table
 * object supplies its CREATE statement and converts its rows to ContentValues or from a Cursor.
 * SQLiteOpenHelper opens the file lazily, so the first readableDatabase or writableDatabase access
 * runs onCreate or onUpgrade before any query. Every createSql uses IF NOT EXISTS, so running them
 * again adds only missing tables and leaves existing ones, with their rows and columns, as they
 * were.
 */
package ic

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.db.rows.JobResultTableRow
import app.db.rows.KeyValueTableRow
import app.db.rows.TaskStatsTableRow
import results.TaskResult
import kc.KeyValueTable
import kc.ScheduledTaskTable
import kc.TaskStatsTable
import kc.TaskResultTable

/**
 * The SDK's database (sdk_results.db), which holds its job_result, key_value, task_stats and
 * scheduled_task tables. Values always go to SQLite as parameters.
 */
class DatabaseHelper(context: Context, private val table: TaskResultTable) :
    SQLiteOpenHelper(context, "sdk_results.db", null, 3) {

    /**
     * Built with the helper, before any database access, so onCreate can read their createSql.
     */
    val keyValueTable = KeyValueTable()
    val taskStatsTable = TaskStatsTable()
    val scheduledTaskTable = ScheduledTaskTable()

    override fun onCreate(database: SQLiteDatabase) {
        database.execSQL(table.createSql)
        database.execSQL(keyValueTable.createSql)
        database.execSQL(taskStatsTable.createSql)
        database.execSQL(scheduledTaskTable.createSql)
    }

    // Version 1 had job_result only, version 2 no scheduled_task; each table is made if it is missing.
    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) = onCreate(database)

    /**
     * The rows whose columns equal the values: different columns are joined with AND, a repeated
     * column with OR (ids [3, 7] of "task_id" give "task_id = ? OR task_id = ?").
     */
    fun select(table: TaskResultTable, columns: List<String>, values: List<String>): List<JobResultTableRow> {
        // OR is used only when every column is the same; one different column turns every join
        // into AND, so [task_id, type] gives "task_id = ? AND type = ?". An empty list gives any()
        // nothing to test, so first() is never called.
        val useAnd = columns.any { it != columns.first() }
        val where = columns.joinToString(if (useAnd) " AND " else " OR ") { "$it = ?" }
        // With no columns the WHERE is null and every row comes back, in id order; values must
        // line up one to one with columns, since each ? takes the next value.
        return readableDatabase.query(table.name, null, where.ifEmpty { null }, values.toTypedArray(), null, null, "id").rows(table::fromCursor)
    }

    fun insert(table: TaskResultTable, values: ContentValues) {
        writableDatabase.insert(table.name, null, values)
    }

    // The rows that were sent; gives how many went.
    fun deleteByIds(table: TaskResultTable, ids: List<Long>): Int =
        if (ids.isEmpty()) 0
        else writableDatabase.delete(table.name, "id IN (" + ids.joinToString { "?" } + ")", ids.map(Long::toString).toTypedArray())

    fun getValue(key: String): KeyValueTableRow? =
        readableDatabase.query(keyValueTable.name, null, "key = ?", arrayOf(key), null, null, null).use {
            // key is the primary key, so at most one row matches and only the first is read.
            if (it.moveToNext()) keyValueTable.fromCursor(it) else null
        }

    // A key written again gets the new value.
    fun putValue(row: KeyValueTableRow) {
        writableDatabase.insertWithOnConflict(keyValueTable.name, null, keyValueTable.toContentValues(row), SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun insertTaskStats(row: TaskStatsTableRow) {
        writableDatabase.insert(taskStatsTable.name, null, taskStatsTable.toContentValues(row))
    }

    /**
     * Rows come back in id order, which for an AUTOINCREMENT key is the order they were inserted.
     */
    fun selectTaskStats(taskName: String): List<TaskStatsTableRow> =
        readableDatabase.query(taskStatsTable.name, null, "task_name = ?", arrayOf(taskName), null, null, "id").rows(taskStatsTable::fromCursor)

    // A task's row is replaced by its newer one.
    fun putScheduledTask(row: TaskResult) {
        writableDatabase.insertWithOnConflict(scheduledTaskTable.name, null, scheduledTaskTable.toContentValues(row), SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteScheduledTask(taskId: Long) {
        // A task id with no row deletes nothing and raises no error.
        writableDatabase.delete(scheduledTaskTable.name, "task_id = ?", arrayOf(taskId.toString()))
    }

    fun selectScheduledTasks(): List<TaskResult> =
        readableDatabase.query(scheduledTaskTable.name, null, null, null, null, null, "task_id").rows(scheduledTaskTable::fromCursor)

    // Each row of the query, read by the table, and the cursor closed.
    private fun <T> Cursor.rows(read: (Cursor) -> T): List<T> = use {
        val rows = ArrayList<T>()
        // use closes the cursor even when read throws, and the exception still reaches the caller.
        while (moveToNext()) rows.add(read(this))
        rows
    }
}
