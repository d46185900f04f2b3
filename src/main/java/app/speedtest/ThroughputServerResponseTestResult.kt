/*
 * Holds the outcome of one server-response test: minimum, maximum and average latency and jitter,
 * packet counts with discard and loss percentages, the test parameters used, a status code and the
 * DNS lookup time. It also keeps the sent and received times and packet numbers as strings, along
 * with the raw bytes of each datagram.
 */
package app.speedtest

data class ThroughputServerResponseTestResult(
    val minLatency : Double,
    val maxLatency : Double,
    val avgLatency : Double,
    val minJitter : Double,
    val maxJitter : Double,
    val avgJitter : Double,
    val packetsSent : Int,
    val packetsDiscarded : Int,
    val packetsDiscardPercent : Double,
    val packetsLost: Int,
    val packetsLostPercent : Double,
    val testServer : String?,
    val numberOfPackets : Int,
    val packetSize : Int,
    val packetDelay : Int,
    val testStatus : Int,
    val dnsLookupTime : Int,
    val sentTimes : String?,
    val receivedTimes : String?,
    val receivedPacketsNumbers : String?,
    // The datagrams sent and the replies received, whose bytes the reply check compares.
    val sentPacketBytesList : List<ByteArray?>?,
    val receivedPacketBytesList : List<ByteArray?>?,
) {

    /**
     * Builds an empty result in which every number is 0 or 0.0 and every string and list is null.
     * Because 0 is also a valid count here, status 0 together with null lists is what marks a
     * result that carries no measurement.
     */
    constructor() : this(
        minLatency = 0.0,
        maxLatency = 0.0,
        avgLatency = 0.0,
        minJitter = 0.0,
        maxJitter = 0.0,
        avgJitter = 0.0,
        packetsSent = 0,
        packetsDiscarded = 0,
        packetsDiscardPercent = 0.0,
        packetsLost = 0,
        packetsLostPercent = 0.0,
        testServer = null,
        numberOfPackets = 0,
        packetSize = 0,
        packetDelay = 0,
        testStatus = 0,
        dnsLookupTime = 0,
        sentTimes = null,
        receivedTimes = null,
        receivedPacketsNumbers = null,
        sentPacketBytesList = null,
        receivedPacketBytesList = null,
    )
}
