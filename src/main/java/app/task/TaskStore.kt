package app.task

import app.db.rows.TaskEntry
import network.listener.TaskRegistry
import task.ScheduledTask

/**
 * The SDK's task store: the tasks scheduled in this process, which the task scheduler writes and
 * GET_TASKS reads. Each is registered with the SDK in the task registry as well, where the speed
 * test looks its task up; withdrawn consent drops them from both. The store is kept in memory; the
 * SDK's task table comes with its results storage.
 */
class TaskStore(private val taskRegistry: TaskRegistry) {
    private val tasks: MutableList<ScheduledTask> = ArrayList()

    @Synchronized
    fun getTasks(): List<ScheduledTask> = ArrayList(tasks)

    /**
     * A task of the same id is replaced, in the store and in the registry.
     */
    @Synchronized
    fun save(task: ScheduledTask) {
        tasks.removeAll { it.id == task.id }
        tasks.add(task)
        synchronized(taskRegistry.entries) {
            taskRegistry.entries.removeAll { it.taskId == task.id }
            // The entry that the first commit's task mapper makes of a scheduled task.
            taskRegistry.entries.add(
                TaskEntry(task.id, "result", task.name, task.schedule.scheduleExecutionTime, task.schedule.currentExecutionCount)
            )
        }
    }

    @Synchronized
    fun remove(task: ScheduledTask) {
        tasks.removeAll { it.id == task.id }
        synchronized(taskRegistry.entries) {
            taskRegistry.entries.removeAll { it.taskId == task.id }
        }
    }
}
