/*
 * Runs one of two network tests, chosen by the constructor that created the object: a latency test
 * against a list of servers, or a multi-threaded upload speed test. runTest drives the chosen test
 * on the calling thread and hands runners this object as their callback. It then blocks on a
 * one-shot latch until onDone or onFinished releases it. The latency branch stores its mapped
 * latency results in the shared ComponentContainer under the task id, and the upload branch reads
 * them back for the same id, so latency data reaches an upload record only if the latency test ran
 * first. Progress and final records (BackoffTaskRecord for latency, ExactTaskRecord for upload) go
 * to the listener through onProgress and onComplete.
 */
package measurement

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import b2.NetworkTypeProvider
import app.networkstate.NetworkRepository
import ba.AsyncUtils
import ba.LatencyItem
import ba.LatencyRunnable
import ba.ScheduledTimeout
import ba.ServerSelector
import ba.SpeedTestRunner
import ba.TestCallback
import ba.TestType
import ba.TimeoutTask
import ba.UploadCallback
import ba.UploadMode
import ba.UploadServiceProvider
import app.trigger.TelephonyFactory
import ca.RunnerAction
import app.worker.AkamaiProvider
import app.worker.AkamaiSecureProvider
import app.worker.CloudflareProvider
import app.worker.CloudflareSecureProvider
import app.worker.CloudfrontProvider
import app.worker.CloudfrontSecureProvider
import app.worker.UploadTestRunner
import app.worker.WorkerTask
import app.result.BackoffTaskRecord
import app.result.ExactTaskRecord
import app.result.LatencyResult
import app.telemetry.DeviceConnectionJsonMapper
import events.ClientBuilder
import app.sensing.DeviceHelper
import config.mapper.ConfigMapper
import n8.ComponentContainer
import na.TimeSource
import job.JobIdFactory
import app.network.monitor.KeyValueRepository
import net.syrovel.ContinuousNetworkDetector
import net.syrovel.ServiceStateDetector
import app.network2.NetworkIdTracker
import app.jobs.Mapper
import app.jobs.ScheduledJobFactory
import app.jobs.Transformer
import app.sdk2.AppInfo
import app.sdk2.DeviceSdk
import u9.ServerEndpoint
import app.errors.ErrorHandler
import w3.HashUtils
import network.listener.ConnectionRepository
import java.util.Collections
import java.util.Timer
import java.util.concurrent.BrokenBarrierException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CyclicBarrier

/**
 * Runs either a latency test or an upload speed test, depending on which constructor created it.
 */
class ErrorReporter : BaseTestTask, TestCallback {
    // 0: latency test, 1: upload speed test
    private val kind: Int
    /**
     * Holds the Context in latency mode, which runTest casts back. In upload mode it holds the
     * mapper passed as latencyResultItemMapper, which is cast to Mapper when stored latency
     * results are turned back into LatencyItems.
     */
    private val helper: Any
    private val testFactory: ScheduledJobFactory
    private val connectionSwitcherFactory: KeyValueRepository
    private val telephonyFactory: TelephonyFactory
    private val speedTestConfigMapper: ConfigMapper
    /**
     * Holds the mapper in latency mode, which collectLatencyResults casts to Transformer. In
     * upload mode it holds the crashReporter.
     */
    private val extra: Any
    private val componentContainer: ComponentContainer
    private val dateTimeRepository: DeviceHelper
    private val networkStateRepository: NetworkRepository
    /**
     * Has a count of one, so the first countDown from onDone or onFinished releases runTest and
     * any later calls have no effect. The latch is never reset, so only the first wait on an
     * instance blocks.
     */
    private val finishedLatch: CountDownLatch
    private val testType: String
    /**
     * Holds the latest BackoffTaskRecord in latency mode, set by buildSummary. In upload mode it
     * holds the UploadTestRunner. Every read casts it according to kind.
     */
    private var currentJob: Any? = null
    /**
     * Created in runTest. Until then, buildResult and buildSummary report -1 as the connection
     * state.
     */
    private var networkMonitor: NetworkIdTracker? = null
    /**
     * The measurement being accumulated. runTest creates it, and in latency mode onResult replaces
     * it with each instance the runner reports.
     */
    private var uploadCallback: UploadCallback? = null

