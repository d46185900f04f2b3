/*
 * Acts as one callback object for many unrelated interfaces: each override casts the three shared
 * fields owner, extra and input to the types its own job needs, so an instance only works with the
 * callback it was built for. The event-store paths carry the main data flow: execute() wraps an
 * event in a kind 2 task and runs it in the store's transaction, apply() kind 2 writes it into
 * SQLite tables, kind 3 reads rows back into StoredEvent objects, and the remaining kind builds a
 * drop-metrics report. snapshot() likewise switches on kind between config activation and opening
 * a realtime HTTP connection.
 */
package app.storage

import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import android.util.Log

import androidx.media3.common.b1_2
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.m_2
import androidx.media3.exoplayer.trackselection.r_2

import app.icmp.RolloutsPublisher

import b9.InstallationToken

import c5.EventStore
import c5.SqlFunction
import c5.StoreConfig
import c5.StoredEvent

import d5.GuardedSection

import e2.EventDispatcher
import e2.LoadData
import e2.PeriodId
import e2.SourceEventListener

import f5.PriorityCodes

import f8.RolloutsSubscriber

import h6.SuccessListener
import h6.TaskContinuation
import h6.UploadTask

import i9.ActivationContinuation
import i9.ConfigClientException
import i9.ConfigException
import i9.RemoteConfig

import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.a6
import io.sentry.android.core.ActivityLifecycleIntegration
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.b6_2
import io.sentry.c6_2
import io.sentry.d6
import io.sentry.f4_2
import io.sentry.f6_2
import io.sentry.g0_2
import io.sentry.h1_2
import io.sentry.l3_2
import io.sentry.m3_2
import io.sentry.p4_2
import io.sentry.protocol.MeasurementValue
import io.sentry.w0_2
import io.sentry.y3_2

import j9.ConfigSnapshot
import j9.RealtimeClient

import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

import k8.MiscUtils

import k9.PublishTask

import kotlin.jvm.internal.Ref

import n8.ComponentContainer

import p1.ListenerEvent

import pb.ReportBuilder

import s4.PayloadEncoding

import s5.HintLookup

import u1.BeforeSendFilter

import v4.EventData
import v4.Payload
import v4.TransportTarget

import app.diagnostics.CrashReporting

import y4.DropReason
import y4.DroppedEvent
import y4.MetricsReport
import y4.MetricsWindow
import y4.SourceMetrics
import y4.StorageSummary
import y4.StorageUsage

/**
 * The fields are set once by a constructor and are untyped, so a mismatch between the constructor
 * arguments and the override that runs only shows up as a ClassCastException at call time.
 */
public class StoreTask : GuardedSection, r_2, SqlFunction, ListenerEvent, TaskContinuation, l3_2, f6_2, m3_2, SuccessListener, y3_2 {
    // Picks which of the merged bodies apply() and snapshot() run
    @JvmField
    public val kind: Int

    /**
     * The object each callback treats as its main receiver, e.g. the EventStore in apply() or the
     * RealtimeClient in snapshot().
     */
    @JvmField
    public val owner: Any?

    @JvmField
    public val input: Any?

    @JvmField
    public val extra: Any?

    public constructor(store: EventStore, o: Any?, context: TransportTarget, i: Int) {
        // With this constructor the second argument lands in input and the context in extra, which
        // is the layout apply() kinds 2 and 3 read; execute() builds its kind 2 task this way.
        this.kind = i
        this.owner = store
        this.input = o
        this.extra = context
    }

    public constructor(first: Any?, second: Any?, third: Any?, i: Int) {
        // Here the second argument goes to extra and the third to input, so callers pass values in
        // extra-then-input order, unlike the order the fields are declared in.
        this.kind = i
        this.owner = first
        this.extra = second
        this.input = third
    }

