/*
 * Polls the runner's channel on its own thread and times each echo on this worker's clock. It
 * reports through runner.callback, whose onResultsReceived comes after the loop ends, an I/O error
 * or an interrupt.
 */
package app.measurement

import app.network3.PacketInfo
import app.network3.UdpTest
import java.io.IOException
import java.nio.ByteBuffer

/**
 * The UDP test's receiving worker (kind 2): reads the echoes from the test's channel until all
 * packetCount * echoFactor have come, the test stops, or 2 s have passed since the last packet
 * was due; hands the receiving side's ResponseCallback each echo (its receive time in ns since
 * the test's start), then the list of all of them.
 */
class ReceiverRunnable(val kind: Int, val startTimeNanos: Long, val owner: UdpTest) : Runnable {
    // The times reported are ns since this worker was made, which UdpTest does at the test's start,
    // on System.nanoTime: both workers count from (nearly) the same instant on the same clock.
    private val madeAtNanos = System.nanoTime()

    override fun run() {
        val runner = owner.testRunner!!
        val callback = runner.callback
        val config = owner.config
        val received = ArrayList<PacketInfo>()
        // packetInterval is in ms, so 100 packets 20 ms apart give a deadline 100 × 20 + 2000 =
        // 4000 ms from now.
        val deadline = System.currentTimeMillis() + config.packetCount * config.packetInterval + 2000L
        val buffer = ByteBuffer.allocate(65536)
        callback.startWorkerThread()
        try {
            // Non-blocking, receive returns null at once when nothing is waiting. The loop then
            // sleeps 1 ms and rechecks the stop flag and deadline instead of blocking past them.
            runner.channel.configureBlocking(false)
            while (received.size < config.packetCount * config.echoFactor && !runner.stopped.get() &&
                System.currentTimeMillis() < deadline
            ) {
                buffer.clear()
                if (runner.channel.receive(buffer) == null) {
                    Thread.sleep(1)
                    continue
                }
                buffer.flip()
                // Datagrams under 25 bytes are dropped without being counted or reported.
                if (buffer.remaining() < 25) continue
                val echo = PacketInfo.decode(buffer, System.nanoTime() - madeAtNanos)
                received.add(echo)
                callback.onSuccess(echo)
            }
        } catch (e: IOException) {
            callback.onError(e)
        } catch (e: InterruptedException) {
            // Stopped: what came so far is reported.
        }
        callback.onResultsReceived(received)
    }
}
