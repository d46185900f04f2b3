/*
 * Runs one of two network measurements, chosen by the constructor used: mode 0 sends a UDP probe
 * burst to the nearest configured server and turns the timings into a NetworkTestResult, and mode
 * 1 runs a traceroute against a shared or configured endpoint and reports a TracerouteResult.
 * runTest is the entry point for both modes. It calls the base runTest, records START, STOP and
 * ERROR events through startTest, marks the task finished and hands the result to the listener's
 * onComplete. In mode 0 the probe polling runs in the calling thread: the container built in
 * runTest wires this task in as its result and error listener, the probe loop waits on the
 * NetTester monitor, and the latch is counted down before it is awaited. createResult needs
 * config, so it must run after runTest has loaded it.
 */
package measurement

import android.content.Context
import android.location.Location
import android.os.SystemClock
import callback.PacketCallback
import traceroute.Traceroute
import app.config2.ServerResponseTestConfig
import app.config2.ServerResponseTestServer
import app.config2.TracerouteEndpoint
import n8.ComponentContainer
import net.syrovel.ContinuousNetworkDetector
import net.syrovel.ServiceStateDetector
import app.errors.ErrorHandler
import job.JobIdFactory
import listener.TaskCallback
import location.LocationRepository
import app.network.monitor.ScreenStatus
import network.listener.ConnectionRepository
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import probe.PacketSender
import evrovia.TestStatus
import evrovia.NetTester
import evrovia.ProbeResult
import events.ClientBuilder
import result.NetworkTestResult
import result.TracerouteResult
import app.sensing.DeviceHelper
import telemetry.data.KeyValuePair
import telemetry.data.TimedEvent
import app.speedtest.ThroughputServerResponseTestResult
import app.jobs.ScheduledJobFactory
import app.validation.KeyValidator
import app.security.SecurityLevel
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.SocketException
import java.net.UnknownHostException
import java.util.Arrays
import java.util.Timer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory

/**
 * Holds state for both modes in one object, and fields set by only one constructor stay null in
 * the other mode. The mode-0 path dereferences factory, locationRepository, latch and validator
 * with !!, and the mode-1 path does the same with tracerouteLibrary, sharedJobDataRepository and
 * scheduler.
 */
class NetworkTestTask : BaseTestTask {
    /**
     * Selects the branch in runTest and stop: 0 for the server-response probe and 1 for
     * traceroute. Each constructor sets it once.
     */
    @JvmField
    val mode: Int

    @JvmField
    var context: Context? = null
    @JvmField
    var factory: ScheduledJobFactory? = null
    @JvmField
    val dateTimeRepository: DeviceHelper
    @JvmField
    var config: ServerResponseTestConfig? = null
    /**
     * Created only in mode 0 with count 1. runTest counts it down after storing the result and
     * then awaits it, so a second runTest on the same instance finds it already at zero.
     */
    @JvmField
    var latch: CountDownLatch? = null
    /**
     * Holds the mode-0 outcome as a ThroughputServerResponseTestResult, which runTest casts back
     * when building the result.
     */
    @JvmField
    var result: Any? = null
    /**
     * The container built by runTest in mode 0, kept after the run.
     */
    @JvmField
    var testParams: ComponentContainer? = null
    @JvmField
    var locationRepository: LocationRepository? = null
    @JvmField
    var validator: KeyValidator? = null
    /**
     * Timer for the traceroute timeout, created in mode 1. runTest cancels it afterwards, and a
     * cancelled Timer rejects new tasks with IllegalStateException, so the traceroute branch can
     * schedule its timeout only once per instance.
     */
    @JvmField
    var scheduler: Timer? = null
    @JvmField
    var tracerouteLibrary: Traceroute? = null
    @JvmField
    var sharedJobDataRepository: ComponentContainer? = null
    @JvmField
    var crashReporter: ErrorHandler? = null
    /**
     * An empty JSONArray in mode 1 that goes into the TracerouteResult as the same object, so
     * whatever has been added to it by then goes with the result.
     */
    @JvmField
    var dataSource: Any? = null
    /**
     * Traceroute text output and summary, read as they stand when the result is built and possibly
     * still null.
     */
    @JvmField
    var tracerouteOutput: String? = null
    @JvmField
    var tracerouteSummary: String? = null
    /**
     * Callback handed to the traceroute library on start, built with this task as its owner.
     */
    @JvmField
    var tracerouteListener: TaskCallback? = null