    /**
     * When a session is present, derives its new status from target and the hint and hands it to
     * session.c; a null session only logs at INFO level and nothing else changes.
     */
    override fun a(session: c6_2?) {
        val client = owner as f4_2
        val target = extra as p4_2
        val hint = input as g0_2?
        var crashed = false
        if (session != null) {
            val unhandled = target.c()
            var mechanism: String? = null
            // A non-null target.c() starts the state as b6_2.Crashed; crashed also becomes true
            // when target.d() returns true, even if the state stays null.
            var state: b6_2? = if (unhandled != null) b6_2.Crashed else null
            if (b6_2.Crashed == state || target.d()) {
                crashed = true
            }
            val request = target.u
            val headers = request?.w
            val userAgent: String? =
                if (request != null && headers != null && headers.containsKey("user-agent")) target.u.w["user-agent"] as String? else null
            val sdkHint = HintLookup.getSdkHint(hint)
            // A hint of type io.sentry.hints.a_2 replaces the state with b6_2.Abnormal and
            // supplies the mechanism, even when the state was Crashed before.
            if (sdkHint is io.sentry.hints.a_2) {
                mechanism = sdkHint.e()
                state = b6_2.Abnormal
            }
            // session.b receives the current date only when session.c reports true and the
            // session's x is not b6_2.Ok afterwards.
            if (session.c(state, userAgent, crashed, mechanism) && session.x != b6_2.Ok) {
                session.b(MiscUtils.currentDate())
            }
            return
        }
        (client.b as SentryOptions).getLogger().log(SentryLevel.INFO, "Session is null on scope.withSession")
    }

    /**
     * Forwards an upstream-discard notice to the listener passed as o, using the dispatcher's
     * window index with the stored period id and load data; o must be a SourceEventListener or the
     * cast throws.
     */
    override fun accept(o: Any?) {
        val dispatcher = owner as EventDispatcher
        val periodId = extra as PeriodId?
        val loadData = input as LoadData?
        (o as SourceEventListener).onUpstreamDiscarded(dispatcher.windowIndex, periodId, loadData)
    }

