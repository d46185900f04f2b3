/*
 * Holds two untyped slots, primary and secondary, whose meaning is set by the constructor used;
 * every method casts them to the types it expects. One group keeps a bounded, locked task log
 * stamped by a DeviceHelper, another saves and restores per-thread traffic stats tags, and others
 * parse config JSON with fallbacks, serialize event messages into a reused buffer, build data
 * sources, manage a WiFi lock, trim long stack traces and finish an app chooser selection. A
 * method called on an instance built for another purpose fails at its cast, so each caller must
 * pair a constructor with the methods meant for the slots it fills.
 */
package app.network.monitor

import android.app.KeyguardManager
import android.content.Context
import android.net.TrafficStats
import android.net.wifi.WifiManager
import android.view.View
import androidx.media3.common.util.Log
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.extractor.metadata.emsg.EventMessage
import app.config2.ServerResponseTestConfig
import app.config2.TestConfig
import app.errors.ErrorHandler
import app.sdk2.DeviceSdk
import app.sensing.DeviceHelper
import chooser.ChoiceListener
import com.google.firebase.crashlytics.internal.stacktrace.MiddleOutStrategy
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy
import config.mapper.ConfigMapper
import insets.EdgeToEdgeHelper
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserSlot
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import task.ScheduledTask
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException

// Only the app chooser's kind, the config parsers (a ConfigMapper in primary, an ErrorHandler in
// secondary), the speed test threads' traffic stats tags (a DeviceSdk in primary, a HashMap of
// thread id to tag in secondary), the screen lock that a trigger reads (a KeyguardManager in
// secondary) and the SDK's task log (a DeviceHelper in primary, the log's entries in secondary)
// are here, and so are, as the libraries' own code on their public classes and not used by the
// app, media3's EventMessageEncoder (serializePacket), WifiLockManager (variant 6,
// updateWifiLock) and DefaultDataSource.Factory (the other variants but 5), OkHttp's isCacheable
// and Crashlytics' MiddleOutFallbackStrategy (getTrimmedStackTrace: the strategies in primary, the
// middle-out one in secondary); the other kinds wait in src/pending/java (ScreenStatus.kt).
class ScreenStatus : ChoiceListener, DataSource.Factory, StackTraceTrimmingStrategy {
    /**
     * Contents depend on the constructor: the raw byte buffer, a Context, a DeviceHelper, or
     * whatever is passed to the two-argument constructor.
     */
    @JvmField
    var primary: Any? = null

    /**
     * In the Context constructor with variant 6 this stays null until updateWifiLock stores a lock
     * here.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Stores both values unchecked, so only the casts in later methods decide whether they fit.
     */
    constructor(dependency1: Any?, dependency2: Any?) {
        this.primary = dependency1
        this.secondary = dependency2
    }

    /**
     * Sets up serializePacket: secondary writes through to the buffer in primary, so resetting and
     * reading primary sees everything written via secondary.
     */
    constructor() {
        val stream = ByteArrayOutputStream(512)
        this.primary = stream
        this.secondary = DataOutputStream(stream)
    }

    // Variant 5 (the renderers factory) waits in src/pending/java (ScreenStatus.kt).
    constructor(context: Context, variant: Int) {
        // Variant 6 keeps the context itself for updateWifiLock; any other value keeps the
        // application context plus an HTTP data source factory, both of which createDataSource
        // needs.
        when (variant) {
            6 -> {
                this.primary = context
            }
            else -> {
                val devUtils = DefaultHttpDataSource.Factory()
                this.primary = context.applicationContext
                this.secondary = devUtils
            }
        }
    }

    /**
     * Starts an empty task log in secondary; the DeviceHelper supplies the timestamp of each new
     * entry.
     */
    constructor(dateTimeRepository: DeviceHelper) {
        this.primary = dateTimeRepository
        this.secondary = arrayListOf<SessionTimer>()
    }

