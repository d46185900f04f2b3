package app.result

/**
 * The eSIM's state: enabled, its OS version and the default eUICC's card id.
 */
class SessionTimer(
    val isEsimEnabled: Boolean? = null,
    val osVersion: String? = null,
    val defaultEuiccCardId: String? = null,
)
