/*
 * Runs many unrelated background jobs through one Runnable. The integer kind chosen at
 * construction picks which branch of run() executes. The three untyped slots payload, target and
 * owner carry that job's inputs, and each branch casts them to the types it needs. The branches
 * store default event parameters, write or remove user attributes and conditional properties, and
 * rule-check events before dispatch. They also run an HTTP fetch whose outcome goes back through
 * dispatchResult, read the app instance id under consent, finish a scheduled job, publish video
 * details, sleep with backoff between crash report sends, and start a view animation. The slots
 * must be filled in the layout the kind expects, or the casts in run() throw ClassCastException.
 */
package app.worker

// The remainder of WorkerTask: kind 0 (an upload speed test thread), kind 12 (the app performance grid)
// and kind 13 (core's RequestExecutor reply) are built in src/main/java/app/worker/WorkerTask.kt.

import android.animation.ValueAnimator
import android.app.job.JobParameters
import android.content.ContentValues
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FetchResultRunnable
import com.google.android.gms.internal.measurement.ConnectionLock
import com.google.android.gms.internal.measurement.DefaultParamsProto
import com.google.android.gms.internal.measurement.EesConfig
import com.google.android.gms.internal.measurement.EvaluatedEvent
import com.google.android.gms.internal.measurement.EvaluationException
import com.google.android.gms.internal.measurement.EventEvaluator
import com.google.android.gms.internal.measurement.InstanceIdReceiver
import com.google.android.gms.internal.measurement.ParamProto
import app.measurement.AnalyticsHost
import app.measurement.AppComponents
import app.measurement.AppLogger
import app.measurement.ConditionalUserProperty
import measurement.ConsentType
import app.measurement.Event
import measurement.EventNames
import app.measurement.EventParams
import app.measurement.EventParams2
import app.measurement.EventSink
import app.measurement.EventValueHelper
import measurement.FetchCallback
import app.measurement.HttpFetcher
import app.measurement.JobServiceHolder
import app.measurement.MeasurementComponent
import app.measurement.MultiRoleHolder
import app.measurement.RepeatingTask
import app.measurement.UserAttribute
import video.VideoInfoHolder
import video.VideoInfoUtils
import app.player.VideoInfoProvider
import videoinfo.VideoInfoResult
import app.speedtest2.AppPerformanceFragment
import app.speedtest2.GridHeightLayoutListener
import performance.PerformanceSummary
import performance.PerformanceRating
import app.network.Preconditions
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import crashreport.RateLimiter
import crashdata.CrashEvent
import callbacks.CrashCallback
import viewcompat.ViewAnimator
import viewcompat.AnimatorHolder
import app.ui.ResourceLookup
import app.ui.AppUtils
import app.worker2.TaskRunner
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class WorkerTask : Runnable {
    // Selects which job run() performs.
    @JvmField
    val kind: Int
    /**
     * First input slot; its meaning depends on kind. For example, it is the URL for kind 6, the
     * Event for kinds 3 and 4, and the shared AtomicReference for kind 7.
     */
    @JvmField
    var payload: Any? = null
    /**
     * Second input slot. For example, it is the EventParams for kinds 2, 4, 5 and 7, the
     * FetchCallback for kind 6, and the InstanceIdReceiver for kind 8.
     */
    @JvmField
    var target: Any? = null
    /**
     * Usually the object whose services the job uses: the EventSink, AnalyticsHost, HttpFetcher,
     * RateLimiter or VideoInfoProvider. For the animation job it is the ValueAnimator, and for
     * kind 1 it is the optional Bundle.
     */
    @JvmField
    var owner: Any? = null

    
    /**
     * All three slots start null. For any kind that reads them, they must be assigned through the
     * public fields before run() is called.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Builds a kind 6 fetch. The host is only passed to checkNotEmpty and is not kept; the URL
     * goes to payload and the callback to target.
     */
    constructor(owner: HttpFetcher, host: String, url: URL, request: FetchCallback) {
        this.kind = 6
        this.owner = owner
        Preconditions.checkNotEmpty(host)
        this.payload = url
        this.target = request
    }

    
    /**
     * The argument order is owner, then payload (targetResult), then target (extra), then kind.
     * For example, kind 3 needs owner = EventSink, payload = Event and target = the String app id.
     */
    constructor(owner: Any?, targetResult: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.payload = targetResult
        this.target = extra
    }

    
    /**
     * Builds a kind 15 task. Kind 15 has no case of its own in run(), so it reaches the else
     * branch, which applies insets from target to the view in payload and then starts the animator
     * in owner.
     */
    constructor(view: View, holder: AnimatorHolder, height: MultiRoleHolder, animator: ValueAnimator) {
        this.kind = 15
        this.payload = view
        this.target = height
        this.owner = animator
    }

    /**
     * Dispatches on kind. Any kind without its own case, including 15, ends in the else branch, so
     * such a task must carry a View, a MultiRoleHolder and a ValueAnimator.
     */
    override fun run() {
        when (this.kind) {
            // Kind 1: payload is the EventSink, target is the app id and owner is an optional
            // Bundle of defaults. The bundle is cleaned, encoded as a DefaultParamsProto and
            // written to default_event_params.
            1 -> {
                val eventSink = this.payload as EventSink
                val appId = this.target as String
                val bundle = this.owner as Bundle?
                val databaseHelper = eventSink.component.database
                MeasurementComponent.checkInitialized(databaseHelper)
                // The worker-thread and initialization checks come before any database access.
                databaseHelper.checkOnWorkerThread()
                databaseHelper.ensureInitialized()
                val componentMap = databaseHelper.components as AppComponents
                Preconditions.checkNotEmpty(appId)
                Preconditions.checkNotEmpty("dep")
                TextUtils.isEmpty("")
                // A null or empty bundle still produces a row with zero parameters, so saving
                // empty defaults overwrites any earlier ones for the app.
                val eventParams = if (bundle == null || bundle.isEmpty) {
                    EventParams2(Bundle())
                } else {
                    // Works on a copy, so the caller's bundle keeps its keys while entries are
                    // removed here.
                    val bundle2 = Bundle(bundle)
                    val itKeySet = bundle2.keySet().iterator()
                    // Removal goes through the iterator, so the key set can shrink during the
                    // loop. Null keys are dropped with an error log, and keys whose value
                    // validateParamValue answers with null are dropped with a warning. Every other
                    // key is written back with the value that call returned.
                    while (itKeySet.hasNext()) {
                        val next = itKeySet.next()
                        if (next == null) {
                            val logger = componentMap.logger
                            AppComponents.ensureInitialized(logger)
                            logger.error.log("Param name can't be null")
                            itKeySet.remove()
                        } else {
                            val hashUtils = componentMap.utils
                            AppComponents.ensureCreated(hashUtils)
                            val value = hashUtils.validateParamValue(bundle2.get(next), next)
                            if (value == null) {
                                val logger2 = componentMap.logger
                                AppComponents.ensureInitialized(logger2)
                                logger2.warn.logArg(componentMap.nameFormatter.formatParamName(next), "Param value can't be null")
                                itKeySet.remove()
                            } else {
                                val hashUtils2 = componentMap.utils
                                AppComponents.ensureCreated(hashUtils2)
                                hashUtils2.putParamValue(bundle2, next, value)
                            }
                        }
                    }
                    EventParams2(bundle2)
                }
                val bundle3 = eventParams.bundle
                val valueHelper = databaseHelper.valueHelper()
                // The proto timestamp is fixed at 0. Each remaining key becomes one ParamProto, in
                // the bundle's iteration order.
                val paramsBuilder = DefaultParamsProto.newBuilder()
                paramsBuilder.copyOnWrite()
                DefaultParamsProto.setTimestamp(0L, paramsBuilder.instance as DefaultParamsProto)
                val itKeySet2 = bundle3.keySet().iterator()
                while (itKeySet2.hasNext()) {
                    val next2 = itKeySet2.next()
                    val paramBuilder = ParamProto.newBuilder()
                    paramBuilder.setName(next2)
                    val objBundle = bundle3.get(next2)
                    // Each value must be non-null here; the cleaning loop above removes keys whose
                    // validated value was null.
                    Preconditions.checkNotNull(objBundle)
                    valueHelper.setParamValue(paramBuilder, objBundle)
                    paramsBuilder.addParam(paramBuilder)
                }
                val data = (paramsBuilder.build() as DefaultParamsProto).toByteArray()
                databaseHelper.logger().verbose.logArgs(componentMap.nameFormatter.formatName(appId), Integer.valueOf(data.size), "Saving default event parameters, appId, data size")
                val contentValues = ContentValues()
                contentValues.put("app_id", appId)
                contentValues.put("parameters", data)
                try {
                    // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so when app_id is a
                    // unique key, a later save for the same app replaces the earlier row. A return
                    // of -1 reports failure without throwing.
                    if (databaseHelper.writableDatabase().insertWithOnConflict("default_event_params", null, contentValues, 5) == -1L) {
                        databaseHelper.logger().error.logArg(AppLogger.appIdToken(appId), "Failed to insert default event parameters (got -1). appId")
                    }
                } catch (e3: SQLiteException) {
                    // SQLite errors are logged and not rethrown, so the task still ends normally.
                    databaseHelper.logger().error.logArgs(AppLogger.appIdToken(appId), e3, "Error storing default event parameters. appId")
                }
            }
            // Kind 2: payload is the UserAttribute, target is the EventParams and owner is the
            // EventSink. A null property value means remove the attribute; any other value means
            // store it.
            2 -> {
                val eventParams = this.target as EventParams
                val eventSink = this.owner as EventSink
                eventSink.component.checkOnWorkerThread()
                val userAttribute = this.payload as UserAttribute
                if (userAttribute.property.getValue() == null) {
                    eventSink.component.removeAttribute(userAttribute, eventParams)
                } else {
                    eventSink.component.storeAttribute(userAttribute, eventParams)
                }
            }
            // Kind 3 passes the Event in payload and the String in target straight to
            // processEvent, on the worker thread.
            3 -> {
                val eventSink2 = this.owner as EventSink
                eventSink2.component.checkOnWorkerThread()
                eventSink2.component.processEvent(this.payload as Event, this.target as String)
            }
            // Kind 4 first renames certain campaign events, then may run rule evaluation, and
            // finally dispatches one or more events with the same EventParams.
            4 -> {
                val eventSink3 = this.owner as EventSink
                val measurementComponent = eventSink3.component
                var event = this.payload as Event
                val name = event.name
                val params = event.params
                // A _cmp event whose _cis parameter is "referrer broadcast" or "referrer API" is
                // not dropped. It is rebuilt as _cmpx with the same params, origin and timestamp
                // and carries on through the rest of the branch.
                if ("_cmp" == name && params != null) {
                    val bundle4 = params.bundle
                    if (bundle4.size() != 0) {
                        val string = bundle4.getString("_cis")
                        if ("referrer broadcast" == string || "referrer API" == string) {
                            measurementComponent.logger().debug.logArg(event.toString(), "Event has been filtered ")
                            event = Event("_cmpx", event.params, event.origin, event.timestamp)
                        }
                    }
                }
                val eventName = event.name
                val eventParams = this.target as EventParams
                val configStore = measurementComponent.configStore
                val valueHelper = measurementComponent.valueHelper
                MeasurementComponent.checkInitialized(configStore)
                val packageName = eventParams.packageName
                // If there is no package name, no config, or a config with zero rules, evaluation
                // is skipped and the event is dispatched unchanged.
                if (TextUtils.isEmpty(packageName)) {
                    eventSink3.dispatchEvent(event, eventParams)
                } else {
                    val config = configStore.eesConfigs.getOrDefault(packageName, null) as EesConfig?
                    if (config == null || config.ruleCount() == 0) {
                        eventSink3.dispatchEvent(event, eventParams)
                    } else {
                        measurementComponent.logger().verbose.logArg(packageName, "EES config found for")
                        val configStore2 = measurementComponent.configStore
                        MeasurementComponent.checkInitialized(configStore2)
                        val evaluator = if (!TextUtils.isEmpty(packageName)) {
                            configStore2.evaluators.get(packageName) as EventEvaluator?
                        } else {
                            null
                        }
                        // A config can exist before its evaluator is loaded. In that case the
                        // event still goes out unchanged.
                        if (evaluator == null) {
                            measurementComponent.logger().verbose.logArg(packageName, "EES not loaded for")
                            eventSink3.dispatchEvent(event, eventParams)
                        } else {
                            var applied: Boolean
                            try {
                                MeasurementComponent.checkInitialized(valueHelper)
                                // Params are turned into a map, and the name is looked up in the
                                // EventNames alias tables; a name with no mapping is used as it
                                // is.
                                val mapC0 = EventValueHelper.bundleToMap(event.params.toBundle(), true)
                                val mappedName = EventNames.lookup(eventName, EventNames.aliases, EventNames.names)
                                val lookupName = mappedName ?: eventName
                                applied = evaluator.evaluate(EvaluatedEvent(lookupName, event.timestamp, mapC0))
                            } catch (unused: EvaluationException) {
                                measurementComponent.logger().error.logArgs(eventParams.appId, eventName, "EES error. appId, eventName")
                                applied = false
                            }
                            if (!applied) {
                                measurementComponent.logger().verbose.logArg(eventName, "EES was not applied to event")
                                eventSink3.dispatchEvent(event, eventParams)
                            } else {
                                val result = evaluator.result
                                // When rules applied, the edited event is sent if it differs from
                                // the original, and otherwise the original is sent. Each created
                                // event then follows. Example: an edit plus two created events
                                // gives three dispatches, edited event first.
                                if (!result.current.equals(result.original)) {
                                    measurementComponent.logger().verbose.logArg(eventName, "EES edited event")
                                    MeasurementComponent.checkInitialized(valueHelper)
                                    eventSink3.dispatchEvent(EventValueHelper.toEvent(evaluator.result.current), eventParams)
                                } else {
                                    eventSink3.dispatchEvent(event, eventParams)
                                }
                                val arrayList = evaluator.result.createdEvents
                                if (!arrayList.isEmpty()) {
                                    val iterator = arrayList.iterator()
                                    while (iterator.hasNext()) {
                                        val next = iterator.next() as EvaluatedEvent
                                        measurementComponent.logger().verbose.logArg(next.name, "EES logging created event")
                                        MeasurementComponent.checkInitialized(valueHelper)
                                        eventSink3.dispatchEvent(EventValueHelper.toEvent(next), eventParams)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Kind 5: payload is the ConditionalUserProperty, target is the EventParams and owner
            // is the EventSink. A null value removes the property by name; any other value stores
            // it.
            5 -> {
                val eventParams = this.target as EventParams
                val eventSink4 = this.owner as EventSink
                eventSink4.component.checkOnWorkerThread()
                val conditionalUserProperty = this.payload as ConditionalUserProperty
                if (conditionalUserProperty.getValue() == null) {
                    eventSink4.component.removeProperty(conditionalUserProperty.name, eventParams)
                } else {
                    eventSink4.component.storeProperty(conditionalUserProperty, eventParams)
                }
            }
            // Kind 6 fetches the payload URL on the worker thread with the default request method.
            // On IOException and on success, the outcome is reported through dispatchResult.
            6 -> {
                val executor = ((this.owner as HttpFetcher).components as AppComponents).executor
                AppComponents.ensureInitialized(executor)
                executor.checkOnWorkerThread()
                var responseCode = 0
                var headers: Map<String, List<String>>? = null
                var httpURLConnection: HttpURLConnection? = null
                var body: ByteArray? = null
                try {
                    val url = this.payload as URL
                    synchronized(ConnectionLock::class.java) {}
                    val openedConnection = url.openConnection()
                    if (openedConnection !is HttpURLConnection) {
                        throw IOException("Failed to obtain HTTP connection")
                    }
                    httpURLConnection = openedConnection
                    openedConnection.setDefaultUseCaches(false)
                    // The connect timeout is 60 s and the read timeout 61 s. Redirects are not
                    // followed, so a 3xx status and its headers reach the callback unchanged.
                    openedConnection.setConnectTimeout(60000)
                    openedConnection.setReadTimeout(61000)
                    openedConnection.setInstanceFollowRedirects(false)
                    openedConnection.setDoInput(true)
                    // responseCode and headers keep whatever was read before a failure. Example:
                    // if the status 500 is read and readBody then throws IOException, the result
                    // carries 500, the error and no body.
                    responseCode = openedConnection.getResponseCode()
                    headers = openedConnection.getHeaderFields()
                    body = HttpFetcher.readBody(openedConnection)
                } catch (e4: IOException) {
                    httpURLConnection?.disconnect()
                    dispatchResult(responseCode, e4, null, headers)
                    return
                } catch (th: Throwable) {
                    httpURLConnection?.disconnect()
                    dispatchResult(responseCode, null, null, headers)
                    throw th
                }
                // The connection is disconnected before dispatch on each of the three paths.
                httpURLConnection?.disconnect()
                dispatchResult(responseCode, null, body, headers)
            }
            // Kind 7 fills the AtomicReference in payload while holding its monitor. The notify in
            // finally wakes one thread waiting on that lock, even after a RemoteException or when
            // the service is missing.
            7 -> {
                val lock = this.payload as AtomicReference<Any?>
                synchronized(lock) {
                    try {
                        // Reading the id requires analytics storage consent; without it, the
                        // stored id is cleared instead.
                        if ((this.owner as AnalyticsHost).settings().consent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                            val analyticsHost = this.owner as AnalyticsHost
                            val service = analyticsHost.service
                            if (service == null) {
                                analyticsHost.logger().error.log("Failed to get app instance id")
                            } else {
                                val eventParams = this.target as EventParams
                                lock.set(service.getAppInstanceId(eventParams))
                                // Only a non-null id is persisted. A null id leaves the stored id
                                // alone, but the service call is still recorded.
                                val appInstanceId = lock.get() as String?
                                if (appInstanceId != null) {
                                    (this.owner as AnalyticsHost).identityStore().setAppInstanceId(appInstanceId)
                                    (this.owner as AnalyticsHost).settings().appInstanceId.set(appInstanceId)
                                }
                                (this.owner as AnalyticsHost).recordServiceCall()
                            }
                        } else {
                            (this.owner as AnalyticsHost).logger().info.log("Analytics storage consent denied; will not get app instance id")
                            (this.owner as AnalyticsHost).identityStore().setAppInstanceId(null)
                            (this.owner as AnalyticsHost).settings().appInstanceId.set(null)
                            // After a denial, the id is cleared in both stores and the waiting
                            // thread reads null.
                            lock.set(null)
                        }
                    } catch (e5: RemoteException) {
                        (this.owner as AnalyticsHost).logger().error.logArg(e5, "Failed to get app instance id")
                    } finally {
                        (lock as java.lang.Object).notify()
                    }
                }
            }
            // Kind 8 runs the same consent and service checks as kind 7, but reports to a receiver
            // instead of a shared lock.
            8 -> fetchAppInstanceId()
            // Kind 9 sends the Bundle in target, with the EventParams in payload, to the service.
            // A missing service or a RemoteException is only logged.
            9 -> {
                val eventParams = this.payload as EventParams
                val analyticsHost3 = this.owner as AnalyticsHost
                val service = analyticsHost3.service
                if (service == null) {
                    analyticsHost3.logger().error.log("Failed to send default event parameters to service")
                } else {
                    try {
                        service.setDefaultEventParameters(this.target as Bundle, eventParams)
                    } catch (e6: RemoteException) {
                        analyticsHost3.logger().error.logArg(e6, "Failed to send default event parameters to service")
                    }
                }
            }
            // Kind 10 logs, then passes the JobParameters in owner to finishJob on the job service
            // held by the RepeatingTask.
            10 -> {
                val repeatingTask = this.payload as RepeatingTask
                val logger = this.target as AppLogger
                val markers = this.owner as JobParameters
                logger.verbose.log("AppMeasurementJobService processed last upload request.")
                (repeatingTask.service as JobServiceHolder).finishJob(markers)
            }
            // Kind 11 loads and publishes video details; see publishVideoInfo.
            11 -> publishVideoInfo()
            // Kind 14 sends a crash event and then sleeps with backoff; see backoffSleep.
            14 -> backoffSleep()
            else -> {
                // The insets are applied to the view before the animator starts.
                ViewAnimator.applyInsets(this.payload as View, this.target as MultiRoleHolder)
                (this.owner as ValueAnimator).start()
            }
        }
    }

    /**
     * The early returns for denied consent or a missing service still pass through finally. In
     * those cases, and after a RemoteException, appInstanceId is still null when it is sent.
     */
    private fun fetchAppInstanceId() {
        val eventParams = this.payload as EventParams
        val receiver = this.target as InstanceIdReceiver
        val analyticsHost = this.owner as AnalyticsHost
        var appInstanceId: String? = null
        try {
            if (!analyticsHost.settings().consent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                analyticsHost.logger().info.log("Analytics storage consent denied; will not get app instance id")
                analyticsHost.identityStore().setAppInstanceId(null)
                analyticsHost.settings().appInstanceId.set(null)
                return
            }
            val service = analyticsHost.service
            if (service == null) {
                analyticsHost.logger().error.log("Failed to get app instance id")
                return
            }
            appInstanceId = service.getAppInstanceId(eventParams)
            if (appInstanceId != null) {
                analyticsHost.identityStore().setAppInstanceId(appInstanceId)
                analyticsHost.settings().appInstanceId.set(appInstanceId)
            }
            analyticsHost.recordServiceCall()
        } catch (e: RemoteException) {
            analyticsHost.logger().error.logArg(e, "Failed to get app instance id")
        } finally {
            // The receiver always gets an answer, null when no id was obtained.
            analyticsHost.utils().sendString(appInstanceId, receiver)
        }
    }

    /**
     * Sends the crash event and resets the counter to 0, then blocks the calling thread for a
     * delay that grows with the attempt count. Example: ratePerMinute 10 gives a 6000 ms base;
     * with backoffBase 2 and 3 attempts the delay is 2^3 × 6000 = 48000 ms. Any result above
     * 3,600,000 ms is cut to one hour.
     */
    private fun backoffSleep() {
        val rateLimiter = this.owner as RateLimiter
        val crashEvent = this.payload as CrashEvent
        val crashCallback = this.target as CrashCallback
        rateLimiter.send(crashEvent, crashCallback)
        (rateLimiter.counter.value as AtomicInteger).set(0)
        // Milliseconds per allowed send: 60000 divided by the per-minute rate.
        val speed = 60000.0 / rateLimiter.ratePerMinute
        // Exponential backoff, capped at one hour.
        val threadDelayDuration = Math.min(3.6E06, Math.pow(rateLimiter.backoffBase, rateLimiter.attemptCount().toDouble()) * speed)
        String.format(Locale.US, "%.2f", threadDelayDuration / 1000.0)
        crashEvent.identifier
        Log.isLoggable("FirebaseCrashlytics", 3)
        try {
            // An interrupt ends the sleep early and is swallowed. Thread.sleep clears the
            // interrupted flag when it throws, so callers do not see the interrupt.
            Thread.sleep(threadDelayDuration.toLong())
        } catch (unused: InterruptedException) {
        }
    }

    /**
     * Packs the status, error, body and headers into a FetchResultRunnable, with this task as its
     * source, and posts it to the fetcher's executor instead of running it on the fetch thread.
     */
    fun dispatchResult(i: Int, iOException: IOException?, bArr: ByteArray?, map: Map<String, List<String>>?) {
        val executor = (this.owner as HttpFetcher).executor()
        val resultRunnable = FetchResultRunnable()
        resultRunnable.source = this
        resultRunnable.status = i
        resultRunnable.error = iOException
        resultRunnable.body = bArr
        resultRunnable.headers = map
        executor.post(resultRunnable)
    }

    /**
     * Loads video details only when a URL is set and the device is connected. With a positive
     * infoTimeoutMs, the load runs on a one-off executor bounded by that timeout; otherwise it
     * runs inline. The provider's fields are then copied into payload and published to the holder
     * in target, whether or not loading ran or succeeded.
     */
    private fun publishVideoInfo() {
        val videoInfoProvider = this.owner as VideoInfoProvider
        val str = videoInfoProvider.videoUrl
        if (!TextUtils.isEmpty(str) && videoInfoProvider.connectivity.isConnected()) {
            videoInfoProvider.sendEvent("GETTING_INFORMATION", null)
            if (videoInfoProvider.infoTimeoutMs > 0L) {
                val executorServiceNewSingleThreadExecutor = Executors.newSingleThreadExecutor()
                val futureSubmit = executorServiceNewSingleThreadExecutor.submit(TaskRunner(27, videoInfoProvider, str, false))
                try {
                    // The future's value is not used; only completion or timeout matters. On
                    // timeout the load is cancelled with an interrupt and a timeout event is sent.
                    // Execution and interrupt errors end the wait without any event.
                    futureSubmit.get(videoInfoProvider.infoTimeoutMs, TimeUnit.MILLISECONDS)
                } catch (unused: TimeoutException) {
                    futureSubmit.cancel(true)
                    videoInfoProvider.sendEvent("TIMEOUT_GETTING_VIDEO_INFORMATION", null)
                } catch (unused2: ExecutionException) {
                    Thread.currentThread().name
                } catch (unused3: InterruptedException) {
                    Thread.currentThread().name
                } finally {
                    // shutdownNow in finally stops the single-use executor on every path.
                    executorServiceNewSingleThreadExecutor.shutdownNow()
                }
            } else {
                videoInfoProvider.loadVideoInfo(videoInfoProvider.videoUrl)
                videoInfoProvider.loadVideoDetails(videoInfoProvider.videoUrl)
            }
        }
        // The fields are copied even when no load ran, so they carry whatever the provider already
        // held.
        val videoInfoResult = this.payload as VideoInfoResult
        videoInfoResult.title = videoInfoProvider.title
        videoInfoResult.duration = videoInfoProvider.duration
        videoInfoResult.quality = videoInfoProvider.quality
        videoInfoResult.author = videoInfoProvider.author
        videoInfoResult.width = videoInfoProvider.width
        videoInfoResult.height = videoInfoProvider.height
        videoInfoResult.bitrate = videoInfoProvider.bitrate
        VideoInfoUtils.publish(this.target as VideoInfoHolder, videoInfoResult)
    }

}
