/*
 * Pairs an endpoint string with an IP address string and a boolean flag.
 */
package app.config2

data class TracerouteEndpoint(
    val endpoint: String,
    val ipAddress: String,
    val forceUseIpAddress: Boolean
)
