/*
 * Supplies the SQL for a Room shared statement and binds a SpeedTestResult into it. kind picks
 * between an app_choice upsert and a speed_test insert. bind fills the 18 placeholders of the
 * speed_test insert in column-list order, so its indexes must change together with that list.
 */
package speedtest.db

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import model.SpeedTestResult

class InsertStatement(database: RoomDatabase, @JvmField val kind: Int) : SharedSQLiteStatement(database) {
    override fun createQuery(): String {
        // Kind 0 gives INSERT OR REPLACE, which deletes a conflicting app_choice row and writes
        // the new one. Any other value gives the speed_test insert, where OR ABORT makes a
        // constraint conflict fail the statement.
        return when (kind) {
            0 -> "INSERT OR REPLACE INTO `app_choice` (`name`,`position`) VALUES (?,?)"
            else -> "INSERT OR ABORT INTO `speed_test` (`id`,`name`,`time`,`latitude`,`longitude`,`connection_type`,`network_name_sim`,`network_name`,`latency`,`download_speed`,`upload_speed`,`public_ip`,`internal_ip`,`ssid`,`app_performance`,`network_type`,`download_size`,`upload_size`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        }
    }

    fun bind(statement: SupportSQLiteStatement, value: Any?) {
        // The cast throws for null or for any object that is not a SpeedTestResult.
        val resource = value as SpeedTestResult
        // Index 1 feeds nullif(?, 0), so the id is bound unchanged and SQLite does the 0 check.
        statement.bindLong(1, resource.id)
        statement.bindString(2, resource.name)
        statement.bindLong(3, resource.time)
        statement.bindDouble(4, resource.latitude)
        statement.bindDouble(5, resource.longitude)
        statement.bindLong(6, resource.connectionType.toLong())
        val networkNameSim = resource.networkNameSim
        // bindString takes no null, so each nullable text column is bound through bindNull
        // instead.
        if (networkNameSim == null) {
            statement.bindNull(7)
        } else {
            statement.bindString(7, networkNameSim)
        }
        val networkName = resource.networkName
        if (networkName == null) {
            statement.bindNull(8)
        } else {
            statement.bindString(8, networkName)
        }
        statement.bindLong(9, resource.latency)
        statement.bindLong(10, resource.downloadSpeed)
        statement.bindLong(11, resource.uploadSpeed)
        val publicIp = resource.publicIp
        if (publicIp == null) {
            statement.bindNull(12)
        } else {
            statement.bindString(12, publicIp)
        }
        val internalIp = resource.internalIp
        if (internalIp == null) {
            statement.bindNull(13)
        } else {
            statement.bindString(13, internalIp)
        }
        val ssid = resource.ssid
        if (ssid == null) {
            statement.bindNull(14)
        } else {
            statement.bindString(14, ssid)
        }
        val appPerformance = resource.appPerformance
        if (appPerformance == null) {
            statement.bindNull(15)
        } else {
            statement.bindString(15, appPerformance)
        }
        statement.bindLong(16, resource.networkType.toLong())
        statement.bindLong(17, resource.downloadSize)
        statement.bindLong(18, resource.uploadSize)
    }
}