    /**
     * Server-response mode: mode 0, with a latch of count 1 that runTest() counts down once the
     * result is stored.
     */
    constructor(
        context: Context,
        factory: ScheduledJobFactory,
        dateTimeRepository: DeviceHelper,
        validator: KeyValidator,
        jobIdFactory: JobIdFactory,
        eventRecorder: ClientBuilder,
        continuousNetworkDetector: ContinuousNetworkDetector,
        serviceStateDetector: ServiceStateDetector,
        locationRepository: LocationRepository,
        connectionRepository: ConnectionRepository,
        taskName: String
    ) : super(
        jobIdFactory,
        eventRecorder,
        dateTimeRepository,
        continuousNetworkDetector,
        serviceStateDetector,
        connectionRepository,
        taskName
    ) {
        this.context = context
        this.factory = factory
        this.dateTimeRepository = dateTimeRepository
        this.validator = validator
        this.locationRepository = locationRepository
        this.mode = 0
        this.testName = "THROUGHPUT_SERVER_RESPONSE"
        latch = CountDownLatch(1)
    }

    /**
     * Traceroute mode: mode 1, with a fresh Timer, an empty JSONArray for the result data and the
     * callback passed to the library. context, factory, validator, locationRepository and latch
     * stay null.
     */
    constructor(
        dateTimeRepository: DeviceHelper,
        tracerouteLibrary: Traceroute,
        eventRecorder: ClientBuilder,
        continuousNetworkDetector: ContinuousNetworkDetector,
        serviceStateDetector: ServiceStateDetector,
        sharedJobDataRepository: ComponentContainer,
        crashReporter: ErrorHandler,
        connectionRepository: ConnectionRepository,
        jobIdFactory: JobIdFactory,
        taskName: String
    ) : super(
        jobIdFactory,
        eventRecorder,
        dateTimeRepository,
        continuousNetworkDetector,
        serviceStateDetector,
        connectionRepository,
        taskName
    ) {
        this.dateTimeRepository = dateTimeRepository
        this.tracerouteLibrary = tracerouteLibrary
        this.sharedJobDataRepository = sharedJobDataRepository
        this.crashReporter = crashReporter
        this.mode = 1
        this.testName = "TRACEROUTE"
        this.scheduler = Timer()
        this.dataSource = JSONArray()
        this.tracerouteListener = TaskCallback(this, 22)
    }

    /**
     * Returns the testName fixed by the constructor, THROUGHPUT_SERVER_RESPONSE in mode 0 and
     * TRACEROUTE in mode 1. createResult uses it as the result's test type.
     */
    override fun getTestType(): String {
        return testName
    }