    /**
     * o is the writable database for kind 2 and a cursor for every other kind; the result is the
     * new event row id, null, or a MetricsReport respectively.
     */
    override fun apply(o: Any?): Any? {
        // Zero seeds next_request_ms for new transport contexts and num_attempts for new events.
        val integer = 0

        when (this.kind) {
            2 -> {
                // Drops the event when the database is full; payloads too large for one row go to event_payloads in chunks
                val store = this.owner as EventStore
                val event = this.input as EventData
                val payload = event.payload
                val transportName = event.transportName
                val context = this.extra as TransportTarget
                val database = o as SQLiteDatabase
                // The current database size is page_size times page_count, e.g. 4096-byte pages
                // times 1000 pages gives 4,096,000 bytes.
                val pageCount = store.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong()
                val usedBytes = store.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount
                val config = store.config

                // At or above the limit nothing is written: one drop is recorded as CACHE_FULL for
                // this transport name and -1 is returned instead of a row id.
                if (usedBytes >= config.maxStorageSize) {
                    store.recordLogEventDropped(1L, DropReason.CACHE_FULL, transportName)
                    return -1L
                }
                // Each transport context gets one transport_contexts row, reused when found; a new
                // row stores the priority as its numeric code and the extras Base64-encoded with
                // flags 0 (Base64.DEFAULT), leaving extras out when null.
                val existingId = EventStore.getTransportContextId(database, context)
                val contextId: Long
                if (existingId != null) {
                    contextId = existingId
                } else {
                    val values = ContentValues()
                    values.put("backend_name", context.backendName)
                    values.put("priority", PriorityCodes.toValue(context.priority))
                    values.put("next_request_ms", integer)
                    val extras = context.extras
                    if (extras != null) {
                        values.put("extras", Base64.encodeToString(extras, 0))
                    }
                    contextId = database.insert("transport_contexts", null as String?, values)
                }

                val maxBlobSize = config.maxBlobSizePerRow
                val bytes = payload.bytes
                // A payload of exactly maxBlobSize bytes still counts as inline; larger ones leave
                // an empty payload in events and are split below.
                val inline = bytes.size <= maxBlobSize
                val contentValues = ContentValues()
                contentValues.put("context_id", contextId)
                contentValues.put("transport_name", transportName)
                contentValues.put("timestamp_ms", event.eventMillis)
                contentValues.put("uptime_ms", event.uptimeMillis)
                contentValues.put("payload_encoding", payload.encoding.name)
                contentValues.put("code", event.code)
                contentValues.put("num_attempts", integer)
                contentValues.put("inline", java.lang.Boolean.valueOf(inline))
                contentValues.put("payload", if (inline) bytes else ByteArray(0))
                // The events row has to exist first because the chunk and metadata rows refer to
                // its id.
                val eventId = database.insert("events", null as String?, contentValues)
                if (!inline) {
                    // Chunks are maxBlobSize long except the last, e.g. 2500 bytes with a limit of
                    // 1000 gives ceil(2.5) = 3 chunks covering bytes 0-999, 1000-1999 and
                    // 2000-2499, numbered 1 to 3 so kind 3 can rejoin them in order.
                    val chunks = Math.ceil(bytes.size.toDouble() / maxBlobSize).toInt()
                    for (i in 1..chunks) {
                        val chunk = Arrays.copyOfRange(
                            bytes,
                            (i - 1) * maxBlobSize,
                            Math.min(i * maxBlobSize, bytes.size)
                        )
                        val values = ContentValues()
                        values.put("event_id", eventId)
                        values.put("sequence_num", Integer.valueOf(i))
                        values.put("bytes", chunk)
                        database.insert("event_payloads", null as String?, values)
                    }
                }
                // Each metadata pair becomes its own event_metadata row linked by the new event
                // id; an empty map writes none.
                for (entry in Collections.unmodifiableMap(event.metadata).entries) {
                    val values2 = ContentValues()
                    values2.put("event_id", eventId)
                    values2.put("name", entry.key as String?)
                    values2.put("value", entry.value as String?)
                    database.insert("event_metadata", null as String?, values2)
                }

                return eventId
            }

            // Reads column indices 0 to 7 as id, transport name, event time, uptime, encoding,
            // payload, code and inline flag, turning each row into a StoredEvent appended to the
            // list in input; that list is the output, so null is returned.
            3 -> {
                val store = this.owner as EventStore
                val list = this.input as ArrayList<Any?>
                val context = this.extra as TransportTarget
                val cursor = o as Cursor
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    val inline = cursor.getInt(7)

                    val builder = ComponentContainer()
                    builder.metadata = HashMap()
                    val string: String? = cursor.getString(1)
                    // A null transport name throws and stops the loop, leaving the events read so
                    // far in the list.
                    if (string == null) {
                        throw NullPointerException("Null transportName")
                    }
                    builder.transportName = string
                    builder.eventMillis = cursor.getLong(2)
                    builder.uptimeMillis = cursor.getLong(3)

                    // Inline rows carry their bytes in column 5; other rows fetch their chunks
                    // from event_payloads ordered by sequence_num.
                    if (inline != 0) {
                        val encodingName: String? = cursor.getString(4)
                        // A null encoding column falls back to EventStore.DEFAULT_ENCODING.
                        val encoding =
                            if (encodingName == null) EventStore.DEFAULT_ENCODING else PayloadEncoding(encodingName)
                        val blob = cursor.getBlob(5)
                        builder.payload = Payload(encoding, blob)
                    } else {
                        val encodingName: String? = cursor.getString(4)
                        val encoding =
                            if (encodingName == null) EventStore.DEFAULT_ENCODING else PayloadEncoding(encodingName)
                        val chunkCursor = store.getDb().query(
                            "event_payloads",
                            arrayOf("bytes"),
                            "event_id = ?",
                            arrayOf(id.toString() + ""),
                            null,
                            null,
                            "sequence_num"
                        )
                        try {
                            val chunks = ArrayList<ByteArray>()
                            var totalSize = 0
                            while (chunkCursor.moveToNext()) {
                                val chunk = chunkCursor.getBlob(0)
                                chunks.add(chunk)
                                totalSize += chunk.size
                            }
                            // The buffer is sized by the sum of chunk lengths and filled in order,
                            // e.g. chunks of 1000, 1000 and 500 bytes land at offsets 0, 1000 and
                            // 2000 of a 2500-byte array.
                            val joined = ByteArray(totalSize)
                            var offset = 0
                            for (index in 0..<chunks.size) {
                                val chunk = chunks[index]
                                System.arraycopy(chunk, 0, joined, offset, chunk.size)
                                offset += chunk.size
                            }
                            chunkCursor.close()
                            builder.payload = Payload(encoding, joined)
                        } catch (th: Throwable) {
                            chunkCursor.close()
                            throw th
                        }
                    }
                    // code stays unset when the column is SQL NULL.
                    if (!cursor.isNull(6)) {
                        builder.code = Integer.valueOf(cursor.getInt(6))
                    }
                    val event = builder.build()
                    list.add(StoredEvent(id, context, event))
                }

                return null
            }

            else -> {
                // Groups drop counts per source name from rows of name, reason number and count
                // into the map in extra, appends one SourceMetrics per name to builder.sources,
                // then adds the upload window, storage usage and namespace.
                val store = this.owner as EventStore
                val hashMap = extra as HashMap<String?, Any?>
                val builder = input as ReportBuilder
                val arrayList = builder.sources as ArrayList<Any?>
                val cursor = o as Cursor

                while (cursor.moveToNext()) {
                    val string: String? = cursor.getString(0)
                    val i = cursor.getInt(1)
                    val reason: DropReason

                    // Reason numbers map to DropReason constants; any other number is logged and
                    // counted as REASON_UNKNOWN, so no row is discarded.
                    if (i == DropReason.REASON_UNKNOWN.number) {
                        reason = DropReason.REASON_UNKNOWN
                    } else if (i == DropReason.MESSAGE_TOO_OLD.number) {
                        reason = DropReason.MESSAGE_TOO_OLD
                    } else if (i == DropReason.CACHE_FULL.number) {
                        reason = DropReason.CACHE_FULL
                    } else if (i == DropReason.PAYLOAD_TOO_BIG.number) {
                        reason = DropReason.PAYLOAD_TOO_BIG
                    } else if (i == DropReason.MAX_RETRIES_REACHED.number) {
                        reason = DropReason.MAX_RETRIES_REACHED
                    } else if (i == DropReason.INVALID_PAYLOD.number) {
                        reason = DropReason.INVALID_PAYLOD
                    } else if (i == DropReason.SERVER_ERROR.number) {
                        reason = DropReason.SERVER_ERROR
                    } else {
                        MiscUtils.logDebug(
                            i,
                            "SQLiteEventStore",
                            "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN"
                        )
                        reason = DropReason.REASON_UNKNOWN
                    }

                    val count = cursor.getLong(2)
                    // The first row for a name creates its list and later rows append, e.g. two
                    // rows for one source give one SourceMetrics with two DroppedEvent entries; a
                    // null name is kept as a null key.
                    if (!hashMap.containsKey(string)) {
                        hashMap[string] = ArrayList<Any>()
                    }
                    (hashMap[string] as MutableList<Any>).add(DroppedEvent(count, reason))
                }

                // SourceMetrics follow the map's iteration order, not the cursor order.
                for (entry in hashMap.entries) {
                    arrayList.add(
                        SourceMetrics(
                            entry.key,
                            Collections.unmodifiableList(
                                entry.value as List<Any>
                            )
                        )
                    )
                }

                val now: Long = store.clock.getTime()
                val database: SQLiteDatabase = store.getDb()
                // The window runs from the stored last_metrics_upload_ms to the clock's current
                // time.
                database.beginTransaction()
                var window: MetricsWindow? = null
                try {
                    val stateCursor: Cursor = database.rawQuery(
                        "SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1",
                        arrayOf<String>()
                    )
                    try {
                        stateCursor.moveToNext()
                        val lastUpload = stateCursor.getLong(0)
                        window = MetricsWindow(lastUpload, now)
                    } finally {
                        stateCursor.close()
                    }
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                builder.window = window
                val simpleQueryForLong: Long = store.getDb().compileStatement("PRAGMA page_count")
                    .simpleQueryForLong()
                val simpleQueryForLong2: Long =
                    store.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong()
                val usedBytes = simpleQueryForLong2 * simpleQueryForLong
                // The reported limit is StoreConfig.DEFAULT.maxStorageSize, while usage is
                // measured the same way as in kind 2.
                val maxSize = StoreConfig.DEFAULT.maxStorageSize
                val usage = StorageUsage(usedBytes, maxSize)
                builder.storage = StorageSummary(usage)
                builder.namespace = store.packageNameProvider.get() as String?

                return MetricsReport(
                    builder.window as MetricsWindow?,
                    Collections.unmodifiableList(arrayList),
                    builder.storage as StorageSummary?,
                    builder.namespace as String?
                )
            }
        }
    }

