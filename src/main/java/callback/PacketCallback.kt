package callback

import evrovia.NetTester

/**
 * Tells the server-response probe's measurement (NetTester) what its sender (probe.PacketSender)
 * did: each packet's send time (ns) and bytes by its index, or a failure to send in slot 0 of the
 * send times (-1 an error, -2 a packet that could not be sent), which ends NetworkTestTask's wait.
 */
class PacketCallback(private val measurement: NetTester) {

    fun onSent(index: Int, count: Int, sentAt: Long, payload: ByteArray) = synchronized(measurement) {
        if (index == 0) {
            measurement.sendTimestamps = LongArray(count)
            measurement.sentPayloads = ArrayList()
        }
        measurement.sendTimestamps[index] = sentAt
        measurement.sentPayloads.add(payload)
    }

    fun onError(code: Long) = synchronized(measurement) {
        measurement.sendTimestamps[0] = code
        (measurement as Object).notifyAll()
    }
}
