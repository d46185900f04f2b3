package command

import task.ScheduledTask

/**
 * Receives the SDK's task list that GET_TASKS reads.
 */
fun interface OnTasksResultListener {
	fun onTaskResultsReceived(tasks: List<ScheduledTask>)
}
