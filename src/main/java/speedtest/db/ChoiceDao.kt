/*
 * Exposes the Room database it was built with and one InsertStatement of kind 0, which is created
 * with the DAO and reused by every caller.
 */
package speedtest.db

import androidx.room.RoomDatabase
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase

/**
 * Access to the app_choice table (the apps the user picked, by name and position); its readers
 * run their queries on this database.
 */
class ChoiceDao(database: SpeedTestDatabase) {
    @JvmField
    val database: RoomDatabase = database
    @JvmField
    val choiceInsert = InsertStatement(database, 0)
}
