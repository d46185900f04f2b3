/*
 * Holds up to three untyped slots, first, second and third, whose meaning is fixed by the kind
 * each constructor sets. Each method casts the slots back to the types its kind's constructor
 * stored, so it only works on a holder built for that kind. For the app's kinds it turns config
 * JSON into task scheduler and throughput configs, runs scheduled tasks on an executor while
 * tracking their futures by task id, and sends HTTPS GET and POST requests over one connection
 * kept in first, with a cancel flag in second. The companion reads GeoJSON polygons into point
 * rings and tests whether a point lies inside a ring.
 */
package app.network

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.euicc.EuiccManager
import android.util.Log
import android.webkit.URLUtil
import androidx.constraintlayout.core.widgets.ConstraintWidget
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.TimestampAdjuster
import androidx.media3.common.util.Util
import androidx.media3.common.text.Cue
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.extractor.text.Subtitle
import androidx.media3.extractor.text.webvtt.WebvttCueInfo
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.ts.SectionPayloadReader
import androidx.media3.extractor.ts.TsPayloadReader.TrackIdGenerator
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure.Measure
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure.Measurer
import ad.DataUsageLimits
import app.config2.AppConfig
import app.config2.ConfigRepository
import app.config2.CrossTaskDelayConfig
import app.config2.DownloadConfig
import app.config2.TaskConfig
import app.config2.TaskItemConfig
import app.config2.TaskSchedulerConfig
import app.config2.ThroughputTestConfig
import app.config2.ThroughputUploadTestConfig
import app.configjson.TestConfigJsonMapper
import app.di.ThreadRegistry
import app.errors.ErrorHandler
import app.geo.GeoPoint
import app.geo.RingPolygon
import app.mapper.TaskItemConfigMapper
import app.recipe.RecipeEvaluator
import app.sdk2.DeviceSdk
import app.sensing.DeviceHelper
import app.task.BackgroundTaskListener
import app.task.TaskRunnable
import app.task.TaskState
import config.mapper.ConfigMapper

import com.google.firebase.crashlytics.internal.network.HttpResponse
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.UnsupportedEncodingException
import java.io.OutputStreamWriter
import java.net.URL
import java.net.URLEncoder
import java.net.URLConnection
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean

import javax.net.ssl.HttpsURLConnection

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import n8.ComponentContainer

import java.util.Arrays
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import org.koin.core.logger.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import task.ConsentHolder
import task.ScheduledTask
import task.TaskMonitor

// Built in part: kinds 16 and 17 (the task list and throughput parts of the SDK config), kind 3
// (the HTTPS requests), kind 12 (the connectivity assistant's collaborators), kind 19 (a task's
// run on the SDK's executor, its stop and its remove), kind 13 (the eSIM reader's collaborators)
// and the region polygons' GeoJSON readers and point test (the companion) are here, and so are,
// as the libraries' own code on their public classes and not used by the app, kind 20
// (ConstraintLayout's BasicMeasure steps), kind 11 (media3's PassthroughSectionPayloadReader),
// kind 7 (media3's WebvttSubtitle), kind 10 (media3's DefaultDataSourceFactory), kind 9 (Koin's
// InstanceContext), kind 26 (Koin's InstanceRegistry), kind 4 (androidx.core's MenuHostHelper)
// and kind 1 (Crashlytics' HttpGetRequest: executeRequest, with appendQueryParams in the companion,
// on the library's HttpResponse); the other kinds wait in
// src/pending/java/app/network/ServiceHolder.kt.

/**
 * Holds up to three values whose meaning depends on [kind].
 */
class ServiceHolder : SectionPayloadReader, Subtitle, DataSource.Factory {
    /**
     * Set once in each constructor and never changed. The constructor that takes a mime type and a
     * kind stores whatever kind it is given, but it only fills first when that kind is 11.
     */
    @JvmField
    val kind: Int
    /**
     * For kind 3 this is the open HTTPS connection: each openConnection replaces it and
     * cancelConnection clears it. For kind 19 it is the executor, and for kind 7 the unmodifiable
     * cue list.
     */
    @JvmField
    var first: Any? = null
    /**
     * For kind 3 this is the cancel flag that readResponse checks after each read. For kind 7 it
     * is the flat start/end array, and for kind 11 the timestamp adjuster set by init.
     */
    @JvmField
    var second: Any? = null
    /**
     * For kind 19 this is the map from task id to Future that execute, stop and remove lock on.
     * For kind 7 it is the sorted event times, and for kind 11 the track output.
     */
    @JvmField
    var third: Any? = null

