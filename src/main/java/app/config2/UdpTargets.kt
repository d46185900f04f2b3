/*
 * Two constants only, FIRST and SECOND, at ordinals 0 and 1.
 */
package app.config2

/**
 * The two default UDP test targets. Their settings are not in this source; a config's UDP tests
 * replace them.
 */
enum class UdpTargets {
    FIRST,
    SECOND
}
