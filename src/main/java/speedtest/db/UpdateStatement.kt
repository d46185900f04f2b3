/*
 * Gives Room the SQL of a shared, reusable rename statement on speed_test. Every kind value, 1 or
 * not, yields the same UPDATE.
 */
package speedtest.db

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/**
 * Kind 1 renames one test: the new name goes to the first placeholder, the test id to the second.
 */
class UpdateStatement(database: RoomDatabase, @JvmField val kind: Int) : SharedSQLiteStatement(database) {
    override fun createQuery(): String {
        return when (kind) {
            else -> "UPDATE speed_test SET name = ? WHERE id = ?"
        }
    }
}
