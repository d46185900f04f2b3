/*
 * Gives Room the SQL of a shared statement on speed_test. Room compiles the statement once and
 * rebinds it on each use, and the kind picks which SQL it is.
 */
package speedtest.db

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/**
 * Kind 1 deletes one test by id (a history row swiped away); kind 2 stores the per-app JSON of one
 * test (TestDetailsActivity writes back the document it rebuilt), text first, id second.
 */
class GenericStatement(database: RoomDatabase, @JvmField val kind: Int) : SharedSQLiteStatement(database) {
    override fun createQuery(): String {
        // Only 1 selects the delete. Every other kind, 2 or not, gets the update, which binds the
        // text at index 1 and the id at 2.
        return when (kind) {
            1 -> "DELETE FROM speed_test WHERE id = ?"
            else -> "UPDATE speed_test SET app_performance = ? WHERE id = ?"
        }
    }
}
