package network.listener

import app.db.rows.TaskEntry
import app.jobs.Mapper

/**
 * The tasks registered with the SDK: entries and otherEntries are searched together (under the
 * lock of entries), and entryMapper turns a found entry into a ScheduledTask.
 */
class TaskRegistry {
    val entries: MutableList<TaskEntry> = ArrayList()
    val otherEntries: MutableList<TaskEntry> = ArrayList()
    val entryMapper: Mapper = Mapper { entry ->
        val taskEntry = entry as TaskEntry
        scheduling.ScheduledTask(taskEntry.name, taskEntry.className, taskEntry.taskData)
    }
}
