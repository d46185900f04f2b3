package app.network

// The remainder of ServiceHolder: kinds 3, 16 and 17 (the HTTPS requests and the task list and
// throughput parts of the SDK config), kind 12 (the connectivity assistant's collaborators) and
// kind 19's execute and stop (a task's run on the SDK's executor, and its stop) are built in
// src/main/java/app/network/ServiceHolder.kt, and so are kind 20 (ConstraintLayout's BasicMeasure steps),
// kind 11 (media3's PassthroughSectionPayloadReader) and kind 7 (media3's WebvttSubtitle).

import android.content.ClipDescription
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioTrack
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.telephony.euicc.EuiccManager
import android.util.Log
import app.cache.Cache
import app.config2.ApiSecret
import app.network.LocationSettings
import app.di.KeyValueRepository
import app.di.LocationSettingsListener
import app.di.error.DefinitionOverrideException
import app.di.factory.InstanceFactory
import app.di.factory.SingleInstanceFactory
import app.di.logger.DefaultLogger
import app.di.logger.Level
import app.di.module.Module
import app.di.parameter.ParametersHolder
import app.di.registry.ScopeRegistry
import app.di.scope.Scope
import app.di.util.ModuleUtils
import app.encoders.Encoder
import app.encoders.EncodingException
import app.encoders.ObjectEncoder
import app.encoders.proto.ProtobufDataEncoderContext
import app.geo.GeoPoint
import app.geo.PolygonsInitializer
import app.geo.RingPolygon
import app.gms.api.TaskApiCallBuilder
import app.gms.location.CheckSettingsCall
import app.gms.location.LocationPriority
import app.gms.location.LocationSettingsRequest
import app.gms.location.LocationSettingsResponse
import app.gms.location.SettingsClient
import app.http.HttpResponse
import app.inputmethod.InputContentInfoImpl
import app.location.LocationDataSource
import app.location.play.PlayServicesLocationDataSource
import app.measurement.UploadRequest
import app.media.audio.AudioFormat
import app.media.audio.AudioProcessor
import app.media.audio.SonicAudioProcessor
import app.media.audiosink.DefaultAudioSink
import app.media.audiosink.RoutingChangedListener
import app.media.audiosink.SilenceSkippingAudioProcessor
import app.media.audiosink.StreamEventCallback
import app.media.datasource.DataSource
import app.media.datasource.DataSourceFactory
import app.media.datasource.DefaultDataSource
import app.media.datasource.TransferListener
import app.media.http.HttpDataSourceFactory
import app.provider.UploaderProvider
import app.sdk2.DeviceSdk
import app.secrets.Secrets
import app.task.Task
import app.task.TaskExecutor
import app.task.TaskState
import app.transport.Priority
import app.transport.TransportContext
import app.transport.TransportRuntime
import app.transport.cct.BatchedLogRequest
import app.transport.cct.ClientMetrics
import app.transport.inject.Provider
import app.transport.scheduling.Scheduler
import app.transport.scheduling.SchedulerProvider
import app.transport.time.WallTimeClock
import app.transport.upload.Uploader
import app.transport.work.WorkInitializerProvider
import app.util.DateTimeRepository

import com.google.android.gms.internal.measurement.f4_2
import com.google.android.gms.internal.measurement.n4_2
import com.google.android.gms.location.LocationRequest

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLEncoder
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

import javax.net.ssl.HttpsURLConnection

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds up to three values whose meaning depends on [kind].
 */
class ServiceHolder : DataSourceFactory, InputContentInfoImpl, TaskExecutor, Provider {
    @JvmField
    val kind: Int
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var third: Any? = null

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    constructor(euiccManager: EuiccManager?, deviceSdk: DeviceSdk, packageManager: PackageManager) {
        this.kind = 13
        first = euiccManager
        second = deviceSdk
        third = packageManager
    }

    constructor(keyValueRepository: KeyValueRepository, secrets: Secrets) {
        this.kind = 29
        first = keyValueRepository
        second = secrets
    }

    constructor(cache: Cache, configRepository: io.sentry.internal.debugmeta.c_2, polygonsProvider: DateTimeRepository) {
        this.kind = 8
        first = cache
        second = configRepository
        third = lazy(PolygonsInitializer(0))
    }