    constructor(
        context: Context,
        networkStateRepository: NetworkRepository,
        telephonyFactory: TelephonyFactory,
        latencyResultItemMapper: DeviceConnectionJsonMapper,
        eventRecorder: ClientBuilder,
        dateTimeRepository: DeviceHelper,
        speedTestConfigMapper: ConfigMapper,
        taskName: String,
        sharedJobDataRepository: ComponentContainer,
        jobIdFactory: JobIdFactory,
        connectionSwitcherFactory: KeyValueRepository,
        continuousNetworkDetector: ContinuousNetworkDetector,
        serviceStateDetector: ServiceStateDetector,
        testFactory: ScheduledJobFactory,
        connectionRepository: ConnectionRepository
    ) : super(
        jobIdFactory,
        eventRecorder,
        dateTimeRepository,
        continuousNetworkDetector,
        serviceStateDetector,
        connectionRepository,
        taskName
    ) {
        // Kind 0 selects the latency branch in every callback and in runTest.
        kind = 0
        this.helper = context
        this.testFactory = testFactory
        this.networkStateRepository = networkStateRepository
        this.telephonyFactory = telephonyFactory
        this.speedTestConfigMapper = speedTestConfigMapper
        this.extra = latencyResultItemMapper
        this.componentContainer = sharedJobDataRepository
        this.dateTimeRepository = dateTimeRepository
        this.connectionSwitcherFactory = connectionSwitcherFactory
        finishedLatch = CountDownLatch(1)
        testType = "LATENCY"
    }

    constructor(
        context: Context,
        testFactory: ScheduledJobFactory,
        speedTestConfigMapper: ConfigMapper,
        latencyResultItemMapper: DeviceConnectionJsonMapper,
        sharedJobDataRepository: ComponentContainer,
        telephonyFactory: TelephonyFactory,
        networkStateRepository: NetworkRepository,
        dateTimeRepository: DeviceHelper,
        connectionSwitcherFactory: KeyValueRepository,
        serviceStateDetector: ServiceStateDetector,
        crashReporter: ErrorHandler,
        eventRecorder: ClientBuilder,
        continuousNetworkDetector: ContinuousNetworkDetector,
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
        // Kind 1 selects the upload branch in every callback and in runTest.
        kind = 1
        this.testFactory = testFactory
        this.speedTestConfigMapper = speedTestConfigMapper
        this.helper = latencyResultItemMapper
        this.componentContainer = sharedJobDataRepository
        this.telephonyFactory = telephonyFactory
        this.networkStateRepository = networkStateRepository
        this.dateTimeRepository = dateTimeRepository
        this.connectionSwitcherFactory = connectionSwitcherFactory
        extra = crashReporter
        finishedLatch = CountDownLatch(1)
        testType = "UPLOAD_SPEED"
    }

    private fun init() {}

    /**
     * Callbacks that arrive while the task is not running, or with a null measurement, are
     * ignored. In latency mode the measurement is kept, the summary record is rebuilt from it, and
     * that record is reported as progress. In upload mode a full ExactTaskRecord is built and
     * reported.
     */
    public override fun onResult(uploadCallback: UploadCallback?) {
        when (this.kind) {
            0 -> if (this.getRunning() && uploadCallback != null) {
                this.uploadCallback = uploadCallback
                buildSummary()
                val backoffTaskRecord = currentJob as BackoffTaskRecord?
                if (backoffTaskRecord != null) {
                    val taskListener = this.getListener()
                    taskListener?.onProgress(this.testType, backoffTaskRecord)
                }
            }
            else -> if (this.getRunning() && uploadCallback != null) {
                val exactTaskRecord: ExactTaskRecord = buildResult(uploadCallback)
                val taskListener2 = this.getListener()
                taskListener2?.onProgress(this.testType, exactTaskRecord)
            }
        }
    }

    /**
     * Only upload mode releases the latch here. Latency mode waits for onDone instead.
     */
    public override fun onFinished() {
        when (this.kind) {
            0 -> {}
            else -> this.finishedLatch.countDown()
        }
    }

    /**
     * Latency mode marks the start through startTest with "START". Upload mode reports an initial
     * record built from the measurement the runner passes in.
     */
    public override fun onStart(uploadCallback: UploadCallback?) {
        when (this.kind) {
            0 -> {
                uploadCallback?.toString()
                startTest("START", emptyArray())
            }
            else -> if (uploadCallback != null) {
                val exactTaskRecord: ExactTaskRecord = buildResult(uploadCallback)
                val taskListener = this.getListener()
                taskListener?.onProgress(this.testType, exactTaskRecord)
            }
        }
    }

