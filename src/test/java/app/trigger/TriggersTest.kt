package app.trigger

import android.app.KeyguardManager
import android.os.Bundle
import app.bridge.IntentFactory
import app.commands.SetAppVisibilityCommand
import app.config2.ScheduleConfig
import app.config2.TaskItemConfig
import app.consent2.SdkManagerTest.runInSdkService
import app.sdk2.ServiceLocator
import app.task.TaskState
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import repository.AppActivityStatus

@RunWith(RobolectricTestRunner::class)
class TriggersTest {

    private val app = RuntimeEnvironment.getApplication()
    private val sdk = ServiceLocator.sdkComponent.apply {
        attachContext(app)
        _appVisibilityRepository = AppActivityStatus()
    }

    @After
    fun tearDown() {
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
        val names = listOf("APP_BACKGROUND", "APP_FOREGROUND", "APP_LIFECYCLE", "APP_ACTIVE_OR_SCREEN_UNLOCKED", "WIFI_ON", "NO_SUCH")
        val task = task(names)
        // the names whose source is built give a condition each, the others none
        assertEquals(names.take(4), task.executeTriggers.map { it.createTrigger().name })
        val (background, foreground, lifecycle, unlocked) = task.executeTriggers
        val accepting = { task.executeTriggers.filter { it.accepts(task) } }

        // not yet seen: in the background, and no lifecycle change
        assertEquals(listOf(background, unlocked), accepting())
        SetAppVisibilityCommand(sdk, true).run()
        assertEquals(listOf(foreground, lifecycle, unlocked), accepting())
        SetAppVisibilityCommand(sdk, false).run()
        assertEquals(listOf(background, lifecycle, unlocked), accepting())

        // the app active (as Robolectric's usage stats have it): it takes the screen locked too
        Shadows.shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        assertTrue(unlocked.accepts(task))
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
        runInSdkService(Shadows.shadowOf(app).getNextStartedService()) { sdk.appVisibilityRepository().wasStopped }
        assertNull(task.runInfo)

        // on screen: the source fires and the task runs on the SDK's executor
        visibility.putBoolean("APP_VISIBLE", true)
        IntentFactory.start(app, visibility)
        runInSdkService(Shadows.shadowOf(app).getNextStartedService()) { task.runInfo != null }
        assertEquals(TaskState.STARTED, task.state)
    }
}
