/*
 * Runs a scheduled task on the calling thread. It gives the thread a looper, waits for the
 * scheduled start unless the run is manual, moves the task to STARTED, reports and announces that,
 * builds the run's TaskRunInfo, and then starts each job in list order. The constructor stores the
 * task, the manual flag and the date-time helper in untyped fields, and run() casts them back. The
 * event timer runs only around the job loop, and only when reportEvents is set. A task already
 * STARTED is not run again, and one still STARTED after its jobs becomes FINISHED.
 */
package app.task

// Built in part: mode 1 (a scheduled task's run) is here; mode 0, Material's settle runnable of a
// SwipeDismissBehavior, which reads the behavior's package-private drag helper, waits in
// src/pending/java/app/task/TaskRunnable.kt.

import android.os.Looper
import android.os.SystemClock
import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper
import telemetry.data.KeyValuePair
import telemetry.data.TimedEvent
import consent.ConsentOptionsImpl
import consent.TaskCallback
import device.DeviceInfoSource
import environment.EnvironmentInfo
import listeners.TaskListener
import providers.ConsentSource
import results.TaskRunInfo
import task.ScheduledTask
import scheduler.TaskTimerCallback
import storage.ResultRepository

class TaskRunnable : Runnable {
    // 0: settles a view of a SwipeDismissBehavior, 1: runs a scheduled task
    @JvmField val mode: Int
    /**
     * The ScheduledTask to run; it is stored as Any and cast back in run().
     */
    @JvmField val target: Any
    /**
     * True for a manual execution, which starts at once instead of waiting for the scheduled start
     * time.
     */
    @JvmField val flag: Boolean
    @JvmField val dependency: Any

    /**
     * This constructor fixes mode at 1, the scheduled-task mode.
     */
    constructor(task: ScheduledTask, manualExecution: Boolean, dateTimeRepository: DeviceHelper) {
        mode = 1
        target = task
        flag = manualExecution
        dependency = dateTimeRepository
    }

