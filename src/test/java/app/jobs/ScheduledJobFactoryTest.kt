/*
 * Builds scheduled tasks through the SDK's factory from task configs and checks each task's name,
 * jobs, schedule and service. The factory is taken from the service locator once its context is
 * attached, as the SDK does at start.
 */
package app.jobs

import app.config2.ScheduleConfig
import app.config2.TaskItemConfig
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import app.sdk2.ServiceLocator

@RunWith(RobolectricTestRunner::class)
class ScheduledJobFactoryTest {

    // as the SDK joins it
    private val factory = ServiceLocator.sdkComponent.apply { attachContext(RuntimeEnvironment.getApplication()) }
        .getScheduledJobFactory()

    @After
    fun tearDown() {
        SpeedTestDatabase.instance?.let {
            it.close()
            SpeedTestDatabase.instance = null
        }
        GlobalContext.stopKoin()
    }

    /**
     * The ScheduleConfig is the same for every case, so only the job entries differ between tests.
     */
    private fun task(jobs: List<String>) = factory.createJob(
        TaskItemConfig(
            "manual", "", ScheduleConfig(0, 0, 1, true, false, "FIXED_WINDOW", 0), jobs, listOf(), listOf()
        )
    )

    @Test
    fun theManualTaskGetsTheSpeedTestJobsItsScheduleAndTheTaskService() {
        val speedTest = listOf("LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED", "PUBLIC_IP", "CORE", "SEND_RESULTS")
        val task = task(speedTest)
        assertEquals("manual", task.name)
        assertEquals(speedTest, task.jobs.map { it.type() })
        assertTrue(task.schedule.manualExecution)
        assertEquals(1, task.schedule.repeatCount)
        assertEquals("app.task.TaskService", task.className)
        assertEquals("manual", task.taskData)
    }

    @Test
    fun aBracketedEntryIsOneGroupAndUnknownOrMalformedEntriesAreDropped() {
        val jobs = task(listOf("[\"DOWNLOAD_SPEED\",\"UPLOAD_SPEED\"]", "[\"LATENCY\",\"NO_SUCH_JOB\"]", "NO_SUCH_JOB", "[\"CORE\"")).jobs
        // Of the four entries, two remain. The first group becomes one CONCURRENT_JOB, and the
        // second loses NO_SUCH_JOB, leaving LATENCY alone. The bare unknown name and the unclosed
        // bracket are dropped.
        assertEquals(listOf("CONCURRENT_JOB", "LATENCY"), jobs.map { it.type() })
        // The group's child jobs keep the order they were listed in.
        assertEquals(listOf("DOWNLOAD_SPEED", "UPLOAD_SPEED"), jobs[0].jobs.map { it.type() })
    }
}
