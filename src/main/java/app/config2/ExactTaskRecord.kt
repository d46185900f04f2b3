package app.config2

/**
 * A speed-test server from the config: its address and the name it is shown under.
 */
data class ExactTaskRecord(
    val endpoint: String,
    val name: String
)