    /**
     * executeRequest builds the request from second as the base URL and first as the query
     * parameters. third starts as an empty header map, so a request carries only the headers later
     * put into that map.
     */
    constructor(url: String?, queryParams: HashMap<String?, String?>?) {
        this.kind = 1
        second = url
        first = queryParams
        third = HashMap<String?, String?>()
    }

    /**
     * parseConfig reads first to map each task entry, second to parse cross-task delays and third
     * to report missing or bad JSON.
     */
    constructor(taskItemConfigMapper: TaskItemConfigMapper, taskConfigMapper: ConfigMapper, crashReporter: ErrorHandler) {
        this.kind = 16
        first = taskItemConfigMapper
        second = taskConfigMapper
        third = crashReporter
    }

    /**
     * parseThroughputConfig uses second for the download array and third for the upload array;
     * first is kept for error reports.
     */
    internal constructor(
        crashReporter: ErrorHandler,
        throughputDownloadTestConfigMapper: TestConfigJsonMapper,
        throughputUploadTestConfigMapper: TestConfigJsonMapper
    ) {
        this.kind = 17
        first = crashReporter
        second = throughputDownloadTestConfigMapper
        third = throughputUploadTestConfigMapper
    }

    /**
     * third maps each task id to the Future of its latest run. It starts empty, and every access
     * to it is synchronized on the map itself.
     */
    constructor(executorService: ExecutorService, dateTimeRepository: DeviceHelper) {
        this.kind = 19
        first = executorService
        second = dateTimeRepository
        third = HashMap<Any?, Any?>()
    }

    // Kind 13, the eSIM reader's collaborators (nothing reads them in this class).
    constructor(euiccManager: EuiccManager?, deviceSdk: DeviceSdk, packageManager: PackageManager) {
        this.kind = 13
        first = euiccManager
        second = deviceSdk
        third = packageManager
    }

    // Kind 9, Koin's InstanceContext (its own code; the app's Koin uses the library's): the logger,
    // the scope and the parameters of one resolution.
    constructor(logger: Logger, scope: Scope, parameters: ParametersHolder?) {
        this.kind = 9
        first = logger
        second = scope
        third = parameters
    }

    // Kind 26, Koin's InstanceRegistry (its own code): the Koin kind that owns it, its indexed
    // factories and its eager ones. The Koin kind and the methods that fill the maps wait in
    // src/pending/java/app/network/ServiceHolder.kt.
    constructor(koin: ServiceHolder) {
        this.kind = 26
        first = koin
        second = ConcurrentHashMap<Any?, Any?>()
        third = HashMap<Any?, Any?>()
    }

    /**
     * first stays null until openConnection assigns it. second starts false and is read by
     * readResponse. third is the thread registry: openConnection registers the calling thread, and
     * the finally blocks of getRequest and postRequest unregister it.
     */
    constructor(threadRegistry: ThreadRegistry?) {
        this.kind = 3
        first = null
        second = AtomicBoolean(false)
        third = threadRegistry
    }

    /**
     * Only stores the three collaborators; they are read back through the typed getters below,
     * which throw if the holder is of another kind.
     */
    constructor(
        sharedJobDataRepository: ComponentContainer,
        recipeEvaluator: RecipeEvaluator,
        configRepository: ConfigRepository
    ) {
        this.kind = 12
        first = sharedJobDataRepository
        second = recipeEvaluator
        third = configRepository
    }

    /**
     * Kind 10, media3's DefaultDataSourceFactory (its own code; the player uses the library's).
     * The application context is kept so the holder does not retain an Activity.
     */
    constructor(context: Context, userAgent: String?, transferListener: TransferListener?) {
        this.kind = 10
        // The HTTP factory is built once, with the user agent. Each later createDataSource call
        // takes a new HTTP source from this same factory.
        val factory = DefaultHttpDataSource.Factory()
        factory.setUserAgent(userAgent)
        first = context.applicationContext
        second = transferListener
        third = factory
    }

    // Kind 4, androidx.core's MenuHostHelper (its own code): the invalidate callback, the menu
    // providers and their lifecycles.
    constructor(runnable: Runnable?) {
        this.kind = 4
        second = CopyOnWriteArrayList<Any?>()
        third = HashMap<Any?, Any?>()
        first = runnable
    }

    // Kind 11, media3's PassthroughSectionPayloadReader (its own code; the player uses the
    // library's): the track's format, the timestamp adjuster and the track output. The constructor's
    // other kinds wait in src/pending/java/app/network/ServiceHolder.kt.
    constructor(mimeType: String?, kind: Int) {
        this.kind = kind
        if (kind == 11) {
            // The starting format has a transport stream container and the given sample type, both
            // normalized; a null mime type leaves the sample type unset. consume swaps this format
            // for a rebuilt one when the subsample offset changes.
            first = Format.Builder().setContainerMimeType(MimeTypes.normalizeMimeType("video/mp2t")).setSampleMimeType(mimeType?.let { MimeTypes.normalizeMimeType(it) }).build()
        }
    }

