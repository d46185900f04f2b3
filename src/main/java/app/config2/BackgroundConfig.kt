package app.config2

/**
 * The SDK's general settings. Only the members whose use this source shows are named for what
 * they hold; no code here reads the others, so they are named by their position.
 * exceptionHandlerMode 2 gives the SDK's threads its crash handler (SdkThreadFactory).
 */
data class BackgroundConfig(
    val nrStateRegex: String,
    val value1: Boolean,
    val publicIpEndpoint: String,
    val value3: Int,
    val value4: Int,
    val exceptionHandlerMode: Int,
    val value6: Long,
    val value7: Long,
    val value8: Boolean,
    val value9: Boolean,
    val value10: Boolean,
    val value11: Int,
    val value12: Boolean,
    val value13: Boolean,
    val value14: Boolean,
    val value15: Boolean,
    val value16: Int,
    val value17: Boolean,
    val value18: Int,
    val excludedDevices: List<String>,
    val value20: Boolean,
    val value21: Boolean,
    val value22: Boolean,
    val value23: Boolean,
    val value24: Boolean,
    val value25: Boolean,
    val value26: Boolean,
    val value27: Boolean,
    val value28: Boolean
)