    /**
     * Passes owner and the two strings in extra and input, in that order, to
     * DefaultTrackSelector.f together with the call's own arguments.
     */
    override fun b(i: Int, group: b1_2?, tracks: IntArray?): List<*> {
        return DefaultTrackSelector.f(
            this.owner as m_2?,
            this.extra as String?,
            this.input as String?,
            i, group, tracks
        )
    }

    /**
     * The argument is ignored; the config comes from the task in extra, and a null result
     * publishes nothing.
     */
    override fun onSuccess(o: Any?) {
        val publisher = owner as RolloutsPublisher
        val task = extra as UploadTask
        val subscriber = input as RolloutsSubscriber?
        try {
            val config = task.getResult() as ConfigSnapshot?
            if (config != null) {
                // The snapshot is turned into state by the publisher's stateFactory and delivered
                // to the subscriber on the publisher's executor rather than on the calling thread.
                val state = (publisher.stateFactory as io.sentry.android.replay.util.a_2).H(config)
                (publisher.executor as Executor).execute(PublishTask(subscriber, state, 0))
                return
            }
            return
        } catch (e: ConfigException) {
            io.sentry.android.core.b0_2.q(
                "FirebaseRemoteConfig",
                "Exception publishing RolloutsState to subscriber. Continuing to listen for changes.", e
            )
            return
        }
    }

