/*
 * More kinds of the same three-slot holder, each recognised by the constructor that built it. Two
 * kinds form a dependency container: it indexes module definitions in a kind 26 registry kept in
 * second, whose first points back at the container, and it resolves eager singletons through a
 * kind 9 context. Other kinds build a transport context, encode client metrics, check location
 * settings and notify listeners, and cache an API secret. Still others chain audio processors, or
 * hold input content, routing or stream callbacks and a Provider that assembles a
 * TransportRuntime.
 */
package app.network

// The remainder of ServiceHolder: kinds 3, 16 and 17 (the HTTPS requests and the task list and
// throughput parts of the SDK config), kind 12 (the connectivity assistant's collaborators),
// kind 19 (a task's run on the SDK's executor, its stop and its remove), kind 13 (the eSIM
// reader's collaborators) and the region polygons' GeoJSON readers and point test are built in
// src/main/java/app/network/ServiceHolder.kt, and so are kind 20 (ConstraintLayout's BasicMeasure steps),
// kind 11 (media3's PassthroughSectionPayloadReader), kind 7 (media3's WebvttSubtitle), kind 10
// (media3's DefaultDataSourceFactory), kind 9 (Koin's InstanceContext), kind 26 (Koin's
// InstanceRegistry), kind 4 (androidx.core's MenuHostHelper) and kind 1 (Crashlytics'
// HttpGetRequest: its constructor, executeRequest and appendQueryParams).

import android.content.ClipDescription
import android.media.AudioTrack
import android.net.Uri
import android.os.Handler
import android.os.Looper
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
import app.di.registry.ScopeRegistry
import app.di.util.ModuleUtils
import app.encoders.Encoder
import app.encoders.EncodingException
import app.encoders.ObjectEncoder
import app.encoders.proto.ProtobufDataEncoderContext
import app.geo.PolygonsInitializer
import app.gms.api.TaskApiCallBuilder
import app.gms.location.CheckSettingsCall
import app.gms.location.LocationPriority
import app.gms.location.LocationSettingsRequest
import app.gms.location.LocationSettingsResponse
import app.gms.location.SettingsClient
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
import app.provider.UploaderProvider
import app.secrets.Secrets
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
import app.transport.work.WorkInitializer
import app.transport.work.WorkInitializerProvider
import app.util.DateTimeRepository

import com.google.android.gms.internal.measurement.f4_2
import com.google.android.gms.internal.measurement.n4_2
import com.google.android.gms.location.LocationRequest

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit


/**
 * Holds up to three values whose meaning depends on [kind].
 */
class ServiceHolder : InputContentInfoImpl, Provider {
    @JvmField
    val kind: Int
    /**
     * For the container kinds this is the ScopeRegistry. For kind 29 it is the key-value store,
     * for kind 15 the endpoint URL, and for kind 6 the location data source that
     * checkLocationSettings requires.
     */
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var third: Any? = null

    /**
     * Sets only the kind, leaving all three slots null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Stores the three values as given. The container constructor uses this form to build its kind
     * 26 registry.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * third starts null and is filled by getSecrets with the first API secret parsed successfully.
     */
    constructor(keyValueRepository: KeyValueRepository, secrets: Secrets) {
        this.kind = 29
        first = keyValueRepository
        second = secrets
    }

    /**
     * third is a lazy PolygonsInitializer, so the polygons are only built on first access.
     * Kotlin's default lazy mode is synchronized, so concurrent first reads build them once.
     */
    constructor(cache: Cache, configRepository: io.sentry.internal.debugmeta.c_2, polygonsProvider: DateTimeRepository) {
        this.kind = 8
        first = cache
        second = configRepository
        third = lazy(PolygonsInitializer(0))
    }

    /**
     * Kind 6 starts with every location provider reported off and an empty listener list. Any
     * other kind becomes a container: a scope registry over this holder, a kind 26 registry with
     * an empty concurrent index and an empty eager map, and a DefaultLogger built with Level.NONE.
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
                second = ServiceHolder(this, ConcurrentHashMap<Any?, Any?>(), HashMap<Any?, Any?>(), 26)
                third = DefaultLogger(Level.NONE, 1)
            }
        }
    }

    /**
     * Whatever the kind, first and third reference the same new n4_2, and second is the label that
     * the kind 5 toString prints before the braces.
     */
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
     * The chain is the caller's processors followed by a silence skipper and a Sonic processor at
     * unit speed and pitch, with formats NOT_SET and empty buffers; second and third keep direct
     * references to those two. Example: two processors give a four-slot array with the skipper at
     * index 2 and Sonic at 3.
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

    /**
     * third is the batch to send and second the key that goes with it.
     */
    constructor(url: URL?, request: BatchedLogRequest?, apiKey: String?) {
        this.kind = 15
        first = url
        this.third = request
        second = apiKey
    }

