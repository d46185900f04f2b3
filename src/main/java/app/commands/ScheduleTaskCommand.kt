/*
 * Builds a scheduled task through the locator's TaskRuntimeFactory, forces the given schedule onto
 * it and hands it to the task scheduler, either as built or renamed.
 */
package app.commands

import app.sdk2.ServiceLocator
import app.trigger.TaskRuntimeFactory
import app.trigger.TriggerType
import command.Command
import schedule.Schedule
import task.ScheduledTask

data class ScheduleTaskCommand(
    private val serviceLocator: ServiceLocator,
    private val id: Long,
    private val taskType: String,
    private val jobName: String,
    private val schedule: Schedule,
    private val taskNameOverride: String
) : Command {
    override fun run() {
        var task: ScheduledTask? = null

        // The factory, built with index 4, is created once and stored on the locator, so later
        // runs reuse the same instance.
        if (serviceLocator._taskFactory == null)
            serviceLocator._taskFactory = TaskRuntimeFactory(serviceLocator, 4)

        serviceLocator._taskFactory?.getScheduledTask(id, taskType, jobName, schedule)?.let {
            task = it.copy(schedule = schedule)
        }

        // A non-blank override schedules only a renamed copy with both trigger lists emptied, and
        // the return keeps the unrenamed task from also being scheduled; a blank override, such as
        // only spaces, falls through to the plain path.
        if (taskNameOverride.isNotBlank()) {
            task?.copy(
                name = taskNameOverride,
                executeTriggers = emptyList(),
                interruptionTriggers = emptyList()
            )?.let { it ->
                serviceLocator.getTaskScheduler().schedule(it, false, TriggerType.SCHEDULE_TASK_COMMAND_TRIGGER)
            }
            return
        }

        task?.let {
            serviceLocator.getTaskScheduler().schedule(it, false, TriggerType.SCHEDULE_TASK_COMMAND_TRIGGER)
        }
    }
}
