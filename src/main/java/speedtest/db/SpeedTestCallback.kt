/*
 * Room calls onCreate once, when the database file is first created, and it runs the two table
 * definitions held as constants, speed_test first. The speed_test definition already includes
 * network_type, download_size and upload_size. A new file therefore starts at the same schema that
 * the migrations bring an old file to.
 */
package speedtest.db

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Builds the schema of a new database file: SpeedTestDatabase_Impl creates no tables itself, so
 * a first install gets speed_test and app_choice here, at the columns the DAOs read and bind.
 */
class SpeedTestCallback : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        // Both statements use IF NOT EXISTS, so a table that is already there is left as it is and
        // the creation does not fail.
        db.execSQL(CREATE_SPEED_TEST)
        db.execSQL(CREATE_APP_CHOICE)
    }

    companion object {
        // id 0 is bound as NULL by the insert (nullif), so the database assigns the next id.
        const val CREATE_SPEED_TEST = "CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT, `network_type` INTEGER NOT NULL DEFAULT 0, `download_size` INTEGER NOT NULL DEFAULT 0, `upload_size` INTEGER NOT NULL DEFAULT 0)"

        // One row per chosen app; the name is the key, so saving a choice again replaces it.
        const val CREATE_APP_CHOICE = "CREATE TABLE IF NOT EXISTS `app_choice` (`name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`name`))"
    }
}
