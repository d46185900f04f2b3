/*
 * One LatencyRunnable fills the list while the server choice reads it.
 */
package ba

import java.util.concurrent.CopyOnWriteArrayList
import u9.ServerEndpoint

/**
 * One latency server of the speed test and the round trips (milliseconds) measured to it so far,
 * in the order they were measured; read while its LatencyRunnable still adds to it.
 */
class LatencyItem(@JvmField val endpoint: ServerEndpoint) {
    /**
     * Copy-on-write, so a reader iterates a snapshot while pings are still being added.
     */
    @JvmField
    val latencies: MutableList<Long> = CopyOnWriteArrayList()
}
