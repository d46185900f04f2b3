package app.jobs

import app.bridge.IntentFactory
import app.config2.TaskItemConfig
import scheduling.ScheduledTask

/**
 * Turns a configured task into one the SDK's service can run: the service is the SDK's own, and
 * the task is handed to it by name.
 */
class TaskConfigMapper {
    fun mapConfig(config: TaskItemConfig): ScheduledTask =
        ScheduledTask(config.name, IntentFactory.SDK_SERVICE, config.name)
}