    /**
     * Kind 7, media3's WebvttSubtitle (its own code; the player uses the library's).
     * The flat times array holds start and end per cue at 2i and 2i+1; third keeps a sorted copy
     * of all of them for event-time lookups. Example: cues [0,5] and [2,3] give second {0,5,2,3}
     * and third {0,2,3,5}.
     */
    constructor(cues: ArrayList<WebvttCueInfo>) {
        this.kind = 7
        // The cues are copied before being wrapped, so later changes to the caller's list cannot
        // shift cue indexes out of line with the times array.
        first = Collections.unmodifiableList(ArrayList(cues))
        second = LongArray(cues.size * 2)
        for (i in 0 until cues.size) {
            val cueInfo = cues[i]
            val index = i * 2
            val times = second as LongArray
            times[index] = cueInfo.startTimeUs
            times[index + 1] = cueInfo.endTimeUs
        }
        val times = second as LongArray
        val sortedTimes = Arrays.copyOf(times, times.size)
        third = sortedTimes
        // Only the copy is sorted. second therefore stays aligned with the cue list for getCues,
        // while third supports binary searches over event times.
        Arrays.sort(sortedTimes)
    }

    // Kind 20, ConstraintLayout's BasicMeasure (its own steps; the app's layouts use the library's).
    constructor(container: ConstraintWidgetContainer?) {
        this.kind = 20
        // collectMatchConstraintWidgets refills first, and every measureConstraintWidget call
        // reuses the single Measure in second. resizeWidget lays out the container held in third.
        first = ArrayList<ConstraintWidget>()
        second = Measure()
        third = container
    }

    // Kind 12, what the connectivity assistant reads: the job results of each task, the evaluator
    // of its recipes and the config that holds them.
    val jobResultStorage: ComponentContainer get() = first as ComponentContainer
    val recipeEvaluator: RecipeEvaluator get() = second as RecipeEvaluator
    val remoteConfig: ConfigRepository get() = third as ConfigRepository

    /**
     * Submits a new TaskRunnable and stores its Future under the task id. A second execute for the
     * same id replaces the stored Future, so stop and remove can then reach only the newest run.
     */
    fun execute(task: ScheduledTask, z: Boolean) {
        synchronized(third as HashMap<*, *>) {
            val futures = third as HashMap<Any?, Future<*>?>
            val taskId = task.id
            // Nobody watches a run that is not manual (the tick's, a trigger's): its jobs' results
            // go to the SDK's job_result table.
            if (!z) task.monitor = TaskMonitor(BackgroundTaskListener(task), ConsentHolder(null))
            // The monitor is assigned before submit, so the runnable already sees it, even if it
            // starts at once on an executor thread.
            val runnable = TaskRunnable(task, z, second as DeviceHelper)
            val future = (first as ExecutorService).submit(runnable)
            futures[taskId] = future
        }
    }

    /**
     * A task in STARTED state is first told to cancel itself. Then any stored Future is cancelled
     * with interruption and removed from the map. A task with no stored Future leaves the map
     * unchanged.
     */
    fun stop(task: ScheduledTask) {
        if (task.state == TaskState.STARTED) {
            task.cancel(true)
        }
        synchronized(third as HashMap<*, *>) {
            val futures = third as HashMap<Any?, Future<*>?>
            val savedTask = futures[task.id]
            if (savedTask != null) {
                savedTask.cancel(true)
            }
            futures.remove(task.id)
        }
    }

    /**
     * Does the same map step as stop but never calls cancel on the task itself. A run already in
     * progress is therefore ended only by the interruption of its Future.
     */
    fun remove(task: ScheduledTask) {
        synchronized(third as HashMap<*, *>) {
            val futures = third as HashMap<Any?, Future<*>?>
            val savedTask = futures[task.id]
            if (savedTask != null) {
                savedTask.cancel(true)
            }
            futures.remove(task.id)
        }
    }

    /**
     * Each call builds a new DefaultDataSource over the application context, wrapping a fresh HTTP
     * source. When a transfer listener was given, it is attached to every source created here.
     */
    override fun createDataSource(): DataSource {
        val dataSource = DefaultDataSource(first as Context, (third as DefaultHttpDataSource.Factory).createDataSource())
        val listener = second
        if (listener != null) {
            dataSource.addTransferListener(listener as TransferListener)
        }
        return dataSource
    }

