/*
 * Describes one configured job and runs its test on request: start asks makeTest for a new
 * BaseTestTask each time and runs it with this job and the ids given, so no test object is reused
 * across runs.
 */
package job

import measurement.BaseTestTask
import measurement.JobType
import task.JobConfig
import task.ScheduledTask

/**
 * One job of a task, as the task's config names it: its name and the type the name gives, and for
 * a group the jobs in it. makeTest makes the job's test where its class is in the build (LATENCY's
 * is ErrorReporter); the task's run hands the job its task and config before it starts it.
 */
class Job(val name: String, val jobType: JobType, val jobs: List<Job> = listOf(), private val makeTest: () -> BaseTestTask? = { null }) {
    // Set by the task's run (TaskRunnable) before any of the task's jobs starts.
    var task: ScheduledTask? = null
    // Reading config before it is set throws UninitializedPropertyAccessException.
    lateinit var config: JobConfig

    // The name that the job's results are reported under, e.g. "LATENCY" or "SEND_RESULTS".
    fun type(): String = jobType.name

    /**
     * Runs a new test of the job on the calling thread, the task's run (a test runs once, so each
     * run of the task gets its own); a job whose test is not in the build yet does nothing.
     */
    fun start(taskId: Long, runId: Long, immediate: Boolean) {
        makeTest()?.start(this, taskId, runId, immediate)
    }
}
