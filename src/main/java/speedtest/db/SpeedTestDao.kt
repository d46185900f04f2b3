/*
 * Runs blocking reads and writes on the speed_test table. Each read acquires a pooled
 * RoomSQLiteQuery, binds its arguments, runs it and maps rows into SpeedTestResult objects by
 * looking up columns by name. In a finally block it then closes the cursor, finishes its Sentry
 * child span and releases the query. The two writers take a shared statement from a field, bind
 * it, execute it between beginTransaction and endTransaction, and hand it back with release. The
 * three row readers repeat the same column mapping, so a schema change must be made in each of
 * them and in InsertStatement.bind.
 */
package speedtest.db

import io.sentry.Sentry
import io.sentry.SpanStatus
import model.SpeedTestResult
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery

/**
 * Takes the app's SpeedTestDatabase but keeps it typed as RoomDatabase, which is all the calls
 * below need.
 */
class SpeedTestDao(database: SpeedTestDatabase) {
    @JvmField
    val database: RoomDatabase = database
    /**
     * Kind 1 selects the speed_test INSERT OR ABORT query. Kind 0 would give the app_choice query,
     * whose two placeholders do not match what bind writes.
     */
    @JvmField
    val speedTestInsert = InsertStatement(database, 1)
    @JvmField
    val updateStatement = UpdateStatement(database, 1)
    @JvmField
    val clearStatement = GenericStatement(database, 1)
    @JvmField
    val appPerformanceUpdate = GenericStatement(database, 2)

