/*
 * A plain enum of run states with no fields; callers compare its constants directly.
 */
package app.task

/**
 * Where a task's run is: a STARTED task is not started again, and once it is STOPPED or in ERROR
 * its remaining jobs are not started. A run whose jobs have all ended is FINISHED (unless it was
 * stopped or failed), and the task can run again.
 */
enum class TaskState {
    STARTED,
    STOPPED,
    ERROR,
    FINISHED
}
