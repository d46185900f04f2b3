/*
 * Reads and writes single string values by key through DatabaseHelper.
 */
package app.network.monitor

import app.db.rows.KeyValueTableRow
import ic.DatabaseHelper

/**
 * The SDK's key-value store in its database (the key_value table of sdk_results.db), where the
 * bootstrap (SyncTaskRecord kind 11) keeps that the legacy migration is done. Writers hold lock.
 */
class JobResultMapper(private val databaseHelper: DatabaseHelper) {
    /**
     * Taken by callers, not by these methods, which do no locking of their own.
     */
    val lock = Any()

    /** False until the key is written "true". */
    fun getFlag(key: String): Boolean = databaseHelper.getValue(key)?.value.toBoolean()

    fun putString(key: String, value: String) = databaseHelper.putValue(KeyValueTableRow(key, value))
}