    /**
     * Returns tests with time strictly above the argument, newest id first. An equal time is left
     * out, so passing 1000 skips a row stamped 1000. No match gives an empty list.
     */
    fun getSpeedTestsSince(time: Long): ArrayList<SpeedTestResult> {
        // Sentry.getSpan is null when no span is active, and then no child span is made. Every
        // later span2 call is null-safe for that case.
        val span = Sentry.getSpan()
        val span2 = span?.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao")
        // The second argument is the count of placeholders. The acquired query comes from Room's
        // pool and must go back through release, which the finally block does.
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE time > ? ORDER BY id DESC", 1)
        acquire.bindLong(1, time)
        // Room throws IllegalStateException here when the calling context carries a suspending
        // transaction that this thread does not hold.
        database.assertNotSuspendingTransaction()
        // false asks for the live cursor rather than a copy, and null means no cancellation
        // signal. The cursor must be closed by the caller, as the finally block does.
        val query = query(database, acquire, false, null)
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws IllegalArgumentException instead of reading the wrong field.
            val columnIndexOrThrow = getColumnIndexOrThrow(query, "id")
            val columnIndexOrThrow2 = getColumnIndexOrThrow(query, "name")
            val columnIndexOrThrow3 = getColumnIndexOrThrow(query, "time")
            val columnIndexOrThrow4 = getColumnIndexOrThrow(query, "latitude")
            val columnIndexOrThrow5 = getColumnIndexOrThrow(query, "longitude")
            val columnIndexOrThrow6 = getColumnIndexOrThrow(query, "connection_type")
            val columnIndexOrThrow7 = getColumnIndexOrThrow(query, "network_name_sim")
            val columnIndexOrThrow8 = getColumnIndexOrThrow(query, "network_name")
            val columnIndexOrThrow9 = getColumnIndexOrThrow(query, "latency")
            val columnIndexOrThrow10 = getColumnIndexOrThrow(query, "download_speed")
            val columnIndexOrThrow11 = getColumnIndexOrThrow(query, "upload_speed")
            val columnIndexOrThrow12 = getColumnIndexOrThrow(query, "public_ip")
            val columnIndexOrThrow13 = getColumnIndexOrThrow(query, "internal_ip")
            val columnIndexOrThrow14 = getColumnIndexOrThrow(query, "ssid")
            val columnIndexOrThrow15 = getColumnIndexOrThrow(query, "app_performance")
            val columnIndexOrThrow16 = getColumnIndexOrThrow(query, "network_type")
            val columnIndexOrThrow17 = getColumnIndexOrThrow(query, "download_size")
            val columnIndexOrThrow18 = getColumnIndexOrThrow(query, "upload_size")
            // The row count only sizes the list up front.
            val arrayList = ArrayList<SpeedTestResult>(query.count)
            // moveToNext returns false once past the last row, which ends the loop. An empty
            // cursor ends it at once.
            while (true) {
                val moveToNext = query.moveToNext()
                if (!moveToNext) {
                    break
                }
                // Non-null fields are read straight from the cursor. The nullable text columns are
                // tested with isNull first, so SQL NULL maps to Kotlin null explicitly.
                arrayList.add(SpeedTestResult().apply {
                    id = query.getLong(columnIndexOrThrow)
                    name = query.getString(columnIndexOrThrow2)
                    // this. is needed because the time parameter shadows the property inside
                    // apply. Without it the name resolves to the read-only parameter and the
                    // assignment does not compile.
                    this.time = query.getLong(columnIndexOrThrow3)
                    latitude = query.getDouble(columnIndexOrThrow4)
                    longitude = query.getDouble(columnIndexOrThrow5)
                    connectionType = query.getInt(columnIndexOrThrow6)
                    networkNameSim = if (query.isNull(columnIndexOrThrow7)) null else query.getString(columnIndexOrThrow7)
                    networkName = if (query.isNull(columnIndexOrThrow8)) null else query.getString(columnIndexOrThrow8)
                    latency = query.getLong(columnIndexOrThrow9)
                    downloadSpeed = query.getLong(columnIndexOrThrow10)
                    uploadSpeed = query.getLong(columnIndexOrThrow11)
                    publicIp = if (query.isNull(columnIndexOrThrow12)) null else query.getString(columnIndexOrThrow12)
                    internalIp = if (query.isNull(columnIndexOrThrow13)) null else query.getString(columnIndexOrThrow13)
                    ssid = if (query.isNull(columnIndexOrThrow14)) null else query.getString(columnIndexOrThrow14)
                    appPerformance = if (query.isNull(columnIndexOrThrow15)) null else query.getString(columnIndexOrThrow15)
                    networkType = query.getInt(columnIndexOrThrow16)
                    downloadSize = query.getLong(columnIndexOrThrow17)
                    uploadSize = query.getLong(columnIndexOrThrow18)
                })
            }
            return arrayList
        } finally {
            query.close()
            span2?.finish()
            acquire.release()
        }
    }

    /**
     * IN (?) with one bound value matches like equality. moveToFirst reads only the first row, and
     * an id with no row gives null.
     */
    fun getSpeedTestById(id: Long): SpeedTestResult? {
        var speedTestResult: SpeedTestResult?
        val span = Sentry.getSpan()
        val span2 = span?.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao")
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE id IN (?)", 1)
        acquire.bindLong(1, id)
        database.assertNotSuspendingTransaction()
        val query = query(database, acquire, false, null)
        try {
            val columnIndexOrThrow = getColumnIndexOrThrow(query, "id")
            val columnIndexOrThrow2 = getColumnIndexOrThrow(query, "name")
            val columnIndexOrThrow3 = getColumnIndexOrThrow(query, "time")
            val columnIndexOrThrow4 = getColumnIndexOrThrow(query, "latitude")
            val columnIndexOrThrow5 = getColumnIndexOrThrow(query, "longitude")
            val columnIndexOrThrow6 = getColumnIndexOrThrow(query, "connection_type")
            val columnIndexOrThrow7 = getColumnIndexOrThrow(query, "network_name_sim")
            val columnIndexOrThrow8 = getColumnIndexOrThrow(query, "network_name")
            val columnIndexOrThrow9 = getColumnIndexOrThrow(query, "latency")
            val columnIndexOrThrow10 = getColumnIndexOrThrow(query, "download_speed")
            val columnIndexOrThrow11 = getColumnIndexOrThrow(query, "upload_speed")
            val columnIndexOrThrow12 = getColumnIndexOrThrow(query, "public_ip")
            val columnIndexOrThrow13 = getColumnIndexOrThrow(query, "internal_ip")
            val columnIndexOrThrow14 = getColumnIndexOrThrow(query, "ssid")
            val columnIndexOrThrow15 = getColumnIndexOrThrow(query, "app_performance")
            val columnIndexOrThrow16 = getColumnIndexOrThrow(query, "network_type")
            val columnIndexOrThrow17 = getColumnIndexOrThrow(query, "download_size")
            val columnIndexOrThrow18 = getColumnIndexOrThrow(query, "upload_size")
            if (query.moveToFirst()) {
                speedTestResult = SpeedTestResult().apply {
                    // this.id targets the property, since the id parameter shadows it inside
                    // apply.
                    this.id = query.getLong(columnIndexOrThrow)
                    name = query.getString(columnIndexOrThrow2)
                    time = query.getLong(columnIndexOrThrow3)
                    latitude = query.getDouble(columnIndexOrThrow4)
                    longitude = query.getDouble(columnIndexOrThrow5)
                    connectionType = query.getInt(columnIndexOrThrow6)
                    networkNameSim = if (query.isNull(columnIndexOrThrow7)) null else query.getString(columnIndexOrThrow7)
                    networkName = if (query.isNull(columnIndexOrThrow8)) null else query.getString(columnIndexOrThrow8)
                    latency = query.getLong(columnIndexOrThrow9)
                    downloadSpeed = query.getLong(columnIndexOrThrow10)
                    uploadSpeed = query.getLong(columnIndexOrThrow11)
                    publicIp = if (query.isNull(columnIndexOrThrow12)) null else query.getString(columnIndexOrThrow12)
                    internalIp = if (query.isNull(columnIndexOrThrow13)) null else query.getString(columnIndexOrThrow13)
                    ssid = if (query.isNull(columnIndexOrThrow14)) null else query.getString(columnIndexOrThrow14)
                    appPerformance = if (query.isNull(columnIndexOrThrow15)) null else query.getString(columnIndexOrThrow15)
                    networkType = query.getInt(columnIndexOrThrow16)
                    downloadSize = query.getLong(columnIndexOrThrow17)
                    uploadSize = query.getLong(columnIndexOrThrow18)
                }
            } else {
                speedTestResult = null
            }
            return speedTestResult
        } finally {
            query.close()
            span2?.finish()
            acquire.release()
        }
    }

    /**
     * count(*) without GROUP BY always yields one row, so the 0L branch only covers a cursor that
     * has none.
     */
    fun countSpeedTests(): Long {
        val span = Sentry.getSpan()
        val span2 = span?.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao")
        // The 0 says the SQL has no placeholders, so nothing is bound.
        val acquire = RoomSQLiteQuery.acquire("SELECT count(*) FROM speed_test", 0)
        database.assertNotSuspendingTransaction()
        val query = query(database, acquire, false, null)
        try {
            return if (query.moveToFirst()) query.getLong(0) else 0L
        } finally {
            query.close()
            span2?.finish()
            acquire.release()
        }
    }

    /**
     * max(id) on an empty table is NULL, and id = NULL matches nothing, so an empty table returns
     * null rather than throwing.
     */
    fun getLatest(): SpeedTestResult? {
        var speedTestResult: SpeedTestResult?
        val span = Sentry.getSpan()
        val span2 = span?.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao")
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE id= (SELECT max(id) FROM speed_test)", 0)
        database.assertNotSuspendingTransaction()
        val query = query(database, acquire, false, null)
        // These are the same name-based column lookups as in the other row readers. An empty table
        // still passes them, since they read cursor metadata, not rows.
        try {
            val columnIndexOrThrow = getColumnIndexOrThrow(query, "id")
            val columnIndexOrThrow2 = getColumnIndexOrThrow(query, "name")
            val columnIndexOrThrow3 = getColumnIndexOrThrow(query, "time")
            val columnIndexOrThrow4 = getColumnIndexOrThrow(query, "latitude")
            val columnIndexOrThrow5 = getColumnIndexOrThrow(query, "longitude")
            val columnIndexOrThrow6 = getColumnIndexOrThrow(query, "connection_type")
            val columnIndexOrThrow7 = getColumnIndexOrThrow(query, "network_name_sim")
            val columnIndexOrThrow8 = getColumnIndexOrThrow(query, "network_name")
            val columnIndexOrThrow9 = getColumnIndexOrThrow(query, "latency")
            val columnIndexOrThrow10 = getColumnIndexOrThrow(query, "download_speed")
            val columnIndexOrThrow11 = getColumnIndexOrThrow(query, "upload_speed")
            val columnIndexOrThrow12 = getColumnIndexOrThrow(query, "public_ip")
            val columnIndexOrThrow13 = getColumnIndexOrThrow(query, "internal_ip")
            val columnIndexOrThrow14 = getColumnIndexOrThrow(query, "ssid")
            val columnIndexOrThrow15 = getColumnIndexOrThrow(query, "app_performance")
            val columnIndexOrThrow16 = getColumnIndexOrThrow(query, "network_type")
            val columnIndexOrThrow17 = getColumnIndexOrThrow(query, "download_size")
            val columnIndexOrThrow18 = getColumnIndexOrThrow(query, "upload_size")
            if (query.moveToFirst()) {
                speedTestResult = SpeedTestResult().apply {
                    id = query.getLong(columnIndexOrThrow)
                    name = query.getString(columnIndexOrThrow2)
                    time = query.getLong(columnIndexOrThrow3)
                    latitude = query.getDouble(columnIndexOrThrow4)
                    longitude = query.getDouble(columnIndexOrThrow5)
                    connectionType = query.getInt(columnIndexOrThrow6)
                    networkNameSim = if (query.isNull(columnIndexOrThrow7)) null else query.getString(columnIndexOrThrow7)
                    networkName = if (query.isNull(columnIndexOrThrow8)) null else query.getString(columnIndexOrThrow8)
                    latency = query.getLong(columnIndexOrThrow9)
                    downloadSpeed = query.getLong(columnIndexOrThrow10)
                    uploadSpeed = query.getLong(columnIndexOrThrow11)
                    publicIp = if (query.isNull(columnIndexOrThrow12)) null else query.getString(columnIndexOrThrow12)
                    internalIp = if (query.isNull(columnIndexOrThrow13)) null else query.getString(columnIndexOrThrow13)
                    ssid = if (query.isNull(columnIndexOrThrow14)) null else query.getString(columnIndexOrThrow14)
                    appPerformance = if (query.isNull(columnIndexOrThrow15)) null else query.getString(columnIndexOrThrow15)
                    networkType = query.getInt(columnIndexOrThrow16)
                    downloadSize = query.getLong(columnIndexOrThrow17)
                    uploadSize = query.getLong(columnIndexOrThrow18)
                }
            } else {
                speedTestResult = null
            }
            return speedTestResult
        } finally {
            query.close()
            span2?.finish()
            acquire.release()
        }
    }

    /**
     * Counts map cells of 1/50 degree visited by any test. Each coordinate is multiplied by 50 and
     * cast to integer, which truncates toward zero. Latitudes 52.51 and 52.519 give 2625.5 and
     * 2625.95, both cell 2625, while 52.53 gives 2626.5, cell 2626. Around zero, -0.01 and 0.01
     * both land in cell 0, so that cell spans twice the width.
     */
    fun countDistinctLocations(): Long {
        val span = Sentry.getSpan()
        val span2 = span?.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao")
        // GROUP BY 1,2 groups on the two computed cell columns, and the outer count(*) counts the
        // groups, giving 0 for an empty table.
        val acquire = RoomSQLiteQuery.acquire("SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)", 0)
        database.assertNotSuspendingTransaction()
        val query = query(database, acquire, false, null)
        try {
            return if (query.moveToFirst()) query.getLong(0) else 0L
        } finally {
            query.close()
            span2?.finish()
            acquire.release()
        }
    }

    /**
     * Counts rows whose connection_type is exactly 0, the value InsertStatement.bind stores from
     * connectionType.toLong().
     */
    fun countUnknownConnectionType(): Long {
        val span = Sentry.getSpan()
        val span2 = span?.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao")
        val acquire = RoomSQLiteQuery.acquire("SELECT count(*) FROM speed_test WHERE connection_type=0", 0)
        database.assertNotSuspendingTransaction()
        val query = query(database, acquire, false, null)
        try {
            return if (query.moveToFirst()) query.getLong(0) else 0L
        } finally {
            query.close()
            span2?.finish()
            acquire.release()
        }
    }

    /**
     * Writes one text and id pair through appPerformanceUpdate (the per-app JSON of test id, which
     * TestDetailsActivity rebuilds); the text is bound to the first placeholder and the id to the
     * second.
     */
    fun saveAppPerformance(appPerformance: String, id: Long) {
        val span = Sentry.getSpan()
        val span2 = span?.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao")
        database.assertNotSuspendingTransaction()
        val acquire = appPerformanceUpdate.acquire()
        var _argIndex = 1
        acquire.bindString(_argIndex, appPerformance)
        _argIndex = 2
        acquire.bindLong(_argIndex, id)
        // setTransactionSuccessful marks the transaction for commit. endTransaction in the finally
        // then commits it, or rolls it back when executeInsert threw before the mark, and in that
        // case the span status stays unset.
        try {
            database.beginTransaction()
            try {
                // The row id that executeInsert returns is not used here.
                acquire.executeInsert()
                database.setTransactionSuccessful()
                span2?.setStatus(SpanStatus.OK)
            } finally {
                database.endTransaction()
                span2?.finish()
            }
        } finally {
            // release hands the statement back to the shared slot, so a later call can reuse it
            // rather than prepare a new one.
            appPerformanceUpdate.release(acquire)
        }
    }

    /**
     * Stores one finished test through speedTestInsert and returns the id the database gave it (an
     * id of 0 is bound as NULL, so a new row gets the next id).
     */
    fun insertSpeedTest(result: SpeedTestResult): Long {
        val span = Sentry.getSpan()
        val span2 = span?.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao")
        database.assertNotSuspendingTransaction()
        // bind fills all 18 placeholders from result before the transaction opens.
        val acquire = speedTestInsert.acquire()
        speedTestInsert.bind(acquire, result)
        try {
            database.beginTransaction()
            try {
                // executeInsert returns the row id SQLite assigned. Under OR ABORT, a constraint
                // conflict throws instead: the transaction is never marked successful, and
                // endTransaction rolls it back while the exception propagates.
                val id = acquire.executeInsert()
                database.setTransactionSuccessful()
                span2?.setStatus(SpanStatus.OK)
                // Returning inside try still runs both finally blocks, so the transaction commits
                // and the statement is released before the caller gets the id.
                return id
            } finally {
                database.endTransaction()
                span2?.finish()
            }
        } finally {
            speedTestInsert.release(acquire)
        }
    }
}
