/*
 * A mutable holder that is filled field by field. Every field starts as null, zero or empty, so a
 * run that ends early still leaves readable values.
 */
package app.network3

/** What one UDP test run measured, before the job turns it into its result. */
class UdpTestResult {
    var testName: String? = null
    var packetCount = 0
    var packetSize = 0
    var packetInterval = 0L
    var echoFactor = 0f
    var remoteAddress: String? = null
    var serverHost = ""
    var packetSendTimes = longArrayOf()
    var responseTimes = longArrayOf()
    var packetPayloadsSent: List<PacketInfo> = emptyList()
    var packetPayloadsReceived: List<PacketInfo> = emptyList()
}
