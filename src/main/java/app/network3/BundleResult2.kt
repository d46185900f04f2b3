/*
 * Runs on its own thread and paces the sends with Thread.sleep. It reports through a
 * ResponseCallback of kind 1 that it makes for itself, with onResultsReceived after the loop ends,
 * an I/O error or an interrupt.
 */
package app.network3

import java.io.IOException
import java.nio.channels.DatagramChannel
import java.util.Random

/**
 * The UDP test's sending worker: sends the config's packetCount packets packetInterval ms apart on
 * the connected channel, each with its row, the run's nonce, the echo factor and a random 6-byte
 * token, and hands the sending side's ResponseCallback each packet as sent (its send time in ns
 * since the test's start), then the list of all of them.
 */
class BundleResult2(
    val owner: UdpTest,
    val channel: DatagramChannel,
    val nonce: ByteArray,
    val startTimeNanos: Long,
) : Runnable {
    // The times reported are ns since this worker was made, which UdpTest does at the test's start,
    // on System.nanoTime: both workers count from (nearly) the same instant on the same clock.
    private val madeAtNanos = System.nanoTime()

    override fun run() {
        val callback = ResponseCallback(owner, 1)
        val config = owner.config
        val sent = ArrayList<PacketInfo>()
        callback.startWorkerThread()
        try {
            for (row in 0 until config.packetCount) {
                // The stop flag is checked before each packet, so a stop takes effect within about
                // one packetInterval.
                if (owner.testRunner!!.stopped.get()) break
                val token = ByteArray(6).also { Random().nextBytes(it) }
                // The send time is taken before the write: on loopback the echo can be received
                // (and timed) before the write returns.
                val sentAt = System.nanoTime() - madeAtNanos
                channel.write(PacketInfo.encode(row, nonce, config.echoFactor, token, config.packetSize))
                val packet = PacketInfo(row, 0, 0, token, ByteArray(8), sentAt, -1L)
                sent.add(packet)
                callback.onSuccess(packet)
                // Sleeping after every send, the last one included, spaces packets packetInterval
                // ms apart: 50 packets at 20 ms take about 1 s.
                Thread.sleep(config.packetInterval)
            }
        } catch (e: IOException) {
            callback.onError(e)
        } catch (e: InterruptedException) {
            // Stopped: what was sent so far is reported.
        }
        callback.onResultsReceived(sent)
    }
}
