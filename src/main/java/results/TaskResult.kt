package results

/** A row of a task table: the task's id, name, time and how often it has run (ResultMapper kind 4). */
class TaskResult(val taskId: Long, val taskName: String, val timeInMillis: Long, val executionCount: Int)
