/*
 * Checks the SDK's execution triggers against a task built from a config item that runs only
 * SCHEDULER_INFO, due in an hour. Each known trigger name in the item becomes one condition on the
 * task. Each condition's accepts is compared with app visibility, keyguard, battery, power,
 * screen, network block, location, audio mode and mobile network type, all set through Robolectric
 * shadows, sticky broadcasts and the visibility command. Two tests schedule the task, fire the
 * screen or app-visibility change, and wait for runInfo to be set. Each instance attaches the
 * application to the process-wide SDK component, and tearDown stops all scheduled tasks, closes
 * the database and stops Koin.
 */
package app.trigger

import android.Manifest
import android.app.KeyguardManager
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Looper
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.location.LocationManager
import android.os.Bundle
import app.bridge.IntentFactory
import app.commands.SetAppVisibilityCommand
import app.config2.ScheduleConfig
import app.config2.TaskItemConfig
import app.consent2.SdkManagerTest.runInSdkService
import app.sdk2.ServiceLocator
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowNetwork
import repository.AppActivityStatus

@RunWith(RobolectricTestRunner::class)
class TriggersTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test instance gets a fresh AppActivityStatus, so visibility set by one test does not
     * carry into the next through the shared component.
     */
    private val sdk = ServiceLocator.sdkComponent.apply {
        attachContext(app)
        _appVisibilityRepository = AppActivityStatus()
    }

    @After
    fun tearDown() {
        // The scheduled tasks are stopped before the database closes, so a trigger test's task
        // does not outlive its test.
        sdk.getTaskScheduler().stopAll()
        SpeedTestDatabase.instance?.let {
            it.close()
            SpeedTestDatabase.instance = null
        }
        GlobalContext.stopKoin()
    }

    // a task of the config's shape that runs SCHEDULER_INFO (no measurement), due in an hour
    private fun task(executionTriggers: List<String>) = sdk.getScheduledJobFactory().createJob(
        TaskItemConfig(
            "on_trigger", "", ScheduleConfig(3_600_000, 3_600_000, -1, false, true, "FIXED_WINDOW", 0),
            listOf("SCHEDULER_INFO"), executionTriggers, listOf()
        )
    )

    @Test
    fun eachConditionAcceptsOrRefusesATaskByTheAppAndScreenState() {
        val names = listOf("APP_BACKGROUND", "APP_FOREGROUND", "APP_LIFECYCLE", "APP_ACTIVE_OR_SCREEN_UNLOCKED", "NO_SUCH")
        val task = task(names)
        // the names of a condition give one each, another none
        assertEquals(names.take(4), task.executeTriggers.map { it.createTrigger().name })
        // Destructured in the order of the names, which the assertion above has just checked.
        val (background, foreground, lifecycle, unlocked) = task.executeTriggers
        // A lambda, so each call reads the current state again.
        val accepting = { task.executeTriggers.filter { it.accepts(task) } }

        // not yet seen: in the background, and no lifecycle change
        assertEquals(listOf(background, unlocked), accepting())
        // The command runs directly on the component, without the service.
        SetAppVisibilityCommand(sdk, true).run()
        assertEquals(listOf(foreground, lifecycle, unlocked), accepting())
        SetAppVisibilityCommand(sdk, false).run()
        // After a show and a hide, lifecycle still accepts: once any visibility change has been
        // seen it accepts in either direction, and it refused only before the first change.
        assertEquals(listOf(background, lifecycle, unlocked), accepting())

        // the app active (as Robolectric's usage stats have it): it takes the screen locked too
        Shadows.shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        assertTrue(unlocked.accepts(task))
    }

    @Test
    fun eachDeviceStateConditionAcceptsOrRefusesATaskByTheDeviceState() {
        val names = listOf(
            "BATTERY_OK", "BATTERY_LOW", "POWER_CONNECTED", "SCREEN_OFF", "NETWORK_BLOCKED", "NETWORK_UNBLOCKED",
            "LOCATION_ENABLED_MANDATORY", "LOCATION_DISABLED_OPTIONAL", "AUDIO_ON_VOIP_CALL", "AUDIO_ON_TELEPHONY_CALL",
            "FOUR_G_CONNECTED", "FIVE_G_DISCONNECTED"
        )
        val task = task(names)
        // All twelve names are known, so the triggers keep the given order and none are dropped.
        assertEquals(names, task.executeTriggers.map { it.createTrigger().name })
        // Maps back to names so the lists below compare as strings.
        val accepting = { task.executeTriggers.filter { it.accepts(task) }.map { it.createTrigger().name } }

        // 15 % of the battery is low; on battery power, the screen on, the network not yet known
        // to be blocked, location off, no call, no mobile network known
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 200).putExtra("plugged", 0))
        Shadows.shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(true)
        Shadows.shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        // With no data network type known, neither call trigger and not FOUR_G_CONNECTED accept,
        // while FIVE_G_DISCONNECTED does.
        assertEquals(listOf("BATTERY_LOW", "NETWORK_UNBLOCKED", "LOCATION_DISABLED_OPTIONAL", "FIVE_G_DISCONNECTED"), accepting())

        // above 15 % and charging, the screen off, blocked as the network callback says, location
        // on, a VoIP call, on LTE
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 31).putExtra("scale", 200).putExtra("plugged", 2))
        Shadows.shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        Shadows.shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // MODE_IN_COMMUNICATION is the audio mode of a VoIP call, not of a telephony call, so only
        // AUDIO_ON_VOIP_CALL accepts.
        app.getSystemService(AudioManager::class.java).mode = AudioManager.MODE_IN_COMMUNICATION
        // Granted before the network type is set, because reading the data network type needs
        // READ_PHONE_STATE.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        Shadows.shadowOf(app.getSystemService(TelephonyManager::class.java)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        // Indexes 4 and 5 of the names are NETWORK_BLOCKED and NETWORK_UNBLOCKED.
        task.executeTriggers.subList(4, 6).forEach { it.triggerDataSource.F(sdk.getTaskScheduler()) }
        // Every registered network callback is told that the network is blocked.
        Shadows.shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
            .forEach { it.onBlockedStatusChanged(ShadowNetwork.newInstance(1), true) }
        // Compared with the first list, BATTERY_LOW and NETWORK_UNBLOCKED drop out, while
        // LOCATION_DISABLED_OPTIONAL still accepts with location on and FIVE_G_DISCONNECTED still
        // accepts on LTE.
        assertEquals(
            listOf("BATTERY_OK", "POWER_CONNECTED", "SCREEN_OFF", "NETWORK_BLOCKED", "LOCATION_ENABLED_MANDATORY",
                "LOCATION_DISABLED_OPTIONAL", "AUDIO_ON_VOIP_CALL", "FOUR_G_CONNECTED", "FIVE_G_DISCONNECTED"),
            accepting()
        )
    }

    @Test
    fun theScreenComingOnRunsTheTaskThatItsTriggerStarts() {
        sdk.getTaskScheduler().schedule(task(listOf("SCREEN_ON")), false, TriggerType.SCHEDULE_TRIGGER)
        // Looked up by the config name "on_trigger". first throws if scheduling did not store the
        // task.
        val task = sdk.getTaskStore().getTasks().first { it.name == "on_trigger" }
        val powerManager = Shadows.shadowOf(app.getSystemService(PowerManager::class.java))

        // the screen going off fires the source, and the condition refuses
        powerManager.setIsInteractive(false)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        Shadows.shadowOf(Looper.getMainLooper()).idle()
        // runInfo stays null while the task has not run.
        assertNull(task.runInfo)

        // the screen coming on: the task runs on the SDK's executor
        powerManager.setIsInteractive(true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        Shadows.shadowOf(Looper.getMainLooper()).idle()
        // Polls at most 500 times with a 10 ms sleep each, about 5 s, since the run is not on this
        // thread. The assertion fails if it never arrives.
        for (i in 0 until 500) if (task.runInfo == null) Thread.sleep(10)
        assertNotNull(task.runInfo)
    }

    @Test
    fun theAppComingToTheForegroundRunsTheTaskThatItsTriggerStarts() {
        sdk.getTaskScheduler().schedule(task(listOf("APP_FOREGROUND")), false, TriggerType.SCHEDULE_TRIGGER)
        val task = sdk.getTaskStore().getTasks().first { it.name == "on_trigger" }

        // SET_APP_VISIBILITY as the SDK's service takes it: in the background the condition refuses
        val visibility = Bundle()
        visibility.putString("EXECUTION_TYPE", "SET_APP_VISIBILITY")
        visibility.putBoolean("APP_VISIBLE", false)
        IntentFactory.start(app, visibility)
        // getNextStartedService takes the intent that IntentFactory started, and the wait ends
        // once the repository reports wasStopped.
        runInSdkService(Shadows.shadowOf(app).getNextStartedService()) { sdk.appVisibilityRepository().wasStopped }
        assertNull(task.runInfo)

        // on screen: the source fires and the task runs on the SDK's executor
        visibility.putBoolean("APP_VISIBLE", true)
        IntentFactory.start(app, visibility)
        // This time the wait condition is the run itself.
        runInSdkService(Shadows.shadowOf(app).getNextStartedService()) { task.runInfo != null }
        assertNotNull(task.runInfo)
    }
}
