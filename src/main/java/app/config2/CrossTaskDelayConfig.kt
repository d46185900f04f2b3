package app.config2

/**
 * Triggers are the names of the triggers that the delay applies to.
 */
data class CrossTaskDelayConfig(
    val delayInMillis: Long,
    val triggers: List<String>,
    val group: String
)