    /**
     * Builds the scheduler config with a fallback for each part. Null JSON returns fallbackConfig
     * whole. A missing or unparsable task_config gives an empty TaskConfig. A missing tasks array
     * keeps fallbackConfig.tasks, and use_telephony_call_state defaults to the fallback's value.
     */
    @Throws(JSONException::class)
    fun parseConfig(
        task: JSONObject?,
        fallbackConfig: TaskSchedulerConfig,
        fallbackMeasurementConfig: AppConfig,
        fallbackDataUsageLimits: DataUsageLimits
    ): TaskSchedulerConfig {
        if (task == null) {
            return fallbackConfig
        }
        // A missing tasks array is only reported, with the JSON pretty-printed at an indent of 4.
        // Parsing then goes on and keeps the fallback tasks.
        if (task.optJSONArray("tasks") == null) {
            val json = task.toString(4).toString()
            val crashReporter = third as ErrorHandler
            crashReporter.captureMessage("JSONObject is missing mandatory data: " + json)
        }
        val tasks = task.optJSONArray("tasks")
        val taskConfigJson: JSONObject? = task.optJSONObject("task_config")
        val taskConfigMapper = second as ConfigMapper
        var taskConfig: TaskConfig
        try {
            val crossTaskDelayList = taskConfigJson?.optJSONArray("cross_task_delays")
            if (crossTaskDelayList == null) {
                taskConfig = TaskConfig()
            } else {
                val crossTaskDelays = ArrayList<CrossTaskDelayConfig>()
                // An exception on any delay entry, including an entry that is not an object,
                // discards every delay, because the catch below replaces the whole TaskConfig.
                for (i in 0 until crossTaskDelayList.length()) {
                    val item = crossTaskDelayList.getJSONObject(i)
                    crossTaskDelays.add(taskConfigMapper.parseDelayConfig(item))
                }
                taskConfig = TaskConfig(crossTaskDelays)
            }
        } catch (e: Exception) {
            // Delay failures are reported through the delay mapper's own crash reporter, not
            // through the ErrorHandler held in third.
            taskConfigMapper.crashReporter.captureThrowable(e)
            taskConfig = TaskConfig()
        }
        val configMapper = first as TaskItemConfigMapper
        var taskConfigs: List<TaskItemConfig> = fallbackConfig.tasks
        if (tasks != null) {
            try {
                val mappedTasks = ArrayList<TaskItemConfig>()
                // Entries the mapper returns null for are skipped; for example, three entries with
                // the second mapping to null give two configs. Only a JSONException is caught, and
                // it keeps the fallback list, since taskConfigs is assigned only after the whole
                // loop.
                for (i in 0 until tasks.length()) {
                    val taskJson = tasks.getJSONObject(i)
                    val taskItemConfig = configMapper.map(taskJson, fallbackMeasurementConfig, fallbackDataUsageLimits)
                    if (taskItemConfig != null) {
                        mappedTasks.add(taskItemConfig)
                    }
                }
                taskConfigs = mappedTasks
            } catch (throwable: JSONException) {
                (third as ErrorHandler).captureThrowable(throwable)
            }
        }
        // This flag is read from the top-level object, not from task_config.
        val useTelephonyCallState = task.optBoolean("use_telephony_call_state", fallbackConfig.useTelephonyCallState)
        return TaskSchedulerConfig(taskConfig, taskConfigs, useTelephonyCallState)
    }

    /**
     * Download and upload lists are read independently, and each falls back on its own. A missing
     * key makes getJSONArray throw, and the catch keeps the fallback list. An empty array keeps
     * the fallback list too. A parser result that is empty is filled with the fallback entries.
     */
    fun parseThroughputConfig(task: JSONObject?, fallbackConfig: ThroughputTestConfig): ThroughputTestConfig {
        if (task == null) {
            return fallbackConfig
        }
        var downloadConfigurations = fallbackConfig.downloadConfigurations
        try {
            val configList = task.getJSONArray("download_configurations")
            val list = if (configList != null && configList.length() != 0) {
                (second as TestConfigJsonMapper).parseList(configList) as ArrayList<DownloadConfig>
            } else {
                downloadConfigurations
            }
            if (list.isEmpty()) {
                list.addAll(downloadConfigurations)
            }
            downloadConfigurations = list
        } catch (e: Exception) {
            // Missing or invalid entries keep the fallback download configurations.
        }
        var uploadConfigurations = fallbackConfig.uploadConfigurations
        try {
            val senderConfigs = task.getJSONArray("upload_configurations")
            val list = if (senderConfigs != null && senderConfigs.length() != 0) {
                (third as TestConfigJsonMapper).parseList(senderConfigs) as ArrayList<ThroughputUploadTestConfig>
            } else {
                uploadConfigurations
            }
            if (list.isEmpty()) {
                list.addAll(uploadConfigurations)
            }
            uploadConfigurations = list
        } catch (e: Exception) {
            // Missing or invalid entries keep the fallback upload configurations.
        }
        return ThroughputTestConfig(downloadConfigurations, uploadConfigurations)
    }

