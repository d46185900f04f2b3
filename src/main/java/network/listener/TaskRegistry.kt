/*
 * Both lists start empty and are filled by callers. The mapper reads the current config on each
 * call, so a rebuilt task follows the config in force when it is looked up.
 */
package network.listener

import app.db.rows.TaskEntry
import app.jobs.Mapper
import app.sdk2.ServiceLocator

/**
 * The tasks registered with the SDK: entries and otherEntries are searched together (under the
 * lock of entries), and entryMapper turns a found entry into a ScheduledTask.
 */
class TaskRegistry {
    val entries: MutableList<TaskEntry> = ArrayList()
    val otherEntries: MutableList<TaskEntry> = ArrayList()

    // An entry keeps the task's name, so its task is made again from the config's task of that
    // name; null when the config has none.
    val entryMapper: Mapper = Mapper { entry ->
        val sdkComponent = ServiceLocator.sdkComponent
        // If the config repeats a name, the first task with that name is used.
        sdkComponent.getTaskConfigSource().config.taskConfig.tasks
            .firstOrNull { it.name == (entry as TaskEntry).name }
            ?.let { sdkComponent.getTaskConfigMapper().mapConfig(it) }
    }
}
