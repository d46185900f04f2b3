package app.config2

/**
 * When and how a new connection is checked.
 */
data class ConnectionCheckConfig(
    val checkAfterMs: Long,
    val checkDetailedStateConnected: Boolean,
    val checkResponseCode: Boolean
)
