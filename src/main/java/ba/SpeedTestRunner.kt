package ba

import app.network.monitor.ScreenStatus
import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import speedtest.SpeedTestSettings
import u9.ServerEndpoint

/**
 * Runs the speed test's latency measurement for its task (ErrorReporter kind 0): the task starts a
 * LatencyRunnable for each of servers, which report each round trip here; the measurement
 * (result, with latencyItems) goes to the listener as it begins and after each round trip, and the
 * test is done once every server was measured (or the first one, unless the settings wait for
 * all) or once its time limit (timeoutMs, a timer the task starts) fires, whichever comes first.
 */
class SpeedTestRunner(
    @JvmField val durationMs: Int,
    @JvmField val serverCount: Int,
    @JvmField val params: SpeedTestSettings?,
    // Kept for the task's other collaborators; the latency run reads none of them.
    @JvmField val keyValidator: Any?,
    @JvmField val screenStatus: ScreenStatus?,
    @JvmField val threadFactory: ThreadFactory?
) : AsyncUtils() {
    // The config's latency servers, in its order until the task shuffles them.
    @JvmField
    val servers: MutableList<ServerEndpoint> =
        (params?.latencyServers ?: arrayListOf()).mapTo(ArrayList()) { ServerEndpoint(it.name, it.endpoint) }
    @JvmField
    val latencyItems: MutableList<LatencyItem> = CopyOnWriteArrayList()
    @JvmField
    var result: UploadCallback? = null
    @JvmField
    var type: TestType? = null
    @JvmField
    val timeoutMs: Long = durationMs.toLong()
    @JvmField
    val timerStarted = AtomicBoolean(false)
    @JvmField
    var timer: Timer? = null
    private val finished = AtomicBoolean(false)
    private val serversDone = AtomicInteger(0)

    fun prepare(type: TestType, measurement: UploadCallback?) {
        this.type = type
        result = measurement
    }

    fun begin() {
        listener?.onStart(result)
    }

    fun isFinished(): Boolean = finished.get()

    // One more round trip of item was measured.
    fun onLatency(item: LatencyItem) {
        if (!finished.get()) listener?.onResult(result)
    }

    // item's pings are over, measured or not.
    fun onServerDone(item: LatencyItem) {
        val done = serversDone.incrementAndGet()
        if (done >= serverCount || params?.waitForAllLatencyTests == false) {
            finish()
        }
    }

    /**
     * The test is done, once: the timer stops and the listener is told; later calls (the other
     * servers, the time limit) do nothing.
     */
    fun finish() {
        if (finished.getAndSet(true)) return
        timer?.cancel()
        listener?.onDone()
    }
}
