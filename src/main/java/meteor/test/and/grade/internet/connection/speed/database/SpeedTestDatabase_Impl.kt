/*
 * Supplies the concrete database behind SpeedTestDatabase. Its open helper drives creation,
 * opening and migration up to version 3040000, and its invalidation tracker watches the speed_test
 * and app_choice tables. It also clears both tables and lazily builds the DAOs. Room calls
 * createOpenHelper and createInvalidationTracker during setup. The helper's delegate then passes
 * new-file creation and each open to the builder's callbacks, and each DAO getter hands out a
 * single shared instance.
 */
package meteor.test.and.grade.internet.connection.speed.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import io.sentry.android.sqlite.SentrySupportSQLiteOpenHelper
import speedtest.db.ChoiceDao
import speedtest.db.SpeedTestDao

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class SpeedTestDatabase_Impl : SpeedTestDatabase() {
  @Volatile
  private var _speedTestDao: SpeedTestDao? = null

  @Volatile
  private var _choiceDao: ChoiceDao? = null

  public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // A file at a lower version is migrated up to 3040000 with the registered migrations; the two
    // hash strings are passed unchanged to Room's identity check.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(3040000) {
      // Left empty, so table creation depends on the callbacks run from onCreate.
      public override fun createAllTables(db: SupportSQLiteDatabase) {
      }

      public override fun dropAllTables(db: SupportSQLiteDatabase) {
      }

      public override fun onCreate(db: SupportSQLiteDatabase) {
        // Hands a new file to the builder's callbacks, as Room does; SpeedTestCallback builds the
        // tables here.
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      public override fun onOpen(db: SupportSQLiteDatabase) {
        // Stores the handle and starts the invalidation tracker before any callback runs, so
        // queries made inside a callback already see a live database and tracked tables.
        mDatabase = db
        internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(db)
      }

      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult
          {
        // Reports every schema as valid, so after migrating Room does not compare the tables
        // against an expected shape.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "7054734ca671a3f09d9c5c53a14628d8", "4d335f42daf10a0b7d735c5aaad69412")
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    // Wraps the factory's helper in Sentry's SQLite helper, so statements pass through Sentry's
    // instrumentation.
    return SentrySupportSQLiteOpenHelper.create(config.sqliteOpenHelperFactory.create(_sqliteConfig))
  }

  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    // There are no shadow tables or views, so observers can watch only these two table names.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "speed_test", "app_choice")
  }

  public override fun clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, which
    // SpeedTestDatabase's builder does.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction()
      _db.execSQL("DELETE FROM `speed_test`")
      _db.execSQL("DELETE FROM `app_choice`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // The checkpoint and VACUUM run after endTransaction; VACUUM is skipped while an outer
      // transaction is still open, because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
    _typeConvertersMap.put(SpeedTestDao::class.java, emptyList())
    _typeConvertersMap.put(ChoiceDao::class.java, emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun speedTestDao(): SpeedTestDao {
    // A volatile read serves as the lock-free fast path, and the synchronized block checks again
    // so two threads never build two DAOs.
    _speedTestDao?.let { return it }
    synchronized(this) {
      if (_speedTestDao == null) {
        _speedTestDao = SpeedTestDao(this)
      }
      return _speedTestDao!!
    }
  }

  public override fun choiceDao(): ChoiceDao {
    _choiceDao?.let { return it }
    synchronized(this) {
      if (_choiceDao == null) {
        _choiceDao = ChoiceDao(this)
      }
      return _choiceDao!!
    }
  }
}