    /**
     * Binds the transaction from input to the scope only when the incoming transaction is null;
     * otherwise it logs at DEBUG with the new transaction's name, which requires input to be
     * non-null.
     */
    override fun d(transaction: h1_2?) {
        val integration = owner as io.sentry.android.core.internal.gestures.f
        val scope = extra as w0_2
        val newTransaction = input as h1_2?
        if (transaction == null) {
            scope.G(newTransaction)
            return
        }
        integration.c.getLogger()
            .log(
                SentryLevel.DEBUG, "Transaction '%s' won't be bound to the Scope since there's one already in there.",
                newTransaction!!.getName()
            )
    }

    /**
     * Forwards the span to the wrapped callback first, then records frame counts for the tracer's
     * activity, and finally stores the result of tracer.q.f in the AtomicReference from input when
     * tracer.q is set.
     */
    override fun e(span: d6?) {
        val tracer = owner as a6
        val callback = extra as f6_2?
        val collected = input as AtomicReference<Any?>
        if (callback != null) {
            callback.e(span)
        }
        val framesCallback = tracer.r.z
        if (framesCallback != null) {
            val integration = framesCallback.c as ActivityLifecycleIntegration
            val activityRef: Reference<*> = framesCallback.s as WeakReference<*>
            val activityName = framesCallback.t as String?
            val activity = activityRef.get() as Activity?
            if (activity != null) {
                val tracker = integration.H
                val transactionId = tracer.a
                // Frame bookkeeping runs while holding the tracker's lock; the token is closed on
                // success and on failure, where a close error is attached as suppressed.
                val token = (tracker.lock as io.sentry.util.a_2).a()
                try {
                    if (tracker.isAvailable()) {
                        val runnable = io.sentry.android.core.b_2(tracker, activity, 1)
                        var frameCounts: io.sentry.android.core.c_2? = null
                        tracker.runSafely(runnable, null)
                        // Removing the start counts means each activity's baseline serves one
                        // measurement only.
                        val startCounts = (tracker.activityFrames as WeakHashMap<Any?, Any?>)
                            .remove(activity) as io.sentry.android.core.c_2?
                        if (startCounts != null) {
                            val currentCounts = tracker.currentFrameCounts()
                            if (currentCounts != null) {
                                // Values are deltas since the stored start, e.g. a start of 100
                                // total, 5 slow and 1 frozen with current counts of 160, 9 and 1
                                // gives 60, 4 and 0.
                                val total = currentCounts.a - startCounts.a
                                val slow = currentCounts.b - startCounts.b
                                val frozen = currentCounts.c - startCounts.c
                                frameCounts = io.sentry.android.core.c_2(total, slow, frozen)
                            }
                        }
                        if (frameCounts != null) {
                            val frozen = frameCounts.c
                            val slow = frameCounts.b
                            val total = frameCounts.a
                            // All-zero deltas store no measurements; otherwise the three values
                            // are keyed by transaction id with unit none.
                            if (total != 0 || slow != 0 || frozen != 0) {
                                val totalValue = MeasurementValue(Integer.valueOf(total), "none")
                                val slowValue = MeasurementValue(Integer.valueOf(slow), "none")
                                val frozenValue = MeasurementValue(Integer.valueOf(frozen), "none")
                                val map = HashMap<String, Any?>()
                                map.put("frames_total", totalValue)
                                map.put("frames_slow", slowValue)
                                map.put("frames_frozen", frozenValue)
                                (tracker.measurements as ConcurrentHashMap<Any?, Any?>).put(transactionId, map)
                            }
                        }
                    }
                } catch (e1: Throwable) {
                    try {
                        token.close()
                    } catch (e3: Throwable) {
                        e1.addSuppressed(e3)
                    }
                    throw e1
                }
                token.close()
            } else {
                // A cleared weak reference means the activity is gone, so only a warning is
                // logged, and only when options exist.
                val options = integration.u
                if (options != null) {
                    options.getLogger()
                        .log(
                            SentryLevel.WARNING, "Unable to track activity frames as the Activity %s has been destroyed.",
                            activityName
                        )
                }
            }
        }
        val collector = tracer.q
        if (collector != null) {
            collected.set(collector.f(tracer))
        }
    }

