/*
 * Runs the ping and the traceroute one after the other on the calling thread, choosing which to
 * run by the test type. Whatever ran is merged into one result for the listener. The trace uses
 * the ping's resolved destination when a ping ran. Ping figures become an IcmpPingTestResult,
 * trace figures an IcmpTracerouteTestResult, and both together an IcmpTestResult.
 */
package measurement

import app.icmp.IcmpPingTestResult
import app.icmp.IcmpTestResult
import app.icmp.IcmpTracerouteTestResult
import app.sensing.DeviceHelper
import evrovia.FeatureInfo
import evrovia.MainHandler
import evrovia.NetTester
import evrovia.PingResult
import java.net.InetAddress
import java.util.concurrent.Executors

/**
 * The ICMP jobs (THROUGHPUT_ICMP_PING, THROUGHPUT_ICMP_TRACEROUTE, and THROUGHPUT_ICMP for both):
 * NetTester pings the config's ICMP test destination (icmp_test) with the device's ping and traces
 * the route to it hop by hop; the job gives the ping's and the trace's figures to the task's
 * listener.
 */
class IcmpTest(
    private val testType: String,
    dateTimeRepository: DeviceHelper,
    taskName: String
) : BaseTestTask(dateTimeRepository, taskName) {

    override fun getTestType(): String = testType

    override fun runTest(scheduledTimeMs: Long, dataEndpoint: String, inBackground: Boolean) {
        super.runTest(scheduledTimeMs, dataEndpoint, inBackground)
        startTest("START", emptyArray())
        val config = getRequest().task!!.configRepository.config.measurementConfig.icmpTestConfig
        // One thread factory serves both the ping and the trace's looper.
        val threads = Executors.defaultThreadFactory()
        // Every type except the traceroute-only one pings, so THROUGHPUT_ICMP does both.
        val ping = if (testType == "THROUGHPUT_ICMP_TRACEROUTE") null else NetTester.runPing(config, threads, this)
        // The trace follows the ping's destination; alone it resolves the configured one. Its
        // timeout goes to the ping's timeout looper and clears the flag that a ping resets.
        val trace = if (testType == "THROUGHPUT_ICMP_PING") null else runCatching {
            MainHandler.prepare(threads)
            FeatureInfo.timedOut = false
            val name = ping?.destination ?: config.testUrl
            // Without a ping, the host is resolved here, on the calling thread.
            NetTester.runTraceroute(config, ping?.destinationAddress ?: InetAddress.getByName(name).hostAddress, name, this)
        }.getOrNull()
        // Built from three of the trace's fields plus the config's traceroute settings as
        // configured, not as measured.
        val traceResult = trace?.let {
            IcmpTracerouteTestResult(
                it.getInt("ttqos_9"), it.getString("ttqos_8"), it.getInt("ttqos_7"), config.tracerouteTestPeriodMs,
                config.tracerouteTestCount, config.tracerouteMaxHopCount, config.tracerouteNodeTimeoutMs, config.tracerouteIpMaskHopCount
            )
        }
        markFinished(scheduledTimeMs)
        getListener()?.onComplete(
            testType,
            when {
                ping == null -> traceResult
                traceResult == null -> pingResult(ping)
                else -> pingResult(ping).let {
                    // When both ran, the ping's fields and then the trace's fields are copied into
                    // one combined record.
                    IcmpTestResult(
                        it.testCount, it.testSize, it.testInterval, it.testArguments, it.testStatus, it.testServer, it.latencyMax,
                        it.latencyMin, it.latencyAverage, it.packetSent, it.packetLost, it.packetLostPercentage, it.bytesSent,
                        traceResult.tracerouteStatus, traceResult.tracerouteNodeInfo, traceResult.tracerouteTtl,
                        traceResult.tracerouteConfigPacketDelay, traceResult.tracerouteConfigPacketCount,
                        traceResult.tracerouteConfigMaxHopCount, traceResult.tracerouteConfigMaxNodeTimeout,
                        traceResult.tracerouteConfigIpMaskCount
                    )
                }
            }
        )
    }

    /**
     * The packet counts are nullable and stay null when absent; the server is the address the ping
     * resolved.
     */
    private fun pingResult(ping: PingResult) = IcmpPingTestResult(
        ping.packetCount, ping.packetSize, ping.packetInterval, ping.additionalOptions, ping.status, ping.destinationAddress,
        ping.rttMax, ping.rttMin, ping.rttAvg, ping.packetsTransmitted?.toInt(), ping.packetsLost?.toInt(), ping.packetLossPercent,
        ping.measuredPacketSize
    )
}
