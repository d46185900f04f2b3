/*
 * Keeps the task store, trigger sources and wake-up job in step: schedule plans a fresh task's
 * first run, saves it, goes over its trigger sources and books the wake-up; runDue walks the store
 * at each tick; onTriggered runs or stops tasks when a source fires; stopAll undoes it all. Tasks
 * are copied, not changed in place, so the store's copy is the one that counts.
 */
package app.task

import androidx.media3.common.f
import app.sdk2.ServiceLocator
import app.trigger.TriggerType
import schedule.ExecutionTimeCalculator
import schedule.FixedDurationTimeline
import scheduler.TriggerListener
import task.ScheduledTask

/**
 * Schedules the SDK's tasks: a task scheduled is kept in the task store and, unless it runs only by
 * hand, handed to the keep-alive pipeline (ConnectionTracker.schedule), whose JobScheduler job wakes
 * the SDK's TickJobService when the task is due; the tick runs what is due (runDue). It listens to
 * the trigger sources of the tasks it schedules, and a source that fires runs the tasks it starts
 * (onTriggered).
 */
class TaskScheduler(private val taskStore: TaskStore, private val serviceLocator: ServiceLocator) : TriggerListener {
    /**
     * A task with no run planned yet (-1) gets its first from its fixed window: the time it was
     * added (now) and its initial delay.
     */
    fun schedule(task: ScheduledTask, useInternalLogic: Boolean, triggerType: TriggerType) {
        val dateTimeRepository = serviceLocator.dateTimeRepository()
        // -1 marks a task never planned; a planned task is saved as given, keeping its time.
        val scheduled = if (task.schedule.scheduleExecutionTime == -1L) {
            // E.g. added at 10,000 with an initial delay of 5,000 and no repeat period, the first
            // run is at 15,000.
            val schedule = task.schedule.copy(timeAddedInMillis = dateTimeRepository.getCurrentTimeInMillis())
            // The calculator steps by whole repeat periods, so a task without one runs at the
            // window's start.
            task.copy(schedule = if (schedule.repeatPeriodInMillis > 0) ExecutionTimeCalculator(dateTimeRepository, 1)
                .s(schedule, schedule.currentExecutionCount, schedule.lastSuccessfulExecutionTime)
                else schedule.copy(scheduleExecutionTime = schedule.timeAddedInMillis + schedule.initialDelayInMillis))
        } else {
            task
        }
        // Saved before the trigger loop, so onTriggered already finds this copy in the store.
        taskStore.save(scheduled)
        // Interruption sources are included too, since onTriggered also stops tasks.
        for (trigger in scheduled.executeTriggers + scheduled.interruptionTriggers) {
            trigger.triggerDataSource.F(this)
        }
        // Manual tasks are stored with their triggers but book no wake-up.
        if (!scheduled.schedule.manualExecution) {
            serviceLocator.executionPipeline().schedule(scheduled, useInternalLogic)
        }
    }

    /**
     * The tick: the wake-up job that fired is cancelled, each task due runs on the SDK's executor
     * (ServiceHolder kind 19, not a manual run), and each task with runs left is scheduled again, one
     * that ran one repeat period after this run (repeatCount -1 repeats without end).
     */
    fun runDue() {
        val dateTimeRepository = serviceLocator.dateTimeRepository()
        // Cancelled first; each task scheduled again below books it anew, so a tick with nothing
        // left books none.
        serviceLocator.executionPipeline().cancel()
        for (task in taskStore.getTasks()) {
            val schedule = task.schedule
            // E.g. repeatCount 3: count 3 still runs, count 4 is skipped; -1 is never skipped by
            // count.
            if (schedule.manualExecution || (schedule.repeatCount != -1 && schedule.currentExecutionCount > schedule.repeatCount)) continue
            // A task failing the check is not run; scheduling it again keeps its planned time and
            // books a wake-up.
            if (!ExecutionTimeCalculator(dateTimeRepository, 1).y(schedule)) {
                schedule(task, false, TriggerType.SCHEDULE_TRIGGER)
                continue
            }
            serviceLocator.taskExecutor().execute(task, false)
            // The count goes in raised by one, and now stands where schedule passes the last
            // success time.
            val next = task.copy(schedule = FixedDurationTimeline(dateTimeRepository)
                .s(schedule, schedule.currentExecutionCount + 1, dateTimeRepository.getCurrentTimeInMillis()))
            // E.g. repeatCount 2 with a resulting count of 3: the task is only saved, and later
            // ticks skip it.
            if (next.schedule.repeatCount == -1 || next.schedule.currentExecutionCount <= next.schedule.repeatCount) {
                schedule(next, false, TriggerType.SCHEDULE_TRIGGER)
            } else {
                taskStore.save(next)
            }
        }
    }

    /**
     * After the bootstrap's legacy migration: each task of the store is scheduled again, so the
     * wake-up job follows the store.
     */
    fun rescheduleAll() {
        // Planned times survive, since schedule only fills in -1; what is redone is the trigger
        // loop and the wake-up booking.
        for (task in taskStore.getTasks()) schedule(task, false, TriggerType.SCHEDULE_TRIGGER)
    }

    /**
     * Consent withdrawn: the wake-up job is cancelled, and each task of the store stops listening to
     * its trigger sources, is stopped on the SDK's executor (ServiceHolder kind 19) and dropped
     * from the store.
     */
    fun stopAll() {
        // Cancelled once; nothing here books it again, as schedule is never called.
        serviceLocator.executionPipeline().cancel()
        for (task in taskStore.getTasks()) {
            for (trigger in task.executeTriggers + task.interruptionTriggers) {
                trigger.triggerDataSource.F(null)
            }
            serviceLocator.taskExecutor().stop(task)
            // Stopped before removal, one task at a time, so later ticks and triggers find none of
            // them.
            taskStore.remove(task)
        }
    }

    /**
     * A trigger source fired: each task of the store that one of the source's conditions starts
     * runs on the SDK's executor (ServiceHolder kind 19) when all its start conditions accept it
     * now; one that the source's conditions interrupt is stopped when all its interruption
     * conditions accept it.
     */
    override fun onTriggered(source: f) {
        for (task in taskStore.getTasks()) {
            // Identity ties a task to the source that fired; one matching execute trigger
            // qualifies it, but all must accept.
            if (task.executeTriggers.any { it.triggerDataSource === source } && task.executeTriggers.all { it.accepts(task) }) {
                serviceLocator.taskExecutor().execute(task, false)
            } else if (task.interruptionTriggers.any { it.triggerDataSource === source } && task.interruptionTriggers.all { it.accepts(task) }) {
                serviceLocator.taskExecutor().stop(task)
            }
        }
    }
}
