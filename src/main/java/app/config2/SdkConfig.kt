package app.config2

/**
 * The SDK's own settings from its config. enabled turns the whole SDK on or off; it is on until a
 * config says otherwise. clearContribution has the bootstrap drop the sdkinsdkcontribution
 * preferences; off until a config says otherwise.
 */
data class SdkConfig(
    val enabled: Boolean = true,
    val clearContribution: Boolean = false
)
