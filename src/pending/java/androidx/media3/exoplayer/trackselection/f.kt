/*
 * Each instance pairs a kind number with a delegate object and stands in for many single-method
 * interfaces at once. Every override casts delegate to the type it needs and, where one method
 * serves several behaviours, switches on kind. The behaviours cover Crashlytics preferences and
 * rollouts subscriptions, session sample streams, Sentry span callbacks and scope updates, a
 * Sentry scope cache's breadcrumbs queue, event store upkeep in SQLite transactions, track
 * selection and candidate scoring. An instance holds no state beyond its two fields, and
 * everything it changes lives in the delegate or the arguments.
 */
package androidx.media3.exoplayer.trackselection

// The remainder of f: Firebase components' instance factory (getDelegate), the latch continuation
// on Play services tasks (onComplete), the default kind of h (Sentry's FrameMetricsAggregator check)
// and kind 20 of j (SentryAndroid's session check) are built in
// src/main/java/androidx/media3/exoplayer/trackselection/f.kt.

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.media3.common.b1_2
import androidx.media3.common.p_2
import codec.CodecScorer
import codec.ConnectionTrackerPayload
import codec.ConnectionTrackerPayloadHelper
import crashlytics.CrashlyticsPreferences
import app.crashlytics.RolloutAssignmentsUpdater
import deferred.ResultHandler
import deferred.ValueProvider
import function.ValueConsumer
import holder.Quad
import io.sentry.a6
import io.sentry.android.core.d0_2
import io.sentry.android.core.f0_2
import io.sentry.android.core.k0_2
import io.sentry.android.core.l0_2
import io.sentry.d6
import io.sentry.f6_2
import io.sentry.h1_2
import io.sentry.k3_2
import io.sentry.p3_2
import io.sentry.w0_2
import io.sentry.w4_2
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.Executor
import kotlin.text.StringsKt
import metrics.ClientMetrics
import metrics.DropReason
import app.network.monitor.ConnectionTracker
import remote.RolloutsFetcher
import remote.RolloutsState
import remote.RolloutsUpdate
import rollouts.RolloutsProvider
import scheduling.DatabaseHelperHolder
import scheduling.ExecutorGuardTask
import session.RecordEntry
import session.SessionHolder
import app.icmp.StatsLayoutBinding
import signal.TaskSignal
import sink.SampleSink
import app.storage.StoreTask
import store.EventStore
import sync.CriticalSection
import tasks.PendingTask
import tasks.TaskTransform
import transport.EventContext