    /**
     * Returns the response body. It returns null for an invalid URL and for any IOException or
     * RuntimeException. Once the URL passes validation, the finally block always unregisters the
     * thread and disconnects whatever connection first then holds.
     */
    fun postRequest(url: String?, body: String?, headers: HashMap<String?, String?>): String? {
        val threadRegistry = third as ThreadRegistry
        headers.toString()
        // isValidUrl also accepts plain http URLs. For those, the HttpsURLConnection cast in
        // openConnection throws ClassCastException, which the RuntimeException catch turns into
        // null.
        if (URLUtil.isValidUrl(url)) {
            try {
                openConnection(url, "POST", headers)
                (first as HttpsURLConnection).doOutput = true
                (first as HttpsURLConnection).connect()
                // connect() is called after doOutput is set (a connection that has not set it
                // refuses its output stream); output is written, flushed and closed before the
                // response is read.
                val outputStreamWriter = OutputStreamWriter((first as HttpsURLConnection).outputStream)
                outputStreamWriter.write(body)
                outputStreamWriter.flush()
                outputStreamWriter.close()
                return readResponse()
            } catch (e: IOException) {
                return null
            } catch (e: RuntimeException) {
                return null
            } finally {
                threadRegistry.unregister(Thread.currentThread())
                (first as HttpsURLConnection?)?.disconnect()
            }
        }
        return null
    }

    /**
     * Reads the input in 2048-byte chunks until end of stream, or stops after any read once the
     * flag in second is set. It returns what it has read so far, decoded with the platform default
     * charset, so a cancelled read can yield a partial body.
     */
    @Throws(IOException::class)
    fun readResponse(): String {
        val baos = ByteArrayOutputStream()
        val buffer = ByteArray(2048)
        val inStream: InputStream = (first as HttpsURLConnection).inputStream
        while (true) {
            val data: Int = inStream.read(buffer)
            if (data > 0) {
                baos.write(buffer, 0, data)
            }
            if (data == -1) {
                break
            } else if ((second as AtomicBoolean).get()) {
                break
            }
        }
        return baos.toString()
    }

    /**
     * With an open connection, this sets the flag, disconnects and clears first. The flag is then
     * reset to false before returning, whether or not a connection was open.
     */
    fun cancelConnection() {
        val cancelled = second as AtomicBoolean
        if (first as HttpsURLConnection? != null) {
            cancelled.set(true)
            (first as HttpsURLConnection).disconnect()
            first = null
        }
        cancelled.set(false)
    }

    /**
     * Follows the same path as postRequest without a body: it connects, reads the response, and
     * returns null on an invalid URL or any IOException or RuntimeException.
     */
    fun getRequest(url: String?, headers: HashMap<String?, String?>): String? {
        val threadRegistry = third as ThreadRegistry
        headers.toString()
        if (URLUtil.isValidUrl(url)) {
            try {
                openConnection(url, "GET", headers)
                (first as HttpsURLConnection).connect()
                return readResponse()
            } catch (e: IOException) {
                return null
            } catch (e: RuntimeException) {
                return null
            } finally {
                threadRegistry.unregister(Thread.currentThread())
                (first as HttpsURLConnection?)?.disconnect()
            }
        }
        return null
    }

    /**
     * Registers the calling thread before opening, so the callers' finally blocks have a
     * registration to undo even if opening fails. Connect and read timeouts are 1000 ms each, and
     * every header in the map is added to the request.
     */
    @Throws(IOException::class)
    fun openConnection(url: String?, requestType: String?, headers: HashMap<String?, String?>) {
        (third as ThreadRegistry).register(Thread.currentThread())
        val connection: URLConnection = URL(url).openConnection() as HttpsURLConnection
        first = connection
        connection.connectTimeout = 1000
        (first as HttpsURLConnection).readTimeout = 1000
        (first as HttpsURLConnection).requestMethod = requestType
        for (key in headers.keys) {
            (first as HttpsURLConnection).addRequestProperty(key, headers[key])
        }
    }