    override fun run() {
        // Every mode lands in the else branch, which treats target as a ScheduledTask; a target of
        // any other type fails the cast with ClassCastException.
        when (mode) {
            else -> {
                val task = target as ScheduledTask
                // The config's value is read only inside the job branch below, so a task without
                // jobs never reads it.
                val configLazy = task.configLazy
                val schedule = task.schedule
                // Gives this thread a looper for the work below; the end of the run quits it again.
                if (Looper.myLooper() == null) {
                    Looper.prepare()
                }
                // A manual run starts at once. Otherwise the thread waits until
                // schedule.startingExecutionTime: a start 5000 ms ahead sleeps 5000 ms, and a start already
                // past gives a negative delay and no sleep.
                val executionDelayInMilliseconds: Long = if (flag) {
                    0L
                } else {
                    schedule.startingExecutionTime - System.currentTimeMillis()
                }
                if (executionDelayInMilliseconds > 0L) {
                    Thread.sleep(executionDelayInMilliseconds)
                }
                val timer = task.timer
                val eventReporter = task.eventReporter
                val jobs = task.jobs
                val reportEvents = task.reportEvents
                // A task already STARTED only gets logTag() and skips everything up to quitting
                // the looper, so the same task is never started twice.
                if (task.state == TaskState.STARTED) {
                    task.logTag()
                } else {
                    task.state = TaskState.STARTED
                    // elapsedRealtimeNanos is monotonic and counts deep sleep, so later durations
                    // do not shift when the wall clock is changed.
                    task.startNanos = SystemClock.elapsedRealtimeNanos()
                    ServiceLocator.sdkComponent.taskLog().addTaskLog(task)
                    if (reportEvents) {
                        // The event records the new STARTED state together with the wall-clock
                        // time of the change.
                        eventReporter.report(
                            TimedEvent(
                                "TASK_STATUS_CHANGED",
                                arrayOf(
                                    KeyValuePair(task.state, "TASK_STATUS"),
                                    KeyValuePair(System.currentTimeMillis(), "ABSOLUTE_TIME")
                                ),
                                task.eventContext(),
                                0
                            )
                        )
                    }
                    val monitor = task.monitor
                    // Without a monitor, no listener hears of the start and the consent refresh is
                    // skipped.
                    if (monitor != null) {
                        val listener = monitor.listener as TaskListener
                        listener.onTaskStarted(task)
                        // An immediate schedule clears the consent status and its update time,
                        // then requests a fresh update with a TaskCallback for this task. Any
                        // other schedule only tells the listener that the task is executing.
                        if (schedule.immediate) {
                            val consentHolder = monitor.consentHolder
                            task.toString()
                            val consentOptions = (consentHolder.s as ConsentSource).consentOptions()
                            // If there are no consent options, the consent refresh is skipped.
                            if (consentOptions != null) {
                                val optionsImpl = consentOptions as ConsentOptionsImpl
                                optionsImpl.status = ""
                                optionsImpl.updatedAt = 0L
                                optionsImpl.requestUpdate(TaskCallback(task, 0))
                            }
                        } else {
                            listener.onTaskExecuting(task)
                        }
                    }
                    // A null from isEnabled() counts as disabled.
                    val enabled = task.featureSettings.isEnabled() ?: false
                    val factory = task.runInfoFactory
                    val taskName = task.name
                    val manualRun = task.manualRun
                    // Each factory field is cast to its concrete type, and a mismatch throws
                    // ClassCastException before any job runs.
                    val resultRepository = factory.resultRepository as ResultRepository
                    val deviceInfo = factory.deviceInfo as DeviceInfoSource
                    val factoryDateTimeRepository = factory.dateTimeRepository as DeviceHelper
                    val environmentInfo = factory.environment as EnvironmentInfo
                    val subscriptionId = factory.subscriptionId
                    val runInfo = TaskRunInfo(
                        resultRepository,
                        deviceInfo,
                        factoryDateTimeRepository,
                        environmentInfo,
                        taskName,
                        enabled,
                        subscriptionId,
                        manualRun
                    )
                    task.runInfo = runInfo
                    // The operator names are looked up for the factory's subscription id before
                    // the start time is stamped.
                    runInfo.operatorName = deviceInfo.operatorName(subscriptionId)
                    runInfo.networkOperator = deviceInfo.networkOperator(subscriptionId)
                    runInfo.simOperator = deviceInfo.simOperator(subscriptionId)
                    runInfo.startTime = System.currentTimeMillis()
                    // Every job receives the task before any job starts.
                    for (job in jobs) {
                        job.task = task
                    }
                    // An empty job list ends in onError; the timer is never started and no config
                    // is read.
                    if (jobs.isEmpty()) {
                        task.onError("", "No job found for this task: " + task.name)
                    } else {
                        if (reportEvents) {
                            // The timer takes its delay and period from the config's timer
                            // settings, and it reports through a TaskTimerCallback while the jobs
                            // run.
                            val timerSettings = configLazy.value.settings.timerSettings
                            timer.reset()
                            timer.delay = timerSettings.delay
                            timer.period = timerSettings.period
                            timer.setCallback(TaskTimerCallback(task, eventReporter, 0))
                            timer.start()
                        }
                        // Jobs start in list order, and each is handed the same config value just
                        // before its turn.
                        for (job in jobs) {
                            val config = configLazy.value
                            job.config = config
                            // A SEND_RESULTS job makes the task run beforeSendResults before that
                            // job's start check.
                            if (job.type() == "SEND_RESULTS") {
                                task.beforeSendResults()
                            }
                            val state = task.state
                            // Once the task reaches ERROR or STOPPED, the remaining jobs still get
                            // the config but are not started.
                            if (state != TaskState.ERROR && state != TaskState.STOPPED) {
                                job.start(task.id, task.runId, schedule.immediate)
                            }
                        }
                        // The callback is cleared after the loop so the timer no longer reports
                        // for this task.
                        if (reportEvents) {
                            timer.reset()
                            timer.setCallback(null)
                        }
                    }
                    // The jobs have ended (each runs on this thread): the run is over.
                    if (task.state == TaskState.STARTED) task.state = TaskState.FINISHED
                }
                // This quits whatever looper the thread has, including one that already existed
                // before run() began.
                Looper.myLooper()?.quit()
            }
        }
    }
}
