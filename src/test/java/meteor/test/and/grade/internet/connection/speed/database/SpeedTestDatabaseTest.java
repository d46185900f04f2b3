/*
 * Robolectric tests of the speed-test database, reached through SpeedTestDatabase.getInstance and
 * its DAO. The first test starts with no file. It checks the count, the latest row, the time
 * filter and its newest-first order, the per-app JSON column and deletion by id. The second test
 * writes a file by hand at an older schema version and then opens it, so the upgrade must keep
 * that file's row. Both tests expect the companion's instance to be null when they start and clear
 * it when they end, so every getInstance call opens the file as the test left it.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

import model.SpeedTestResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import speedtest.db.SpeedTestDao;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestDatabaseTest {

    // The Application of the manifest starts Koin in every test, so each start is stopped; the
    // database is a process-wide single instance, so it is closed and forgotten too
    // A test of another class may have left its instance open (the performance config reads the
    // choice rows), and that one would not see the file each test writes first
    @Before
    public void forgetEarlierDatabase() {
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
    }

    @After
    public void tearDown() {
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
        GlobalContext.INSTANCE.stopKoin();
    }

    /**
     * Writes one row through the DAO's speedTestInsert statement: acquire it, bind the filled
     * SpeedTestResult, and call executeInsert to get the new row id. The release sits in finally
     * so the statement is handed back even when binding or inserting throws. Only name and time
     * vary between rows; latency, speeds and sizes are fixed.
     */
    private static long insert(SpeedTestDao dao, String name, long time) {
        SpeedTestResult result = new SpeedTestResult();
        result.name = name;
        result.time = time;
        result.latency = 20;
        result.downloadSpeed = 50000;
        result.uploadSpeed = 10000;
        // With the 500 000 below, the two sizes sum to 2 500 000, the figure the week check reads
        // back from the stored row.
        result.downloadSize = 2000000;
        result.uploadSize = 500000;
        SupportSQLiteStatement statement = dao.speedTestInsert.acquire();
        try {
            dao.speedTestInsert.bind(statement, result);
            return statement.executeInsert();
        } finally {
            dao.speedTestInsert.release(statement);
        }
    }

    @Test
    public void aNewDatabaseIsEmptyThenListsTestsNewestFirstAndDeletesById() {
        Application app = RuntimeEnvironment.getApplication();
        SpeedTestDao dao = SpeedTestDatabase.getInstance(app).speedTestDao();

        // a first start: the callback built the tables, and there is nothing to list yet
        assertTrue(dao.getSpeedTestsSince(0L).isEmpty());
        assertEquals(0L, dao.countSpeedTests());
        assertNull(dao.getLatest());

        long now = System.currentTimeMillis();
        // Ten days back puts this row before the seven-day start used below, while the second row,
        // at now, lies after it.
        long oldId = insert(dao, "Old", now - 10L * 86400000L);
        long newId = insert(dao, "New", now);
        assertEquals(2L, dao.countSpeedTests());
        // The newer row was also inserted last, so it has both the later time and the higher id;
        // this check alone does not tell which column getLatest goes by.
        assertEquals(newId, dao.getLatest().id);

        // the history's week range: only the test of today, by the time column
        ArrayList<SpeedTestResult> week = dao.getSpeedTestsSince(now - 7L * 86400000L);
        assertEquals(1, week.size());
        assertEquals("New", week.get(0).name);
        assertEquals(2500000L, week.get(0).downloadSize + week.get(0).uploadSize);
        ArrayList<SpeedTestResult> all = dao.getSpeedTestsSince(0L);
        // From time 0 both rows come back, newest first: the row at now, then the one ten days
        // old.
        assertEquals(newId, all.get(0).id);
        assertEquals(oldId, all.get(1).id);

        // the per-app JSON written back to one test
        dao.saveAppPerformance("{\"apps\":[]}", oldId);
        assertEquals("{\"apps\":[]}", dao.getSpeedTestById(oldId).appPerformance);

        // the delete of a swiped history row
        SupportSQLiteStatement delete = dao.clearStatement.acquire();
        try {
            delete.bindLong(1, oldId);
            delete.executeUpdateDelete();
        } finally {
            dao.clearStatement.release(delete);
        }
        assertEquals(1L, dao.countSpeedTests());
        assertNull(dao.getSpeedTestById(oldId));
    }

    @Test
    public void anInstallOf3038000IsUpgradedAndKeepsItsTests() {
        Application app = RuntimeEnvironment.getApplication();
        // the file as version 3038000 left it: speed_test without the later columns, app_choice
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("speed_frontend"), null);
        old.execSQL("CREATE TABLE `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT)");
        old.execSQL("CREATE TABLE `app_choice` (`name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        // Only the NOT NULL columns without a default are given, besides the autoincrement id; the
        // other text columns stay null.
        old.execSQL("INSERT INTO speed_test (name, time, latitude, longitude, connection_type, latency, download_speed, upload_speed) VALUES ('Kept', 5, 0, 0, 1, 30, 20000, 5000)");
        // setVersion writes SQLite's user_version, the number an open helper compares with its own
        // version to decide that an upgrade must run.
        old.setVersion(3038000);
        old.close();

        // MIGRATION_11 and MIGRATION_12 add the network type and the data sizes
        SpeedTestDao dao = SpeedTestDatabase.getInstance(app).speedTestDao();
        ArrayList<SpeedTestResult> all = dao.getSpeedTestsSince(0L);
        assertEquals(1, all.size());
        assertEquals("Kept", all.get(0).name);
        // Rows that existed before the upgrade read 0 for the added network type and for both
        // sizes.
        assertEquals(0, all.get(0).networkType);
        assertEquals(0L, all.get(0).downloadSize + all.get(0).uploadSize);
    }
}
