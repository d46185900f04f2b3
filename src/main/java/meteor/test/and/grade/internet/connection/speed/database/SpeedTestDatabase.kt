/*
 * Builds one shared Room database, stored in the file "speed_frontend", that exposes two DAOs and
 * registers the schema migrations Room may run when the file is opened. getInstance creates the
 * instance under a lock the first time it is called, with all migrations, a creation callback and
 * main-thread queries allowed. Later calls return the same object. The migration constants are
 * companion properties, so they already exist when getInstance reads them.
 */
package meteor.test.and.grade.internet.connection.speed.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.cache.db.ChoiceCacheDbHelper
import speedtest.db.ChoiceCacheMigration
import speedtest.db.ChoiceDao
import speedtest.db.SpeedTestCallback
import speedtest.db.SpeedTestDao
import speedtest.db.SpeedTestMigration

/**
 * Room database holding the speed test results and the app choices.
 */
abstract class SpeedTestDatabase : RoomDatabase() {

    abstract fun speedTestDao(): SpeedTestDao

    abstract fun choiceDao(): ChoiceDao

    companion object {

        /**
         * getInstance reads and writes this only while holding lock, so at most one thread builds
         * the database.
         */
        var instance: SpeedTestDatabase? = null
        val lock = Any()

        /**
         * Each of MIGRATION_1 to MIGRATION_10 goes straight to 3037000, so a file at 3021000
         * reaches 3037000 in one step instead of passing through 3022000 and the later versions.
         */
        val MIGRATION_1 = createMigration(3021000)

        val MIGRATION_2 = createMigration(3022000)

        val MIGRATION_3 = createMigration(3024000)

        val MIGRATION_4 = createMigration(3025000)

        val MIGRATION_5 = createMigration(3027000)

        val MIGRATION_6 = createMigration(3029000)

        val MIGRATION_7 = createMigration(3030000)

        val MIGRATION_8 = createMigration(3031000)

        val MIGRATION_9 = createMigration(3033000)

        val MIGRATION_10 = createMigration(3035000)

        /**
         * The last two steps are single hops: 3038000 to 3039000, then 3039000 to 3040000, which
         * is the version the open helper declares.
         */
        val MIGRATION_11 = SpeedTestMigration(
            from = 3038000,
            to = 3039000,
            indexPositionStart = 0
        )

        val MIGRATION_12 = SpeedTestMigration(3039000, 3040000, indexPositionStart = 1)

        @JvmStatic
        fun getInstance(context: Context): SpeedTestDatabase {
            synchronized(lock) {
                if (instance == null) {
                    // Both this helper and the builder get the application context, so the
                    // long-lived singleton never keeps the caller's Activity or Service alive.
                    val choiceMigration =
                        ChoiceCacheMigration(context.applicationContext, ChoiceCacheDbHelper(context.applicationContext, "app_choice_cache", null, 2, 1))
                    // Room chooses a migration path by each migration's start and end versions,
                    // not by the order of these addMigrations calls.
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        SpeedTestDatabase::class.java,
                        "speed_frontend"
                    )
                        .addMigrations(MIGRATION_1)
                        .addMigrations(MIGRATION_2)
                        .addMigrations(MIGRATION_3)
                        .addMigrations(MIGRATION_4)
                        .addMigrations(MIGRATION_5)
                        .addMigrations(MIGRATION_6)
                        .addMigrations(MIGRATION_7)
                        .addMigrations(MIGRATION_8)
                        .addMigrations(MIGRATION_9)
                        .addMigrations(MIGRATION_10)
                        .addMigrations(choiceMigration)
                        .addMigrations(MIGRATION_11)
                        .addMigrations(MIGRATION_12)
                        .addCallback(SpeedTestCallback())
                        .allowMainThreadQueries()
                        .build()
                }
                // Non-null here, because the block above assigned it while the lock was held.
                return instance!!
            }
        }

        /**
         * Gives every older start version the same target, 3037000, and indexPositionStart 2; for
         * example, createMigration(3033000) covers 3033000 to 3037000.
         */
        fun createMigration(startVersion: Int): SpeedTestMigration =
            SpeedTestMigration(from = startVersion, to = 3037000, indexPositionStart = 2)
    }
}