    /**
     * Both modes release the latch here, which lets the blocked runTest continue with the final
     * records.
     */
    public override fun onDone() {
        when (this.kind) {
            0 -> {
                val backoffTaskRecord = currentJob as BackoffTaskRecord?
                backoffTaskRecord?.toString()
                this.finishedLatch.countDown()
            }
            else -> this.finishedLatch.countDown()
        }
    }

    public override fun getTestType(): String {
        return this.testType
    }

    /**
     * Blocks the calling thread until the runner signals completion, so this must not be called on
     * a thread that the runner's callbacks need.
     */
    public override fun runTest(scheduledTimeMs: Long, dataEndpoint: String, inBackground: Boolean) {
        when (this.kind) {
            0 -> {
                super.runTest(scheduledTimeMs, dataEndpoint, inBackground)
                val speedTestData = getRequest().config.speedTest
                val speedTestParams = speedTestConfigMapper!!.map(speedTestData)
                // The monitor must exist before any record is built; otherwise the connection
                // state in the records is -1.
                this.networkMonitor = NetworkIdTracker(this.connectionSwitcherFactory.networkStateRepository as NetworkRepository,
                    this.connectionSwitcherFactory.telephonyFactory as TelephonyFactory)
                val connectionType: Int = this.networkStateRepository!!.getConnectionType()
                // The starting measurement holds the current connection type and signal level,
                // plus an empty latency list that the server loop below fills.
                this.uploadCallback = UploadCallback(connectionType, this.telephonyFactory!!.createTelephony().getSignalLevel(), ArrayList<LatencyItem>())
                val jobFactory: ScheduledJobFactory = this.testFactory
                val list = speedTestParams.latencyServers
                // The runner is sized by the latency test duration and the number of configured
                // latency servers. That number is 0 when the list is null.
                val speedTestRunner = SpeedTestRunner(
                    speedTestParams.latencyTestDuration,
                    (list?.size ?: 0),
                    speedTestParams,
                    jobFactory.keyValidator,
                    jobFactory.screenStatus,
                    jobFactory.threadFactory
                )
                // This object is set as both task and listener, so the runner's callbacks land in
                // onStart, onResult and onDone.
                speedTestRunner.task = this
                speedTestRunner.listener = this
                val measurement: UploadCallback? = this.uploadCallback
                val c0: Context = helper as Context
                val serverList = speedTestRunner.servers
                val params = speedTestRunner.params!!
                val type = TestType.LATENCY
                // After prepare, the runner's own latencyItems list is attached to its result.
                // Items that the loop below adds are therefore visible through the result as well.
                speedTestRunner.prepare(type, measurement)
                val latencyResult = speedTestRunner.result
                val tasks = speedTestRunner.latencyItems
                latencyResult!!.latencyItems = tasks
                speedTestRunner.begin()
                val timeoutDuration = speedTestRunner.timeoutMs
                // getAndSet(true) lets the timer be scheduled only once per runner. With
                // timeoutPerTestType set, a LATENCY-specific ScheduledTimeout is used; otherwise a
                // generic TimeoutTask is used. Any exception from scheduling is swallowed, and the
                // test then runs with no timeout.
                if (!speedTestRunner.timerStarted.getAndSet(true)) {
                    val timer = Timer()
                    speedTestRunner.timer = timer
                    try {
                        if (params.timeoutPerTestType) {
                            val scheduledTimeout = ScheduledTimeout(speedTestRunner, type, 1)
                            timer.schedule(scheduledTimeout, timeoutDuration)
                        } else {
                            val timeoutTask = TimeoutTask(speedTestRunner, 0)
                            timer.schedule(timeoutTask, timeoutDuration)
                        }
                    } catch (ignored: Exception) {}
                }
                // Shuffles the runner's own server list in place, so the order of the probes below
                // changes.
                if (params.shuffleServers) {
                    Collections.shuffle(serverList)
                }
                // Each server gets one LatencyItem, which is added to the shared list before its
                // runnable is queued. runForHost is keyed by the server URL.
                for (endpoint in serverList) {
                    val latencyItem = LatencyItem(endpoint)
                    tasks!!.add(latencyItem)
                    val latencyRunnable = LatencyRunnable(speedTestRunner, latencyItem)
                    val taskKey = latencyItem.endpoint.url
                    AsyncUtils.runForHost(taskKey, latencyRunnable)
                }
                // Waits until onDone counts the latch down.
                this.finishedLatch.await()
                // Reports the last summary built by onResult as progress before the task is marked
                // finished.
                val backoffTaskRecord2 = currentJob as BackoffTaskRecord?
                if (backoffTaskRecord2 != null) {
                    val taskListener = this.getListener()
                    if (taskListener != null) {
                        taskListener.onProgress(this.testType, backoffTaskRecord2)
                    }
                }
                super.markFinished(scheduledTimeMs)
                // The summary is rebuilt after markFinished, so the completed record reflects the
                // state after finishing.
                buildSummary()
                val collectedResults = collectLatencyResults()
                // Results are stored only when at least one was mapped. The map itself is the
                // lock, which is the same lock the upload branch takes when reading.
                if (collectedResults.isNotEmpty()) {
                    val container: ComponentContainer = componentContainer
                    val tId = taskId
                    synchronized(container.primary as HashMap<*, *>) {
                        (container.primary as HashMap<Long, Any?>).put(tId, collectedResults)
                    }
                }
                val taskListener2 = getListener()
                val type2 = this.testType
                taskListener2?.onComplete(type2, currentJob as BackoffTaskRecord?)
            }
            else -> {
                super.runTest(scheduledTimeMs, dataEndpoint, inBackground)
                val speedTestData = getRequest().config.speedTest
                val speedTestParams = speedTestConfigMapper.map(speedTestData)
                networkMonitor = NetworkIdTracker(
                    this.connectionSwitcherFactory.networkStateRepository as NetworkRepository,
                    this.connectionSwitcherFactory.telephonyFactory as TelephonyFactory
                )
                val connectionType = this.networkStateRepository.getConnectionType()
                val signalLevel = this.telephonyFactory.createTelephony().getSignalLevel()
                val container: ComponentContainer = componentContainer
                val tId = taskId
                // latency results stored for this job by an earlier latency test
                val latencyList = synchronized(container.primary as HashMap<*, *>) {
                    (container.primary as HashMap<Long, Any?>).get(tId) as List<*>?
                }
                // Each stored LatencyResult is turned back into a LatencyItem through helper as
                // Mapper. A job with nothing stored gets an empty list.
                val latencyItems = if (latencyList != null) {
                    latencyList.map { (helper as Mapper).map(it as LatencyResult) as LatencyItem }
                } else {
                    emptyList<LatencyItem>()
                }
                this.uploadCallback = UploadCallback(connectionType, signalLevel, latencyItems)
                val jobFactory = this.testFactory
                // A foreground run uses uploadDuration. A background run uses
                // wifiBackgroundUploadDuration when the connection type is 1, and
                // backgroundUploadDuration otherwise.
                val uploadDuration = if (inBackground) {
                    if (jobFactory.networkStateRepository.getConnectionType() == 1) speedTestParams.wifiBackgroundUploadDuration else speedTestParams.backgroundUploadDuration
                } else {
                    speedTestParams.uploadDuration
                }
                val threadCount = speedTestParams.uploadThreads
                val uploadTestRunner = UploadTestRunner(
                    uploadDuration, threadCount, speedTestParams,
                    jobFactory.componentContainer, speedTestParams.uploadBufferSize, speedTestParams.uploadPacketSize,
                    speedTestParams.uploadMonitorInterval, speedTestParams.uploadWarmupDuration, this, jobFactory.screenStatus,
                    jobFactory.threadFactory
                )
                // The runner is kept so that, after the latch is released, its references to this
                // object can be cleared.
                currentJob = uploadTestRunner
                uploadTestRunner.task = this
                uploadTestRunner.listener = this
                val measurement = this.uploadCallback
                uploadTestRunner.prepare(TestType.UPLOAD, measurement)
                // The barrier needs one party per worker thread, one for this thread, and one more
                // for the traffic poller when OS traffic is measured. For example, 4 threads with
                // OS traffic give 6 parties, and none proceeds until all 6 arrive.
                val barrierThreads = uploadTestRunner.threadCount + 1 + (if (uploadTestRunner.usesOsTraffic()) 1 else 0)
                uploadTestRunner.startBarrier = CyclicBarrier(barrierThreads)
                val dependencies = uploadTestRunner.dependencies
                val params = uploadTestRunner.params
                val fatigueFactor = uploadTestRunner.result.latencyItems
                val selected = ServerSelector(dependencies.primary as Context?, dependencies.telephonyService as TelephonyManager?, dependencies.networkTypeProvider as NetworkTypeProvider?, params, fatigueFactor, dependencies.deviceSdk as DeviceSdk?, dependencies.appInfo as AppInfo?)
                val available = selected.servers
                // If selection returns the sentinel name, a random available server is picked
                // instead. When the list is empty, the error name is used.
                selected.serverName = selected.selectServer(available)
                val chosen = selected.serverName
                if (chosen == "invalid-server-name") {
                    selected.serverName = if (available.isEmpty()) "server-list-empty-error" else available[selected.random.nextInt(available.size)]
                }
                val url = selected.buildUrl(selected.serverName, TestType.UPLOAD)
                val rawName = selected.serverName
                val endpoint = ServerEndpoint(rawName, url)
                // An https URL selects the Secure variant of each provider class.
                val isIpMode = url.startsWith("https://")
                // The provider is chosen by the server-name prefix: akamai, cloudflare or
                // cloudfront. Any other non-empty name falls back to the Cloudflare classes, and
                // an empty name gives null.
                val provider: UploadServiceProvider? = if (!TextUtils.isEmpty(rawName)) {
                    if (rawName.startsWith("akamai")) {
                        // Akamai providers need a time in seconds, fetched through the TimeSource.
                        // Local time in milliseconds is divided by 1000 as a fallback; for
                        // example, 5,500 ms becomes 5 s.
                        val ntp = dependencies.timeSource as TimeSource?
                        val raw = ntp!!.fetch("https://time.akamai.com")
                        // falls back to the local clock when the server time is missing or unparsable
                        val timeSec = if (raw != null) {
                            try { raw.toLong() } catch (nfe: NumberFormatException) { System.currentTimeMillis() / 1000 }
                        } else {
                            System.currentTimeMillis() / 1000
                        }
                        if (isIpMode) AkamaiSecureProvider(endpoint, timeSec) else AkamaiProvider(endpoint, timeSec)
                    } else if (rawName.startsWith("cloudflare")) {
                        if (isIpMode) CloudflareSecureProvider(endpoint) else CloudflareProvider(endpoint)
                    } else if (rawName.startsWith("cloudfront")) {
                        if (isIpMode) CloudfrontSecureProvider(endpoint) else CloudfrontProvider(endpoint)
                    } else if (isIpMode) CloudflareSecureProvider(endpoint) else CloudflareProvider(endpoint)
                } else null
                uploadTestRunner.provider = provider
                if (provider != null) {
                    measurement?.serverName = provider.getServerName()
                    provider.getUrl()
                    // The mode decides whether buildResult reads the OS traffic counters or the
                    // buffer counters.
                    uploadTestRunner.result.measurementMode = if (uploadTestRunner.usesOsTraffic()) UploadMode.OS_TRAFFIC else UploadMode.SENT_TO_BUFFER_OR_REC_FROM_BUFFER
                    // Starts threadCount workers, named UPLOAD-THREAD- plus their index, and
                    // registers each thread with the runner.
                    var i = 0
                    while (i < uploadTestRunner.threadCount) {
                        val worker = WorkerTask(uploadTestRunner, uploadTestRunner.provider, uploadTestRunner.result, 0)
                        val name = HashUtils.numbered(i, "UPLOAD-THREAD-")
                        val thread = uploadTestRunner.threadFactory.newThread(worker)
                        thread.setName(name)
                        uploadTestRunner.registerThread(thread)
                        thread.start()
                        i++
                    }
                    if (uploadTestRunner.usesOsTraffic()) {
                        val poller = uploadTestRunner.trafficMonitor
                        val thread = uploadTestRunner.threadFactory.newThread(poller)
                        thread.setName("UPLOAD-DATATRAFFIC-THREAD")
                        uploadTestRunner.registerThread(thread)
                        thread.start()
                    }
                    // This thread joins the start barrier. Interruption or a broken barrier is
                    // ignored, and the test goes on.
                    try {
                        uploadTestRunner.startBarrier.await()
                    } catch (ignored: InterruptedException) {
                    } catch (ignored: BrokenBarrierException) {
                    }
                    // Queues the action that drives the runner, keyed by the provider URL.
                    AsyncUtils.runForHost(provider.getUrl(), RunnerAction(uploadTestRunner, 1))
                } else {
                    // Without a provider, the runner reports an error and stops. onFinished is
                    // then called on its task, which is this object, so the latch is released and
                    // the wait below does not block forever.
                    uploadTestRunner.reportError(NullPointerException("Upload service provider is null"))
                    uploadTestRunner.stopped = true
                    uploadTestRunner.stopTest()
                    val callbackTask = uploadTestRunner.task
                    if (callbackTask != null) {
                        (callbackTask as TestCallback).onFinished()
                    }
                    uploadTestRunner.release()
                }
                // Waits for onFinished or onDone.
                this.finishedLatch.await()
                super.markFinished(scheduledTimeMs)
                val testType = this.testType
                // Clears the runner's references to this object once the test is over.
                val uploadRunner: AsyncUtils? = currentJob as UploadTestRunner?
                uploadRunner?.task = null
                uploadRunner?.listener = null
                val finalMeasurement = this.uploadCallback
                if (finalMeasurement != null) {
                    val result: ExactTaskRecord = buildResult(finalMeasurement)
                    // Host and ip come from the final record built from the last measurement.
                    val connectedServer = result.host
                    val companionServer = result.ip
                    val savedHost = container.getHost(tId)
                    val savedIp = container.getIp(tId)
                    // only the first result of a job records its server host and ip
                    if (savedHost.isNullOrBlank() && savedIp.isNullOrBlank()) {
                        container.setHost(connectedServer, tId)
                        container.setIp(companionServer, tId)
                    }
                    this.getListener()?.onComplete(testType, result)
                } else {
                    // Without a measurement, an error is reported instead of a result.
                    this.getListener()?.onError(testType, "Speed measurement result is null")
                }
            }
        }
    }

