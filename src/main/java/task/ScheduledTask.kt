/*
 * Carries a task's config together with the state of its current run. The run writes state,
 * startNanos, monitor and runInfo as it goes, and onError, cancel and beforeSendResults act on
 * them. configLazy and runInfoFactory are built on first use and kept for the object's whole life,
 * so every later job gets the SDK config that was in force at the first request.
 */
package task

import ad.DataUsageUnit
import app.config2.ConfigRepository
import app.consent.GdprConsentStore
import app.sensing.DeviceHelper
import android.os.SystemClock
import app.sdk2.ServiceLocator
import app.task.TaskState
import device.DeviceInfoSource
import environment.EnvironmentInfo
import job.Job
import listeners.TaskListener
import results.TaskRunInfo
import results.TaskRunInfoFactory
import scheduler.EventReporter
import scheduler.TaskTimer
import storage.ResultRepository
import schedule.Schedule
import trigger.TriggerSource

/**
 * A task of the SDK as ScheduledJobFactory builds it from one entry of the config's task list: its
 * schedule, its jobs in run order, the triggers that start and interrupt it, the config's limits
 * and flags, and the service that runs it. The service is bound with className and started with
 * taskData, the task's name, by which it finds the task again in the SDK's task list.
 */
data class ScheduledTask(
    val id: Long,
    val name: String,
    val dataEndpoint: String,
    val schedule: Schedule,
    val jobs: List<Job>,
    val executeTriggers: List<TriggerSource>,
    val interruptionTriggers: List<TriggerSource>,
    val isNetworkIntensive: Boolean,
    val rescheduleOnFailFromThisJobOnwards: String,
    val rescheduleOnInterruptFromThisJobOnwards: String,
    val useCrossTaskDelay: Boolean,
    // The SDK's consent store, which a schedule that needs consent is checked against.
    val privacyRepository: GdprConsentStore,
    val configRepository: ConfigRepository,
    val savePartialJobsResults: Boolean,
    val dataLimit: Long,
    val timePeriod: Long,
    val limitType: DataUsageUnit,
    val excludedFromSdkDataUsageLimits: Boolean,
    val crossTaskDelayGroups: List<String>,
    val priority: Int,
    // The config's Wi-Fi SSID pattern, which the SSID trigger matches the connected network with.
    val ssidRegex: String?,
    val shouldLogEvents: Boolean,
    val dateTimeRepository: DeviceHelper,
    val className: String = TASK_SERVICE,
    val taskData: String = name
) {
    // Set by the task's run; null until it first starts.
    var state: TaskState? = null
    // When the run started (elapsed realtime), set by the run; it tells the runs apart.
    var startNanos: Long = 0L
    /**
     * Since runId is startNanos itself, it changes with each run and is 0 before the first one.
     */
    val runId: Long get() = startNanos
    // Who watches the run (the task's service); null for a task that nobody watches.
    var monitor: TaskMonitor? = null
    /**
     * While this is null, beforeSendResults saves nothing.
     */
    var runInfo: TaskRunInfo? = null

    // The config each job gets: the SDK config in force when the run hands it out.
    val configLazy: Lazy<JobConfig> = lazy {
        // Events are reported once a second while the jobs run.
        JobConfig(configRepository.config.measurementConfig.speedTestConfig, RunSettings(TimerSettings(0L, 1000L)))
    }
    val timer = TaskTimer()
    /**
     * Created once per task object, so successive runs of the same object append to the same
     * reporter.
     */
    val eventReporter = EventReporter()
    val reportEvents: Boolean get() = shouldLogEvents
    val manualRun: Boolean get() = schedule.manualExecution
    val featureSettings = FeatureSettings()
    /**
     * Built once, on first use, with a new ResultRepository. Later runs of this object reuse both
     * the factory and that repository.
     */
    val runInfoFactory: TaskRunInfoFactory by lazy {
        TaskRunInfoFactory(ResultRepository(), DeviceInfoSource(ServiceLocator.sdkComponent.context()), dateTimeRepository, EnvironmentInfo())
    }

    /**
     * For example, name "upload" and id 7 give "[upload:7]".
     */
    fun logTag(): String = "[" + name + ":" + id + "]"

    // Milliseconds since the run started.
    fun eventContext(): Long = (SystemClock.elapsedRealtimeNanos() - startNanos) / 1_000_000L

    /**
     * A job of the run failed in a way that ends the run: the jobs after it are not started and
     * the listener is told.
     */
    fun onError(jobType: String, message: String) {
        // The listener is reached only through monitor, so with no monitor the state is the only
        // thing that changes.
        state = TaskState.ERROR
        (monitor?.listener as TaskListener?)?.onError(jobType, message)
    }

    /**
     * Stops a started run (ServiceHolder kind 19's stop, which interrupts the run's thread through
     * its future): the jobs not started yet are not started.
     */
    fun cancel(interrupt: Boolean) {
        // Sets STOPPED whatever the current state is, including one that is already ERROR.
        state = TaskState.STOPPED
    }

    /**
     * Every job before SEND_RESULTS has run: the run's events so far go with the results it sends.
     */
    fun beforeSendResults() {
        // The events list is copied, so events reported after this call do not change what was
        // saved. With runInfo or its repository null, nothing is saved.
        runInfo?.resultRepository?.save("EVENTS", ArrayList(eventReporter.events))
    }

    /**
     * This is the default of className, so a task built without a class name is bound to this
     * service.
     */
    companion object {
        // The SDK's service that runs one task; the app binds it for its "manual" speed test.
        const val TASK_SERVICE = "app.task.TaskService"
    }
}
