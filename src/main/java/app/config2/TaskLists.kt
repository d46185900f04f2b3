/*
 * An empty list; ConfigRepository's defaults pass it as the task list.
 */
package app.config2

/**
 * The task list in force until a config brings one: no task is configured.
 */
object TaskLists {
    @JvmField
    val DEFAULT_TASKS: List<TaskItemConfig> = listOf()
}
