/*
 * Names the key_value table and converts KeyValueTableRow to and from database values; with key as
 * primary key, a replace-on-conflict write keeps one row per key.
 */
package kc

import android.content.ContentValues
import android.database.Cursor
import app.db.rows.KeyValueTableRow

/**
 * The SDK's key_value table: one value per key, the text of what was written.
 */
class KeyValueTable {
    val name = "key_value"

    val createSql = "CREATE TABLE IF NOT EXISTS key_value (key TEXT PRIMARY KEY, value TEXT)"

    fun toContentValues(row: KeyValueTableRow): ContentValues = ContentValues().apply {
        put("key", row.key)
        put("value", row.value)
    }

    fun fromCursor(cursor: Cursor): KeyValueTableRow = KeyValueTableRow(
        cursor.getString(cursor.getColumnIndexOrThrow("key")),
        cursor.getString(cursor.getColumnIndexOrThrow("value")),
    )
}
