/*
 * Pairs a shared TaskConfig with the per-task configs and a call-state flag.
 */
package app.config2

data class TaskSchedulerConfig(
    val taskConfig: TaskConfig,
    val tasks: List<TaskItemConfig>,
    val useTelephonyCallState: Boolean
)
