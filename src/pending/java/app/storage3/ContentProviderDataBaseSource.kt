/*
 * Implements DataBaseSource by sending each read, insert, update and delete to a
 * ContentProviderClient acquired for the table's URI from sdkProviderUris. Every operation goes
 * through runWithProviderClient, which acquires the client, runs a lambda, reports exceptions to
 * crashReporter, then closes or releases the client depending on the SDK level. Selections are
 * built either as escaped literal IN lists by buildInClause or as "?" placeholder clauses by
 * buildWhereClause, whose values travel separately as selectionArgs. Cursor rows are turned into
 * task objects by comparing the table against three parcelable classes, and queryDistinct hands a
 * DISTINCT-projection cursor to a caller's callback.
 */
package app.storage3

import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import database.DatabaseTable
import datasource.DataBaseSource
import provider.SdkProviderUris
import reporting.ErrorHandler
import app.sdk2.DeviceSdk

class ContentProviderDataBaseSource(
    private val resolver: ContentResolver,
    private val sdkProviderUris: SdkProviderUris,
    private val deviceSdk: DeviceSdk,
    private val crashReporter: ErrorHandler,
) : DataBaseSource {

    companion object {
        /**
         * Builds a literal IN list; the type of the first item decides quoting for all items, so
         * mixed lists are not supported. Requires a non-empty list because items[0] throws
         * otherwise, which is why both callers check isNotEmpty first. Example: ("id", ["a", "b"])
         * gives id IN ('a', 'b'), while ("id", [1, 2]) gives id IN (1, 2).
         */
        private fun buildInClause(
            columnName: String,
            items: List<Any>,
        ): String {
            return if (items[0] is String) {
                items.joinToString(
                    prefix = "$columnName IN (",
                    postfix = ")",
                    transform = { DatabaseUtils.sqlEscapeString(it.toString()) },
                )
            } else {
                items.joinToString(
                    prefix = "$columnName IN (",
                    postfix = ")",
                )
            }
        }

        /**
         * Returns null when either list is empty, which the provider query treats as no filter.
         * Each column gets one placeholder, so callers must pass exactly one value per column in
         * the same order. Example: ["a", "b"] gives "a = ? AND b = ?", ["a", "a"] gives "a = ? OR
         * a = ?", and ["a"] gives "a = ?".
         */
        private fun buildWhereClause(
            queryColumns: List<String>,
            queryValues: List<String>,
        ): String? {
            if (queryColumns.isEmpty() || queryValues.isEmpty()) {
                return null
            }
            // Different columns are joined with AND, a repeated single column with OR.
            val useAnd = queryColumns.any { it != queryColumns.first() }
            val whereClause = buildString {
                queryColumns.forEachIndexed { i, columnName ->
                    append("$columnName = ?")
                    if (i < queryColumns.lastIndex) {
                        if (useAnd) append(" AND ")
                        else append(" OR ")
                    }
                }
            }
            return whereClause
        }
    }

    /**
     * Returns null when no row matches, when the table is none of the three mapped classes, or
     * when the query throws. The id is written directly into the selection rather than bound as an
     * argument.
     */
    override fun getById(
        databaseTable: DatabaseTable,
        _id: Long,
    ): Any? {
        // Captured from inside the lambda because the value returned by runWithProviderClient is
        // ignored here.
        var dataObject: Any? = null
        val uri = sdkProviderUris.getUri(databaseTable)
        runWithProviderClient(resolver, uri) { client ->
            val cursor = client?.query(uri, null, "id = $_id", null, null)
            // use closes the cursor after reading, and it also accepts a null cursor.
            cursor.use {
                dataObject = if (cursor?.moveToFirst() == true) {
                    when (databaseTable) {
                        ParcelableTaskReference::class.java ->
                            cursor.getParcelableTaskReference()
                        ParcelableTaskMinimalData::class.java ->
                            cursor.getParcelableTaskMinimalData()
                        ParcelableTaskData::class.java ->
                            cursor.getParcelableTaskData()
                        else -> null
                    }
                } else {
                    null
                }
            }
        }
        return dataObject
    }

    override fun insert(
        databaseTable: DatabaseTable,
        contentValues: ContentValues,
    ) {
        val uri = sdkProviderUris.getUri(databaseTable)
        runWithProviderClient(resolver, uri) { client ->
            client?.insert(uri, contentValues)
        }
    }

    /**
     * A null client makes the lambda yield null, and an exception makes runWithProviderClient
     * return null; the cast then turns both cases into 0 deleted rows.
     */
    override fun deleteById(
        databaseTable: DatabaseTable,
        id: Long,
    ): Int {
        val uri = sdkProviderUris.getUri(databaseTable)
        return runWithProviderClient(resolver, uri) { client ->
            client?.delete(uri, "id = $id", null)
        } as? Int ?: 0
    }

    override fun deleteByIds(
        databaseTable: DatabaseTable,
        ids: List<Any>,
    ): Int {
        // Empty lists return 0 without touching the provider, and they also never reach
        // buildInClause, which would throw on items[0].
        return if (ids.isNotEmpty()) {
            val uri = sdkProviderUris.getUri(databaseTable)
            val whereClause = buildInClause("id", ids)
            runWithProviderClient(resolver, uri) { client ->
                client?.delete(uri, whereClause, null)
            } as? Int ?: 0
        } else {
            0
        }
    }

    override fun deleteWhereIn(
        databaseTable: DatabaseTable,
        columnName: String,
        names: List<Any>,
    ): Int {
        return if (names.isNotEmpty()) {
            val uri = sdkProviderUris.getUri(databaseTable)
            val whereClause = buildInClause(columnName, names)
            runWithProviderClient(resolver, uri) { client ->
                client?.delete(uri, whereClause, null)
            } as? Int ?: 0
        } else {
            0
        }
    }

    /**
     * Unlike deleteById, the id is bound through a "?" argument, and the updated-row count is
     * widened to Long so that the as? Long cast succeeds.
     */
    override fun updateById(
        databaseTable: DatabaseTable,
        contentValues: ContentValues,
        id: Long,
    ): Long {
        val uri = sdkProviderUris.getUri(databaseTable)
        return runWithProviderClient(resolver, uri) { client ->
            client?.update(uri, contentValues, "id = ?", arrayOf(id.toString()))?.toLong()
        } as? Long ?: 0L
    }

    /**
     * With empty lists the where clause is null and selectionArgs is an empty array, so every row
     * of the table is returned. A table that is none of the three classes skips each row and
     * yields an empty list.
     */
    override fun queryByColumns(
        databaseTable: DatabaseTable,
        columnNames: List<String>,
        columnValues: List<String>,
    ): ArrayList<Any> {

        val desiredItems = arrayListOf<Any>()

        val uri = sdkProviderUris.getUri(databaseTable)
        val whereClause = buildWhereClause(columnNames, columnValues)
        val selectionArgs = columnValues.toTypedArray()

        runWithProviderClient(resolver, uri) { client ->
            val cursor = client?.query(uri, null, whereClause, selectionArgs, null)
            cursor.use {
                if (cursor?.moveToFirst() == true) {
                    while (!cursor.isAfterLast) {
                        when (databaseTable) {
                            ParcelableTaskReference::class.java -> {
                                val taskReference =
                                    cursor.getParcelableTaskReference()
                                // If the mapping returns null, !! throws; runWithProviderClient
                                // reports the exception and the rows already added are still
                                // returned.
                                desiredItems.add(taskReference!!)
                            }
                            ParcelableTaskMinimalData::class.java -> {
                                val taskMinimal =
                                    cursor.getParcelableTaskMinimalData()
                                desiredItems.add(taskMinimal!!)
                            }
                            ParcelableTaskData::class.java -> {
                                val taskFull =
                                    cursor.getParcelableTaskData()
                                desiredItems.add(taskFull!!)
                            }
                        }
                        // Advancing at the end of each pass makes the loop stop once the cursor
                        // moves past the last row.
                        cursor.moveToNext()
                    }
                }
            }
        }

        return desiredItems
    }

    /**
     * Collects the distinct task_id values that match the column and value filters, read row by
     * row through the callback.
     */
    override fun queryTaskIds(
        databaseTable: DatabaseTable,
        selection: List<String>,
        selectionArgs: List<String>,
    ): ArrayList<String> {

        val idsOfDesiredRows = ArrayList<String>()

        queryDistinct(
            databaseTable,
            "task_id",
            selection,
            selectionArgs
        ) { cursor ->
            if (cursor?.moveToFirst() == true) {
                while (!cursor.isAfterLast) {
                    val id = cursor.getTaskId()
                    idsOfDesiredRows.add(id)
                    cursor.moveToNext()
                }
            }
        }

        return idsOfDesiredRows
    }

    /**
     * Passing empty filter lists makes buildWhereClause return null, so distinct task names are
     * read across the whole table.
     */
    override fun queryTaskNames(
        databaseTable: DatabaseTable,
    ): ArrayList<String> {

        val taskNames = ArrayList<String>()

        queryDistinct(
            databaseTable,
            "task_name",
            emptyList(),
            emptyList()
        ) { cursor ->
            if (cursor?.moveToFirst() == true) {
                while (!cursor.isAfterLast) {
                    val taskName = cursor.getTaskName()
                    taskNames.add(taskName)
                    cursor.moveToNext()
                }
            }
        }

        return taskNames
    }

    private fun queryDistinct(
        databaseTable: DatabaseTable,
        column: String,
        queryColumns: List<String>,
        queryValues: List<String>,
        function: (Cursor?) -> Unit,
    ): ArrayList<Any> {

        // Rows are handed to [function]; this list is returned empty.
        val taskNames = arrayListOf<Any>()

        val uri = sdkProviderUris.getUri(databaseTable)
        // DISTINCT is placed inside the projection so that the provider's SELECT removes duplicate
        // values of the single column.
        val uriProjections = arrayOf("DISTINCT $column")
        val whereClause = buildWhereClause(queryColumns, queryValues)
        val selectionArgs = queryValues.toTypedArray()

        runWithProviderClient(resolver, uri) { client ->
            val cursor = client?.query(uri, uriProjections, whereClause, selectionArgs, null)
            cursor.use {
                function(cursor)
            }
        }

        return taskNames
    }

    /**
     * Returns whatever the lambda returns, or null if anything inside it throws an Exception;
     * Errors are not caught. The lambda receives a null client when no provider resolves for the
     * URI, which is why every caller uses ?. calls.
     */
    private fun runWithProviderClient(
        resolver: ContentResolver,
        uri: Uri,
        function: (ContentProviderClient?) -> Any?,
    ): Any? {
        var client: ContentProviderClient? = null
        try {
            client = resolver.acquireContentProviderClient(uri)
            return function.invoke(client)
        } catch (e: Exception) {
            crashReporter.captureExceptionWithMessage(
                e, "Exception when executing transaction in ContentProviderDataBaseSource"
            )
        } finally {
            // The finally block runs on success and on failure alike; close() is used on N and
            // later, and release() on earlier versions.
            client?.also {
                if (deviceSdk.isAtLeastN()) {
                    it.close()
                } else {
                    it.release()
                }
            }
        }

        return null
    }
}
