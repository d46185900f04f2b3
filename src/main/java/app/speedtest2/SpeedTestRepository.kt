/*
 * Wraps SpeedTestDao reads in withContext(Dispatchers.IO), so each suspend function may be called
 * from the main thread; minimum and maximum come from scanning the full list in memory, not from a
 * query.
 */
package app.speedtest2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.SpeedTestResult
import speedtest.db.SpeedTestDao
import stats.MapStats

/**
 * Reads the saved speed tests for the map screen: its markers and its header figures. Each read
 * runs on the IO dispatcher, off the main thread, as Room requires.
 */
class SpeedTestRepository(private val speedTestSource: SpeedTestDao) {

    /** The tests made after the given time (ms), newest first. */
    suspend fun getSpeedTestsSince(time: Long): List<SpeedTestResult> = withContext(Dispatchers.IO) {
        speedTestSource.getSpeedTestsSince(time)
    }

    /** The test with the highest download speed; null when there is none. */
    suspend fun getMaxSpeedTest(): SpeedTestResult? = withContext(Dispatchers.IO) {
        // Loads every test (since 0) and compares download speeds; on a tie maxByOrNull keeps the
        // first in the DAO's order.
        speedTestSource.getSpeedTestsSince(0L).maxByOrNull { it.downloadSpeed }
    }

    /** The test with the lowest download speed; null when there is none. */
    suspend fun getMinSpeedTest(): SpeedTestResult? = withContext(Dispatchers.IO) {
        speedTestSource.getSpeedTestsSince(0L).minByOrNull { it.downloadSpeed }
    }

    /**
     * Tests, places (positions rounded to 1/50 degree) and the share of tests made on a mobile
     * connection (connection type 0, as ConnectivityManager.TYPE_MOBILE); no tests give a share of 0.
     */
    suspend fun calculateHeaderStates(): MapStats = withContext(Dispatchers.IO) {
        // Two separate counts: the share is countUnknownConnectionType divided by countSpeedTests.
        val testsCount = speedTestSource.countSpeedTests()
        val cellCount = speedTestSource.countUnknownConnectionType()
        // E.g. 8 tests with 2 counted give 2 / 8 = 0.25; the zero check keeps an empty table from
        // giving NaN.
        MapStats(
            testsCount,
            speedTestSource.countDistinctLocations(),
            if (testsCount > 0L) cellCount.toFloat() / testsCount else 0f
        )
    }
}