/** Runs the behaviour selected by [kind] against the object held in [delegate]. */
class f :
    r_2,
    CodecScorer,
    CriticalSection,
    ResultHandler,
    ValueConsumer,
    f6_2,
    p3_2,
    io.sentry.util.runtime.a_2,
    io.sentry.util.c_2,
    k3_2,
    TaskTransform {

    /**
     * Each kind casts delegate to a different type, so pairing a kind with the wrong delegate
     * throws ClassCastException when that method runs.
     */
    @JvmField val kind: Int
    /**
     * Typed Any? so that one class can carry every kind's target, and it is read only through
     * casts in the methods.
     */
    @JvmField val delegate: Any?

    constructor(kind: Int, ignored: Any?, delegate: Any?) {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * Kind 8 puts the provided value into the preferences' current reference. Every other kind
     * subscribes the updater to the rollouts state and starts a fetch.
     */
    override fun onResult(provider: ValueProvider) {
        when (this.kind) {
            8 -> {
                val preferences = this.delegate as CrashlyticsPreferences
                Log.isLoggable("FirebaseCrashlytics", 3)
                // The value is cast to CrashlyticsPreferences?, so null passes through and a value
                // of another type throws ClassCastException.
                preferences.current.set(provider.get() as CrashlyticsPreferences?)
            }
            else -> {
                val updater = this.delegate as RolloutAssignmentsUpdater
                // subscriptions is a Quad read by position: first is the fetcher, third is the
                // executor for listeners and fourth is the set of subscribers.
                val subscriptions = (provider.get() as RolloutsProvider).getState().subscriptions
                (subscriptions.fourth as MutableSet<Any?>).add(updater)
                // The updater joins the subscriber set before the fetch starts, so it is already
                // registered when the fetch's listener runs.
                val task = (subscriptions.first as RolloutsFetcher).fetch()
                // StoreTask kind 11 receives the subscriptions, the fetch task and the updater,
                // and is added to the task with the third element as its executor.
                task.addListener(subscriptions.third as Executor, StoreTask(subscriptions, task, updater, 11))
                Log.isLoggable("FirebaseCrashlytics", 3)
            }
        }
    }

    /**
     * Kind 10 records a sample in a session and may emit it. Every other kind adds the sample to a
     * SampleSink, where a null sample is passed on as it is.
     */
    override fun accept(o: Any?) {
        when (this.kind) {
            10 -> {
                val session = this.delegate as SessionHolder
                // For kind 10 the cast is to a non-null type, so a null o throws here.
                val sample = o as StatsLayoutBinding
                // The entry keeps the sample's id plus a value that i_2.p builds from the sample's
                // value and extra.
                val entry = RecordEntry(sample.id, io.sentry.hints.i_2.p(sample.value, sample.extra))
                session.entries.add(entry)
                val startTime = session.startTime
                // The entry is always stored. It is emitted only when startTime holds this
                // sentinel or the sample is at or after startTime.
                if (startTime == -9223372036854775807L || sample.time >= startTime) {
                    // For example, with startTime 500 a sample at time 499 is only stored, while
                    // one at 500 is stored and emitted.
                    session.emit(entry)
                }
            }
            else -> (this.delegate as SampleSink).add(o as StatsLayoutBinding?)
        }
    }

    /**
     * Each kind passes one field of its delegate to k0_2.a and returns that result.
     */
    override fun run(): Any? {
        when (this.kind) {
            // Kinds 16 and 17 read field c of their delegates. Every other kind reads field a of
            // an f0_2.
            16 -> return k0_2.a((this.delegate as io.sentry.android.core.v_2).c)
            17 -> return k0_2.a((this.delegate as d0_2).c)
            else -> return k0_2.a((this.delegate as f0_2).a)
        }
    }

    /**
     * Passes the delegate as the first argument to DefaultTrackSelector.b along with index, group
     * and support, unchanged. kind is not consulted.
     */
    override fun b(index: Int, group: b1_2?, support: IntArray?): List<*> {
        return DefaultTrackSelector.b((this.delegate as m_2), index, group, support)
    }

    override fun score(o: Any?): Int {
        val target = this.delegate as androidx.media3.common.r_2
        val candidate = o as ConnectionTrackerPayload
        val type = candidate.type
        // Returns 1 only when the candidate's type equals target.n or the alternative type, and
        // the candidate both matches and accepts the target. Every other case scores 0.
        if (type != target.n && type != ConnectionTrackerPayloadHelper.alternativeType(target)) {
            return 0
        }
        // matches is called with false, and accepts is called only when matches returns true.
        if (candidate.matches(target, false) && candidate.accepts(target)) {
            return 1
        }
        return 0
    }

    /**
     * Runs the owner's callback on the span first. With options.x set, it then calls owner.q,
     * gated on the children while options.w is set; otherwise it calls owner.v only when status.a
     * holds.
     */
    override fun e(span: d6?) {
        val owner = this.delegate as a6
        val callback = owner.q
        // The callback runs on every call, before any of the finishing checks.
        if (callback != null) {
            callback.b(span)
        }
        // status and options are read after the callback has run, so any change the callback makes
        // to them is seen here.
        val status = owner.f
        val options = owner.r
        if (options.x != null) {
            if (options.w) {
                val iterator = owner.c.listIterator()
                while (iterator.hasNext()) {
                    val child = iterator.next() as d6
                    // While options.w is set, finishing waits until no child has g false together
                    // with b null. The first such child ends the call without calling owner.q().
                    if (!child.g && child.b == null) {
                        return
                    }
                }
            }
            // Reached when options.w is off or no child stopped the loop. An empty child list
            // reaches it as well.
            owner.q()
        } else if (status.a) {
            owner.v(status.b, null)
        }
    }

    /**
     * Every call hands the delegate a new TaskSignal(24), whatever signal arrives.
     */
    override fun g(signal: TaskSignal?) {
        (this.delegate as w0_2).K(TaskSignal(24))
    }

    /**
     * Kind 25 returns the serializer of its delegate's c. Kind 26 builds the queue the scope cache
     * keeps breadcrumbs in.
     */
    override fun h(): Any? {
        when (this.kind) {
            25 -> return (this.delegate as io.sentry.cache.b_2).c.getSerializer()
            26 -> {
                val cache = this.delegate as io.sentry.cache.e_2
                val options = cache.a
                val file = io.sentry.cache.a_2.b(options, ".scope-cache")
                val queue: io.sentry.cache.tape.f
                // With no cache directory, the scope cache falls back to io.sentry.cache.tape.b_2
                // instead of a file-backed queue.
                if (file == null) {
                    options.getLogger().l(w4_2.INFO, "Cache dir is not set, cannot store in scope cache")
                    queue = io.sentry.cache.tape.b_2()
                } else {
                    // The queue's file is breadcrumbs.json inside that directory, so the delete
                    // below resets only that file.
                    val breadcrumbsFile = File(file, "breadcrumbs.json")
                    val fileQueue =
                        try {
                            // Each attempt reads getMaxBreadcrumbs afresh and passes it to i_2
                            // together with the file and the handle just opened.
                            val maxBreadcrumbs = options.getMaxBreadcrumbs()
                            val randomAccessFile = io.sentry.cache.tape.i_2.X(breadcrumbsFile)
                            try {
                                // If building the queue throws, the RandomAccessFile opened just
                                // above is closed before the error is rethrown, so a failed
                                // attempt never leaves the breadcrumbs file handle open. Only an
                                // IOException reaches the recovery path below.
                                io.sentry.cache.tape.i_2(breadcrumbsFile, randomAccessFile, maxBreadcrumbs)
                            } catch (error: Throwable) {
                                randomAccessFile.close()
                                throw error
                            }
                        } catch (e: IOException) {
                            // The stored queue could not be opened, so start over with a fresh file.
                            try {
                                // The file is deleted and the queue is opened only once more. A
                                // second IOException is logged and returns a plain
                                // io.sentry.cache.tape.b_2 straight away, skipping the converter
                                // wrapping below.
                                breadcrumbsFile.delete()
                                val maxBreadcrumbs = options.getMaxBreadcrumbs()
                                val randomAccessFile = io.sentry.cache.tape.i_2.X(breadcrumbsFile)
                                try {
                                    io.sentry.cache.tape.i_2(breadcrumbsFile, randomAccessFile, maxBreadcrumbs)
                                } catch (error: Throwable) {
                                    randomAccessFile.close()
                                    throw error
                                }
                            } catch (e1: IOException) {
                                options.getLogger().h(w4_2.ERROR, "Failed to create breadcrumbs queue", e1)
                                return io.sentry.cache.tape.b_2()
                            }
                        }
                    // Only a file-backed queue reaches this point. That queue and a_2, built from
                    // the cache with kind 1, go into e_2, and e_2 is what gets returned.
                    val converter = io.sentry.android.replay.util.a_2(cache, 1)
                    queue = io.sentry.cache.tape.e_2(fileQueue, converter)
                }
                return queue
            }
        }
    }

    /**
     * Each kind runs one piece of event store upkeep. Kind 2 reads the dropped-event counts into
     * metrics, 3 removes events older than the retention, 4 clears the dropped counts and stamps
     * the upload time, and any other kind schedules the stored contexts a query returns.
     */
    override fun execute2(): Any? {
        val selector = this.kind
        val target = this.delegate
        when (selector) {
            2 -> {
                val store = target as EventStore
                val defaultCount = ClientMetrics.defaultCount
                val tracker = ConnectionTracker()
                tracker.head = null
                // The tracker starts with an empty list and an empty label before the cursor is
                // read.
                tracker.entries = ArrayList<Any>()
                tracker.tail = null
                tracker.label = ""
                // The map and the tracker go to StoreTask kind 4, which readCursor receives
                // together with the cursor.
                val map = HashMap<Any, Any>()
                val database = store.getDatabase()
                // Wrapping the read in a transaction means the query sees one consistent state of
                // the table.
                database.beginTransaction()
                val metrics: ClientMetrics
                try {
                    val cursor =
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>(),
                        )
                    metrics =
                        EventStore.readCursor(cursor, StoreTask(store, map, tracker, 4)) as ClientMetrics
                    database.setTransactionSuccessful()
                } finally {
                    // Ending without setTransactionSuccessful rolls the transaction back, so a
                    // throwing read leaves the database unchanged.
                    database.endTransaction()
                }
                return metrics
            }
            3 -> {
                val store = target as EventStore
                // With a clock time of 1,000,000 ms and a retention of 600,000 ms, the cutoff is
                // 400,000. Every event with timestamp_ms below that is counted and then deleted.
                val cutoff = store.clock.getTime() - store.config.retentionMs
                val database = store.getDatabase()
                database.beginTransaction()
                try {
                    // The same argument array feeds both the count query and the delete. Inside
                    // one transaction, the rows recorded as MESSAGE_TOO_OLD are the rows removed.
                    val args = arrayOf(cutoff.toString())
                    val cursor =
                        database.rawQuery(
                            "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                            args,
                        )
                    try {
                        // Each row is one transport with its count. For example, three old events
                        // of one transport give a single recordDropped(3, MESSAGE_TOO_OLD, name).
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            store.recordDropped(count, DropReason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        // The cursor is closed before the delete runs, so it never stays open past
                        // the loop.
                        cursor.close()
                    }
                    val delete = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                    // Returns the number of deleted event rows.
                    return delete
                } finally {
                    database.endTransaction()
                }
            }
            4 -> {
                // Kind 4's delegate only holds the store, which is reached through its store
                // field.
                val store = (target as DatabaseHelperHolder).store as EventStore
                val database = store.getDatabase()
                database.beginTransaction()
                try {
                    // Clearing the dropped counts and stamping last_metrics_upload_ms share one
                    // transaction, so either both apply or neither does.
                    database
                        .compileStatement("DELETE FROM log_event_dropped")
                        .execute()
                    // The clock is read once, inside the transaction, and its value is written
                    // into the SQL text as a number.
                    database
                        .compileStatement(
                            "UPDATE global_log_event_state SET last_metrics_upload_ms=" +
                                store.clock.getTime(),
                        )
                        .execute()
                    database.setTransactionSuccessful()
                    return null
                } finally {
                    database.endTransaction()
                }
            }
            else -> {
                // Any other kind reads a Quad whose second element is the store and whose third is
                // the signal each context is scheduled on.
                val holder = target as Quad
                val contexts =
                    (holder.second as EventStore)
                        .query(p_2(3))
                        as Iterable<EventContext>
                // Each context returned by the query is scheduled with 1 and false.
                for (context in contexts) {
                    (holder.third as TaskSignal).schedule(context, 1, false)
                }
                return null
            }
        }
    }

    /**
     * Kinds 15 and 21 hand the scope a guard task through E, and kind 19 fills the delegate's c
     * from the scope's session date only while c is 0. Kind 22 sets a value derived from the
     * fragment. Kinds 23 and the default pass capture.h() to j, and the default also stores a name
     * derived from the scope's D.
     */
    override fun j(scope: w0_2) {
        when (this.kind) {
            15 -> {
                val target = this.delegate as h1_2
                // ExecutorGuardTask gets kind 8 here and kind 13 under kind 21; both wrap the same
                // scope together with the delegate.
                scope.E(ExecutorGuardTask(8, target, scope))
            }
            19 -> {
                val startTime = (this.delegate as l0_2).c
                // Only a zero value is replaced, so the first session start seen is kept and later
                // scopes cannot overwrite it.
                if (startTime.get() == 0L) {
                    val session = scope.q()
                    if (session != null) {
                        val started = session.c
                        // The start date is cloned before its time is read. Nothing is set when
                        // the session has no start date.
                        if ((started?.clone() as Date?) != null) {
                            // Date.time is in milliseconds since the epoch. A session with a null
                            // c leaves the value at 0.
                            startTime.set((started?.clone() as Date).time)
                        }
                    }
                }
            }
            21 -> {
                val target = this.delegate as io.sentry.android.core.internal.gestures.f
                scope.E(ExecutorGuardTask(13, target, scope))
            }
            22 -> {
                val fragment = this.delegate as Fragment
                scope.v(io.sentry.android.fragment.d_2.m(fragment))
            }
            23 -> {
                val capture = this.delegate as io.sentry.android.replay.capture.h_2
                // Kind 23 and the default both start by passing capture.h() to scope.j.
                scope.j(capture.h())
            }
            else -> {
                val capture = this.delegate as io.sentry.android.replay.capture.p_2
                scope.j(capture.h())
                // When D returns null, the name stored below is null as well.
                val screen = scope.D()
                val screenName: String? =
                    if (screen != null) {
                        StringsKt.C('.', screen)
                    } else {
                        null
                    }
                // The name is written through the delegated property at index 2 of c_2.q, with
                // capture as the owner.
                capture.l.setValue(capture, io.sentry.android.replay.capture.c_2.q[2], screenName)
            }
        }
    }

    /**
     * The pending task is built from the state alone through io.sentry.config.a_2.A. o must still
     * be a RolloutsUpdate, or the cast throws.
     */
    override fun toFuture(o: Any?): PendingTask {
        val state = this.delegate as RolloutsState
        val update = o as RolloutsUpdate
        return io.sentry.config.a_2.A(state)
    }

    /**
     * Takes delegate before kind. The result is the same as the three-argument constructor, whose
     * middle argument is not stored.
     */
    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }
}
