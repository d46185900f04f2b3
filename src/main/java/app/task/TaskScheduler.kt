package app.task

import app.trigger.TriggerType
import task.ScheduledTask

/**
 * Schedules the SDK's tasks: a task scheduled is kept in the task store. Waking the SDK when a
 * task is due (the first commit's JobScheduler pipeline, ConnectionTracker.schedule, with its
 * TickJobService) and running it wait in src/pending with the SDK's background work.
 */
class TaskScheduler(private val taskStore: TaskStore) {
    fun schedule(task: ScheduledTask, useInternalLogic: Boolean, triggerType: TriggerType) {
        taskStore.save(task)
    }
}