    /**
     * Copies the widget's dimension behaviours and current size into the shared Measure, then lets
     * the measurer fill in the measured values. It writes width, height and baseline back onto the
     * widget and returns whether the measurer asked for a solver pass.
     */
    fun measureConstraintWidget(optimization: Int, constraintWidget: ConstraintWidget, result: Measurer): Boolean {
        val widgetMeasure = second as Measure

        val widgetLayout = constraintWidget.mListDimensionBehaviors
        val constraintParams = constraintWidget.mResolvedMatchConstraintDefault

        widgetMeasure.horizontalBehavior = widgetLayout[0]
        widgetMeasure.verticalBehavior = widgetLayout[1]
        widgetMeasure.horizontalDimension = constraintWidget.getWidth()
        widgetMeasure.verticalDimension = constraintWidget.getHeight()
        widgetMeasure.measuredNeedsSolverPass = false
        widgetMeasure.measureStrategy = optimization

        val horizontalMatchConstraints = widgetMeasure.horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
        val verticalMatchConstraints = widgetMeasure.verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
        // A MATCH_CONSTRAINT side with a positive dimension ratio is passed to the measurer as
        // FIXED when its resolved default on that axis is 4. Otherwise the side keeps
        // MATCH_CONSTRAINT.
        val horizontalDimension = horizontalMatchConstraints && constraintWidget.mDimensionRatio > 0f
        val verticalDimension = verticalMatchConstraints && constraintWidget.mDimensionRatio > 0f

        if (horizontalDimension && constraintParams[0] == 4) {
            widgetMeasure.horizontalBehavior = DimensionBehaviour.FIXED
        }

        if (verticalDimension && constraintParams[1] == 4) {
            widgetMeasure.verticalBehavior = DimensionBehaviour.FIXED
        }

        result.measure(constraintWidget, widgetMeasure)
        constraintWidget.setWidth(widgetMeasure.measuredWidth)
        constraintWidget.setHeight(widgetMeasure.measuredHeight)
        constraintWidget.setHasBaseline(widgetMeasure.measuredHasBaseline)
        constraintWidget.setBaselineDistance(widgetMeasure.measuredBaseline)
        // The strategy is reset after each call, so the Measure shared across calls does not carry
        // this call's value into the next use.
        widgetMeasure.measureStrategy = 0
        return widgetMeasure.measuredNeedsSolverPass
    }

    /**
     * Replaces the list in first with the direct children that are MATCH_CONSTRAINT on either
     * axis; a child matching on both axes is added once. It then invalidates the container's
     * dependency graph.
     */
    fun collectMatchConstraintWidgets(parent: ConstraintWidgetContainer) {
        val list = first as ArrayList<ConstraintWidget>
        list.clear()
        val childCount = parent.children.size

        for (i in 0 until childCount) {
            val child = parent.children[i] as ConstraintWidget
            val behaviours = child.mListDimensionBehaviors
            if (behaviours[0] == DimensionBehaviour.MATCH_CONSTRAINT
                || behaviours[1] == DimensionBehaviour.MATCH_CONSTRAINT) {
                list.add(child)
            }
        }
        parent.invalidateGraph()
    }

    /**
     * Sets the root's size with both minimums zeroed, then restores them, clamping negative
     * minimums to 0; for example, a minWidth of -5 becomes 0 and 40 comes back as 40. It then lays
     * out the container stored in third with the given pass, which may not be rootLayout.
     */
    fun resizeWidget(rootLayout: ConstraintWidgetContainer, pass: Int, width: Int, height: Int) {
        val oldMinWidth = rootLayout.minWidth
        val oldMinHeight = rootLayout.minHeight
        rootLayout.minWidth = 0
        rootLayout.minHeight = 0
        rootLayout.setWidth(width)
        rootLayout.setHeight(height)
        if (oldMinWidth < 0) {
            rootLayout.minWidth = 0
        } else {
            rootLayout.minWidth = oldMinWidth
        }
        if (oldMinHeight < 0) {
            rootLayout.minHeight = 0
        } else {
            rootLayout.minHeight = oldMinHeight
        }
        val layout = third as ConstraintWidgetContainer
        layout.setPass(pass)
        layout.layout()
    }

    /**
     * Must run before consume. It keeps the adjuster, creates a track output under a newly
     * generated id and publishes the starting format held in first.
     */
    override fun init(timestampAdjuster: TimestampAdjuster, extractorOutput: ExtractorOutput, idGenerator: TrackIdGenerator) {
        second = timestampAdjuster
        idGenerator.generateNewId()
        val output = extractorOutput.track(idGenerator.trackId, 5)
        third = output
        output.format(first as Format)
    }