    override fun snapshot(task: UploadTask?): Any? {
        when (kind) {
            // Skips activation with a_2.A(false) when the fetch failed, returned null, or has the
            // same fetchTime as the already activated config; otherwise caches the fetched
            // snapshot and chains ActivationContinuation on the config's executor.
            6 -> {
                val config = owner as RemoteConfig
                val fetchedTask = extra as UploadTask
                val activatedTask = input as UploadTask
                val result: UploadTask
                if (fetchedTask.isSuccessful() && fetchedTask.getResult() != null) {
                    val fetched = fetchedTask.getResult() as ConfigSnapshot
                    if (activatedTask.isSuccessful()) {
                        val activated = activatedTask.getResult() as ConfigSnapshot?
                        if (activated != null && fetched.fetchTime.equals(activated.fetchTime)) {
                            return io.sentry.config.a_2.A(false)
                        }
                    }
                    result = config.activatedCache.put(fetched).onSuccessTask(config.executor, ActivationContinuation(config))
                } else {
                    result = io.sentry.config.a_2.A(false)
                }
                return result
            }

            else -> {
                val client = owner as RealtimeClient
                val tokenTask = extra as UploadTask
                val idTask = input as UploadTask
                val result: UploadTask
                // The token task is checked before the id task, so when both failed only the token
                // failure is reported, each wrapped in ConfigClientException with its task's
                // exception.
                if (!tokenTask.isSuccessful()) {
                    result = io.sentry.config.a_2.z(
                        ConfigClientException(
                            tokenTask.getException(),
                            "Firebase Installations failed to get installation auth token for config update listener connection."
                        )
                    )
                } else if (!idTask.isSuccessful()) {
                    result = io.sentry.config.a_2.z(
                        ConfigClientException(
                            idTask.getException(),
                            "Firebase Installations failed to get installation ID for config update listener connection."
                        )
                    )
                } else {
                    val connection: HttpURLConnection
                    // An IOException from opening the connection or setting its request parameters
                    // becomes a failed result instead of being thrown.
                    try {
                        var url: URL?
                        try {
                            url = URL(client.buildUrl(client.namespace))
                        } catch (e1: MalformedURLException) {
                            io.sentry.android.core.b0_2.c("FirebaseRemoteConfig", "URL is malformed")
                            url = null
                        }
                        connection = url!!.openConnection() as HttpURLConnection
                        val token = (tokenTask.getResult() as InstallationToken).token
                        client.setRequestParams(connection, idTask.getResult() as String?, token)
                    } catch (e1: IOException) {
                        return io.sentry.config.a_2.z(ConfigClientException(e1, "Failed to open HTTP stream connection"))
                    }
                    // On success the configured HttpURLConnection is returned wrapped by a_2.A.
                    result = io.sentry.config.a_2.A(connection)
                }
                return result
            }
        }
    }

    /**
     * Sets the DSN from owner, the environment to production and a before-send filter built with
     * the reporter and flag in extra and input; options must be SentryAndroidOptions or the cast
     * throws.
     */
    override fun g(options: SentryOptions) {
        val dsn = owner as String?
        val reporter = extra as CrashReporting
        val reportedFlag = input as Ref.BooleanRef
        val androidOptions: SentryOptions = options as SentryAndroidOptions
        androidOptions.setDsn(dsn)
        androidOptions.setEnvironment("production")
        androidOptions.setBeforeSend(BeforeSendFilter(5, reporter, reportedFlag))
    }

    /**
     * Stores the event through a kind 2 StoreTask run inside the store's transaction, then asks
     * the scheduler's work scheduler to schedule the context.
     */
    override fun execute(): Any? {
        val scheduler = owner as EventScheduler
        val context = extra as TransportTarget
        val event = input as EventData
        val store = scheduler.eventStore as EventStore
        val priority = context.priority
        // Level 3 is Log.DEBUG, so this branch runs only when debug logging is enabled for the
        // tag.
        if (Log.isLoggable(MiscUtils.logTag("SQLiteEventStore"), 3)) {
            StringBuilder("Storing event with priority=").append(priority)
        }
        // The first constructor puts event in input and context in extra, the layout apply() kind
        // 2 reads; its row id, including -1 for a full store, is not used, and scheduling follows
        // either way.
        store.inTransaction(StoreTask(store, event, context, 2))
        scheduler.workScheduler.schedule(context, 1, false)
        return null
    }
}
