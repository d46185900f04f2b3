package app.config2

/**
 * Triggers are untyped; callers must check element types.
 */
data class CrossTaskDelayConfig(
    val delayInMillis: Long,
    val triggers: List<*>,
    val group: String
)
