/*
 * Checks parts of the SDK's network monitoring: the task log that a run writes, the log's caps on
 * core and other entries, the continuous detector's thread reporting a connection change, and the
 * Wi-Fi timing tracker. Each test uses the locator's component with the Robolectric application
 * attached. tearDown closes the database singleton and stops Koin so the next test starts fresh.
 */
package app.network.monitor

import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.media3.common.f
import app.config2.ScheduleConfig
import app.config2.TaskItemConfig
import app.sdk2.ServiceLocator
import measurement.TaskRun
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowNetworkInfo
import scheduler.TriggerListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SdkMonitorTest {

    private val app = RuntimeEnvironment.getApplication()
    private val sdk = ServiceLocator.sdkComponent.apply { attachContext(app) }

    @After
    fun tearDown() {
        SpeedTestDatabase.instance?.let {
            it.close()
            SpeedTestDatabase.instance = null
        }
        GlobalContext.stopKoin()
    }

    // a task of the config's shape that runs SCHEDULER_INFO (no measurement)
    private fun task(name: String) = sdk.getScheduledJobFactory().createJob(
        TaskItemConfig(name, "", ScheduleConfig(0, 0, 1, true, false, "FIXED_WINDOW", 0), listOf("SCHEDULER_INFO"), listOf(), listOf())
    )

    @Test
    fun aRunWritesItsTaskLog() {
        val task = task("logged")
        // The log is read right after run returns, so the entry must be written before it does;
        // the newest entry is last.
        TaskRun().run(task)
        val entry = (sdk.taskLog().secondary as ArrayList<SessionTimer>).last()
        assertEquals(listOf("logged", task.id), listOf(entry.taskName, entry.id))
    }

    @Test
    fun theTaskLogKeepsTheTenNewestCoreEntriesBeforeTheOthersAndFifteenInAll() {
        // A new ScreenStatus, so the entries added below are the only ones in it.
        val log = ScreenStatus(sdk.dateTimeRepository())
        val base = task("core")
        val entries = { (log.secondary as ArrayList<SessionTimer>).map { it.taskName + it.id } }
        // 3 others, then 12 core: the 2 oldest core entries go, the others move behind the core ones
        (1..3).forEach { log.addTaskLog(base.copy(id = it.toLong(), name = "other")) }
        (1..12).forEach { log.addTaskLog(base.copy(id = it.toLong())) }
        // 3 others plus 12 core would make 15, but core is capped at 10. So core1 and core2 go, 13
        // entries remain, and the core ones come first.
        assertEquals((3..12).map { "core$it" } + (1..3).map { "other$it" }, entries())
        // 3 more others: the overall cap drops from the front, the oldest core entries
        (4..6).forEach { log.addTaskLog(base.copy(id = it.toLong(), name = "other")) }
        // 10 core plus 6 others is 16, one over the cap of 15, so core3, the oldest at the front,
        // is dropped.
        assertEquals((4..12).map { "core$it" } + (1..6).map { "other$it" }, entries())
    }

    @Test
    fun theContinuousDetectorHandsItsListenerAConnectionChange() {
        val detector = sdk.continuousNetworkDetector()
        val changed = CountDownLatch(1)
        detector.setListener(object : f() {}.apply { F(object : TriggerListener { override fun onTriggered(source: f) = changed.countDown() }) })
        detector.startThread()
        assertEquals("CONTINUOUS_NETWORK_DETECTOR_THREAD", detector.thread.name)
        // from the mobile network that Robolectric starts with (as the thread reads it first) to Wi-Fi
        Thread.sleep(300)
        Shadows.shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        // The detector reports from its own thread, so the test waits on the latch for up to five
        // seconds.
        assertTrue(changed.await(5, TimeUnit.SECONDS))
        detector.interruptThread()
    }

    @Test
    fun theWifiTimingsMeasureEachGapOnceAConnectionUntilItDisconnects() {
        val tracker = ConnectionTracker(0)
        tracker.onStateChanged(1000, "AUTHENTICATING", "CONNECTING")
        tracker.onStateChanged(1400, "OBTAINING_IPADDR", "CONNECTING")
        tracker.onStateChanged(1500, "OBTAINING_IPADDR", "CONNECTING")
        tracker.onStateChanged(2100, "CONNECTED", "CONNECTED")
        tracker.onStateChanged(2500, "CONNECTED", "CONNECTED")
        // authenticating to obtaining the address, the address to connected, each from its first
        assertEquals(listOf<Any?>(400L, 700L), listOf(tracker.graph, tracker.cache))
        tracker.onStateChanged(3000, "DISCONNECTED", "DISCONNECTED")
        // Disconnecting clears both gaps and the time kept for each state.
        assertEquals(listOf<Any?>(null, null, null), listOf(tracker.graph, tracker.cache, tracker.getTimeOfState("AUTHENTICATING")))
    }
}
