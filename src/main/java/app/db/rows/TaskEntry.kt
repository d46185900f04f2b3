package app.db.rows

/**
 * A task registered with the SDK, as its task table keeps it: the name it is found by, the
 * service class that runs it and the task's data handed to that service.
 */
class TaskEntry(
    val name: String,
    val className: String,
    val taskData: String
)
