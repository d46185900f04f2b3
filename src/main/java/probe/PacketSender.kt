/*
 * Sends a fixed train of UDP datagrams from one dedicated executor thread. Each send is reported
 * to the PacketCallback, and the first error ends the train with a negative code.
 */
package probe

import callback.PacketCallback
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.Random
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory

/**
 * The server-response test's sender (NetworkTestTask mode 0): on a thread of its own it sends
 * packetCount datagrams to address:port, packetDelayMs apart, and tells the callback each one's
 * send time and bytes. A datagram is packetSize bytes (at least 32), laid out as
 *   [0] its index in the train, which the reply keeps (the packet id; the train wraps after 256),
 *   [25] 0, where the server's reply carries its status (2: received and valid),
 *   [26..32) its check bytes, random for verification version 2 (else zeros), which the reply
 *   carries back unchanged for NetworkTestTask.createResult to verify,
 * and zeros elsewhere, or random bytes when randomizePayload is set.
 */
class PacketSender(
    private val socket: DatagramSocket?,
    private val address: InetAddress,
    private val packetCount: Int,
    private val packetSize: Int,
    private val packetDelayMs: Int,
    private val port: Int,
    private val randomizePayload: Boolean,
    private val verificationVersion: Int?,
    private val callback: PacketCallback,
    threadFactory: ThreadFactory
) {
    val executor: ExecutorService = Executors.newSingleThreadExecutor(threadFactory)

    /**
     * Returns the task's Future; cancelling it with interruption while the thread sleeps between
     * packets ends the train without an error callback.
     */
    fun start(): Future<*> = executor.submit {
        val random = Random()
        try {
            for (index in 0 until packetCount) {
                // The fixed offsets reach byte 31 and need 32 bytes, so packetSize 20 still sends
                // 32.
                val payload = ByteArray(maxOf(packetSize, 32))
                if (randomizePayload) random.nextBytes(payload)
                // toByte keeps the low 8 bits: index 256 writes 0 and index 300 writes 44.
                payload[0] = index.toByte()
                payload[25] = 0
                val checkBytes = ByteArray(6)
                if (verificationVersion == 2) random.nextBytes(checkBytes)
                checkBytes.copyInto(payload, 26)
                val sentAt = System.nanoTime()
                socket!!.send(DatagramPacket(payload, payload.size, address, port))
                callback.onSent(index, packetCount, sentAt, payload)
                // There is no sleep after the last packet, so 10 packets 100 ms apart spend about
                // 900 ms sleeping.
                if (index < packetCount - 1) Thread.sleep(packetDelayMs.toLong())
            }
        } catch (e: InterruptedException) {
            // Stopped: what was sent so far counts.
        } catch (e: IOException) {
            // IOException is caught before the general Exception, so socket failures report -2 and
            // any other failure -1; either one ends the train.
            callback.onError(-2L)
        } catch (e: Exception) {
            callback.onError(-1L)
        }
    }
}
