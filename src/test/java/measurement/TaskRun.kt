/*
 * Runs a ScheduledTask as the SDK's executor does, on a new thread that run joins, and gathers
 * each job's outcome into completed, keyed by job type. task builds the ScheduledTask from the
 * saved config, so a config must be saved before it is called; run then attaches a TaskMonitor
 * that reports to this listener.
 */
package measurement

import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper
import app.task.TaskRunnable
import listeners.TaskListener
import task.ConsentHolder
import task.ScheduledTask
import task.TaskMonitor

/**
 * A served task's run as the SDK's executor runs it (TaskRunnable on a thread of its own), keeping
 * what each of its jobs completed or erred with, by job type.
 */
class TaskRun : TaskListener {
    /**
     * A job that errs leaves its message String here, so a test's cast to the job's result type
     * fails instead of passing.
     */
    val completed = HashMap<String, Any?>()

    override fun onTaskStarted(task: ScheduledTask) {}
    override fun onTaskExecuting(task: ScheduledTask) {}
    override fun onStart(testType: String) {}
    override fun onProgress(testType: String, result: Any) {}
    override fun onComplete(testType: String, result: Any?) { completed[testType] = result }
    override fun onError(testType: String, message: String) { completed[testType] = message }

    // The saved config's task of that name, with only the jobs named when any are.
    fun task(name: String, vararg jobs: String): ScheduledTask {
        val sdk = ServiceLocator.sdkComponent
        // first throws NoSuchElementException when no task in the saved config has that name.
        val task = sdk.getTaskConfigMapper().mapConfig(sdk.getTaskConfigSource().config.taskConfig.tasks.first { it.name == name })
        return if (jobs.isEmpty()) task else task.copy(jobs = task.jobs.filter { it.type() in jobs })
    }

    fun run(task: ScheduledTask, listener: TaskListener = this) {
        task.monitor = TaskMonitor(listener, ConsentHolder(null))
        Thread(TaskRunnable(task, true, DeviceHelper())).apply { start(); join() }
    }
}
