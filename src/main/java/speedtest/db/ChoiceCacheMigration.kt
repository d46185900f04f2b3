/*
 * Order matters here. The table is created before any insert, every row is copied while the old
 * database is open, and the file is deleted only after the helper is closed.
 */
package speedtest.db

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.cache.db.ChoiceCacheDbHelper

/**
 * Upgrade 3037000 to 3038000: the chosen apps move from the separate app_choice_cache database
 * (KEY_NAME, KEY_ORDER) into the app_choice table, and the old file is deleted.
 */
class ChoiceCacheMigration(
    @JvmField val context: Context, @JvmField val helper: ChoiceCacheDbHelper
) : Migration(3037000, 3038000) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(SpeedTestCallback.CREATE_APP_CHOICE)
        val cache = helper.readableDatabase
        // use closes the cursor even if an insert throws.
        cache.rawQuery("SELECT KEY_NAME, KEY_ORDER FROM app_choice_cache", null).use { cursor ->
            while (cursor.moveToNext()) {
                // INSERT OR REPLACE lets a row that clashes on a unique key overwrite the earlier
                // one instead of failing the migration.
                db.execSQL(
                    "INSERT OR REPLACE INTO `app_choice` (`name`,`position`) VALUES (?,?)",
                    arrayOf<Any?>(cursor.getString(0), cursor.getLong(1))
                )
            }
        }
        helper.close()
        context.deleteDatabase(helper.databaseName)
    }
}