    /**
     * Writes all remaining bytes as one sample at the adjuster's last adjusted time, and nothing
     * while either time is unset. When the adjuster's offset differs from the format's, the
     * rebuilt format is stored and sent first, so the output has the new offset before the sample.
     * checkStateNotNull throws if init has not run.
     */
    override fun consume(data: ParsableByteArray) {
        Assertions.checkStateNotNull(second as TimestampAdjuster?)
        val timestampAdjuster = second as TimestampAdjuster
        // -9223372036854775807L marks an unset time.
        val sampleTimestampUs = timestampAdjuster.lastAdjustedTimestampUs
        val subsampleOffsetUs = timestampAdjuster.timestampOffsetUs
        if (sampleTimestampUs != -9223372036854775807L && subsampleOffsetUs != -9223372036854775807L) {
            val format = first as Format
            if (subsampleOffsetUs != format.subsampleOffsetUs) {
                val newFormat = format.buildUpon().setSubsampleOffsetUs(subsampleOffsetUs).build()
                first = newFormat
                (third as TrackOutput).format(newFormat)
            }
            val sampleSize = data.bytesLeft()
            (third as TrackOutput).sampleData(data, sampleSize, 0)
            (third as TrackOutput).sampleMetadata(sampleTimestampUs, 1, sampleSize, 0, null)
        }
    }

    /**
     * Finds the first sorted event time strictly after timeUs, or returns -1 when none is later.
     * Example with times {0,2,3,5}: timeUs 2 gives index 2, timeUs 4 gives 3, and timeUs 6 gives
     * -1.
     */
    override fun getNextEventTimeIndex(timeUs: Long): Int {
        val eventTimes = third as LongArray
        val index = Util.binarySearchCeil(eventTimes, timeUs, false, false)
        if (index < eventTimes.size) {
            return index
        }
        return -1
    }

    /**
     * The index must lie in 0 until getEventTimeCount; anything else makes checkArgument throw
     * IllegalArgumentException.
     */
    override fun getEventTime(index: Int): Long {
        val eventTimes = third as LongArray
        Assertions.checkArgument(index >= 0)
        Assertions.checkArgument(index < eventTimes.size)
        return eventTimes[index]
    }

    /**
     * Keeps cues whose half-open range [start, end) holds timeUs. Cues with a line position come
     * first, unchanged; cues without one follow with lines -1, -2 and so on, in start-time order.
     * Example at 2.5 with unset cues [0,5] and [2,3]: the first gets -1 and the second -2.
     */
    override fun getCues(timeUs: Long): List<Cue> {
        val cueInfos = first as List<*>
        val singletonCues = ArrayList<Cue>()
        val cuesWithUnsetLine = ArrayList<WebvttCueInfo>()
        for (i in 0 until cueInfos.size) {
            val times = second as LongArray
            val index = i * 2
            if (times[index] <= timeUs && timeUs < times[index + 1]) {
                val cueInfo = cueInfos[i] as WebvttCueInfo
                val cue = cueInfo.cue
                // -3.4028235E38f marks a cue without a line position.
                if (cue.line == -3.4028235E38f) {
                    cuesWithUnsetLine.add(cueInfo)
                } else {
                    singletonCues.add(cue)
                }
            }
        }
        // Cues without a line are stacked in order of their start times.
        Collections.sort(cuesWithUnsetLine, compareBy<WebvttCueInfo> { it.startTimeUs })
        for (i in cuesWithUnsetLine.indices) {
            val cue = cuesWithUnsetLine[i].cue
            singletonCues.add(cue.buildUpon().setLine((-1 - i).toFloat(), 1).build())
        }
        return singletonCues
    }

    /**
     * Holds a start and an end time per cue, so the count is twice the number of cues.
     */
    override fun getEventTimeCount(): Int {
        return (third as LongArray).size
    }

    /**
     * Sends a GET with 10-second timeouts to the base URL plus the encoded query, with the stored
     * headers, and reads the body as UTF-8 in 8192-char chunks. The stream is closed and the
     * connection disconnected on both paths, and any failure is rethrown unchanged. The body stays
     * null only if the input stream is null.
     */
    @Throws(IOException::class)
    fun executeRequest(): HttpResponse {
        var huc: HttpsURLConnection? = null
        var inputStream: InputStream? = null
        var responseCode = 0
        var body: String? = null
        try {
            val urlWithParameters = appendQueryParams(second as String, first as HashMap<String?, String?>)
            Log.isLoggable("FirebaseCrashlytics", 2)
            huc = URL(urlWithParameters).openConnection() as HttpsURLConnection
            huc.readTimeout = 10000
            huc.connectTimeout = 10000
            huc.requestMethod = "GET"

            for (header in (third as HashMap<String?, String?>).entries) {
                huc.addRequestProperty(header.key, header.value)
            }

            huc.connect()

            responseCode = huc.responseCode
            inputStream = huc.inputStream

            if (inputStream != null) {
                val inputStreamReader: Reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                val buffer = CharArray(8192)
                val result = StringBuilder()
                while (true) {
                    val numRead = inputStreamReader.read(buffer)
                    if (numRead == -1) {
                        break
                    }
                    result.append(buffer, 0, numRead)
                }
                body = result.toString()
            }
        } catch (th: Throwable) {
            inputStream?.close()
            huc?.disconnect()
            throw th
        }
        inputStream?.close()
        huc?.disconnect()
        return HttpResponse(responseCode, body)
    }

