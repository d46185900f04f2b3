/*
 * Holds no state: each call passes the config straight to factory.createJob and returns its task.
 */
package app.jobs

import app.config2.TaskItemConfig
import task.ScheduledTask

/**
 * Turns a configured task into one the SDK's task service can run, through the SDK's task
 * factory.
 */
class TaskConfigMapper(private val factory: ScheduledJobFactory) {
    fun mapConfig(config: TaskItemConfig): ScheduledTask = factory.createJob(config)
}
