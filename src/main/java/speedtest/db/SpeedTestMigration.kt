/*
 * Room runs each instance whose from and to versions lie on the upgrade path, and migrate picks
 * its SQL by indexPositionStart. The ALTER steps need speed_test to exist, so on a path from an
 * old version kind 2 must run before kinds 0 and 1. The columns they add match the ones
 * SpeedTestCallback creates, so upgraded and new files end with the same table.
 */
package speedtest.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * One upgrade step of speed_test, chosen by indexPositionStart: 2 brings any old version to the
 * 3037000 table, 0 adds the network type (3039000), 1 adds the data sizes (3040000). Columns added
 * later get a default, so the rows already stored stay readable.
 */
class SpeedTestMigration(from: Int, to: Int, @JvmField val indexPositionStart: Int) : Migration(from, to) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Any value other than 0 and 1 reaches the table creation, and IF NOT EXISTS leaves an
        // existing table untouched.
        when (indexPositionStart) {
            // SQLite adds a NOT NULL column only when it has a default, and existing rows then
            // read 0.
            0 -> db.execSQL("ALTER TABLE `speed_test` ADD COLUMN `network_type` INTEGER NOT NULL DEFAULT 0")
            1 -> {
                db.execSQL("ALTER TABLE `speed_test` ADD COLUMN `download_size` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE `speed_test` ADD COLUMN `upload_size` INTEGER NOT NULL DEFAULT 0")
            }
            else -> db.execSQL("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT)")
        }
    }
}