    /**
     * Speeds are bits divided by milliseconds. In OS mode, inboundSpeedBps is
     * osTrafficBytes*8/osTrafficDuration; for example, 1,000,000 bytes over 2,000 ms gives 4,000.
     * It is -1 outside OS mode or with zero duration. inboundBytes is the 10th percentile of the
     * OS speed samples times 8, or calculateSpeed in buffer mode. inboundSpeedMbps uses the buffer
     * counters in the same way, or is -1. localIp, remoteAddress and serverName must already be
     * set, or the !! throws.
     */
    fun buildResult(uploadResult: UploadCallback): ExactTaskRecord {
        val connectionType = if (this.networkMonitor != null) this.networkMonitor!!.computeState() else -1
        val taskDurationMs = this.getDurationMillis()
        val taskId = this.taskId
        val taskType = this.taskName
        // The wall-clock time at which the record is built. The test's own start comes separately
        // from testStartTime.
        val startTimestamp = System.currentTimeMillis()
        val inboundType = uploadResult.measurementMode
        val inboundTransferred = uploadResult.osTransferred
        val inboundTimestamps = uploadResult.osTimestamps
        val outboundTransferred = uploadResult.bufferTransferred
        val outboundTimestamps = uploadResult.bufferTimestamps
        val useOsTraffic = inboundType === UploadMode.OS_TRAFFIC
        var inboundSpeedMbps = -1L
        val inboundDurationMs = if (useOsTraffic) uploadResult.osTrafficDuration else 0L
        val inboundSpeedBps = if (useOsTraffic && inboundDurationMs != 0L) Math.round((uploadResult.osTrafficBytes * 8L).toFloat() / inboundDurationMs).toLong() else -1L
        val inboundBytes = if (uploadResult.measurementMode === UploadMode.OS_TRAFFIC) Math.round(UploadCallback.percentile(10, UploadCallback.computeSpeeds(inboundTransferred, inboundTimestamps)) * 8.0f).toLong() else uploadResult.calculateSpeed()
        val outboundBytes = if (uploadResult.measurementMode === UploadMode.OS_TRAFFIC) uploadResult.osTrafficBytes else uploadResult.bufferBytes
        // The last OS timestamp, or null when there are none.
        val connectionId = if (inboundTimestamps != null && inboundTimestamps.size != 0) inboundTimestamps[inboundTimestamps.size - 1] else null
        val connectionType2 = this.getNetworkName()
        val remoteAddress = uploadResult.remoteAddress
        val cumulativeBytes = uploadResult.cumulativeBytes
        // In buffer mode the two chunk fields hold the buffer timestamps and transferred counts.
        // In OS mode they hold the OS transferred counts and timestamps, in the swapped order.
        val inChunks = UploadCallback.joinValues(if (uploadResult.measurementMode !== UploadMode.OS_TRAFFIC) outboundTimestamps else inboundTransferred)
        val outChunks = UploadCallback.joinValues(if (uploadResult.measurementMode !== UploadMode.OS_TRAFFIC) outboundTransferred else inboundTimestamps)
        // These two fields always hold the buffer series, whatever the mode.
        val baseChunks = UploadCallback.joinValues(outboundTimestamps)
        val baseTimestamps = UploadCallback.joinValues(outboundTransferred)
        val serverName = uploadResult.serverName
        val localIp = uploadResult.localIp
        val testStartTime = uploadResult.testStartTime
        val mode = uploadResult.measurementMode.value
        val baseDurationMs = uploadResult.bufferDuration
        if (baseDurationMs != 0L) {
            inboundSpeedMbps = Math.round((uploadResult.bufferBytes * 8L).toFloat() / baseDurationMs).toLong()
        }
        val outboundMbps = uploadResult.calculateSpeed()
        val totalDuration = uploadResult.totalDuration
        val cTest = this.testName
        val mType = this.testType
        return ExactTaskRecord(
            taskDurationMs,
            taskId,
            cTest,
            mType,
            taskType,
            startTimestamp,
            testStartTime,
            inboundSpeedBps,
            inboundBytes,
            outboundBytes,
            connectionId,
            inChunks,
            outChunks,
            localIp!!,
            remoteAddress!!,
            cumulativeBytes,
            serverName!!,
            connectionType,
            connectionType2,
            mode,
            inboundSpeedMbps,
            outboundMbps,
            totalDuration,
            baseChunks,
            baseTimestamps
        )
    }

