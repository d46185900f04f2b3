package app.config2

/**
 * Holds the SDK config in force. No config has been fetched or saved in this process, so it is
 * the default: no configured tasks.
 */
class ConfigRepository {
    var config: ScheduledTaskQueue = ScheduledTaskQueue(TaskSchedulerConfig(TaskConfig(), listOf(), false))
}