    constructor(logger: androidx.media3.common.f, scope: Scope, parameters: ParametersHolder?) {
        this.kind = 9
        first = logger
        second = scope
        third = parameters
    }

    constructor(koin: ServiceHolder) {
        this.kind = 26
        first = koin
        second = ConcurrentHashMap<Any?, Any?>()
        third = HashMap<Any?, Any?>()
    }

    constructor(url: String?, queryParams: HashMap<String?, String?>?) {
        this.kind = 1
        second = url
        first = queryParams
        third = HashMap<String?, String?>()
    }

    /**
     * Kind 6 holds location state with every provider disabled and an empty listener list; any
     * other kind builds the scope registry, a nested instance registry pointing back at this
     * holder, and a logger at Level.NONE.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            6 -> {
                second = LocationSettings(false, false, false)
                third = ArrayList<Any?>()
            }
            else -> {
                first = ScopeRegistry(this)
                second = ServiceHolder(this)
                ConcurrentHashMap<Any?, Any?>()
                HashMap<Any?, Any?>()
                third = DefaultLogger(Level.NONE, 1)
            }
        }
    }

    /**
     * The application context is kept so the holder does not retain an Activity.
     */
    constructor(context: Context, userAgent: String?, transferListener: TransferListener?) {
        this.kind = 10
        val factory = HttpDataSourceFactory(3, false)
        factory.userAgent = userAgent
        first = context.applicationContext
        second = transferListener
        third = factory
    }

    constructor(runnable: Runnable?) {
        this.kind = 4
        second = CopyOnWriteArrayList<Any?>()
        third = HashMap<Any?, Any?>()
        first = runnable
    }

    constructor(mimeType: String?, kind: Int) {
        this.kind = kind
        when (kind) {
            else -> {
                val holder = n4_2()
                first = holder
                third = holder
                second = mimeType
            }
        }
    }

    /**
     * The silence-skipping and sonic processors always sit at the end of the chain, after the
     * given ones, with sonic at unit speed and pitch.
     */
    constructor(processors: Array<AudioProcessor>) {
        this.kind = 21
        val silenceSkippingAudioProcessor = SilenceSkippingAudioProcessor()
        val sonicAudioProcessor = SonicAudioProcessor()
        sonicAudioProcessor.speed = 1.0f
        sonicAudioProcessor.pitch = 1.0f
        val notSet = AudioFormat.NOT_SET
        sonicAudioProcessor.pendingInputAudioFormat = notSet
        sonicAudioProcessor.pendingOutputAudioFormat = notSet
        sonicAudioProcessor.inputAudioFormat = notSet
        sonicAudioProcessor.outputAudioFormat = notSet
        val emptyBuffer = AudioProcessor.EMPTY_BUFFER
        sonicAudioProcessor.buffer = emptyBuffer
        sonicAudioProcessor.shortBuffer = emptyBuffer.asShortBuffer()
        sonicAudioProcessor.outputBuffer = emptyBuffer
        sonicAudioProcessor.pendingOutputSampleRate = -1
        val allProcessors = arrayOfNulls<AudioProcessor>(processors.size + 2)
        first = allProcessors
        System.arraycopy(processors, 0, allProcessors, 0, processors.size)
        second = silenceSkippingAudioProcessor
        third = sonicAudioProcessor
        allProcessors[processors.size] = silenceSkippingAudioProcessor
        allProcessors[processors.size + 1] = sonicAudioProcessor
    }

    constructor(url: URL?, request: BatchedLogRequest?, apiKey: String?) {
        this.kind = 15
        first = url
        this.third = request
        second = apiKey
    }

    /**
     * Must be built on a thread with a Looper, or the non-null assertion throws; routing changes
     * are delivered on that Looper.
     */
    constructor(audioTrack: AudioTrack, capabilitiesReceiver: f4_2?) {
        this.kind = 22
        first = audioTrack
        second = capabilitiesReceiver
        third = RoutingChangedListener(this)
        val handler = Handler(Looper.myLooper()!!)
        audioTrack.addOnRoutingChangedListener(third as RoutingChangedListener, handler)
    }

