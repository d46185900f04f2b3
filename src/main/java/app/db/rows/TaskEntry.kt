package app.db.rows

/**
 * A task known to the SDK, as its task table keeps it: the task's id, the kind of entry, the name
 * it is found by, its time and how often it has run (-1 where the entry does not count runs).
 */
class TaskEntry(
    val taskId: Long,
    val type: String,
    val name: String,
    val timeInMillis: Long,
    val executionCount: Int
)
