/*
 * Keeps one in-memory list of scheduled tasks, loaded lazily from the database by tasks(), and
 * mirrors every change into the shared task registry and the table. All public methods synchronize
 * on the store, and registry edits also lock the registry's entry list, which other code reads.
 * Tasks are keyed by id throughout, and forget drops only the in-memory copies, leaving the table
 * for the next load.
 */
package app.task

import app.db.rows.TaskEntry
import app.jobs.ResultMapper
import app.sdk2.ServiceLocator
import network.listener.TaskRegistry
import results.TaskResult
import task.ScheduledTask

/**
 * The SDK's task store: the tasks scheduled, which the task scheduler writes and GET_TASKS reads.
 * Each is registered with the SDK in the task registry as well, where the speed test looks its
 * task up; withdrawn consent drops them from both. Each is kept in the SDK's task table too (its
 * id, name, next run time and run count), so that a new process has the tasks of the one before.
 */
class TaskStore(private val taskRegistry: TaskRegistry, private val serviceLocator: ServiceLocator) {
    // Read from the task table when first asked for in this process (or on a new context).
    private var tasks: MutableList<ScheduledTask>? = null

    /**
     * Returns a copy, so callers can iterate while the store changes.
     */
    @Synchronized
    fun getTasks(): List<ScheduledTask> = ArrayList(tasks())

    /**
     * A task of the same id is replaced, in the store, the registry and the table.
     */
    @Synchronized
    fun save(task: ScheduledTask) {
        // Removing by id first keeps at most one task per id. For example, saving id 7 twice
        // leaves a single task.
        tasks().removeAll { it.id == task.id }
        tasks().add(task)
        register(task)
        // The row keeps only the id, name, next run time and run count; the rest of the task is
        // rebuilt from the config on load.
        serviceLocator.dataSource().putScheduledTask(
            TaskResult(task.id, task.name, task.schedule.scheduleExecutionTime, task.schedule.currentExecutionCount)
        )
    }

    @Synchronized
    fun remove(task: ScheduledTask) {
        tasks().removeAll { it.id == task.id }
        // This locks the same list object that register and forget lock.
        synchronized(taskRegistry.entries) {
            taskRegistry.entries.removeAll { it.taskId == task.id }
        }
        serviceLocator.dataSource().deleteScheduledTask(task.id)
    }

    // The tasks, and their registry entries, are read from the table again on the next call (the
    // SDK's context changed).
    @Synchronized
    fun forget() {
        tasks = null
        synchronized(taskRegistry.entries) { taskRegistry.entries.clear() }
    }

    /**
     * The rows of the task table, each made a task again as the registry makes one of an entry
     * (ResultMapper kind 4 makes the row an entry; the config's task of its name is built anew)
     * with the row's id, next run time and run count. A row whose name the config no longer has
     * is dropped.
     */
    private fun tasks(): MutableList<ScheduledTask> = tasks ?: ArrayList<ScheduledTask>().also { loaded ->
        tasks = loaded
        val database = serviceLocator.dataSource()
        for (row in database.selectScheduledTasks()) {
            val task = taskRegistry.entryMapper.map(ResultMapper(4).transform(row)) as ScheduledTask?
            if (task == null) {
                // The stale row is deleted so that later loads do not read it again.
                database.deleteScheduledTask(row.taskId)
                continue
            }
            // Only the time and count come from the row; every other schedule field is the
            // config's.
            val schedule = task.schedule.copy(scheduleExecutionTime = row.timeInMillis, currentExecutionCount = row.executionCount)
            loaded.add(task.copy(id = row.taskId, schedule = schedule))
            // Each task is registered as it is read, so after the first load the registry matches
            // the store.
            register(loaded.last())
        }
    }

    private fun register(task: ScheduledTask) {
        synchronized(taskRegistry.entries) {
            // Any earlier entry for this id is dropped first, so a task has at most one registry
            // entry.
            taskRegistry.entries.removeAll { it.taskId == task.id }
            // The entry that the first commit's task mapper (ResultMapper kind 3) makes of a scheduled task.
            taskRegistry.entries.add(ResultMapper(3).transform(task) as TaskEntry)
        }
    }
}
