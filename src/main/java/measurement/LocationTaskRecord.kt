/*
 * Runs one UDP measurement for a scheduled task. runTest takes the first UDP config item and
 * builds a UdpTest around it. While that test runs, it reports back through this object as its
 * logger and through a TypedHandler of this object and kind. The maps and lists below collect what
 * the test reports, and getExtraInfo turns the named metrics into JSON. Only after the test's
 * runTest call returns is the job marked finished and result handed to the listener, so result
 * must be set by then.
 */
package measurement

import app.config2.UdpConfig2
import app.metrics.MetricValue
import app.network3.ExposureRunnable
import app.network3.PacketInfo
import app.network3.UdpTest
import app.parser.TypedHandler
import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper
import app.validation.KeyValidator
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * The UDP job (UDP): runs the config's first UDP test (UdpTest) against its server, then gives
 * its result (app.result.TestConfig, which UdpTest builds into result) to the task's listener.
 * While it runs, each packet sent and each echo received goes to the listener as progress; the
 * echoes' ages (the server's time in each echo against this device's clock) are kept by row.
 */
open class LocationTaskRecord(
    val clock: DeviceHelper,
    taskName: String,
    // The UdpTest result handler's kind: 23 for the verification job.
    private val kind: Int = 0
) : BaseTestTask(
    ServiceLocator.sdkComponent.jobIdFactory(), ServiceLocator.sdkComponent.eventRecorder(), clock,
    ServiceLocator.sdkComponent.continuousNetworkDetector(), ServiceLocator.sdkComponent.serviceStateDetector(),
    ServiceLocator.sdkComponent.connectionRepository(), taskName
) {
    lateinit var udpConfigItem: UdpConfig2
    val serverInfoStore = ServiceLocator.sdkComponent.sharedJobDataRepository()
    val tokenVerifier = KeyValidator()
    /**
     * The same KeyValidator instance as tokenVerifier under a second name; the UdpTest is given
     * tokenVerifier.
     */
    val udpResponseValidator = tokenVerifier
    var result: Any? = null
    @Volatile var isActive = false
    var serverName = ""
    var isBackground = false
    var verifiedResponseCount = 0
    var serverLatency = 0L
    var serverDelayNanos = 0L
    val metrics = LinkedHashMap<String, MetricValue>()
    val responseStates = ArrayList<Int>()
    val payloadStates = ArrayList<Int>()
    val rawResponses = ArrayList<String>()
    // By row: the packets sent, their first echoes and those echoes' ages in ns.
    val clientResponses = HashMap<Int, PacketInfo>()
    val serverResponses = HashMap<Int, PacketInfo>()
    val latencies = HashMap<Int, Long?>()
    /**
     * These three getters return the maps themselves, not copies, so a write through either name
     * is seen through both.
     */
    val payloadsSent get() = clientResponses
    val payloadsReceived get() = serverResponses
    val responseAgesInNanosMapping get() = latencies
    val jobType get() = getTestType()

    override fun getTestType(): String = "UDP"

    fun getOwnerId(): Long = 0L

    // The metrics added so far as JSON ({"RESPONSE_STATES": "[1, 1]", ...}), null when none were.
    fun getExtraInfo(): String? = metrics.takeIf { it.isNotEmpty() }?.let { m -> JSONObject(m.mapValues { it.value.value }).toString() }

    fun addMetric(name: String, value: MetricValue) {
        metrics[name] = value
    }

    override fun runTest(scheduledTimeMs: Long, dataEndpoint: String, inBackground: Boolean) {
        super.runTest(scheduledTimeMs, dataEndpoint, inBackground)
        serverName = dataEndpoint
        isBackground = inBackground
        // Throws when the request has no task, when the item list is empty (first()) or when the
        // item is not a UdpConfig2; at that point only super.runTest has run.
        udpConfigItem = getRequest().task!!.configRepository.config.measurementConfig.udpConfig.udpConfigItems.first() as UdpConfig2
        val test = UdpTest(
            ExposureRunnable(udpConfigItem), tokenVerifier, ServiceLocator.sdkComponent.screenStatus(),
            Executors.defaultThreadFactory(), null, false
        )
        test.logger = this
        test.testItem = TypedHandler(this, kind)
        // isActive is volatile so that other threads see it true only while the test's runTest
        // call is in progress.
        isActive = true
        test.runTest()
        isActive = false
        // Marking the job finished before onComplete means the listener always sees a finished
        // job.
        markFinished(scheduledTimeMs)
        getListener()?.onComplete(getTestType(), result)
    }

    companion object {
        /** The progress entry of a packet sent (sent) or an echo received. */
        fun buildResult(task: LocationTaskRecord, sent: Boolean, packet: PacketInfo): String =
            (if (sent) "SENT " else "RECEIVED ") + packet.row + (if (sent) "" else ":" + packet.column)
    }
}
