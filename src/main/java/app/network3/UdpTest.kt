/*
 * Runs one UDP echo measurement and then stores its outcome in the task record held by testItem.
 * runTest opens and connects a DatagramChannel and picks a test runner from config.testMode. It
 * then starts two threads from threadFactory that share this object, the channel and
 * startTimeNanos, and blocks until startLatch reaches zero. After that it calls stopTest and
 * copies the send times, response times and packet lists into a UdpTestResult. That result is then
 * written into either a BatteryTaskRecord or a LocationTaskRecord. The running flag pairs the two
 * methods, so each start is matched by at most one stop.
 */
package app.network3

import android.os.SystemClock
import app.measurement.ReceiverRunnable
import app.metrics.MetricValue
import app.network.monitor.ScreenStatus
import app.parser.TypedHandler
import app.result.NetworkStateTaskRecord
import app.result.TestConfig
import app.security.SecurityLevel
import app.validation.KeyValidator
import measurement.BaseTestTask
import measurement.BatteryTaskRecord
import measurement.LocationTaskRecord
import org.json.JSONArray
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.channels.DatagramChannel
import java.util.Collections
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * host, when not blank, replaces the resolved server IP as the reported remote address; validator
 * and strictMode are only passed on to the chosen test runner.
 */
class UdpTest(
    val config: ExposureRunnable,
    val validator: KeyValidator,
    val threadMonitor: ScreenStatus,
    val threadFactory: ThreadFactory,
    var host: String?,
    val strictMode: Boolean,
) {
    /**
     * runTest uses logger on every path, including a failed channel, so it must be assigned first
     * or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var logger: BaseTestTask
    var testItem: TypedHandler? = null
    var startTimeNanos: Long = 0
    var channel: DatagramChannel? = null
    var testRunner: FeatureInfo? = null
    /**
     * The arrays and lists below are replaced at the start of each runTest, so a caller holding an
     * old instance keeps the previous run's data.
     */
    var responsesReceived = ArrayList<PacketInfo>()
    var payloadsSent = ArrayList<PacketInfo>()
    var payloadSentTimes = longArrayOf()
    var responseTimes = longArrayOf()
    /**
     * runTest sets this flag and stopTest clears it, so each method acts once per run even if
     * called again or from another thread.
     */
    val running = AtomicBoolean(false)
    var eventListener: BaseTestTask? = null
    var remoteAddress: String? = null
    var scheduler: JobResultMapper? = null

    /**
     * It starts at zero so await returns at once until runTest installs a latch with count two.
     */
    var startLatch = CountDownLatch(0)

    fun runTest() {
        // getAndSet returns the previous value, so a second call made while a test is running
        // returns without doing anything.
        if (running.getAndSet(true)) return

        val packetCount = config.packetCount
        val serverHost = config.serverHost
        val echoFactor = config.echoFactor

        // For example, packetCount 10 and echoFactor 3 give 30 response slots but only 10 send
        // slots.
        val expectedResponses = packetCount * echoFactor
        payloadSentTimes = LongArray(packetCount)
        responseTimes = LongArray(expectedResponses)
        payloadsSent = ArrayList(packetCount)
        responsesReceived = ArrayList(expectedResponses)

        // -1 marks a slot with no send or no response, and the result code later counts only
        // entries other than -1.
        payloadSentTimes.fill(-1L)
        responseTimes.fill(-1L)

        // A result handler must be set before the test runs.
        testItem!!
        // Released by the two worker threads started below.
        startLatch = CountDownLatch(2)

        threadMonitor.tagThreadStats(Thread.currentThread())
        var address: String?
        try {
            val datagramChannel = DatagramChannel.open()
            channel = datagramChannel
            val localAddress = InetSocketAddress(config.localPort)
            val socket = datagramChannel.socket()
            // 512 * 1024 = 524288 bytes of receive buffer is requested before binding, so bursts
            // of echoes are less likely to be dropped.
            socket.receiveBufferSize = 512 * 1024
            socket.bind(localAddress)
            val dest = InetAddress.getByName(serverHost)
            // A non-blank host overrides the resolved address in what is reported, but the channel
            // still connects to dest.
            address = if (host.isNullOrBlank()) dest.hostAddress else host
            val remoteSocketAddress = InetSocketAddress(dest, config.remotePort)
            datagramChannel.connect(remoteSocketAddress)
        } catch (e: IOException) {
            // On failure the address becomes an empty string, and channel may hold an opened but
            // unconnected channel or stay null.
            logger.getListener()?.onError(logger.getTestType(), e.toString())
            address = ""
        }
        remoteAddress = address
        val openChannel = channel
        // DatagramSocket.getInetAddress returns null when the socket is not connected, so this
        // also catches a failure after open but before connect.
        if (openChannel == null || openChannel.socket().inetAddress == null) {
            logger.startTest("INVALID_DATAGRAM_CHANNEL", emptyArray())
        } else {
            // The four random bytes are handed only to the BundleResult2 thread.
            val nonce = ByteArray(4)
            Random().nextBytes(nonce)

            // elapsedRealtimeNanos keeps counting during deep sleep, and both threads take it as
            // their common start time.
            startTimeNanos = SystemClock.elapsedRealtimeNanos()
            logger.startTest("START", emptyArray())
            val responseCallback = ResponseCallback(this, 0)
            val listener = eventListener as Helpers?

            testRunner =
                when (config.testMode) {
                    1 -> {
                        ContinuousTest(
                            config,
                            openChannel,
                            responseCallback,
                            listener,
                            validator,
                            strictMode,
                        )
                    }

                    2 -> {
                        SingleShotTest(
                            config,
                            openChannel,
                            responseCallback,
                            listener,
                            validator,
                            strictMode,
                        )
                    }

                    else -> {
                        PacketTrainTest(
                            config,
                            openChannel,
                            responseCallback,
                            listener,
                            validator,
                            strictMode,
                        ).also {
                            it.packetIndex = 0
                            it.packetLimit = echoFactor * packetCount
                        }
                    }
                }
            threadFactory
                .newThread(
                    ReceiverRunnable(2, startTimeNanos, this),
                ).start()

            threadFactory
                .newThread(
                    BundleResult2(this, openChannel, nonce, startTimeNanos),
                ).start()
            // On interrupt the flag is restored and execution falls through to stopTest, so
            // results are still recorded.
            try {
                startLatch.await()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
        // running is still true here, so this call closes the channel and stops the runner even
        // when the channel was invalid.
        stopTest()
        logger.startTest("STOP", emptyArray())

        // Copying the lists into unmodifiable lists keeps later changes to the live lists out of
        // the result, but the two time arrays are passed by reference.
        val udpResult =
            UdpTestResult().apply {
                testName = config.testName
                this.packetCount = packetCount
                packetSize = config.packetSize
                packetInterval = config.packetInterval
                this.echoFactor = echoFactor.toFloat()
                this.remoteAddress = this@UdpTest.remoteAddress
                this.serverHost = serverHost
                packetSendTimes = payloadSentTimes
                this.responseTimes = this@UdpTest.responseTimes
                packetPayloadsSent = Collections.unmodifiableList(ArrayList(this@UdpTest.payloadsSent))
                packetPayloadsReceived = Collections.unmodifiableList(ArrayList(this@UdpTest.responsesReceived))
            }

        val handler = testItem!!
        // Kind 23 means the target is a BatteryTaskRecord, and anything else is cast to
        // LocationTaskRecord, which throws ClassCastException if the type differs.
        when (handler.kind) {
            23 -> {
                val taskRecord = handler.target as BatteryTaskRecord
                val serverInfoStore = taskRecord.serverInfoStore
                val responseStates = taskRecord.responseStates
                // Per-packet states are computed only for verification version 2, and otherwise
                // responseStates is left as it was.
                if (taskRecord.udpConfigItem.verificationVersion == 2) {
                    val allSentPackets: List<PacketInfo> = udpResult.packetPayloadsSent

                    val allResponsePackets: List<PacketInfo> = udpResult.packetPayloadsReceived

                    val securityLevel = SecurityLevel.fromCode(taskRecord.udpConfigItem.verificationPacketEncryption)

                    // Each sent packet is matched to the first received packet with the same
                    // packetId, giving -1 for no reply, -2 for a reply whose status is not 2, 1
                    // when the tokens verify and 0 when they do not.
                    allSentPackets.forEach { sent ->
                        val responsePacket =
                            allResponsePackets.firstOrNull {
                                it.packetId ==
                                    sent.packetId
                            }

                        val result =
                            when {
                                responsePacket == null -> -1

                                responsePacket.status != 2 -> -2

                                taskRecord.tokenVerifier.verify(
                                    sent.first6bytes,
                                    responsePacket.first6bytes,
                                    securityLevel,
                                ) ->
                                    1

                                else -> 0
                            }
                        responseStates.add(result)
                    }
                }
                // An empty list yields null, and otherwise a string such as "[1, -1, 0]".
                val responseStatesText =
                    if (responseStates.isNotEmpty()) responseStates.toIntArray().contentToString() else null

                taskRecord.result =
                    NetworkStateTaskRecord(
                        taskRecord.getOwnerId(),
                        taskRecord.taskId,
                        taskRecord.taskName,
                        taskRecord.serverName,
                        taskRecord.jobType,
                        System.currentTimeMillis(),
                        udpResult.packetCount,
                        udpResult.packetSize,
                        udpResult.packetInterval,
                        udpResult.echoFactor,
                        null,
                        udpResult.remoteAddress,
                        udpResult.serverHost,
                        udpResult.packetSendTimes.contentToString(),
                        udpResult.responseTimes.contentToString(),
                        null,
                        taskRecord.isBackground,
                        taskRecord.getExtraInfo(),
                        udpResult.testName!!,
                        responseStatesText,
                        taskRecord.udpConfigItem.verificationVersion,
                    )
                // Host and IP are stored under the task id, and the IP is an empty string when the
                // channel could not be set up.
                serverInfoStore.setHost(udpResult.serverHost, taskRecord.taskId)

                serverInfoStore.setIp(udpResult.remoteAddress, taskRecord.taskId)
            }

            else -> {
                val taskRecord = handler.target as LocationTaskRecord
                val serverInfoStore = taskRecord.serverInfoStore
                val sentPayloads = taskRecord.payloadsSent
                val receivedPayloads = taskRecord.payloadsReceived
                val responseAges = taskRecord.responseAgesInNanosMapping
                val payloadStates = taskRecord.payloadStates
                val responseStates = taskRecord.responseStates
                val rawResponses = taskRecord.rawResponses
                rawResponses.clear()
                // Each index up to numberPacketsToSend gets exactly one entry in payloadStates,
                // responseStates and rawResponses, so all three stay aligned by packet index.
                for (i in 0 until taskRecord.udpConfigItem.numberPacketsToSend) {
                    val payloadSent = sentPayloads[i]
                    val payloadRecv = receivedPayloads[i]
                    if (payloadSent != null && payloadRecv != null) {
                        val responseBytes = payloadRecv.serverVerificationResponseBytes
                        val tokenValid =
                            taskRecord.tokenVerifier.verify(payloadSent.securityToken, payloadRecv.securityToken, null)
                        // A valid server response has 8 bytes that are not all zero.
                        val responseValid =
                            with(taskRecord.udpResponseValidator) {
                                responseBytes.size == 8 &&
                                    responseBytes.any {
                                        it != 0.toByte()
                                    }
                            }

                        // Only pairs where both the token and the server response pass add to
                        // verifiedResponseCount.
                        if (tokenValid && responseValid) {
                            taskRecord.verifiedResponseCount++
                        }
                        responseStates.add(if (responseValid) 1 else 0)
                        payloadStates.add(if (tokenValid) 1 else 0)
                        // Each byte becomes two lowercase hex digits, with negative bytes shown
                        // unsigned, so 0x0A, 0xFF becomes "0aff"; a missing pair is stored as "-1"
                        // instead.
                        rawResponses.add(responseBytes.joinToString("") { "%02x".format(it) })
                    } else {
                        payloadStates.add(-1)
                        responseStates.add(-1)
                        rawResponses.add("-1")
                    }
                }
                taskRecord.addMetric(
                    "RESPONSE_STATES",
                    MetricValue(responseStates.toString(), "CUSTOM"),
                )
                taskRecord.addMetric(
                    "PAYLOAD_STATES",
                    MetricValue(payloadStates.toString(), "CUSTOM"),
                )
                // Ages are converted to whole milliseconds, for example 2_500_000 ns to 2, and
                // missing ones become -1. The list is dropped when it is empty or all -1, so no
                // RESPONSE_AGES metric is added.
                val ages =
                    (0 until taskRecord.udpConfigItem.numberPacketsToSend).map { i ->
                        responseAges[i]?.let { TimeUnit.NANOSECONDS.toMillis(it) } ?: -1L
                    }.takeIf {
                        it.isNotEmpty() && !it.all { age -> age == -1L }
                    }

                ages?.let {
                    taskRecord.addMetric("RESPONSE_AGES", MetricValue(it.toString(), "CUSTOM"))
                }

                val sendTimes = udpResult.packetSendTimes
                val receiveTimes = udpResult.responseTimes
                // Send and receive counts exclude -1 slots, and a serverLatency of 0 becomes null.
                // The receive-time string is dropped when every slot is -1, but it is kept when
                // the array is empty.
                taskRecord.result =
                    TestConfig(
                        taskRecord.getOwnerId(),
                        taskRecord.taskId,
                        taskRecord.taskName,
                        taskRecord.serverName,
                        taskRecord.jobType,
                        System.currentTimeMillis(),
                        udpResult.testName!!,
                        sendTimes?.count { it != -1L },
                        receiveTimes?.count { it != -1L },
                        taskRecord.verifiedResponseCount,
                        taskRecord.getExtraInfo(),
                        taskRecord.serverLatency.takeIf { it != 0L },
                        sendTimes?.contentToString(),
                        receiveTimes?.takeIf { it.isEmpty() || it.any { time -> time != -1L } }?.contentToString(),
                        payloadStates.count {
                            // This holds only when every packet index produced a valid token, so a
                            // single missing pair makes it false.
                            it == 1
                        } == taskRecord.udpConfigItem.numberPacketsToSend,
                        responseStates.count {
                            // This holds when at least one server response passed the 8-byte
                            // check.
                            it == 1
                        } > 0,
                        responseAges.values.filterNotNull().takeIf { it.isNotEmpty() }?.let { nonNullDelays ->
                            val avgDelayNanos = nonNullDelays.sum() / nonNullDelays.size
                            // Integer division truncates both steps, so ages of 3_000_000 and
                            // 4_000_000 ns average to 3_500_000 ns and then to 3 ms.
                            TimeUnit.NANOSECONDS.toMillis(
                                avgDelayNanos
                            )
                        },
                        rawResponses.takeIf { r -> r.any { p -> p.isNotEmpty() && p != "-1" } }?.let {
                            // The raw hex strings are serialized as a JSON array only when at
                            // least one entry is a real response rather than "-1" or empty.
                            JSONArray(
                                rawResponses,
                            ).toString()
                        },
                    )

                serverInfoStore.setHost(udpResult.serverHost, taskRecord.taskId)

                serverInfoStore.setIp(udpResult.remoteAddress, taskRecord.taskId)
            }
        }
    }

    fun stopTest() {
        // Only the first call after a start does anything, and later calls return here.
        if (!running.getAndSet(false)) return
        threadMonitor.untagThreadStats(Thread.currentThread())
        channel?.let {
            if (it.isOpen) {
                // SOCKET_CLOSED is logged only when the channel was still open.
                logger.startTest("SOCKET_CLOSED", emptyArray())
            }
            try {
                channel?.close()
            } catch (e: IOException) {
                // The socket is closed below either way.
            } finally {
                try {
                    // The underlying socket close is attempted even if channel.close threw.
                    channel?.socket()?.close()
                } catch (e: Exception) {
                    // Ignored: the socket may already be closed.
                }
            }
        }

        // cancel(true) interrupts the scheduled job if it is running.
        scheduler?.job?.cancel(true)
        // Setting stopped before shutdownNow allows the runner's tasks to see the flag, and then
        // shutdownNow interrupts the executor's threads before release is called.
        testRunner?.let { runner ->
            runner.stopped.set(true)
            runner.callback.owner.logger.startTest("TEST_STOPPED", emptyArray())
            runner.executor.shutdownNow()
            runner.release()
        }
    }
}