    /**
     * Runs under the list lock, so appending and both trims happen as one step for other callers
     * that lock the list. The first commit's prepare() of the task before it, and its drop of
     * entries by a rule of the date-time repository's (androidx.fragment.app.k_2 kind 6), are in
     * no file: the log is capped by the two trims.
     */
    fun addTaskLog(task: ScheduledTask) {
        val entries = secondary as ArrayList<SessionTimer>
        synchronized(entries) {
            val id = task.id
            val name = task.name
            val currentTimeMillis = (primary as DeviceHelper).getCurrentTimeInMillis()
            val entry = SessionTimer(name, id, currentTimeMillis)
            entries.add(entry)
            // Core trimming runs first because it reorders the list, and the total cap then drops
            // from the front. Example: 12 core and 6 other entries become 10 core followed by 6
            // others, 16 in all, so trimLog then removes the oldest kept core entry. Both trims
            // lock the same list again, which the same thread may do without blocking.
            trimTaskLog()
            trimLog()
        }
    }

    // Keeps at most the 10 newest "core" entries, followed by all other entries
    fun trimTaskLog() {
        val entries = secondary as ArrayList<SessionTimer>
        synchronized(entries) {
            // Both filters keep list order, so dropping from coreLogs removes the oldest core
            // entries. After a trim all core entries sit before the others, so their original
            // interleaving is lost. With 10 or fewer core entries the list is left untouched.
            val allNonCore = entries.filter { it.taskName != "core" }
            val coreLogs = entries.filter { it.taskName == "core" }
            if (coreLogs.size > 10) {
                val keepCore = coreLogs.drop(coreLogs.size - 10)
                entries.clear()
                entries.addAll(keepCore)
                entries.addAll(allNonCore)
            }
        }
    }

    // Keeps at most the 15 newest entries
    fun trimLog() {
        val entries = secondary as ArrayList<SessionTimer>
        synchronized(entries) {
            // Drops from the front, e.g. 17 entries lose their first 2.
            if (entries.size > 15) {
                val kept = entries.drop(entries.size - 15)
                entries.clear()
                entries.addAll(kept)
            }
        }
    }

    // Stack traces longer than 1024 frames are trimmed
    override fun getTrimmedStackTrace(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        // Short traces come back as the same array, not a copy.
        if (elements.size <= 1024) {
            return elements
        }
        // Once a trace exceeds 1024 frames, primary must hold at least one strategy, or reading
        // index 0 throws.
        val strategies = primary as Array<StackTraceTrimmingStrategy>
        var trimmed = elements
        // Only the first strategy is consulted
        for (index in 0 until 1) {
            val strategy = strategies[index]
            // On the single pass this check is always false, since only traces over 1024 frames
            // reach the loop.
            if (trimmed.size <= 1024) {
                break
            }
            trimmed = strategy.getTrimmedStackTrace(elements)
        }
        // Example: a 3000-frame trace that the first strategy cuts to 1500 still exceeds the
        // limit, so the middle-out strategy in secondary trims that 1500-frame result; one cut to
        // 800 is returned directly.
        if (trimmed.size > 1024) {
            return (secondary as MiddleOutStrategy).getTrimmedStackTrace(trimmed)
        }
        return trimmed
    }

    override fun onChosen() {
        // applySelection must run while activity.dragging.app is still set, since the lines below
        // clear it.
        val slot = secondary as AppChooserSlot
        val activity = slot.activity
        AppChooserActivity.applySelection(activity, activity.dragging.app)
        (primary as View).visibility = View.GONE
        // After the selection is applied and the view in primary is hidden, the dragged slot is
        // unbound and marked CHOSEN, and both app references are cleared.
        activity.dragging.bind(null)
        val activeSlot = activity.dragging
        activeSlot.state = AppChooserActivity.SlotState.CHOSEN
        activeSlot.app = null
        slot.app = null
    }

    // Stores a tag for the thread so that untagThreadStats can apply it later
    fun tagThreadStats(thread: Thread) {
        // When DeviceSdk reports isAtLeastO as false, this method and untagThreadStats do nothing.
        if ((primary as DeviceSdk).isAtLeastO) {
            val tags = secondary as HashMap<Long, Int>
            synchronized(tags) {
                // getThreadStatsTag reads the calling thread's tag, so this records the caller's
                // current tag under the passed thread's id, replacing any earlier entry for that
                // id.
                val tag = TrafficStats.getThreadStatsTag()
                tags[thread.id] = tag
            }
        }
    }

