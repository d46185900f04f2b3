package scheduling

/**
 * A task ready to run: its name, the SDK service class that runs it and the data the service is
 * started with.
 */
data class ScheduledTask(
    val name: String,
    val className: String,
    val taskData: String
)
