package consent

import task.ScheduledTask

/**
 * Called back once the consent options of an immediate schedule were refreshed (kind 0): the
 * task's run may go on, so its listener is told that the task executes.
 */
class TaskCallback(val task: ScheduledTask, val kind: Int) : Runnable {
    override fun run() {
        (task.monitor?.listener as listeners.TaskListener?)?.onTaskExecuting(task)
    }
}
