package oc

/**
 * A job's result as the SDK keeps it until it is sent: the task and job it came from, when it was
 * made and its JSON (JobResults.toJson). id is the row's id once stored, 0 before.
 */
data class TaskResult(
    val id: Long,
    val taskId: Long,
    val taskName: String,
    val type: String,
    val timeInMillis: Long,
    val data: String,
)
