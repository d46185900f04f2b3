/*
 * Opens a SQLite database and, on first creation, makes the two-column app_choice_cache table
 * unless version is 0.
 */
package app.cache.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class ChoiceCacheDbHelper(
    context: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, dbVersion: Int, @JvmField val version: Int
) : SQLiteOpenHelper(context, name, factory, dbVersion) {

    override fun onCreate(database: SQLiteDatabase) {
        // This version field is separate from dbVersion, which SQLiteOpenHelper compares to choose
        // between onCreate and onUpgrade.
        when (version) {
            0 -> {}
            else -> database.execSQL("create table app_choice_cache (KEY_NAME,KEY_ORDER)")
        }
    }

    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        when (version) {
            0 -> {}
            else -> {}
        }
    }

    private fun migrate(
        database: SQLiteDatabase, oldVersion: Int, newVersion: Int
    ) {
    }
}
