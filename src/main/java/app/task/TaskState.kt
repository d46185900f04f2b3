package app.task

/**
 * Where a task's run is: a STARTED task is not started again, and once it is STOPPED or in ERROR
 * its remaining jobs are not started.
 */
enum class TaskState {
    STARTED,
    STOPPED,
    ERROR
}