    fun untagThreadStats(thread: Thread) {
        if ((primary as DeviceSdk).isAtLeastO) {
            val tags = secondary as HashMap<Long, Int>
            synchronized(tags) {
                val id = thread.id
                // setThreadStatsTag applies to the calling thread; the entry is removed after use,
                // so a second call for the same id without a new tagThreadStats changes nothing.
                val tag = tags[id]
                if (tag != null) {
                    TrafficStats.setThreadStatsTag(tag)
                    tags.remove(id)
                }
            }
        }
    }

    /**
     * Returns null when secondary is null, otherwise the keyguard's locked state.
     */
    fun isScreenLocked() = (secondary as KeyguardManager?)?.run {
        isKeyguardLocked
    }

    /**
     * The shared buffer is reset first so the returned bytes hold only this packet.
     */
    fun serializePacket(packet: EventMessage): ByteArray = (secondary as DataOutputStream).let { stream ->
        (primary as ByteArrayOutputStream).reset()
        try {
            with(stream) {
                // writeBytes keeps only the low byte of each char; each string is followed by a
                // zero byte, and a null value writes only that terminator. Example: scheme "ab",
                // null value and 3 data bytes give 2+1+0+1+8+8+3 = 23 bytes, the two longs in
                // big-endian order.
                writeBytes(packet.schemeIdUri)
                writeByte(0)
                writeBytes(packet.value ?: "")
                writeByte(0)
                writeLong(packet.durationMs)
                writeLong(packet.id)
                write(packet.messageData)
                flush()
            }
            (primary as ByteArrayOutputStream).toByteArray()
        } catch (e: IOException) {
            // Wrapped as unchecked so callers need not declare IOException.
            throw RuntimeException(e)
        }
    }

    /**
     * Each call asks the factory in secondary for a new HTTP source and wraps it with the stored
     * application context; this needs the Context constructor with a variant other than 6.
     */
    override fun createDataSource(): DataSource = DefaultDataSource(
        primary as Context,
        (secondary as DefaultHttpDataSource.Factory).createDataSource()
    )

    fun updateWifiLock(isSystemService: Boolean, shouldAddToRoot: Boolean) {
        // The lock is created lazily, only on a call with isSystemService true, and only once.
        if (isSystemService && secondary == null) {
            val wifiManager =
                (primary as Context)
                    .applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager?
            if (wifiManager == null) {
                Log.w("WifiLockManager", "WifiManager is null, therefore not creating the WifiLock.")
                return
            }
            // Not reference counted, so one release undoes any number of acquires.
            secondary = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "ExoPlayer:WifiLockManager")
            (secondary as WifiManager.WifiLock).setReferenceCounted(false)
        }

        // Until a lock exists, calls with isSystemService false return here without effect.
        val wifiLock = secondary as WifiManager.WifiLock?
        if (wifiLock == null) {
            return
        }

