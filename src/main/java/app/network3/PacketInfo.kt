/*
 * Turns a test packet into a datagram, and an echo datagram back into a PacketInfo, by reading
 * fields at fixed byte offsets.
 */
package app.network3

import java.nio.ByteBuffer

/**
 * One UDP test packet as sent (row, its send time in timestamp) or one of its echoes as received
 * (row and column, its receive time in value), in the layout that stubs' UdpEchoServer describes.
 */
class PacketInfo(
    val row: Int,
    val column: Int,
    val status: Int,
    val securityToken: ByteArray,
    val serverVerificationResponseBytes: ByteArray,
    val timestamp: Long,
    val value: Long,
) {
    val packetId get() = row
    val first6bytes get() = securityToken

    // The server's time of the echo (ms) in nanoseconds; 0 when the response holds none.
    val serverVerificationResponse get() = ByteBuffer.wrap(serverVerificationResponseBytes).long * 1_000_000L

    override fun toString() = "PacketInfo(row=$row, column=$column, status=$status)"

    /**
     * encode writes the row (4 bytes), the nonce, echoFactor as one byte and the token, zero-pads
     * to at least 25 bytes, and rewinds so the whole buffer is sent.
     */
    companion object {
        /** The datagram of packet row, padded to size. */
        fun encode(row: Int, nonce: ByteArray, echoFactor: Int, token: ByteArray, size: Int): ByteBuffer =
            ByteBuffer.allocate(maxOf(size, 25)).putInt(row).put(nonce).put(echoFactor.toByte()).put(token).apply { rewind() }

        /** An echo as received at value (ns since the test's start). */
        fun decode(buffer: ByteBuffer, value: Long): PacketInfo {
            // Takes every remaining byte and leaves buffer at its limit. A datagram shorter than
            // 25 bytes makes the reads below throw.
            val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
            val wrapped = ByteBuffer.wrap(bytes)
            // Reads the row from bytes 0–3, the token from 9–14, the column from 15, the status
            // from 16 and the server time from 17–24. The timestamp here is always -1.
            return PacketInfo(
                wrapped.getInt(0), bytes[15].toInt(), bytes[16].toInt(), bytes.copyOfRange(9, 15),
                bytes.copyOfRange(17, 25), -1L, value,
            )
        }
    }
}
