/*
 * Copies one UDP test's settings out of its config item once, when built, and derives the send
 * interval from them.
 */
package app.network3

import app.config2.UdpConfig2

/**
 * The settings of one UDP test run, read from the config's UDP test (UdpConfig2): the packets go
 * to serverHost:remotePort, one every packetInterval ms, the interval that the target send rate
 * gives for the packet size (e.g. 32 bytes at 64 kbps every 4 ms).
 */
class ExposureRunnable(item: UdpConfig2) {
    val packetCount = item.numberPacketsToSend
    val serverHost = item.url
    val echoFactor = item.echoFactor
    val localPort = item.localPort
    val remotePort = item.remotePort
    val packetSize = item.payloadLengthBytes
    /**
     * Truncating division in ms: 100 bytes at 64 kbps give 800 / 64 = 12. A rate of 0 or below
     * counts as 1 kbps.
     */
    val packetInterval = item.payloadLengthBytes * 8L / maxOf(item.targetSendRateKbps, 1)
    val testName = item.testName
    // The send strategy: 1 continuous, 2 single shot, any other a packet train; the config has no
    // key for it, so every run is a packet train.
    val testMode = 0
}