    /**
     * Stateless helpers: query strings for kind 1, and GeoJSON polygon reading with a
     * point-in-ring test for the region polygons.
     */
    companion object {
        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun appendQueryParams(baseUrl: String, params: HashMap<String?, String?>): String {
            val queryString = StringBuilder()
            val iter = params.entries.iterator()
            val entry = iter.next()
            val value = entry.value
            queryString.append(entry.key).append("=")
                .append(if (value != null) URLEncoder.encode(value, "UTF-8") else "")
            while (iter.hasNext()) {
                val entry2 = iter.next()
                val value2 = entry2.value
                queryString.append("&").append(entry2.key).append("=")
                    .append(if (value2 != null) URLEncoder.encode(value2, "UTF-8") else "")
            }
            val query = queryString.toString()
            if (query.isEmpty()) {
                return baseUrl
            }
            if (baseUrl.contains("?")) {
                if (!baseUrl.endsWith("&")) {
                    return baseUrl + "&" + query
                }
                return baseUrl + query
            }
            return "$baseUrl?$query"
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun addPolygonsFromGeoJson(polygons: ArrayList<RingPolygon>, geometry: JSONObject) {
            val type = geometry.getString("type")
            if (type == "Polygon") {
                val coords = geometry.getJSONArray("coordinates")
                if (coords.length() > 0) {
                    polygons.add(parsePolygon(coords))
                    return
                }
            } else if (type == "MultiPolygon") {
                val coords = geometry.getJSONArray("coordinates")
                for (j in 0 until coords.length()) {
                    val poly = coords.getJSONArray(j)
                    if (poly.length() > 0) {
                        polygons.add(parsePolygon(poly))
                    }
                }
            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parsePolygon(polyCoords: JSONArray): RingPolygon {
            if (polyCoords.length() < 1) {
                throw IllegalArgumentException("Polygon must have at least one ring")
            }
            val exterior = parseRing(polyCoords.getJSONArray(0))
            val interiors = ArrayList<List<GeoPoint>>()
            for (j in 1 until polyCoords.length()) {
                val hole = parseRing(polyCoords.getJSONArray(j))
                interiors.add(hole)
            }
            return RingPolygon(exterior, interiors)
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parseRing(ringCoords: JSONArray): List<GeoPoint> {
            val points = ArrayList<GeoPoint>(ringCoords.length())
            for (i in 0 until ringCoords.length()) {
                val point = ringCoords.getJSONArray(i)
                val lon = point.getDouble(0)
                val lat = point.getDouble(1)
                points.add(GeoPoint(lat, lon))
            }
            // A closed ring repeats its first point at the end; that duplicate is dropped.
            if (points.size >= 2) {
                val first = points.first()
                val last = points.last()
                if (abs(first.latitude - last.latitude) < 1e-9 && abs(first.longitude - last.longitude) < 1e-9) {
                    return points.dropLast(1)
                }
            }
            return points
        }

        @JvmStatic
        fun isPointInPolygon(point: GeoPoint, polygon: List<GeoPoint>): Boolean {
            val x = point.longitude
            val y = point.latitude
            if (polygon.size < 3) {
                throw IllegalArgumentException("Polygon needs at least 3 points")
            }
            var j = polygon.lastIndex
            var inside = false
            for (i in 0 until polygon.size) {
                val vertex1 = polygon[j]
                val vertex2 = polygon[i]
                j = i
                val x_current = vertex2.longitude
                val y_current = vertex2.latitude
                val x_neighbor = vertex1.longitude
                val y_neighbor = vertex1.latitude
                // Points lying on an edge count as inside.
                val cross = (y - y_neighbor) * (x_current - x_neighbor) - (x - x_neighbor) * (y_current - y_neighbor)
                // A cross product near zero puts the point on the edge's line. The bounding box
                // widened by 1e-9 then decides whether it is on the segment itself.
                if (!(abs(cross) > 1e-9)) {
                    val minX = min(x_neighbor, x_current) - 1e-9
                    val maxX = max(x_neighbor, x_current) + 1e-9
                    val minY = min(y_neighbor, y_current) - 1e-9
                    val maxY = max(y_neighbor, y_current) + 1e-9
                    if (minX <= x && x <= maxX && minY <= y && y <= maxY) {
                        return true
                    }
                }
                if ((y_current > y) != (y_neighbor > y)) {
                    // The straddle test ensures the two latitudes differ, so the divisor is never
                    // zero.
                    if (x < (y - y_current) * (x_neighbor - x_current) / (y_neighbor - y_current) + x_current) {
                        inside = !inside
                    }
                }
            }
            return inside
        }
    }
}
