/*
 * Immutable bundle of five non-null strings: URL, key, client name, client version and user agent.
 */
package app.config2

data class InnerTubeConfig(
    val url: String,
    val key: String,
    val clientName: String,
    val clientVersion: String,
    val userAgent: String
)
