package app.config2

/**
 * The SDK config in force: its task scheduler part lists the configured tasks.
 */
data class ScheduledTaskQueue(
    val taskConfig: TaskSchedulerConfig
)
