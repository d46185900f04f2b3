/*
 * Holds the ecq table's name and CREATE statement and turns an EcqTableRow into ContentValues
 * keyed by column name. The keys here and the columns in createSql have to match, or an insert
 * with these values fails on the unknown column.
 */
package app.measurement

import android.content.ContentValues
import app.db.rows.EcqTableRow

/**
 * A table of the SDK's database; kind 0 is the ecq table, one row per ECQ job result (the columns
 * of EcqTableRow).
 */
class DatabaseTable(val kind: Int) {
    /**
     * name and createSql do not depend on kind: every instance describes the ecq table.
     */
    val name = "ecq"

    /**
     * IF NOT EXISTS leaves an existing table and its rows untouched, so a column added here does
     * not reach a table that was already created.
     */
    val createSql = "CREATE TABLE IF NOT EXISTS ecq (id INTEGER PRIMARY KEY AUTOINCREMENT, task_name TEXT, " +
        "execution_date INTEGER, connection_type INTEGER, download REAL, download_test_status INTEGER, " +
        "upload REAL, upload_test_status INTEGER, latency REAL, latency_test_status INTEGER, jitter REAL, " +
        "packet_discard REAL, icmp REAL, icmp_test_status INTEGER, rssi INTEGER, lat REAL, lng REAL, " +
        "ecq_test_type INTEGER, connection_id TEXT, connection_start_date INTEGER, connection_ssid TEXT, " +
        "connection_access_point TEXT, connection_technology INTEGER)"

    // The id is left out, so the database gives the row its own.
    fun toContentValues(row: EcqTableRow): ContentValues = ContentValues().apply {
        // The puts follow the column order of createSql, with id left out.
        put("task_name", row.taskName)
        put("execution_date", row.executionDate)
        put("connection_type", row.connectionType)
        put("download", row.download)
        put("download_test_status", row.downloadTestStatus)
        put("upload", row.upload)
        put("upload_test_status", row.uploadTestStatus)
        put("latency", row.latency)
        put("latency_test_status", row.latencyTestStatus)
        put("jitter", row.jitter)
        put("packet_discard", row.packetDiscard)
        put("icmp", row.icmp)
        put("icmp_test_status", row.icmpTestStatus)
        put("rssi", row.rssi)
        put("lat", row.lat)
        put("lng", row.lng)
        put("ecq_test_type", row.ecqTestType)
        put("connection_id", row.connectionId)
        put("connection_start_date", row.connectionStartDate)
        put("connection_ssid", row.connectionSsid)
        put("connection_access_point", row.connectionAccessPoint)
        put("connection_technology", row.connectionTechnology)
    }
}
