/*
 * A job result passes the type filter, is turned into a row by the mapper, and is inserted into
 * the table that databaseTable describes, on the database that dataSource opens.
 */
package app.results

import app.jobs.JobMapper
import app.measurement.DatabaseTable
import ic.DatabaseHelper
import task.ScheduledTask

/**
 * The SDK's ECQ results repository: the results of the ICMP and server response jobs (the types of
 * firstTypes and secondTypes), each kept as a row of the SDK database's ecq table (databaseTable),
 * mapped by mapFrom. SdkComponent builds it; a job's result reaches it when it is stored.
 */
class ComponentContainer {
    /**
     * These are all set from outside after construction; reading one that is still unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataSource: DatabaseHelper
    lateinit var mapFrom: JobMapper
    lateinit var databaseTable: DatabaseTable
    lateinit var firstTypes: List<String>
    lateinit var secondTypes: List<String>
    lateinit var pending: ArrayList<Any>

    /** Keeps the job's result in the ecq table when its type is an ECQ type; other types pass. */
    fun saveResult(task: ScheduledTask, type: String, result: Any?) {
        // A type in neither list returns before the mapper or the database is touched.
        if (type !in firstTypes && type !in secondTypes) return
        val row = mapFrom.map(task, type, result)
        // The table is made with the first row it takes.
        dataSource.writableDatabase.run {
            execSQL(databaseTable.createSql)
            insert(databaseTable.name, null, databaseTable.toContentValues(row))
        }
    }
}