    /**
     * Needs a Looper on the calling thread for the same reason.
     */
    constructor(audioSink: DefaultAudioSink?) {
        this.kind = 23
        third = audioSink
        first = Handler(Looper.myLooper()!!)
        second = StreamEventCallback(this)
    }

    fun setBackendName(value: String?) {
        if (value == null) {
            throw NullPointerException("Null backendName")
        }
        second = value
    }

    /**
     * Blocks up to 30 seconds for the settings check, so it must not run on the main thread.
     * locationDataSource in first must be set beforehand or this throws.
     */
    fun checkLocationSettings() {
        val locationDataSource = first as LocationDataSource?
            ?: throw UninitializedPropertyAccessException("lateinit property locationDataSource has not been initialized")
        val dataSource = locationDataSource as PlayServicesLocationDataSource
        val request = LocationRequest()
        LocationPriority.validate(105)
        request.c = 105
        val requests = ArrayList<LocationRequest>()
        requests.add(request)
        val settingsRequest = LocationSettingsRequest(requests, false, false)
        val settingsClient: SettingsClient = dataSource.settingsClient
        val callBuilder = TaskApiCallBuilder()
        callBuilder.autoResolveMissingFeatures = true
        callBuilder.execute = CheckSettingsCall(settingsRequest, 7)
        callBuilder.methodKey = 2426
        val settingsTask = settingsClient.doExecute(0, callBuilder.build())
        // Every provider starts as disabled and is replaced only when the response carries states;
        // location counts as enabled if GPS or network is usable.
        var newState = LocationSettings(false, false, false)
        try {
            val response = io.sentry.config.a_2.b(settingsTask, 30L, TimeUnit.SECONDS) as LocationSettingsResponse
            Objects.toString(response)
            val states = response.result.states
            if (states != null) {
                val networkUsable = states.networkUsable
                val gpsUsable = states.gpsUsable
                newState = LocationSettings(gpsUsable || networkUsable, gpsUsable, networkUsable)
            }
        } catch (error: Exception) {
            // A failed or timed out check keeps every provider reported as disabled.
        }
        newState.toString()
        (second as LocationSettings).toString()
        // Listeners are told only when the overall enabled flag changes; a change in one provider
        // alone neither notifies nor updates second.
        if (newState == (second as LocationSettings) ||
            newState.locationEnabled == (second as LocationSettings).locationEnabled) {
            return
        }
        second = newState
        newState.toString()
        // The listener list in third is also the lock, so adding or removing listeners must
        // synchronize on the same list.
        synchronized(third as ArrayList<*>) {
            for (listener in third as ArrayList<*>) {
                (listener as LocationSettingsListener).onLocationSettingsChanged()
            }
        }
    }

    /**
     * Index of the first event time at or after timeUs in the sorted array, or -1 when timeUs is
     * past the last one.
     */
    override fun getContentUri(): Uri? {
        return first as Uri?
    }

    override fun requestPermission() {}

    override fun get(): Any {
        val eventClock = WallTimeClock()
        val uptimeClock = io.sentry.hints.i_2()
        val scheduler = (first as SchedulerProvider).get() as Scheduler
        val uploader = (second as UploaderProvider).get() as Uploader
        val workInitializer = (third as WorkInitializerProvider).get() as WorkInitializerProvider
        return TransportRuntime(eventClock, uptimeClock, scheduler, uploader, workInitializer)
    }

    override fun getDescription(): ClipDescription? {
        return second as ClipDescription?
    }

    override fun getLinkUri(): Uri? {
        return third as Uri?
    }

    /**
     * Cues active at timeUs (start inclusive, end exclusive) are returned. Those without a line
     * position are sorted and given lines -1, -2, ... so they stack instead of overlapping.
     */
    override fun getInputContentInfo(): Any? {
        return null
    }

    override fun createDataSource(): DataSource {
        val dataSource = DefaultDataSource(first as Context, (third as HttpDataSourceFactory).createDataSource())
        val listener = second
        if (listener != null) {
            dataSource.addTransferListener(listener as TransferListener)
        }
        return dataSource
    }