    /**
     * Each latency item is transformed through extra as Transformer, and null results are dropped.
     * The result is an empty list when there is no measurement or it has no items.
     */
    fun collectLatencyResults(): List<LatencyResult> {
        val uploadResult = uploadCallback
        if (uploadResult != null) {
            val candidates = uploadResult.latencyItems
            if (candidates != null) {
                val results = ArrayList<LatencyResult>()
                for (candidate in candidates) {
                    val mapper = extra as Transformer
                    val mapped = mapper.transform(candidate) as LatencyResult?
                    if (mapped != null) {
                        results.add(mapped)
                    }
                }
                return results
            }
        }
        return emptyList<LatencyResult>()
    }

    /**
     * Takes the median latency of each server and keeps the lowest positive one, rounded. For
     * example, medians 30.4, 0 and 25.6 give 26. The value is -1 when no median is positive, and
     * null when there is no measurement.
     */
    fun buildSummary() {
        val taskDurationMs = this.getDurationMillis()
        val taskId = this.taskId
        val taskType = this.taskName
        val startTimestamp = System.currentTimeMillis()
        val connectionType = if (this.networkMonitor != null) this.networkMonitor!!.computeState() else -1
        val result = this.uploadCallback
        var fatigueFactor = -1f
        // lowest positive median latency over all servers, or -1 when there is none
        val minLatency: Int? = if (result != null) {
            val values = arrayOfNulls<Float>(result.latencyItems.size)
            if (result.latencyItems != null && result.latencyItems.size != 0) {
                for (i in 0 until result.latencyItems.size) {
                    values[i] = UploadCallback.percentile(50, (result.latencyItems[i] as LatencyItem).latencies)
                }
                var best = Float.MAX_VALUE
                for (value in values) {
                    if (value != null && value.toFloat() < best && value.toFloat() > 0f) {
                        best = value.toFloat()
                    }
                }
                fatigueFactor = if (best == Float.MAX_VALUE) -1f else best
            }
            Math.round(fatigueFactor)
        } else {
            null
        }
        val connectionType2 = this.getNetworkName()
        val results = this.collectLatencyResults()
        val cTest = this.testName
        val mType = this.testType
        // The record stored here is what onResult and runTest later report as progress and
        // completion.
        this.currentJob = BackoffTaskRecord(
            taskDurationMs,
            taskId,
            cTest,
            mType,
            taskType,
            startTimestamp,
            connectionType,
            minLatency,
            results,
            connectionType2
        )
    }
}