    /**
     * Blocks the calling thread while the mode-0 probe runs. Both branches end by calling
     * markFinished and then the listener's onComplete, and in mode 1 taskId also keys the shared
     * host and IP lookup.
     */
    override fun runTest(taskId: Long, dataEndpoint: String, requiresScheduling: Boolean) {
        if (mode == 0) {
            super.runTest(taskId, dataEndpoint, requiresScheduling)
            // Loads the config first, because getConfig() below and createResult later throw while
            // config is still null.
            config = getRequest().task!!.configRepository.config.measurementConfig.serverResponseTestConfig

            result = ThroughputServerResponseTestResult()

            val testFactory = this.factory!!
            val config = getConfig()
            val repository = locationRepository!!
            val screenStatus = testFactory.screenStatus
            val threadFactory = testFactory.threadFactory
            // The container carries the config, the location repository, the thread-stats tagger,
            // the thread factory and this task as both listeners. The code below reads everything
            // back out with casts, so each cast target must match what was stored here.
            val componentContainer = ComponentContainer()
            componentContainer.config = config
            componentContainer.locationRepository = repository
            componentContainer.trafficStatTagger = screenStatus
            componentContainer.threadFactory = threadFactory

            this.testParams = componentContainer
            componentContainer.resultListener = this
            componentContainer.errorListener = this
            val container = componentContainer

            var throughputResult = ThroughputServerResponseTestResult()
            // The result listener is this task, so the START event is recorded on it before server
            // selection.
            val task = container.resultListener as NetworkTestTask?
            task?.startTest("START", emptyArray())

            val locationRepo = container.locationRepository as LocationRepository
            val currentLocation = locationRepo.lastLocation
            val testConfig = container.config as ServerResponseTestConfig
            val servers = testConfig.testServers
            var primaryServer: ServerResponseTestServer? = null

            // Picks the configured server nearest to the last known location. With no servers, no
            // location or invalid device coordinates, primaryServer stays null and the default
            // server is used.
            try {
                if (servers.isNotEmpty()) {
                    if (currentLocation != null) {
                        val dataService = Location("LastDevLoc")
                        dataService.setLatitude(currentLocation.latitude)
                        dataService.setLongitude(currentLocation.longitude)

                        // Device coordinates outside the latitude and longitude ranges skip the
                        // distance search entirely.
                        val dataServiceFlag = dataService.latitude in -90.0..90.0 && dataService.longitude in -180.0..180.0
                        if (dataServiceFlag) {
                            var minDistance = Double.MAX_VALUE
                            for (server in servers) {
                                val serverLat = server.latitude
                                val serverLon = server.longitude

                                // A server with latitude or longitude exactly 0.0 is skipped even
                                // when the other coordinate is valid, for example a server at
                                // (0.0, 13.4).
                                if (serverLat == 0.0 || serverLon == 0.0) continue

                                val serverLocation = Location("Server Loc")
                                serverLocation.setLatitude(server.latitude)
                                serverLocation.setLongitude(serverLon)

                                val serverLocationFlag = serverLocation.latitude in -90.0..90.0 && serverLocation.longitude in -180.0..180.0
                                if (serverLocationFlag) {
                                    // distanceTo gives meters as a Float, and the strictly-smaller
                                    // test keeps the first of two equally distant servers. For
                                    // example, with the device at (52.0, 13.0), a server at (52.5,
                                    // 13.4) wins over one at (48.0, 2.0).
                                    val distance = serverLocation.distanceTo(dataService).toDouble()
                                    if (distance < minDistance) {
                                        minDistance = distance
                                        primaryServer = server
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // keeps the closest server found before the failure
            }

            // Uses the nearest server's host name and falls back to testServerDefault when no
            // server qualified.
            val selectedServer = if (primaryServer != null) primaryServer.server else testConfig.testServerDefault
            val measurement = NetTester()
            measurement.socket = null
            measurement.finished = false
            val testConfig2 = container.config as ServerResponseTestConfig
            val screenStatus2 = container.trafficStatTagger as ScreenStatus
            val threadFactory2 = container.threadFactory as ThreadFactory
            val callback = container.errorListener as NetworkTestTask?

            val finalResult = synchronized(measurement) {
                // Holding the measurement monitor for the whole probe is required by the wait()
                // call below, which would otherwise throw IllegalMonitorStateException. The
                // ProbeResult starts with status ERROR, so any path that sets no status reports
                // ERROR.
                val probeResult = ProbeResult(
                    testConfig2.packetCount,
                    testConfig2.packetDelayMs,
                    testConfig2.packetSizeBytes,
                    selectedServer,
                    TestStatus.ERROR.value
                )
                measurement.finished = false
                val packetCallback = PacketCallback(measurement)
                // Element 0 of this one-slot array is the progress signal the loop below reads: 0
                // means nothing has been sent yet, a negative value means failure, and any other
                // value means sending has started.
                measurement.sendTimestamps = LongArray(1)
                val thread = Thread.currentThread()
                var sender: PacketSender? = null
                var future: Future<*>? = null
                try {
                    // Calls tagThreadStats on this thread, and the finally block calls
                    // untagThreadStats on the same thread, so every exit path undoes it.
                    screenStatus2.tagThreadStats(thread)
                    // Opening the socket can throw SocketException, which the catch maps to
                    // SOCKET_OPEN_FAILURE.
                    val socket = DatagramSocket()
                    measurement.socket = socket
                    // Any receive on this socket gives up after 2000 ms without data and throws
                    // SocketTimeoutException.
                    socket.soTimeout = 2000
                    // DNS time is measured around getByName alone: a lookup started at elapsed
                    // time 100000 and done at 100045 stores 45 ms. An UnknownHostException from
                    // here becomes DNS_ERROR, and because the deadline is taken after the lookup,
                    // lookup time does not shorten the polling window.
                    val lookupStart = SystemClock.elapsedRealtime()
                    val address = InetAddress.getByName(selectedServer)
                    probeResult.dnsLookupTime = (SystemClock.elapsedRealtime() - lookupStart).toInt()
                    probeResult.ipAddress = address.hostAddress
                    measurement.startThread(testConfig2.packetCount, testConfig2.timeoutMs, testConfig2.packetSizeBytes, threadFactory2)
                    // For example, with timeoutMs 5000 and a lookup finishing at elapsed time
                    // 100000, polling stops at 105000.
                    val deadline = SystemClock.elapsedRealtime() + testConfig2.timeoutMs
                    sender = PacketSender(
                        measurement.socket,
                        address,
                        testConfig2.packetCount,
                        testConfig2.packetSizeBytes,
                        testConfig2.packetDelayMs,
                        testConfig2.port,
                        testConfig2.randomizePayload,
                        testConfig2.verificationVersion,
                        packetCallback,
                        threadFactory2
                    )
                    // Starts sending. The returned Future is cancelled in finally without
                    // interrupting, and the sender's executor is shut down there as well.
                    future = sender.start()
                    // The labelled run block lets each outcome set a status and jump past the
                    // rest. Only the path where the loop ends with finished true reaches the
                    // stored results.
                    run collect@{
                        while (!measurement.finished) {
                            val started = measurement.sendTimestamps[0] != 0L
                            val failed = measurement.sendTimestamps[0] < 0L
                            // Before the deadline and with no failure, wait(20) releases the
                            // monitor for up to 20 ms so other threads synchronizing on
                            // measurement can update it, and then the flags are read again.
                            if (SystemClock.elapsedRealtime() < deadline && !failed) {
                                (measurement as java.lang.Object).wait(20L)
                                continue
                            }
                            // A failure ends the wait at once without waiting for the deadline: -1
                            // maps to ERROR, and any other negative value, such as -2, maps to
                            // SEND_PACKET_ERROR.
                            if (failed) {
                                probeResult.status = if (measurement.sendTimestamps[0] == -1L)
                                    TestStatus.ERROR.value
                                else
                                    TestStatus.SEND_PACKET_ERROR.value
                                return@collect
                            }
                            // Reached only after the deadline. If nothing was sent the status is
                            // ERROR; otherwise the packets went out but finished never became
                            // true, which gives TIMEOUT.
                            if (!started) {
                                probeResult.status = TestStatus.ERROR.value
                                return@collect
                            }
                            probeResult.status = TestStatus.TIMEOUT.value
                            return@collect
                        }
                        val errorStatus = TestStatus.ERROR
                        // The stored status under srtest_5, defaulting to ERROR, is used only when
                        // the packet times under srtest_2 are missing or their first entry is 0.
                        val storedStatus = measurement.results.getInt("srtest_5", errorStatus.value)
                        val packetTimes = measurement.results.getLongArray("srtest_2")
                        if (packetTimes != null && packetTimes[0] != 0L) {
                            val packetData = measurement.results.getIntArray("srtest_3")
                            // Pairs the send timestamps with the packet times and data from the
                            // bundle, and copies the sent and received payloads for the
                            // verification that createResult does later.
                            probeResult.setPacketTimes(measurement.sendTimestamps, packetTimes, packetData)
                            probeResult.sentPayloads = measurement.sentPayloads
                            val serializable = measurement.results.getSerializable("srtest_6") as List<ByteArray?>?
                            if (serializable != null) {
                                probeResult.receivedPayloads = serializable
                            }
                            // computeStats fills the statistics into probeResult and sets success,
                            // which then selects COMPLETED or ERROR.
                            NetTester.computeStats(
                                testConfig2,
                                packetTimes,
                                measurement.sendTimestamps,
                                packetData,
                                probeResult
                            )
                            if (probeResult.success) {
                                probeResult.status = TestStatus.COMPLETED.value
                                return@collect
                            }
                            probeResult.status = errorStatus.value
                            return@collect
                        }
                        probeResult.status = storedStatus
                    }
                } catch (e: Exception) {
                    // Only DNS and socket-open failures get their own status, and other exceptions
                    // keep the status set so far. In each case an ERROR event carries the mapped
                    // status value.
                    var value = TestStatus.ERROR.value
                    if (e is UnknownHostException) {
                        value = TestStatus.DNS_ERROR.value
                        probeResult.status = value
                    } else if (e is SocketException) {
                        value = TestStatus.SOCKET_OPEN_FAILURE.value
                        probeResult.status = value
                    }
                    callback?.startTest("ERROR", arrayOf(KeyValuePair(value, "THROUGHPUT_SERVER_RESPONSE_TEST_STATUS")))
                } finally {
                    // Cleanup runs on every path in this order: stop the measurement thread, close
                    // the socket if it is still open, cancel the send task, shut down the sender's
                    // executor and untag the thread.
                    measurement.stopThread()
                    val openSocket = measurement.socket
                    if (openSocket != null && !openSocket.isClosed) {
                        measurement.socket!!.close()
                    }
                    future?.cancel(false)
                    if (sender != null) {
                        sender.executor.shutdown()
                    }
                    screenStatus2.untagThreadStats(thread)
                }
                // The probe result is the value of the synchronized block and becomes finalResult.
                probeResult
            }

            // Copies the probe outcome into the throughput result. Host name and IP address are
            // joined into one string separated by a single comma.
            val tempResult = ThroughputServerResponseTestResult(
                finalResult.minLatency,
                finalResult.maxLatency,
                finalResult.avgLatency,
                finalResult.minJitter,
                finalResult.maxJitter,
                finalResult.avgJitter,
                finalResult.totalPackets,
                finalResult.lostPackets,
                finalResult.lossRate,
                finalResult.lostOrReorderedPackets,
                finalResult.lostOrReorderedRate,
                arrayOf(finalResult.hostname, finalResult.ipAddress).joinToString(","),
                finalResult.seenPackets,
                finalResult.payloadBytes,
                finalResult.interMessageDelayMs,
                finalResult.status,
                finalResult.dnsLookupTime,
                finalResult.sendTimestamps,
                finalResult.receiveTimestamps,
                finalResult.sequenceNumbers,
                finalResult.sentPayloads,
                finalResult.receivedPayloads
            )

            // resultListener is this task, so the result is stored on this instance, STOP is
            // recorded and the latch drops to 0 before the await below, which therefore returns
            // without blocking.
            val bundle = container.resultListener as NetworkTestTask?
            if (bundle != null) {
                bundle.result = tempResult
                bundle.startTest("STOP", emptyArray())
                bundle.latch!!.countDown()
            }

            // Wait for latch
            latch!!.await()

            // createResult runs twice, once for the progress report before markFinished and once
            // for the final result after it, and each call builds its own NetworkTestResult with
            // its own timestamp.
            if (getListener() != null) {
                getListener()!!.onProgress(testName, createResult(result as ThroughputServerResponseTestResult, TimedEvent.toJsonArray(events)))
            }
            markFinished(taskId)

            val testResult = createResult(result as ThroughputServerResponseTestResult, TimedEvent.toJsonArray(events))

            if (getListener() != null) {
                getListener()!!.onComplete(testName, testResult)
            }
        } else {
            // The Timer, created by the traceroute constructor, is read into a local before the
            // base runTest runs.
            val scheduler = this.scheduler
            super.runTest(taskId, dataEndpoint, requiresScheduling)

            // If the library fails to initialise, no trace runs, but the task is still marked
            // finished and a TracerouteResult is still reported.
            if (tracerouteLibrary!!.init(false)) {
                val repository = sharedJobDataRepository!!
                // A host and IP stored for this taskId take precedence and force the trace to use
                // the IP. Both must be non-null and non-blank; otherwise the configured endpoints
                // are used.
                val sharedHost = repository.getHost(taskId)
                val sharedIp = repository.getIp(taskId)
                var tracerouteTarget: TracerouteEndpoint? =
                    if (sharedHost != null && !sharedHost.isBlank() && sharedIp != null && !sharedIp.isBlank()) {
                        TracerouteEndpoint(sharedHost, sharedIp, true)
                    } else {
                        null
                    }

                if (tracerouteTarget == null) {
                    var targetHost = ""
                    val tracerouteConfig = getRequest().task!!.configRepository.config
                    val hostnames = tracerouteConfig.measurementConfig.tracerouteConfig.endpoints
                    // An empty endpoint list gives an empty host, which later skips the trace
                    // entirely.
                    val randomHost = if (hostnames.isEmpty()) "" else hostnames.random()

                    if (!randomHost.isBlank()) {
                        // Resolves the chosen host up front. On SecurityException or
                        // UnknownHostException, targetHost stays empty and the trace gets only the
                        // host name, with forceUseIpAddress false.
                        try {
                            val addr = InetAddress.getByName(randomHost)
                            val hostAddr = addr.hostAddress
                            if (hostAddr != null) {
                                targetHost = hostAddr
                            }
                        } catch (e: SecurityException) {
                            logTag()
                            e.toString()
                        } catch (e: UnknownHostException) {
                            logTag()
                            e.toString()
                        }
                    }
                    tracerouteTarget = TracerouteEndpoint(randomHost, targetHost, false)
                }

                val endpoint = tracerouteTarget
                // The trace runs only for a non-empty host name, which skips it when the config
                // lists no endpoints.
                if (endpoint.endpoint.length > 0) {
                    val config = getRequest().task!!.configRepository.config
                    val minWaitMs = config.measurementConfig.tracerouteConfig.minWaitResponseMs
                    val maxWaitMs = config.measurementConfig.tracerouteConfig.maxWaitResponseMs
                    val maxHops = config.measurementConfig.tracerouteConfig.maxHops
                    val probesPerHop = config.measurementConfig.tracerouteConfig.sendRequestNumberTimes
                    // The timeout is the longest the trace can wait for its answers plus 1000 ms
                    // slack: for example, 30 hops of 3 probes each waiting up to 1000 ms give
                    // 91000 ms.
                    val timeout = maxHops * probesPerHop * maxWaitMs + 1000L

                    // Schedules a TimeoutTask, given the computed timeout and this task, to fire
                    // once after that many milliseconds unless the Timer is cancelled first.
                    scheduler!!.schedule(TimeoutTask(timeout, this), timeout)

                    tracerouteLibrary!!.start(
                        tracerouteListener,
                        endpoint.endpoint,
                        endpoint.ipAddress,
                        endpoint.forceUseIpAddress,
                        maxHops,
                        probesPerHop,
                        minWaitMs,
                        maxWaitMs
                    )
                }
            }
            // Cancelling the Timer drops a TimeoutTask that has not yet fired, and purge then
            // clears cancelled tasks from its queue.
            markFinished(taskId)
            scheduler!!.cancel()
            scheduler.purge()

            // The result carries the JSON data array, the recorded events parsed back into a
            // JSONArray, and the traceroute output and summary as they stand now.
            val array = dataSource as JSONArray?
            val events = TimedEvent.toJsonArray(this.events)
            val output = tracerouteOutput
            val summary = tracerouteSummary
            val tracerouteResult = TracerouteResult(
                0L,
                taskId,
                taskName,
                testName,
                getRequest().task!!.dataEndpoint,
                dateTimeRepository.getCurrentTimeInMillis(),
                array,
                JSONArray(events),
                output,
                summary
            )
            if (getListener() != null) {
                getListener()!!.onComplete(testName, tracerouteResult)
            }
        }
    }

    /**
     * Can be called in either mode, but mode 1 needs tracerouteLibrary, which only the traceroute
     * constructor sets.
     */
    fun stop(taskId: Long) {
        if (this.mode == 0) {
            markFinished(taskId)
            StringBuilder("stop called with: taskId = ").append(taskId).append(", taskName = ").append(taskName)
            return
        }
        // Traceroute mode logs the interruption and stops the library before the test is marked
        // finished. Server-response mode only marks it finished.
        logInfo("STOP", "Test interrupted before completion")
        tracerouteLibrary!!.stop()
        markFinished(taskId)
    }

    /**
     * Builds the NetworkTestResult from a throughput result and the events JSON string, adding
     * payload verification only when verificationVersion is 2. It needs config loaded, which
     * runTest does.
     */
    fun createResult(
        result: ThroughputServerResponseTestResult,
        events: String
    ): NetworkTestResult {
        val testConfig = getConfig()
        val testSize = testConfig.verificationPacketEncryption
        val category = SecurityLevel.fromCode(testSize)
        var status: String? = null
        // Each sent payload gets one check code: 1 if verified, 0 if matched but not verified, -1
        // if no received payload has the same first byte, and -2 if the matched payload's byte 25
        // is not 2. Both lists must be non-null, otherwise no checks are made.
        val historyList = result.sentPacketBytesList
        val list = result.receivedPacketBytesList
        val checks = mutableListOf<Int>()

        if (historyList != null && list != null) {
            for (history in historyList) {
                // Matching compares only byte 0 and takes the first received payload that agrees,
                // so one received payload can match several sent ones with the same first byte.
                var it = list.iterator()
                var found: ByteArray? = null
                while (true) {
                    if (it.hasNext()) {
                        val next = it.next()
                        if (next!![0].toInt() == history!![0].toInt()) {
                            found = next
                            break
                        }
                    } else {
                        found = null
                        break
                    }
                }
                var valid = 0
                if (found != null) {
                    // The matched received payload must hold at least 32 bytes, because bytes 25
                    // to 31 are read here.
                    if (found[25].toInt() != 2) {
                        valid = -2
                    } else {
                        // The six bytes 26 to 31 of the received and the sent payload go to the
                        // validator, together with the SecurityLevel taken from config. The end
                        // index 32 is exclusive.
                        val myMic = found.copyOfRange(26, 32)
                        val serverMic = history?.copyOfRange(26, 32) ?: ByteArray(0)
                        val isValid = this.validator!!.verify(serverMic, myMic, category)
                        if (isValid) {
                            valid = 1
                        }
                    }
                } else {
                    valid = -1
                }
                checks.add(valid)
            }
        }

        // The codes become a string such as [1, -1, -2] for three sent payloads. With no codes,
        // status stays null.
        if (checks.isNotEmpty()) {
            val hashStr = Arrays.toString(checks.toIntArray())
            status = hashStr
        }

        val statusList = status

        // The last two arguments are non-null only when verificationVersion is 2, and then they
        // hold the version itself and the check string. For any other version both are null.
        return NetworkTestResult(
            0L,
            taskId,
            taskName,
            dateTimeRepository.getCurrentTimeInMillis(),
            getRequest().task!!.dataEndpoint,
            getTestType(),
            result.minLatency,
            result.maxLatency,
            result.avgLatency,
            result.minJitter,
            result.maxJitter,
            result.avgJitter,
            result.packetsSent,
            result.packetsDiscarded,
            result.packetsDiscardPercent,
            result.packetsLost,
            result.packetsLostPercent,
            result.testServer,
            result.numberOfPackets,
            result.packetSize,
            result.packetDelay,
            result.testStatus,
            result.dnsLookupTime,
            result.sentTimes,
            result.receivedTimes,
            result.receivedPacketsNumbers,
            events,
            if (getConfig().verificationVersion == 2) getConfig().verificationVersion else null,
            if (getConfig().verificationVersion == 2) statusList else null
        )
    }

    /**
     * Formats the task name and id in brackets; for example, task name job and id 7 give [job:7].
     */
    fun logTag(): String {
        return "[" + taskName + ":" + taskId + "]"
    }

    /**
     * Throws when called before runTest() has loaded the config, for example when createResult is
     * called first.
     */
    fun getConfig(): ServerResponseTestConfig {
        return config
            ?: throw UninitializedPropertyAccessException("lateinit property serverResponseTestConfig has not been initialized")
    }

    @Throws(JSONException::class)
    fun anonymizeIp(json: JSONObject) {
        val ip = json.opt("ip") as? String
        if (ip == null || ip == "*") {
            return  // Early return
        }

        val iface = crashReporter
        val addr: InetAddress
        try {
            // A literal IP is parsed without a lookup, and any other string goes to DNS. A failure
            // is reported to crashReporter, which only the traceroute constructor sets.
            addr = InetAddress.getByName(ip as String)
            if (addr !is Inet4Address && addr !is Inet6Address) {
                return  // Early return
            }
            if (addr.isSiteLocalAddress || addr.isAnyLocalAddress || addr.isLinkLocalAddress || addr.isLoopbackAddress) {
                json.put("ip", "x.x.x.x")
            }
        } catch (e: UnknownHostException) {
            iface!!.captureThrowable(e)
        } catch (e: SecurityException) {
            iface!!.captureThrowable(e)
        }
    }

    /**
     * Records the event with a single key-value pair holding the message and the tag INFO, through
     * the same startTest used for START, STOP and ERROR.
     */
    fun logInfo(event: String, message: String) {
        startTest(event, arrayOf(KeyValuePair(message, "INFO")))
    }
}
