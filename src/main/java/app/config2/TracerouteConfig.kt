/*
 * Traceroute settings: target endpoints, hop cap, repeat count and millisecond bounds on the
 * response wait.
 */
package app.config2

data class TracerouteConfig(
    val endpoints: List<String>,
    val maxHops: Int,
    val sendRequestNumberTimes: Int,
    val minWaitResponseMs: Long,
    val maxWaitResponseMs: Long
)