    /**
     * The listener is registered with a Handler on the calling thread's Looper, so this must run
     * on a thread with a Looper; otherwise myLooper()!! throws NullPointerException.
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
     * Like the routing kind, this needs a Looper on the calling thread for the Handler kept in
     * first.
     */
    constructor(audioSink: DefaultAudioSink?) {
        this.kind = 23
        third = audioSink
        first = Handler(Looper.myLooper()!!)
        second = StreamEventCallback(this)
    }

    /**
     * Rejects null here, so build can treat a null second as a backend name that was never set.
     */
    fun setBackendName(value: String?) {
        if (value == null) {
            throw NullPointerException("Null backendName")
        }
        second = value
    }

    /**
     * Runs one settings check and derives the new state: location counts as enabled when GPS or
     * network is usable. The state is stored, and every listener notified, only when
     * locationEnabled itself changes. For example, a switch from GPS to network with location
     * still enabled is neither stored nor announced.
     */
    fun checkLocationSettings() {
        // first must hold the Play Services location data source; null throws as shown, and any
        // other implementation fails the cast below.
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
        if (newState == (second as LocationSettings) ||
            newState.locationEnabled == (second as LocationSettings).locationEnabled) {
            return
        }
        second = newState
        newState.toString()
        // Listeners are called while the list's lock is held, so code that changes the list under
        // the same lock waits until every listener has run.
        synchronized(third as ArrayList<*>) {
            for (listener in third as ArrayList<*>) {
                (listener as LocationSettingsListener).onLocationSettingsChanged()
            }
        }
    }

    /**
     * For the input content kind, first is the content URI, second the description and third the
     * link URI.
     */
    override fun getContentUri(): Uri? {
        return first as Uri?
    }

    override fun requestPermission() {}

    /**
     * Each call builds a new TransportRuntime from new clocks and whatever scheduler, uploader and
     * work initializer the three providers return at that moment.
     */
    override fun get(): Any {
        val eventClock = WallTimeClock()
        val uptimeClock = io.sentry.hints.i_2()
        val scheduler = (first as SchedulerProvider).get() as Scheduler
        val uploader = (second as UploaderProvider).get() as Uploader
        val workInitializer = (third as WorkInitializerProvider).get() as WorkInitializer
        return TransportRuntime(eventClock, uptimeClock, scheduler, uploader, workInitializer)
    }

    override fun getDescription(): ClipDescription? {
        return second as ClipDescription?
    }

    override fun getLinkUri(): Uri? {
        return third as Uri?
    }

    override fun getInputContentInfo(): Any? {
        return null
    }

    /**
     * Collects every missing property before throwing, so a builder lacking both fails with
     * "Missing required properties: backendName priority". The extras bytes in first may stay
     * null.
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
     * Copies the eager factories and empties the registry's eager map before creating them, so a
     * later call does not create them again. Each factory is resolved against the root scope
     * through a kind 9 context with no parameters. The elapsed time is measured with nanoTime and
     * divided by 1E06 to give milliseconds.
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
            null,
            9
        )
        for (factory in instanceFactories) {
            factory.get(context)
        }
        val stop = System.nanoTime()
        val duration = Pair(Unit, (stop - start) / 1E06).second
        (third as androidx.media3.common.f).n("Created eager instances in $duration ms")
    }

    /**
     * Looks up the ClientMetrics encoder among first's object encoders and throws
     * EncodingException when there is none, before anything is written. second and third are
     * passed to the protobuf context alongside the object encoders.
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
     * For kind 5, prints second and then, in braces separated by ", ", the c value of each n4_2
     * reached by following s from first's s until null. Other kinds use the default toString.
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
     * Returns the cached secret when present. Otherwise it parses the stored sdk_secret and caches
     * the result only when an API secret comes out, so a missing or unparsable secret is looked up
     * again on every call.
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

    /**
     * Gives null when no sdk_secret has been stored.
     */
    fun getSdkSecret(): String? {
        return (first as KeyValueRepository).getString("sdk_secret", null)
    }

    /**
     * third must already hold a header map; putting an existing key replaces its value.
     */
    fun addHeader(key: String?, value: String?) {
        (third as HashMap<String?, String?>)[key] = value
    }

    /**
     * Flattens the modules into an insertion-ordered set, so a module listed twice is loaded once.
     * An existing key throws DefinitionOverrideException unless overriding is allowed; then a
     * WARNING-level message goes out and the new factory replaces the old one. Eager factories are
     * keyed by their definition's hash code, so a later equal definition replaces an earlier one.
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
        // Scope definitions are added only after every module's mappings and eager factories have
        // been indexed.
        val scopeRegistry = first as ScopeRegistry
        for (module in flattened) {
            scopeRegistry.scopeDefinitions.addAll(module.scopes)
        }
    }
}
