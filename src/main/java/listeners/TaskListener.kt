/*
 * Callback interface for a task run: two calls carry the task, the other four carry a job's test
 * type, and only onComplete accepts a null result.
 */
package listeners

import task.ScheduledTask

/**
 * Told the steps of a task's run: the task's start (TaskRunnable), then what each of its jobs
 * reports under the job's test type (BaseTestTask.getListener): its start, results so far, its
 * last result, or its error. TaskService is the one that the speed test's task gets.
 */
interface TaskListener {
    fun onTaskStarted(task: ScheduledTask)

    fun onTaskExecuting(task: ScheduledTask)

    fun onStart(testType: String)

    fun onProgress(testType: String, result: Any)

    fun onComplete(testType: String, result: Any?)

    fun onError(testType: String, message: String)
}