    override fun remove(task: Task) {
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
     * Both backendName and priority must be set, or IllegalStateException names each missing one;
     * the bytes in first may be null.
     */
    fun build(): TransportContext {
        var str = if (second as String? == null) " backendName" else ""
        if (third as Priority? == null) {
            str = str + " priority"
        }
        if (str.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:" + str)
        }
        return TransportContext(second as String, first as ByteArray?, third as Priority)
    }

    /**
     * The pending eager set is copied and cleared before the factories run, so each one is created
     * once even if creation registers further eager instances.
     */
    fun createEagerInstances() {
        (third as androidx.media3.common.f).n("Create eager instances ...")
        val start = System.nanoTime()
        val instanceRegistry = second as ServiceHolder
        val eagerInstances = instanceRegistry.third as HashMap<Any?, SingleInstanceFactory<*>>
        val elements = eagerInstances.values.toTypedArray()
        val instanceFactories = arrayListOf(*elements)
        eagerInstances.clear()
        val koin = instanceRegistry.first as ServiceHolder
        val context = ServiceHolder(
            koin.third as androidx.media3.common.f,
            (koin.first as ScopeRegistry).rootScope,
            null
        )
        for (factory in instanceFactories) {
            factory.get(context)
        }
        val stop = System.nanoTime()
        // Nanoseconds divided by 1E06 give milliseconds; for example, 2,500,000 ns is 2.5 ms.
        val duration = Pair(Unit, (stop - start) / 1E06).second
        (third as androidx.media3.common.f).n("Created eager instances in $duration ms")
    }

    /**
     * The encoder for ClientMetrics must be registered in first, or EncodingException is thrown
     * before anything is written to localOut.
     */
    @Throws(IOException::class)
    fun encodeToStream(metrics: ClientMetrics, localOut: ByteArrayOutputStream) {
        val objectEncoders = first as HashMap<*, *>
        val dataEncoder = ProtobufDataEncoderContext(localOut, objectEncoders, second as HashMap<*, *>, third as ObjectEncoder)
        val encoder: Encoder? = objectEncoders[ClientMetrics::class.java] as ObjectEncoder?
        if (encoder == null) {
            throw EncodingException("No encoder for " + ClientMetrics::class.java.toString())
        }
        encoder.encode(metrics, dataEncoder)
    }

    /**
     * Streams are closed and the connection is disconnected on both the success and failure paths;
     * a failure is rethrown after cleanup. Connect and read timeouts are 10000 ms each, and the
     * body stays null if no stream is returned.
     */
    @Throws(IOException::class)
    fun executeRequest(): HttpResponse {
        var huc: HttpsURLConnection? = null
        var inputStream: InputStream? = null
        var responseCode = 0
        var body: String? = null
        try {
            // appendQueryParams throws on an empty parameter map, so at least one query parameter
            // must be present.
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
     * Kind 5 prints second as a name followed by each linked value in braces, separated by commas
     * and walked from first's successor; other kinds use the default string.
     */
    override fun toString(): String {
        when (kind) {
            5 -> {
                val sb = StringBuilder(32)
                sb.append(second as String?)
                sb.append('{')
                var holder: n4_2? = (first as n4_2).s as n4_2?
                var separator = ""
                while (holder != null) {
                    val value = holder.c as UploadRequest?
                    sb.append(separator)
                    if (value != null && UploadRequest::class.java.isArray) {
                        val arrayString = Arrays.deepToString(arrayOf<Any?>(value))
                        sb.append(arrayString, 1, arrayString.length - 1)
                    } else {
                        sb.append(value)
                    }
                    holder = holder.s as n4_2?
                    separator = ", "
                }
                return sb.append('}').toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * The parsed secret is cached in third; if the stored secret is absent or has no API secret,
     * nothing is cached and the next call parses again.
     */
    fun getSecrets(): ApiSecret? {
        val cached = third as ApiSecret?
        if (cached != null) {
            return cached
        }
        val secret = getSdkSecret()
        if (secret != null) {
            val apiSecret = (second as Secrets).parse(secret).apiSecret
            if (apiSecret != null) {
                third = apiSecret
            }
        }
        return third as ApiSecret?
    }

    fun getSdkSecret(): String? {
        return (first as KeyValueRepository).getString("sdk_secret", null)
    }

    fun addHeader(key: String?, value: String?) {
        (third as HashMap<String?, String?>)[key] = value
    }

    /**
     * A key already present throws DefinitionOverrideException unless overrides are allowed, in
     * which case a warning is logged and the new factory wins. Eager factories are keyed by their
     * definition's hash code, so equal definitions replace one another.
     */
    @Throws(DefinitionOverrideException::class)
    fun loadModules(modules: List<Module>, allowOverride: Boolean) {
        val flattened = LinkedHashSet<Module>()
        ModuleUtils.flatten(modules, flattened)
        val instanceRegistry = second as ServiceHolder
        for (module in flattened) {
            for (entry in module.mappings.entries) {
                val key = entry.key as String
                val value = entry.value as InstanceFactory<*>
                val koin = instanceRegistry.first as ServiceHolder
                val instances = instanceRegistry.second as ConcurrentHashMap<String, InstanceFactory<*>>
                if (instances.containsKey(key)) {
                    if (!allowOverride) {
                        throw DefinitionOverrideException(
                            "Already existing definition for " + value.beanDefinition + " at " + key
                        )
                    }
                    val logger = koin.third as androidx.media3.common.f
                    val message = StringBuilder("(+) override index '").append(key).append("' -> '")
                        .append(value.beanDefinition).append('\'').toString()
                    logger.z(Level.WARNING, message)
                }
                (koin.third as androidx.media3.common.f)
                    .n(StringBuilder("(+) index '").append(key).append("' -> '").append(value.beanDefinition).append('\'').toString())
                instances[key] = value
            }
            for (factory in module.eagerInstances) {
                val instanceFactory = factory as SingleInstanceFactory<*>
                (instanceRegistry.third as HashMap<Any?, Any?>)[instanceFactory.beanDefinition.hashCode()] = instanceFactory
            }
        }
        // Scope definitions are added only after every module's mappings have been indexed, so a
        // DefinitionOverrideException leaves the scope registry unchanged.
        val scopeRegistry = first as ScopeRegistry
        for (module in flattened) {
            scopeRegistry.scopeDefinitions.addAll(module.scopes)
        }
    }

    companion object {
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
            // A base URL that already has a query gets "&" unless it already ends with one.
            // Example: "a?x=1" with {y:2} gives "a?x=1&y=2"; "a" gives "a?y=2".
            if (baseUrl.contains("?")) {
                if (!baseUrl.endsWith("&")) {
                    return baseUrl + "&" + query
                }
                return baseUrl + query
            }
            return "$baseUrl?$query"
        }

        /**
         * Even-odd ray casting on longitude as x and latitude as y; a point within 1e-9 of any
         * edge returns true before the crossing count finishes. A polygon with fewer than 3 points
         * throws IllegalArgumentException.
         */
        @JvmStatic
        fun isPointInPolygon(point: GeoPoint, polygon: List<GeoPoint>): Boolean {
            val x = point.longitude
            val y = point.latitude
            if (polygon.size < 3) {
                throw IllegalArgumentException("Polygon needs at least 3 points")
            }
            // j trails i by one vertex, so the first pass tests the closing edge from the last
            // vertex back to the first.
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
                if (!(abs(cross) > 1e-9)) {
                    val minX = min(x_neighbor, x_current) - 1e-9
                    val maxX = max(x_neighbor, x_current) + 1e-9
                    val minY = min(y_neighbor, y_current) - 1e-9
                    val maxY = max(y_neighbor, y_current) + 1e-9
                    if (minX <= x && x <= maxX && minY <= y && y <= maxY) {
                        return true
                    }
                }
                // An edge counts only if it straddles the point's latitude, with one end strictly
                // above; this also keeps horizontal edges out of the division below.
                if ((y_current > y) != (y_neighbor > y)) {
                    // Longitude where the edge crosses the point's latitude; a crossing to the
                    // right of the point flips the parity. Example: edge (0,0)-(2,2) at y=1
                    // crosses x=1, so a point at x=0.5 flips inside.
                    if (x < (y - y_current) * (x_neighbor - x_current) / (y_neighbor - y_current) + x_current) {
                        inside = !inside
                    }
                }
            }
            return inside
        }
    }
}