        // The lock is held only while both flags are true; any other combination releases it.
        if (isSystemService && shouldAddToRoot) {
            wifiLock.acquire()
        } else {
            wifiLock.release()
        }
    }

    fun parseServerSelectionConfig(
        json: JSONObject?,
        fallbackConfig: TestConfig
    ): TestConfig {
        // The cast runs before the null check, so primary must be a ConfigMapper even when json is
        // null.
        val configMapper = primary as ConfigMapper
        if (json == null) {
            return fallbackConfig
        }

        return try {
            // Each threshold and the method string fall back on their own when absent, and optInt
            // also falls back when a value is not numeric. Server lists are parsed only when their
            // key exists; a value that is not an array makes getJSONArray throw, and then the
            // whole fallback config is returned rather than a partial result.
            TestConfig(
                json.optInt("server_selection_latency_threshold", fallbackConfig.serverSelectionLatencyThreshold),
                json.optInt("server_selection_latency_threshold_2g", fallbackConfig.serverSelectionLatencyThreshold2g),
                json.optInt("server_selection_latency_threshold_2gp", fallbackConfig.serverSelectionLatencyThreshold2gp),
                // 3G variants
                json.optInt("server_selection_latency_threshold_3g", fallbackConfig.serverSelectionLatencyThreshold3g),
                json.optInt("server_selection_latency_threshold_3gp", fallbackConfig.serverSelectionLatencyThreshold3gp),
                // 4G
                json.optInt("server_selection_latency_threshold_4g", fallbackConfig.serverSelectionLatencyThreshold4g),
                // Method
                json.optString("server_selection_method", fallbackConfig.serverSelectionMethod),
                // Servers
                if (json.has("download_servers")) configMapper.parseEndpoints(json.getJSONArray("download_servers")) else fallbackConfig.downloadServers,
                if (json.has("upload_servers")) configMapper.parseEndpoints(json.getJSONArray("upload_servers")) else fallbackConfig.uploadServers,
                if (json.has("latency_servers")) configMapper.parseEndpoints(json.getJSONArray("latency_servers")) else fallbackConfig.latencyServers
            )
        } catch (e: JSONException) {
            (secondary as ErrorHandler).captureThrowable(e)
            // The error goes to the ErrorHandler in secondary before the fallback is returned.
            fallbackConfig
        }
    }

    fun parseTestConfig(
        json: JSONObject?,
        fallbackConfig: ServerResponseTestConfig
    ): ServerResponseTestConfig {
        if (json == null) return fallbackConfig

        // "test_servers" is required: getJSONArray throws when it is missing, and the broad catch
        // turns that, like any other exception here, into the full fallback. Every other field
        // falls back on its own when the helper returns null.
        return try {
            val configMapper = primary as ConfigMapper
            ServerResponseTestConfig(
                testServers = configMapper.parseServers(json.getJSONArray("test_servers")),
                packetSizeBytes = EdgeToEdgeHelper.optIntOrNull(json, "packet_size_bytes") ?: fallbackConfig.packetSizeBytes,
                packetCount = EdgeToEdgeHelper.optIntOrNull(json, "packet_count") ?: fallbackConfig.packetCount,
                timeoutMs = EdgeToEdgeHelper.optLongOrNull(json, "timeout_ms") ?: fallbackConfig.timeoutMs,
                packetDelayMs = EdgeToEdgeHelper.optIntOrNull(json, "packet_delay_ms") ?: fallbackConfig.packetDelayMs,
                port = EdgeToEdgeHelper.optIntOrNull(json, "port") ?: fallbackConfig.port,
                testServerDefault = EdgeToEdgeHelper.optStringOrNull(json, "test_server_default") ?: fallbackConfig.testServerDefault,
                randomizePayload = EdgeToEdgeHelper.optBooleanOrNull(json, "randomize_payload") ?: fallbackConfig.randomizePayload,
                verificationVersion = EdgeToEdgeHelper.optIntOrNull(json, "verification_version") ?: fallbackConfig.verificationVersion,
                verificationPacketsToSend = EdgeToEdgeHelper.optIntOrNull(json, "verification_packets_to_send") ?: fallbackConfig.verificationPacketsToSend,
                verificationPacketsSpacing = EdgeToEdgeHelper.optIntOrNull(json, "verification_packets_spacing") ?: fallbackConfig.verificationPacketsSpacing,
                verificationPacketEncryption = EdgeToEdgeHelper.optIntOrNull(json, "verification_packet_encryption") ?: fallbackConfig.verificationPacketEncryption
            )
        } catch (e: Exception) {
            (secondary as ErrorHandler).captureThrowable(e)
            fallbackConfig
        }
    }

    companion object {
        // 302 and 307 responses are only cacheable with explicit freshness information
        @JvmStatic
        fun isCacheable(response: Response, request: Request): Boolean {
            // The listed codes pass on status alone; any other code, such as 206, returns false at
            // once.
            when (response.code) {
                200, 410, 414, 501, 203, 204, 308, 404, 405, 300, 301 -> {
                }
                302, 307 -> {
                    // Example: a 302 with Cache-Control max-age=60 passes, as does one carrying
                    // only an Expires header, while a bare 302 returns false.
                    if (response.header("Expires") == null &&
                        response.cacheControl.maxAgeSeconds == -1 &&
                        !response.cacheControl.isPublic &&
                        !response.cacheControl.isPrivate
                    ) {
                        return false
                    }
                }
                else -> return false
            }
            // Even an allowed status is refused when either the response or the request says
            // no-store.
            return !response.cacheControl.noStore && !request.cacheControl.noStore
        }
    }
}
