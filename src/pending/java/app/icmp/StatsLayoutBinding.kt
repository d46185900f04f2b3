/*
 * Holds one of many unrelated roles in a single class, chosen by the kind number given at
 * construction: a snackbar queue with timeouts, a bounded single-thread scheduler, PGS and VobSub
 * subtitle parsers, an HTTP request builder, scopes and setup for an expression interpreter, a
 * bundle persisted as JSON in SharedPreferences, action-mode and menu wrappers, a serial task
 * chain, a queued lifecycle-message sender and an emoji metadata index. Each constructor fills the
 * four untyped slots, and each method casts those slots to the types its role needs. State is
 * shared through the slots. The snackbar methods guard the current and queued records with the
 * lock in first, scopes reach their parent through first, and the enqueue methods move a tail task
 * in second. Some roles need a fixed call order, such as setUrl before buildRequest, or a
 * header-reading kind 29 constructor before a VobSub parse can produce cues.
 */
package app.icmp

// The remainder of StatsLayoutBinding: kind 25 (the SDK's SIM subscription reader), kind 10 (the
// no-permission card's binding), kind 27 (OkHttp's Dispatcher) and kind 24 (androidx.transition's
// TransitionValuesMaps) are built in src/main/java/app/icmp/StatsLayoutBinding.kt.

import actionmode.ActionModeWrapper
import actionmode.SupportActionMode
import analytics.AnalyticsFlags
import analytics.AnalyticsHost
import analytics.AnalyticsPreferences
import analytics.CallableWrapper
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import bits.BitReader
import cache.CacheEntry
import app.network.Preconditions
import collection.SimpleMap
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.measurement.f6_2
import com.google.android.gms.internal.measurement.g0_2
import com.google.android.gms.internal.measurement.i_2
import com.google.android.gms.internal.measurement.m9_2
import com.google.android.gms.internal.measurement.n4_2
import com.google.android.gms.internal.measurement.o_2
import com.google.android.gms.internal.measurement.p4_2
import com.google.android.gms.internal.measurement.p_2
import com.google.android.gms.internal.measurement.t_2
import com.google.android.gms.internal.measurement.ua_2
import continuations.DiscardResultContinuation
import coroutines.Launcher
import coroutines.Scopes
import cues.Cue
import eventstore.EventStore
import executors.ExecutorState
import flatbuffers.MetadataList
import headers.HeadersBuilder
import httpbody.RequestBody
import app.config2.IcmpTestConfig
import immutable.ImmutableList
import immutable.RegularImmutableList
import inject.InstanceFactory
import io.sentry.b1_2
import io.sentry.i0_2
import io.sentry.q4_2
import io.sentry.s5_2
import io.sentry.w4_2
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.zip.Inflater
import kotlin.coroutines.CoroutineContext
import lifecycle.LifecycleServiceConnection
import lifecycle.SendQueuedMessagesTask
import mediautil.MediaLog
import mediautil.MediaUtil
import mediautil.ParsableByteArray
import mediautil.ResultConsumer
import menu.MenuBuilder
import menu.MenuItemWrapper
import menu.MenuWrapper
import menuitem.SupportMenuItem
import okhttp3.a0_2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pgs.PgsCueBuilder
import providers.Provider
import report.OperatingSystem
import report.ProcessDetails
import report.RolloutAssignment
import report.RolloutVariant
import scheduling.SchedulerConfig
import snackbar.SnackbarCallback
import snackbar.SnackbarHandlerCallback
import snackbar.SnackbarRecord
import snackbar.TransientBar
import subtitle.CuesWithTiming
import subtitle.OutputOptions
import subtitle.SubtitleParser
import tasks.Task
import textutil.StringUtils
import transport.TransportBackends
import validation.Validate
import vobsub.VobsubCueBuilder

/** Shared holder whose four slots are interpreted according to [kind]. */
class StatsLayoutBinding : b1_2, InstanceFactory, SubtitleParser {
    /**
     * Selects which constructor built this object and therefore what the four slots hold. Methods
     * cast the slots without checking kind, so a method used on the wrong kind fails with
     * ClassCastException.
     */
    @JvmField
    var kind: Int = 0

    /**
     * Generic first slot. Depending on kind it holds the snackbar lock, the scheduler executor,
     * the parent scope, the interpreter, the parsed URL, the preference key, the action-mode
     * callback, the task executor, the coroutine context or the primary parse buffer.
     */
    @JvmField
    var first: Any? = null

    /**
     * Generic third slot. Depending on kind it holds the current snackbar record, a scope's value
     * map, the root scope, a cue builder, the header builder, the cached bundle, the enqueue lock,
     * the message deque or the wrapper list.
     */
    @JvmField
    var third: Any? = null

    /**
     * Generic second slot. Depending on kind it holds the main-thread Handler, the HTTP method, a
     * scope's interpreter, the evaluation scope, the tail task, the inflated buffer, the
     * close-token source, the default bundle or the context used to build wrappers.
     */
    @JvmField
    var second: Any? = null

    /**
     * Generic fourth slot. Depending on kind it holds the queued snackbar record, the lazily
     * created Inflater, a scope's map of keys that may not be reassigned, logging options, the
     * menu-wrapper cache, the preferences object, the module table or a Charset.
     */
    @JvmField
    var fourth: Any? = null

    companion object {
        /**
         * Shared kind 13 instance. It stays null until the first getInstance call and is then
         * returned on every later call.
         */
        @JvmField
        var instance: StatsLayoutBinding? = null

        @JvmStatic
        fun findLatestMessage(binding: StatsLayoutBinding?, messages: ArrayList<*>, what: Int): Message? {
            // Every element must be a Message. Among those with the given what, the latest `when`
            // is returned. Ties keep the first one found, and null is returned when none match.
            val matching = ArrayList<Any?>()
            // Elements are cast before their what is compared, so a list holding any non-Message
            // element throws ClassCastException rather than skipping it.
            for (obj in messages) {
                if ((obj as Message).what == what) {
                    matching.add(obj)
                }
            }
            // `when` is the uptime at which each Message is due, so the match scheduled furthest
            // in the future wins. maxByOrNull returns null when nothing matched, which is the null
            // result the inner comment describes.
            return matching.maxByOrNull { (it as Message).`when` } as Message?
        }

        /**
         * Created on first call and reused afterwards.
         */
        @JvmStatic
        fun getInstance(): StatsLayoutBinding? {
            if (instance == null) {
                // Kind 13 creates the plain lock object in first and the main-looper Handler in
                // second, which the snackbar methods below rely on.
                instance = StatsLayoutBinding(13)
            }
            return instance
        }
    }

    /**
     * Stores all five values exactly as given, with no checks on kind or slot types. get() uses it
     * to assemble a kind 2 instance from values taken from providers.
     */
    constructor(kind: Int, first: Any?, second: Any?, third: Any?, fourth: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Returns 2 for every kind. The kind 19 branch and the default branch give the same value.
     */
    override fun getCueReplacementBehavior(): Int {
        return when (kind) {
            19 -> 2
            else -> 2
        }
    }

    /**
     * Schedules runnable after delayMillis on the executor in first. For example, with 270 tasks
     * queued the task is scheduled and its Future returned, while with 271 queued it is not
     * scheduled at all and the caller gets a q4_2 instead.
     */
    override fun B(runnable: Runnable, delayMillis: Long): Future<*> {
        val executor = first as ScheduledThreadPoolExecutor
        // New work is accepted only while fewer than 271 tasks are queued. Beyond that a warning
        // is logged (when options exist) and a q4_2 is returned instead of throwing.
        if (executor.queue.size < 271) {
            return executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS)
        }
        // When fourth is null the rejection is silent: nothing is logged, but the q4_2 is still
        // returned.
        val options = fourth as s5_2?
        if (options != null) {
            options.logger.l(w4_2.WARNING, "Task $runnable rejected from $executor")
        }
        return q4_2()
    }

    fun buildProcessDetails(): ProcessDetails {
        // Collects the names of all unset slots so a single exception lists every missing field.
        // For example, with pid and importance unset the message is "Missing required properties:
        // pid importance".
        var missing = if (first == null) " processName" else ""
        // Every name is appended with a leading space, so the names come out space-separated and
        // the message needs no separator after the colon.
        if (second == null) {
            missing = missing.plus(" pid")
        }
        if (third == null) {
            missing = kotlin.collections.a_2.i(missing, " importance")
        }
        if (fourth == null) {
            missing = kotlin.collections.a_2.i(missing, " defaultProcess")
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        // The casts only re-type the slots after the null checks. A slot holding a value of
        // another type still throws ClassCastException here rather than being reported as missing.
        return ProcessDetails(first as String?, second as Int?, third as Int?, fourth as Boolean?)
    }

    /**
     * Uses the same all-at-once check as buildProcessDetails. For example, with only the first and
     * fourth slots unset the exception reads "Missing required properties: rolloutVariant
     * templateVersion".
     */
    fun buildRolloutAssignment(): RolloutAssignment {
        var missing = if (first == null) " rolloutVariant" else ""
        if (second == null) {
            missing = missing.plus(" parameterKey")
        }
        if (third == null) {
            missing = kotlin.collections.a_2.i(missing, " parameterValue")
        }
        if (fourth == null) {
            missing = kotlin.collections.a_2.i(missing, " templateVersion")
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        // first must hold a RolloutVariant, second and third Strings, and fourth a Long. A value
        // of any other type fails at the cast, not at the missing check.
        return RolloutAssignment(first as RolloutVariant?, second as String?, third as String?, fourth as Long?)
    }

    /**
     * Expects the platform as an Int in first and the jailbroken flag as a Boolean in fourth, with
     * version and buildVersion as Strings in the middle slots.
     */
    fun buildOperatingSystem(): OperatingSystem {
        var missing = if (first == null) " platform" else ""
        if (second == null) {
            missing = missing.plus(" version")
        }
        if (third == null) {
            missing = kotlin.collections.a_2.i(missing, " buildVersion")
        }
        if (fourth == null) {
            missing = kotlin.collections.a_2.i(missing, " jailbroken")
        }
        if (missing.isNotEmpty()) {
            val message = "Missing required properties:$missing"
            throw IllegalStateException(message)
        }
        // These casts are non-nullable, which holds because the checks above have already thrown
        // for any null slot.
        val platform = first as Int
        val version = second as String?
        val buildVersion = third as String?
        val jailbroken = fourth as Boolean
        // The constructor takes version before platform, so the argument order differs from the
        // slot order first, second.
        return OperatingSystem(version, platform, buildVersion, jailbroken)
    }

    fun buildRequest(): a0_2 {
        // first holds the parsed URL from setUrl. A request cannot be built without it.
        if (first == null) {
            throw IllegalStateException("url == null")
        }
        return a0_2(this)
    }

    /**
     * Clears any timeout still pending for the record on the Handler in second. It then posts
     * message 1 to TransientBar's handler, with the event code as arg1 and the callback's bar as
     * obj. The record stays in whichever slot holds it, so removing it is left to whatever handles
     * that message.
     */
    fun cancelRecord(record: SnackbarRecord, event: Int): Boolean {
        val callback = record.callback.get() as SnackbarCallback?
        if (callback != null) {
            (second as Handler).removeCallbacksAndMessages(record)
            // Posting goes through TransientBar's shared handler, not through the Handler in
            // second, so show and dismiss messages take a separate path from the timeout messages.
            val handler = TransientBar.handler
            handler.sendMessage(handler.obtainMessage(1, event, 0, callback.bar))
            return true
        }
        // Returns false when the record's callback is no longer available, and nothing is posted.
        return false
    }

    @Suppress("UNCHECKED_CAST")
    fun getActionModeWrapper(mode: SupportActionMode?): ActionModeWrapper {
        // Wrappers are matched by identity with the wrapped mode. The existing wrapper is reused,
        // so the callback sees the same object on every call for one mode.
        val wrappers = third as ArrayList<ActionModeWrapper?>
        val size = wrappers.size
        // Runs a linear search by index over the list in third. Null entries are skipped rather
        // than matched.
        for (index in 0 until size) {
            val wrapper = wrappers[index]
            if (wrapper != null && wrapper.wrapped === mode) {
                return wrapper
            }
        }
        // A new wrapper is appended for each mode not yet seen. Entries are never removed here, so
        // the list grows by one per distinct mode.
        val wrapper = ActionModeWrapper(second as Context?, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    /**
     * Answers whether callback owns the current record in third, comparing by identity through the
     * record's callback reference. It is false when there is no current record, when callback is
     * null, or when the record's reference yields another object or nothing.
     */
    fun isCurrent(callback: SnackbarCallback?): Boolean {
        val current = third as SnackbarRecord?
        return current != null && callback != null && current.callback.get() === callback
    }

    /**
     * Rejects a null or empty method. A body is only allowed where io.sentry.config.a_2.b0 accepts
     * the method, and POST, PUT, PATCH, PROPPATCH and REPORT must have one.
     */
    fun method(method: String?, body: RequestBody?) {
        // Null and empty methods are rejected first, so the body rules below always get a real
        // method string.
        if (method == null) {
            throw NullPointerException("method == null")
        }
        if (method.length == 0) {
            throw IllegalArgumentException("method.length() == 0")
        }
        if (body != null && !io.sentry.config.a_2.b0(method)) {
            throw IllegalArgumentException(StringUtils.concat("method ", method, " must not have a request body."))
        }
        // The comparisons are exact and case-sensitive, so "post" with no body passes this check,
        // while "POST" with no body throws.
        if (body == null && (method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH" ||
                method == "REPORT")
        ) {
            throw IllegalArgumentException(StringUtils.concat("method ", method, " must have a request body."))
        }
        // The method is stored only after every check passes. A rejected call leaves the earlier
        // method in place, which is "GET" for an object from the kind 28 constructor.
        second = method
    }

    /**
     * Both arguments are wrapped before the platform callback in first sees them. The mode goes
     * through the cached wrapper list, while the item gets a new MenuItemWrapper on every call.
     */
    fun onActionItemClicked(mode: SupportActionMode?, item: MenuItem?): Boolean {
        return (first as ActionMode.Callback).onActionItemClicked(
            getActionModeWrapper(mode),
            MenuItemWrapper(second as Context?, item as SupportMenuItem?)
        )
    }

    fun onCreateActionMode(mode: SupportActionMode?, menu: Menu?): Boolean {
        val callback = first as ActionMode.Callback
        val wrapper = getActionModeWrapper(mode)
        val menus = fourth as SimpleMap
        // Each menu is wrapped once and cached in fourth, so later calls pass the same wrapper.
        var wrappedMenu = menus.getOrDefault(menu, null) as Menu?
        if (wrappedMenu == null) {
            // The cast to MenuBuilder throws for any other menu type. A null menu is passed
            // through to the wrapper.
            wrappedMenu = MenuWrapper(second as Context?, menu as MenuBuilder?)
            // The cache is keyed by the original menu object, so a different menu instance gets
            // its own wrapper even when its contents match.
            menus.put(menu, wrappedMenu)
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu)
    }

    fun pause(callback: SnackbarCallback?) {
        // first is the lock shared by all snackbar state changes. Pausing an already paused record
        // does nothing.
        synchronized(first!!) {
            // Only the current record in third can be paused. A callback whose record is merely
            // queued in fourth, or unknown, leaves everything unchanged.
            if (isCurrent(callback)) {
                val record = third as SnackbarRecord
                // Removing the record's pending messages stops the timeout, and the paused flag
                // then keeps the call idempotent until restore clears it.
                if (!record.paused) {
                    record.paused = true
                    (second as Handler).removeCallbacksAndMessages(record)
                }
            }
        }
    }

    /**
     * Removes every header with this name from the kind 28 header builder in third, not just the
     * first match.
     */
    fun removeHeader(name: String?) {
        (third as HeadersBuilder).removeAll(name)
    }

    fun restore(callback: SnackbarCallback?) {
        synchronized(first!!) {
            // Uses the same current-record test as pause, under the same lock in first, so pause
            // and restore never interleave on one record.
            if (isCurrent(callback)) {
                val record = third as SnackbarRecord
                if (record.paused) {
                    record.paused = false
                    // Resuming restarts the full duration, not the time left when it was paused.
                    scheduleTimeout(record)
                }
            }
        }
    }

    fun scheduleTimeout(record: SnackbarRecord) {
        // Duration -2 never times out. -1 maps to 1500 ms, any other non-positive value maps to
        // 2750 ms, and a positive value is used as milliseconds.
        val handler = second as Handler
        // Only this local copy is mapped to 1500 or 2750. The record's own duration is left as it
        // was, so a later restore maps it again the same way.
        var duration = record.duration
        if (duration == -2) {
            return
        }
        if (duration <= 0) {
            duration = if (duration == -1) 1500 else 2750
        }
        // Any earlier timeout for this record is dropped first, so at most one timeout message is
        // pending per record.
        handler.removeCallbacksAndMessages(record)
        // Message what 0 marks a timeout. The record is both the obj and the token that
        // removeCallbacksAndMessages matches, which is how pause, cancelRecord and the removal
        // above find this message.
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), duration.toLong())
    }

    @Suppress("UNCHECKED_CAST")
    fun sendLifecycleEvent(messageCode: Int) {
        // drainTo empties the deque in third into this list in FIFO order, so the deque is empty
        // before the send starts.
        val messages = ArrayList<Any?>()
        (third as LinkedBlockingDeque<Any?>).drainTo(messages)
        // Queued messages are drained first and the new one is appended last, so messages are sent
        // in the order they were queued.
        val message = Message.obtain(null, messageCode, 0, 0)
        messages.add(message)
        // The send runs in a coroutine on a scope built from the context in first. This method
        // returns before any message is delivered, and the drained list is handed over whole, so
        // nothing goes back into the deque here.
        Launcher.launch(Scopes.scopeOf(first as CoroutineContext), SendQueuedMessagesTask(this, messages, null, 2))
    }

    fun showNextSnackbar() {
        // Nothing happens when no record is queued, and the current record in third is then left
        // untouched.
        val next = fourth as SnackbarRecord?
        if (next != null) {
            // The queued record becomes current. If its callback is gone, current is cleared again
            // and nothing is shown.
            third = next
            // Clearing fourth before the callback check means a record whose callback is gone is
            // dropped for good, not retried.
            fourth = null
            val callback = next.callback.get() as SnackbarCallback?
            if (callback != null) {
                val handler = TransientBar.handler
                // Message 0 with the bar as obj is posted to TransientBar's handler to show it,
                // while cancelRecord posts message 1 for dismissal.
                handler.sendMessage(handler.obtainMessage(0, callback.bar))
                return
            }
            // With third cleared, isCurrent returns false for every callback until another record
            // is promoted.
            third = null
        }
    }

    fun enqueue(callable: Callable<*>?): Task {
        // Calls are serialised: each new callable runs after the current tail in second, and the
        // tail then moves past it. The caller gets the callable's own task, not the tail.
        synchronized(third!!) {
            // continueWith chains the wrapped callable onto the previous tail using the executor
            // in first. The tag 25 is passed to CallableWrapper unchanged.
            val task = (second as Task).continueWith(first as Executor, CallableWrapper(callable, 25))
            // The next tail is a continuation of the task just returned, so a later enqueue waits
            // behind it. The caller's task keeps the callable's own result.
            second = task.continueWith(first as Executor, DiscardResultContinuation())
            return task
        }
    }

    /**
     * Dispatches on kind. Kind 19 decodes PGS sections with a PgsCueBuilder, and every other kind
     * takes the VobSub path, which needs a VobsubCueBuilder in third. Each branch calls
     * output.accept once before returning, unless reading the data throws.
     */
    override fun parse(
        data: ByteArray,
        offset: Int,
        length: Int,
        outputOptions: OutputOptions?,
        output: ResultConsumer
    ) {
        when (kind) {
            19 -> {
                val cueBuilder = third as PgsCueBuilder
                val inflatedBuffer = second as ParsableByteArray
                // Slots come from the kind 19 constructor: the reading buffer, a target for
                // inflated bytes and the cue builder. All three are reused on every call.
                val buffer = first as ParsableByteArray
                // The buffer is limited to this call's window, so bytes after offset + length are
                // never read.
                buffer.reset(data, offset + length)
                buffer.setPosition(offset)
                // The Inflater is created on first use and then reused across calls. When the
                // input is compressed, the parser continues on the inflated copy.
                if (fourth == null) {
                    fourth = Inflater()
                }
                if (MediaUtil.maybeInflate(buffer, inflatedBuffer, fourth as Inflater?)) {
                    // After the switch, parsing reads the inflated bytes up to their limit instead
                    // of the caller's window.
                    buffer.reset(inflatedBuffer.data, inflatedBuffer.limit)
                }
                // All builder state is cleared before parsing, so nothing from a previous call
                // carries over, even when that call ended without an end section.
                cueBuilder.planeWidth = 0
                val colors = cueBuilder.colors
                val bitmapData = cueBuilder.bitmapData
                cueBuilder.planeHeight = 0
                cueBuilder.bitmapX = 0
                cueBuilder.bitmapY = 0
                cueBuilder.bitmapWidth = 0
                cueBuilder.bitmapHeight = 0
                // reset(0) leaves bitmapData empty, so an end section that arrives without a new
                // object section fails the limit != 0 test.
                bitmapData.reset(0)
                cueBuilder.colorsSet = false
                val cues = ArrayList<Any?>()
                // Every section has a 1-byte type and a 2-byte length, so fewer than 3 remaining
                // bytes ends parsing.
                while (buffer.bytesLeft() >= 3) {
                    // limit is the end of the current window, either the caller's or the inflated
                    // one, and it bounds every section.
                    val limit = buffer.limit
                    val sectionType = buffer.readUnsignedByte()
                    val sectionLength = buffer.readUnsignedShort()
                    // The 3 header bytes are already consumed here. For example, a section
                    // starting at 100 with length 10 ends at 103 + 10 = 113.
                    val nextSectionPosition = buffer.position + sectionLength
                    val cue: Cue?
                    if (nextSectionPosition > limit) {
                        buffer.setPosition(limit)
                        cue = null
                    } else {
                        // Type 128 is the end section that may produce a cue. Every other type
                        // only updates the builder, and unknown types are skipped by the else
                        // branch.
                        if (sectionType != 128) {
                            when (sectionType) {
                                20 -> {
                                    // Palette entries are stored as Y, Cr, Cb and alpha.
                                    if (sectionLength % 5 == 2) {
                                        buffer.skipBytes(2)
                                        // The whole palette is zeroed first, so any index not
                                        // listed in this section becomes 0, which is fully
                                        // transparent in ARGB.
                                        Arrays.fill(colors, 0)
                                        val entryCount = sectionLength / 5
                                        for (entry in 0 until entryCount) {
                                            // index is an unsigned byte from 0 to 255 and
                                            // addresses colors directly, so entries may be given
                                            // in any order and a repeated index overwrites the
                                            // earlier one.
                                            val index = buffer.readUnsignedByte()
                                            val luma = buffer.readUnsignedByte()
                                            val chromaRed = buffer.readUnsignedByte()
                                            val chromaBlue = buffer.readUnsignedByte()
                                            val alpha = buffer.readUnsignedByte()
                                            val y = luma.toDouble()
                                            val cr = (chromaRed - 128).toDouble()
                                            val cb = (chromaBlue - 128).toDouble()
                                            // YCrCb is converted to ARGB, and each channel is
                                            // clamped to 0..255. For example, Y=128, Cr=128,
                                            // Cb=128 gives R=G=B=128, i.e. 0x808080 under the
                                            // alpha byte.
                                            val alphaRedGreen = (alpha shl 24) or
                                                (MediaUtil.constrainValue((1.402 * cr + y).toInt(), 0, 255) shl 16) or
                                                (MediaUtil.constrainValue((y - 0.34414 * cb - cr * 0.71414).toInt(), 0, 255) shl 8)
                                            // Blue is computed last and ORed in as the low byte
                                            // below the alpha, red and green already packed.
                                            colors[index] =
                                                MediaUtil.constrainValue((cb * 1.772 + y).toInt(), 0, 255) or alphaRedGreen
                                        }
                                        cueBuilder.colorsSet = true
                                    }
                                }
                                21 -> run objectSection@{
                                    // The 4 bytes required here are the 3 skipped bytes plus the
                                    // flag byte read below.
                                    if (sectionLength < 4) {
                                        return@objectSection
                                    }
                                    buffer.skipBytes(3)
                                    // The 0x80 flag marks the fragment that carries the total
                                    // length and the bitmap size. Later fragments only append
                                    // pixel data.
                                    val isBaseSection = (0x80 and buffer.readUnsignedByte()) != 0
                                    var remaining = sectionLength - 4
                                    if (isBaseSection) {
                                        // A base fragment needs 7 more bytes: a 3-byte total
                                        // length and two 2-byte dimensions.
                                        if (remaining < 7) {
                                            return@objectSection
                                        }
                                        var totalLength = buffer.readUnsignedInt24()
                                        // A total under 4 could not even hold the width and
                                        // height, so the whole fragment is ignored and bitmapData
                                        // keeps its previous state.
                                        if (totalLength < 4) {
                                            return@objectSection
                                        }
                                        cueBuilder.bitmapWidth = buffer.readUnsignedShort()
                                        cueBuilder.bitmapHeight = buffer.readUnsignedShort()
                                        // The 24-bit total includes the 4 width/height bytes, so
                                        // those are removed before sizing bitmapData. For example,
                                        // a total of 1004 leaves 1000 data bytes.
                                        totalLength -= 4
                                        // The expected data size becomes bitmapData's limit.
                                        // Fragments fill it until position reaches that limit,
                                        // which the end section checks for.
                                        bitmapData.reset(totalLength)
                                        // 11 = 4 header bytes + 3 length bytes + 4 size bytes
                                        // already consumed from this section.
                                        remaining = sectionLength - 11
                                    }
                                    // For a continuation fragment, remaining is sectionLength - 4
                                    // and position carries over from earlier fragments, so the new
                                    // bytes are appended after them.
                                    val position = bitmapData.position
                                    val bitmapLimit = bitmapData.limit
                                    if (position < bitmapLimit && remaining > 0) {
                                        // Appends at most what still fits in bitmapData. Excess
                                        // bytes are skipped when the position moves to the next
                                        // section.
                                        val bytesToRead = Math.min(remaining, bitmapLimit - position)
                                        buffer.readBytesInto(position, bytesToRead, bitmapData.data)
                                        bitmapData.setPosition(position + bytesToRead)
                                    }
                                }
                                22 -> {
                                    // Fields are read only when the section holds at least 19
                                    // bytes. The 11 skipped bytes lie between the plane size and
                                    // the bitmap offset.
                                    if (sectionLength >= 19) {
                                        cueBuilder.planeWidth = buffer.readUnsignedShort()
                                        cueBuilder.planeHeight = buffer.readUnsignedShort()
                                        buffer.skipBytes(11)
                                        cueBuilder.bitmapX = buffer.readUnsignedShort()
                                        cueBuilder.bitmapY = buffer.readUnsignedShort()
                                    }
                                }
                                else -> {
                                }
                            }
                            cue = null
                        } else {
                            // A cue is built only once the plane size, bitmap size and palette are
                            // all known and every byte announced by the object's total length has
                            // arrived (position == limit). Otherwise this end section yields
                            // nothing.
                            if (cueBuilder.planeWidth != 0 && cueBuilder.planeHeight != 0 &&
                                cueBuilder.bitmapWidth != 0 && cueBuilder.bitmapHeight != 0 &&
                                bitmapData.limit != 0 && bitmapData.position == bitmapData.limit &&
                                cueBuilder.colorsSet
                            ) {
                                // Decoding starts again from the first collected byte, now that
                                // position equals limit.
                                bitmapData.setPosition(0)
                                // For example, a 720 by 60 bitmap gives 43200 pixels, and the loop
                                // below runs until all of them are written.
                                val pixelCount = cueBuilder.bitmapWidth * cueBuilder.bitmapHeight
                                val argbBitmapData = IntArray(pixelCount)
                                var pixelIndex = 0
                                // Decodes the run-length bitmap. A non-zero byte is one pixel of
                                // that palette index. A zero byte is followed by a switch byte:
                                // 0x40 selects a 14-bit run length, and 0x80 means an explicit
                                // palette index follows (otherwise colors[0] is used). For
                                // example, 00 05 gives 5 pixels of colors[0], 00 85 07 gives 5
                                // pixels of colors[7], and 00 41 00 gives 256 pixels of colors[0].
                                while (pixelIndex < pixelCount) {
                                    val colorIndex = bitmapData.readUnsignedByte()
                                    val nextIndex: Int
                                    if (colorIndex != 0) {
                                        nextIndex = pixelIndex + 1
                                        argbBitmapData[pixelIndex] = colors[colorIndex]
                                    } else {
                                        val switchBits = bitmapData.readUnsignedByte()
                                        // A zero switch byte closes a line. No pixel is written
                                        // and pixelIndex does not advance.
                                        if (switchBits == 0) {
                                            continue
                                        }
                                        val runLength = if ((switchBits and 0x40) == 0) {
                                            switchBits and 0x3f
                                        } else {
                                            ((switchBits and 0x3f) shl 8) or bitmapData.readUnsignedByte()
                                        }
                                        val color = if ((switchBits and 0x80) == 0) {
                                            colors[0]
                                        } else {
                                            colors[bitmapData.readUnsignedByte()]
                                        }
                                        // A run length of 0 writes nothing and leaves pixelIndex
                                        // where it was. For example, 00 80 03 reads the explicit
                                        // index byte and then moves on to the next code.
                                        nextIndex = runLength + pixelIndex
                                        Arrays.fill(argbBitmapData, pixelIndex, nextIndex, color)
                                    }
                                    pixelIndex = nextIndex
                                }
                                // createBitmap copies the pixel array into a new ARGB_8888 bitmap
                                // of the builder's width and height.
                                val bitmap = Bitmap.createBitmap(
                                    argbBitmapData,
                                    cueBuilder.bitmapWidth,
                                    cueBuilder.bitmapHeight,
                                    Bitmap.Config.ARGB_8888
                                )
                                val bitmapX = cueBuilder.bitmapX.toFloat()
                                val planeWidth = cueBuilder.planeWidth.toFloat()
                                val bitmapY = cueBuilder.bitmapY.toFloat()
                                val planeHeight = cueBuilder.planeHeight.toFloat()
                                // Position and size are expressed as fractions of the plane. For
                                // example, bitmapX 480 on a plane 1920 wide gives 0.25.
                                val size = cueBuilder.bitmapWidth / planeWidth
                                // Height is a fraction of the plane height in the same way. For
                                // example, 108 on a plane 1080 high gives 0.1.
                                val bitmapHeight = cueBuilder.bitmapHeight / planeHeight
                                // Line, which is bitmapY over planeHeight, comes before position,
                                // which is bitmapX over planeWidth, in the argument list. Size and
                                // height are passed further along.
                                cue = Cue(
                                    null, null, null, bitmap, bitmapY / planeHeight, 0, 0, bitmapX / planeWidth, 0,
                                    Int.MIN_VALUE, -3.4028235E38f, size, bitmapHeight, false, -16777216,
                                    Int.MIN_VALUE, 0.0f, 0
                                )
                            } else {
                                cue = null
                            }
                            // Builder state is cleared after every end section, so the next
                            // display set cannot reuse a stale palette, position or bitmap.
                            cueBuilder.planeWidth = 0
                            cueBuilder.planeHeight = 0
                            cueBuilder.bitmapX = 0
                            cueBuilder.bitmapY = 0
                            cueBuilder.bitmapWidth = 0
                            cueBuilder.bitmapHeight = 0
                            bitmapData.reset(0)
                            cueBuilder.colorsSet = false
                        }
                        // Moving to the section end, rather than trusting the bytes read, keeps
                        // the parser aligned even when a section is ignored or partly read.
                        buffer.setPosition(nextSectionPosition)
                    }
                    // End sections that did not qualify give null and add nothing, so one call can
                    // yield zero, one or several cues.
                    if (cue != null) {
                        cues.add(cue)
                    }
                }
                // The list is delivered even when empty, and both timing fields get the same
                // constant.
                output.accept(CuesWithTiming(-9223372036854775807L, -9223372036854775807L, cues))
                return
            }
            else -> {
                // Uses the same window and inflate setup as the PGS branch. Any kind other than 19
                // reaches here, so the casts assume the slot layout from the kind 29 constructor.
                val buffer = first as ParsableByteArray
                buffer.reset(data, offset + length)
                buffer.setPosition(offset)
                val inflatedBuffer = second as ParsableByteArray
                val cueBuilder = third as VobsubCueBuilder
                if (fourth == null) {
                    fourth = Inflater()
                }
                if (MediaUtil.maybeInflate(buffer, inflatedBuffer, fourth as Inflater?)) {
                    buffer.reset(inflatedBuffer.data, inflatedBuffer.limit)
                }
                // Only the per-packet fields are reset. The palette and plane size from the header
                // persist across calls.
                cueBuilder.hasColors = false
                cueBuilder.boundingBox = null
                cueBuilder.dataOffset0 = -1
                cueBuilder.dataOffset1 = -1
                // The first short must equal the size of the whole packet, counting its own 2
                // bytes. For example, a 200-byte packet must start with 200, and any other value
                // yields an empty list.
                val bytesLeft = buffer.bytesLeft()
                val cue: Cue?
                if (bytesLeft >= 2 && buffer.readUnsignedShort() == bytesLeft) {
                    val palette = cueBuilder.palette
                    // Without a palette from the header or a parsed size line, the commands are
                    // never read and the packet yields no cue.
                    if (palette != null && cueBuilder.hasPlane) {
                        // The next short, minus the 2 bytes already consumed, is skipped. The
                        // short after it bounds the command loop.
                        buffer.skipBytes(buffer.readUnsignedShort() - 2)
                        val end = buffer.readUnsignedShort()
                        val colors = cueBuilder.colors
                        // The loop ends at end, when the buffer runs out, or on any command byte
                        // above 6.
                        commands@ while (buffer.position < end && buffer.bytesLeft() > 0) {
                            when (buffer.readUnsignedByte()) {
                                // Commands 0, 1 and 2 carry no arguments.
                                0, 1, 2 -> continue@commands
                                3 -> {
                                    // Each command first checks that its argument bytes are
                                    // present and stops the whole loop if they are not. Colours
                                    // and box already set are kept.
                                    if (buffer.bytesLeft() < 2) {
                                        break@commands
                                    }
                                    val high = buffer.readUnsignedByte()
                                    val low = buffer.readUnsignedByte()
                                    // Each nibble selects a palette entry for one of the four
                                    // colour slots, with the high nibble of the first byte going
                                    // to slot 3.
                                    colors[3] = VobsubCueBuilder.getColor(high shr 4, palette)
                                    colors[2] = VobsubCueBuilder.getColor(high and 0xf, palette)
                                    colors[1] = VobsubCueBuilder.getColor(low shr 4, palette)
                                    colors[0] = VobsubCueBuilder.getColor(low and 0xf, palette)
                                    cueBuilder.hasColors = true
                                    continue@commands
                                }
                                4 -> {
                                    // Alpha is applied only after command 3 has set colours.
                                    // Otherwise the command loop stops.
                                    if (buffer.bytesLeft() >= 2 && cueBuilder.hasColors) {
                                        val high = buffer.readUnsignedByte()
                                        val low = buffer.readUnsignedByte()
                                        // setAlpha takes one 4-bit value per slot, in the same
                                        // nibble order as the colour command.
                                        colors[3] = VobsubCueBuilder.setAlpha(colors[3], high shr 4)
                                        colors[2] = VobsubCueBuilder.setAlpha(colors[2], high and 0xf)
                                        colors[1] = VobsubCueBuilder.setAlpha(colors[1], low shr 4)
                                        colors[0] = VobsubCueBuilder.setAlpha(colors[0], low and 0xf)
                                        continue@commands
                                    }
                                    break@commands
                                }
                                5 -> {
                                    if (buffer.bytesLeft() < 6) {
                                        break@commands
                                    }
                                    val byte0 = buffer.readUnsignedByte()
                                    val byte1 = buffer.readUnsignedByte()
                                    val byte2 = buffer.readUnsignedByte()
                                    val byte3 = buffer.readUnsignedByte()
                                    val byte4 = buffer.readUnsignedByte()
                                    val byte5 = buffer.readUnsignedByte()
                                    // Coordinates are 12-bit, and right/bottom are inclusive,
                                    // hence the +1. For example, bytes 00 00 0F 00 00 07 give left
                                    // 0, right 16, top 0, bottom 8, i.e. 16x8.
                                    cueBuilder.boundingBox = Rect(
                                        (byte0 shl 4) or (byte1 shr 4),
                                        (byte3 shl 4) or (byte4 shr 4),
                                        (((byte1 and 0xf) shl 8) or byte2) + 1,
                                        (((byte4 and 0xf) shl 8) or byte5) + 1
                                    )
                                    continue@commands
                                }
                                6 -> {
                                    if (buffer.bytesLeft() < 4) {
                                        break@commands
                                    }
                                    // Two data offsets are read. Both must be set before a bitmap
                                    // is built, and each is decoded in its own RLE pass.
                                    cueBuilder.dataOffset0 = buffer.readUnsignedShort()
                                    cueBuilder.dataOffset1 = buffer.readUnsignedShort()
                                    continue@commands
                                }
                                else -> break@commands
                            }
                        }
                    }
                    // This is reached even when command parsing stopped early. hasColors decides
                    // whether a cue is possible at all.
                    if (cueBuilder.palette != null && cueBuilder.hasPlane && cueBuilder.hasColors) {
                        val box = cueBuilder.boundingBox
                        // A bitmap needs a box at least 2x2 and both data offsets. Otherwise the
                        // packet yields an empty cue list.
                        if (box != null && cueBuilder.dataOffset0 != -1 && cueBuilder.dataOffset1 != -1 &&
                            box.width() >= 2 && cueBuilder.boundingBox.height() >= 2
                        ) {
                            val rect = cueBuilder.boundingBox
                            val width = rect.width()
                            // The array is sized to the box. For example, a 16 by 8 box allocates
                            // 128 pixels, which both RLE passes fill.
                            val argbBitmapData = IntArray(rect.height() * width)
                            val bitReader = BitReader()
                            // Both passes write into the same pixel array, one starting from each
                            // offset, with the boolean passed first true and then false.
                            buffer.setPosition(cueBuilder.dataOffset0)
                            // reset is called after each setPosition so that the reader starts at
                            // the chosen data offset for that pass.
                            bitReader.reset(buffer)
                            cueBuilder.parseRleData(bitReader, true, rect, argbBitmapData)
                            buffer.setPosition(cueBuilder.dataOffset1)
                            bitReader.reset(buffer)
                            cueBuilder.parseRleData(bitReader, false, rect, argbBitmapData)
                            val bitmap = Bitmap.createBitmap(
                                argbBitmapData,
                                rect.width(),
                                rect.height(),
                                Bitmap.Config.ARGB_8888
                            )
                            // The cue is placed relative to the plane size taken from the header,
                            // e.g. left 180 on a width of 720 gives 0.25.
                            val position = rect.left.toFloat() / cueBuilder.planeWidth
                            val line = rect.top.toFloat() / cueBuilder.planeHeight
                            val size = rect.width().toFloat() / cueBuilder.planeWidth
                            val bitmapHeight = rect.height().toFloat() / cueBuilder.planeHeight
                            // Uses the same Cue layout as the PGS branch: line, then position,
                            // then size and height.
                            cue = Cue(
                                null, null, null, bitmap, line, 0, 0, position, 0, Int.MIN_VALUE,
                                -3.4028235E38f, size, bitmapHeight, false, -16777216, Int.MIN_VALUE, 0.0f, 0
                            )
                        } else {
                            cue = null
                        }
                    } else {
                        cue = null
                    }
                } else {
                    cue = null
                }
                // Every call yields zero or one cue: a single-element ImmutableList, or the shared
                // empty list.
                val cues: RegularImmutableList
                if (cue != null) {
                    cues = ImmutableList.of(cue)
                } else {
                    val emptyIterator = ImmutableList.EMPTY_ITERATOR
                    cues = RegularImmutableList.EMPTY
                }
                output.accept(CuesWithTiming(-9223372036854775807L, 5000000L, cues))
                return
            }
        }
    }

    fun enqueueTask(callable: Callable<*>?): Task {
        synchronized(third!!) {
            // Same chaining as enqueue, but the callable's result is continued with
            // continueWithTask instead of continueWith.
            val task = (second as Task).continueWithTask(first as Executor, CallableWrapper(callable, 25))
            // As in enqueue, the tail is read and replaced while the lock in third is held, so two
            // callers never chain onto the same tail.
            second = task.continueWith(first as Executor, DiscardResultContinuation())
            return task
        }
    }

    fun setUrl(value: String?) {
        if (value == null) {
            throw NullPointerException("url == null")
        }
        val url = if (value.regionMatches(0, "ws:", 0, 3, ignoreCase = true)) {
            "http:" + value.substring(3)
        } else if (value.regionMatches(0, "wss:", 0, 4, ignoreCase = true)) {
            "https:" + value.substring(4)
        } else {
            value
        }
        val builder = okhttp3.r_2()
        builder.b(null, url)
        // The built URL replaces any earlier one in first, which buildRequest checks before
        // building.
        first = builder.a()
    }

    fun createChild(): StatsLayoutBinding {
        // The child scope has this object as its parent in first and shares the same interpreter
        // from second. Its own value and constant maps start empty.
        return StatsLayoutBinding(this, second as io.sentry.internal.debugmeta.c_2?)
    }

    fun loadBundle(): Bundle? {
        val preferences = fourth as AnalyticsPreferences
        val host = preferences.host as AnalyticsHost
        // The bundle is loaded from preferences once and cached in third. Later calls return the
        // cache.
        if (third == null) {
            // first is the non-empty key given to the kind 7 constructor, and a missing key gives
            // null here, which skips parsing.
            val stored = preferences.getSharedPreferences().getString(first as String?, null)
            if (stored != null) {
                try {
                    val bundle = Bundle()
                    val array = JSONArray(stored)
                    var index = 0
                    while (index < array.length()) {
                        try {
                            val entry = array.getJSONObject(index)
                            // A missing "n" or "t" throws JSONException, which the inner catch
                            // turns into dropping just this entry.
                            val name = entry.getString("n")
                            val type = entry.getString("t")
                            // Each stored entry is {"n": name, "t": type, "v": value}. An unknown
                            // type is logged and skipped.
                            when (type) {
                                "d" -> bundle.putDouble(name, entry.getString("v").toDouble())
                                "l" -> bundle.putLong(name, entry.getString("v").toLong())
                                "s" -> bundle.putString(name, entry.getString("v"))
                                "ia" -> {
                                    m9_2.a()
                                    // Array entries are restored only while the array flag is
                                    // enabled. Otherwise they are silently dropped.
                                    if (host.config.isEnabled(null, AnalyticsFlags.ARRAY_VALUES)) {
                                        val values = JSONArray(entry.getString("v"))
                                        val length = values.length()
                                        val ints = IntArray(length)
                                        for (position in 0 until length) {
                                            // optInt yields 0 for an element that is not a number,
                                            // so a bad element becomes 0 instead of dropping the
                                            // whole array.
                                            ints[position] = values.optInt(position)
                                        }
                                        bundle.putIntArray(name, ints)
                                    }
                                }
                                "la" -> {
                                    m9_2.a()
                                    if (host.config.isEnabled(null, AnalyticsFlags.ARRAY_VALUES)) {
                                        val values = JSONArray(entry.getString("v"))
                                        val length = values.length()
                                        val longs = LongArray(length)
                                        for (position in 0 until length) {
                                            longs[position] = values.optLong(position)
                                        }
                                        bundle.putLongArray(name, longs)
                                    }
                                }
                                else -> preferences.getLog().error
                                    .logWithValue(type, "Unrecognized persisted bundle type. Type")
                            }
                        } catch (e: JSONException) {
                            // A malformed entry loses only that value. The remaining entries are
                            // still read.
                            preferences.getLog().error.log("Error reading value from SharedPreferences. Value dropped")
                        } catch (e: NumberFormatException) {
                            preferences.getLog().error.log("Error reading value from SharedPreferences. Value dropped")
                        }
                        index++
                    }
                    // The cache is set only after every entry has been tried, so a bundle with
                    // some dropped values is still cached.
                    third = bundle
                } catch (e: JSONException) {
                    // If the stored text is not a JSON array, nothing is cached here, and the
                    // default bundle from second is used below.
                    preferences.getLog().error.log("Error loading bundle from SharedPreferences. Values will be lost")
                }
            }
            // This also covers a missing or unreadable key. second, the empty Bundle from the
            // constructor, then becomes the cache, so later calls never read preferences again.
            if (third == null) {
                third = second as Bundle?
            }
        }
        return third as Bundle?
    }

    override fun f(timeoutMillis: Long) {
        // Stops accepting tasks, then waits up to timeoutMillis for queued tasks before forcing
        // shutdown.
        val executor = first as ScheduledThreadPoolExecutor
        // a() returns a closeable token that is held for the whole shutdown and closed on every
        // path.
        val token = (second as io.sentry.util.a_2).a()
        try {
            // A second call finds the pool already shut down and only takes and closes the token.
            if (!executor.isShutdown) {
                executor.shutdown()
                try {
                    // With a timeout of 0, awaitTermination returns at once, so shutdownNow runs
                    // unless the pool has already terminated.
                    if (!executor.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) {
                        // shutdownNow interrupts running tasks and discards those still queued.
                        executor.shutdownNow()
                    }
                } catch (e: InterruptedException) {
                    // If interrupted while waiting, the pool is still forced down and the
                    // interrupt flag is restored for the caller.
                    executor.shutdownNow()
                    Thread.currentThread().interrupt()
                }
            }
        } catch (e: Throwable) {
            // The token from second is closed on every path. A failure while closing is attached
            // as suppressed, so the original error still propagates.
            try {
                token.close()
            } catch (closeError: Throwable) {
                e.addSuppressed(closeError)
            }
            throw e
        }
        token.close()
    }

    fun evaluateAll(scope: StatsLayoutBinding?, vararg statements: b4_2?): o_2? {
        // Every statement is evaluated in order, and only the last result is returned. With no
        // statements the initial o_2.a is returned.
        var result: o_2? = o_2.a
        for (statement in statements) {
            result = p4_2.b(statement)
            p4_2.g(third as StatsLayoutBinding?)
            // Only results of these two types are passed back to the interpreter in first,
            // together with scope. Other results are kept as they are.
            if (result is com.google.android.gms.internal.measurement.r_2 || result is p_2) {
                result = (first as io.sentry.internal.debugmeta.c_2).c0(scope, result)
            }
        }
        return result
    }

    fun evaluateBlock(block: com.google.android.gms.internal.measurement.f): o_2? {
        var result: o_2? = o_2.a
        val iterator = block.s()
        while (iterator.hasNext()) {
            // Each index from the block's iterator selects one entry. It is evaluated in this
            // scope with the interpreter in second, and the result replaces the previous one.
            val index = iterator.next() as Int
            result = (second as io.sentry.internal.debugmeta.c_2).c0(this, block.a(index))
            // Stops at the first i_2 result, so the remaining entries in the block are not
            // evaluated.
            if (result is i_2) {
                break
            }
        }
        return result
    }

    override fun get(): Any {
        // Builds a new kind 2 instance from fresh provider values on every call.
        val executor = (first as Provider).get() as Executor
        val backends = (second as Provider).get() as TransportBackends
        // Unlike the other three slots, which are Providers, third is called through
        // SchedulerConfig's own get().
        val schedulerConfig = (third as SchedulerConfig).get() as SchedulerConfig
        val eventStore = (fourth as Provider).get() as EventStore
        return StatsLayoutBinding(2, executor, backends, schedulerConfig, eventStore)
    }

    fun evaluate(value: o_2?): o_2? {
        // Evaluates value with this object as the scope argument, the same call evaluateBlock
        // makes for each entry.
        return (second as io.sentry.internal.debugmeta.c_2).c0(this, value)
    }

    @Suppress("UNCHECKED_CAST")
    fun lookup(name: String?): o_2? {
        // Walks from this scope up through each parent held in first. The first scope defining the
        // name wins, so inner definitions shadow outer ones.
        var scope: StatsLayoutBinding? = this
        do {
            // Definition is decided by containsKey rather than by a null value, so a key is found
            // as soon as any scope's map holds it.
            val values = scope!!.third as HashMap<String?, Any?>
            if (values.containsKey(name)) {
                return values[name] as o_2?
            }
            // The walk ends after the root, whose first is null, and then falls through to the
            // exception.
            scope = scope.first as StatsLayoutBinding?
        } while (scope != null)
        // An undefined name is an error, e.g. "x is not defined", rather than a null result.
        throw IllegalArgumentException(kotlin.collections.a_2.i(name, " is not defined"))
    }

    override fun isClosed(): Boolean {
        val token = (second as io.sentry.util.a_2).a()
        val shutdown: Boolean
        // Reads the shutdown state while holding the token from second, and closes the token on
        // both paths.
        try {
            // Only reads the shutdown flag. A pool that is shutting down but still running tasks
            // already counts as closed.
            shutdown = (first as ScheduledThreadPoolExecutor).isShutdown
        } catch (e: Throwable) {
            try {
                token.close()
            } catch (closeError: Throwable) {
                e.addSuppressed(closeError)
            }
            throw e
        }
        token.close()
        return shutdown
    }

    override fun j() {
        val executor = first as ScheduledThreadPoolExecutor
        try {
            // A rejected prewarm is only logged. Callers never see the exception.
            executor.submit(androidx.activity.d_2(this, 16))
        } catch (e: RejectedExecutionException) {
            val options = fourth as s5_2?
            if (options != null) {
                options.logger.h(w4_2.WARNING, "Prewarm task rejected from $executor", e)
            }
        }
    }

    fun saveBundle(bundle: Bundle?) {
        // This is the same key that loadBundle reads, so a save followed by a load in a new
        // instance restores the stored values.
        val key = first as String?
        val preferences = fourth as AnalyticsPreferences
        val values = bundle ?: Bundle()
        // All changes go through one editor, and apply at the end writes them asynchronously.
        val editor = preferences.getSharedPreferences().edit()
        // An empty or null bundle deletes the stored key instead of writing an empty array.
        if (values.size() == 0) {
            editor.remove(key)
        } else {
            val array = JSONArray()
            for (name in values.keySet()) {
                val value = values.get(name)
                // Null values are skipped without a log, unlike values of unsupported types.
                if (value != null) {
                    try {
                        val entry = JSONObject()
                        entry.put("n", name)
                        m9_2.a()
                        // With the flag on, int and long arrays are accepted as well. With it off,
                        // only String, Long and Double are stored.
                        if ((preferences.host as AnalyticsHost).config.isEnabled(null, AnalyticsFlags.ARRAY_VALUES)) {
                            if (value is String) {
                                entry.put("v", value.toString())
                                entry.put("t", "s")
                            } else if (value is Long) {
                                entry.put("v", value.toString())
                                entry.put("t", "l")
                            } else if (value is IntArray) {
                                // Arrays are stored as text, e.g. [1, 2], which loadBundle reads
                                // back as a JSON array.
                                entry.put("v", Arrays.toString(value))
                                entry.put("t", "ia")
                            } else if (value is LongArray) {
                                entry.put("v", Arrays.toString(value))
                                entry.put("t", "la")
                            } else {
                                // Only String, Long, Double and (with the flag) int or long arrays
                                // are stored. An Int value, for example, is logged and left out.
                                if (value !is Double) {
                                    preferences.getLog().error
                                        .logWithValue(value.javaClass, "Cannot serialize bundle value to SharedPreferences. Type")
                                    // continue skips this key, so the partly built entry holding
                                    // only "n" is never added to the array.
                                    continue
                                }
                                entry.put("v", value.toString())
                                entry.put("t", "d")
                            }
                        } else {
                            // Here "v" is set before the type test, but an unsupported type still
                            // reaches continue before array.put, so the entry is discarded.
                            entry.put("v", value.toString())
                            if (value is String) {
                                entry.put("t", "s")
                            } else if (value is Long) {
                                entry.put("t", "l")
                            } else {
                                if (value !is Double) {
                                    preferences.getLog().error
                                        .logWithValue(value.javaClass, "Cannot serialize bundle value to SharedPreferences. Type")
                                    continue
                                }
                                entry.put("t", "d")
                            }
                        }
                        array.put(entry)
                    } catch (e: JSONException) {
                        preferences.getLog().error.logWithValue(e, "Cannot serialize bundle value to SharedPreferences")
                    }
                }
            }
            // For example, a bundle holding "a" = 5L is stored as a one-element array whose entry
            // has n "a", v "5" and t "l".
            editor.putString(key, array.toString())
        }
        editor.apply()
        // The cache holds the given bundle, including any values that could not be stored.
        third = values
    }

    @Suppress("UNCHECKED_CAST")
    fun setLocal(name: String?, value: o_2?) {
        val values = third as HashMap<String?, Any?>
        // Same rule as putValueInScope, but only this scope is touched. Parents are not consulted.
        if (!(fourth as HashMap<String?, Any?>).containsKey(name)) {
            // The constant map of this scope alone is checked. A key that is constant only in a
            // parent can still be set or removed here.
            if (value == null) {
                values.remove(name)
                return
            }
            values[name] = value
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun containsKey2(key: String?): Boolean {
        // Same walk as lookup, but it answers presence without reading the value.
        var stats: StatsLayoutBinding? = this
        do {
            // The third slot of every scope on the chain must be a HashMap, which holds for scopes
            // built by the scope constructor.
            if ((stats!!.third as HashMap<String?, Any?>).containsKey(key)) {
                return true
            }
            stats = stats.first as StatsLayoutBinding?
        } while (stats != null)
        return false
    }

    @Suppress("UNCHECKED_CAST")
    fun putValueInScope(key: String?, value: o_2?) {
        // Writes to the nearest scope that already defines the key. If no enclosing scope has it,
        // the key is defined in this scope. For example, if the parent defines x and this scope
        // does not, the parent's x is replaced.
        var scope: StatsLayoutBinding = this
        var values: HashMap<String?, Any?>
        while (true) {
            // The walk stops at the first scope that has the key, at the root, or when no ancestor
            // has it. Each step calls containsKey2, which walks the rest of the chain again.
            values = scope.third as HashMap<String?, Any?>
            val parent = scope.first as StatsLayoutBinding?
            if (values.containsKey(key) || parent == null || !parent.containsKey2(key)) {
                break
            }
            scope = parent
        }
        // A key listed in the target scope's fourth map is never changed. A null value removes the
        // key instead of storing null.
        if (!(scope.fourth as HashMap<String?, Any?>).containsKey(key)) {
            if (value == null) {
                values.remove(key)
                return
            }
            values[key] = value
        }
    }

    override fun submit(runnable: Runnable): Future<*> {
        val executor = first as ScheduledThreadPoolExecutor
        // Uses the same 271-task cap as B.
        if (executor.queue.size < 271) {
            // Runs as soon as the single thread is free. Rejection only happens through the
            // queue-size check, with the same q4_2 result and log as B.
            return executor.submit(runnable)
        }
        val options = fourth as s5_2?
        if (options != null) {
            options.logger.l(w4_2.WARNING, "Task $runnable rejected from $executor")
        }
        return q4_2()
    }

    /**
     * Sets only kind. The slots stay null and flag is not stored.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Creates kind 28 without the defaults the kind-only constructor sets, so the method, headers
     * and tag map all stay null.
     */
    constructor(flag: Boolean) {
        kind = 28
    }

    /**
     * Kinds 13, 15, 19 and 28 get their own slot setup. Every other value, including 5 or 29,
     * falls through to the interpreter setup.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // first is a plain lock object, and second dispatches timeout messages on the main
            // thread.
            13 -> {
                first = Any()
                second = Handler(Looper.getMainLooper(), SnackbarHandlerCallback(this))
                return
            }
            15 -> {
                // Uses the same layout as the executor constructor, with a new one-thread pool and
                // no options, so rejections are never logged.
                second = io.sentry.util.a_2()
                third = ExecutorState(2)
                first = ScheduledThreadPoolExecutor(1, i0_2(1))
                fourth = null
                return
            }
            19 -> {
                // These working buffers are created once and reused by every parse call. The
                // Inflater in fourth is added on first use.
                first = ParsableByteArray()
                second = ParsableByteArray()
                third = PgsCueBuilder()
                return
            }
            // Default request state: the GET method, an empty tag map and an empty header builder.
            28 -> {
                fourth = Collections.EMPTY_MAP
                second = "GET"
                third = HeadersBuilder(5)
                return
            }
            else -> {
                // Builds the interpreter and registers each group of operations as a module before
                // any scope is created.
                val interpreter = io.sentry.internal.debugmeta.c_2(6)
                interpreter.s = HashMap<Any?, Any?>()
                interpreter.t = t_2(6)
                // Each module collects its g0_2 operations in its list a before it is registered
                // with d0.
                val bitwiseModule = t_2(0)
                val bitwiseOps = bitwiseModule.a
                bitwiseOps.add(g0_2.BITWISE_AND)
                bitwiseOps.add(g0_2.BITWISE_LEFT_SHIFT)
                bitwiseOps.add(g0_2.BITWISE_NOT)
                bitwiseOps.add(g0_2.BITWISE_OR)
                bitwiseOps.add(g0_2.BITWISE_RIGHT_SHIFT)
                bitwiseOps.add(g0_2.BITWISE_UNSIGNED_RIGHT_SHIFT)
                bitwiseOps.add(g0_2.BITWISE_XOR)
                interpreter.d0(bitwiseModule)
                val comparisonModule = t_2(1)
                val comparisonOps = comparisonModule.a
                comparisonOps.add(g0_2.EQUALS)
                comparisonOps.add(g0_2.GREATER_THAN)
                comparisonOps.add(g0_2.GREATER_THAN_EQUALS)
                comparisonOps.add(g0_2.IDENTITY_EQUALS)
                comparisonOps.add(g0_2.IDENTITY_NOT_EQUALS)
                comparisonOps.add(g0_2.LESS_THAN)
                comparisonOps.add(g0_2.LESS_THAN_EQUALS)
                comparisonOps.add(g0_2.NOT_EQUALS)
                interpreter.d0(comparisonModule)
                val controlModule = t_2(2)
                val controlOps = controlModule.a
                controlOps.add(g0_2.APPLY)
                controlOps.add(g0_2.BLOCK)
                controlOps.add(g0_2.BREAK)
                controlOps.add(g0_2.CASE)
                controlOps.add(g0_2.DEFAULT)
                controlOps.add(g0_2.CONTINUE)
                controlOps.add(g0_2.DEFINE_FUNCTION)
                controlOps.add(g0_2.FN)
                controlOps.add(g0_2.IF)
                controlOps.add(g0_2.QUOTE)
                controlOps.add(g0_2.RETURN)
                controlOps.add(g0_2.SWITCH)
                controlOps.add(g0_2.TERNARY)
                interpreter.d0(controlModule)
                val logicModule = t_2(3)
                val logicOps = logicModule.a
                logicOps.add(g0_2.AND)
                logicOps.add(g0_2.NOT)
                logicOps.add(g0_2.OR)
                interpreter.d0(logicModule)
                val loopModule = t_2(4)
                val loopOps = loopModule.a
                loopOps.add(g0_2.FOR_IN)
                loopOps.add(g0_2.FOR_IN_CONST)
                loopOps.add(g0_2.FOR_IN_LET)
                loopOps.add(g0_2.FOR_LET)
                loopOps.add(g0_2.FOR_OF)
                loopOps.add(g0_2.FOR_OF_CONST)
                loopOps.add(g0_2.FOR_OF_LET)
                loopOps.add(g0_2.WHILE)
                interpreter.d0(loopModule)
                val mathModule = t_2(5)
                val mathOps = mathModule.a
                mathOps.add(g0_2.ADD)
                mathOps.add(g0_2.DIVIDE)
                mathOps.add(g0_2.MODULUS)
                mathOps.add(g0_2.MULTIPLY)
                mathOps.add(g0_2.NEGATE)
                mathOps.add(g0_2.POST_DECREMENT)
                mathOps.add(g0_2.POST_INCREMENT)
                mathOps.add(g0_2.PRE_DECREMENT)
                mathOps.add(g0_2.PRE_INCREMENT)
                mathOps.add(g0_2.SUBTRACT)
                interpreter.d0(mathModule)
                val variableModule = t_2(7)
                val variableOps = variableModule.a
                variableOps.add(g0_2.ASSIGN)
                variableOps.add(g0_2.CONST)
                variableOps.add(g0_2.CREATE_ARRAY)
                variableOps.add(g0_2.CREATE_OBJECT)
                variableOps.add(g0_2.EXPRESSION_LIST)
                variableOps.add(g0_2.GET)
                variableOps.add(g0_2.GET_INDEX)
                variableOps.add(g0_2.GET_PROPERTY)
                variableOps.add(g0_2.NULL)
                variableOps.add(g0_2.SET_PROPERTY)
                variableOps.add(g0_2.TYPEOF)
                variableOps.add(g0_2.UNDEFINED)
                variableOps.add(g0_2.VAR)
                interpreter.d0(variableModule)
                // This slot layout matches evaluateAll: first is the interpreter and third the
                // root scope.
                first = interpreter
                // The root scope shares the interpreter. Evaluation uses the child scope in
                // second, so names set there do not leak into the root.
                val rootScope = StatsLayoutBinding(null, interpreter)
                third = rootScope
                second = rootScope.createChild()
                val modules = f6_2()
                val registry = HashMap<Any?, Any?>()
                modules.a = registry
                fourth = modules
                // "require" resolves against the registry map in fourth, and "internal.platform"
                // is the only entry registered here.
                rootScope.putValueInScope("require", ua_2(modules))
                registry["internal.platform"] = com.google.android.gms.internal.measurement.n1_2.a
                // runtime.counter is defined on the root scope, so putValueInScope from any child
                // scope finds and updates it there instead of shadowing it.
                rootScope.putValueInScope("runtime.counter", com.google.android.gms.internal.measurement.h_2(0.0))
                return
            }
        }
    }

    constructor(icmpTestConfig: IcmpTestConfig, handlerThreadFactory: n4_2) {
        // Only first and second are set. third and fourth stay null.
        kind = 0
        first = icmpTestConfig
        second = handlerThreadFactory
    }

    /**
     * A scope: first is the parent (null at the root), third holds values, and fourth holds keys
     * that may not be reassigned.
     */
    constructor(parent: StatsLayoutBinding?, interpreter: io.sentry.internal.debugmeta.c_2?) {
        // Both maps start empty, so a new scope defines nothing itself and, like lookup, resolves
        // names through its parent chain.
        kind = 5
        third = HashMap<Any?, Any?>()
        fourth = HashMap<Any?, Any?>()
        first = parent
        second = interpreter
    }

    constructor(encoder: io.sentry.hints.i_2, cryptor: n4_2) {
        kind = 8
        first = encoder
        second = cryptor
        // fourth is always UTF-8 for this kind, and third stays null.
        fourth = Charset.forName("UTF-8")
    }

    /**
     * first is the single-thread scheduler, fourth the optional options used for logging, and
     * second the source of close tokens.
     */
    constructor(executor: ScheduledThreadPoolExecutor, options: s5_2?) {
        kind = 15
        second = io.sentry.util.a_2()
        third = ExecutorState(2)
        first = executor
        fourth = options
    }

    constructor(backgroundDispatcher: CoroutineContext) {
        kind = 26
        first = backgroundDispatcher
        // Up to 20 messages can wait here until they are sent.
        third = LinkedBlockingDeque<Any?>(20)
        // The connection is created with this object, after the deque already exists.
        fourth = LifecycleServiceConnection(this, 0)
    }

    constructor(executor: ExecutorService) {
        kind = 14
        // Slot layout used by enqueue and enqueueTask: third is the lock, second the first tail
        // task and first the executor they chain on.
        second = io.sentry.config.a_2.A(null)
        third = Any()
        fourth = ThreadLocal<Any?>()
        first = executor
        // A task built from this object is started on the executor during construction, so the
        // executor must accept work at this point.
        executor.execute(androidx.activity.j_2(this, 21))
    }

    /**
     * Creates a one-thread scheduler and delegates to the kind 15 constructor with the given
     * options.
     */
    constructor(options: s5_2?) : this(ScheduledThreadPoolExecutor(1, i0_2(1)), options)

    constructor(initializationData: List<*>) {
        kind = 29
        first = ParsableByteArray()
        second = ParsableByteArray()
        val cueBuilder = VobsubCueBuilder()
        third = cueBuilder
        // Parses the text header from the first initialization entry line by line, accepting \n or
        // \r\n endings.
        val header = String(initializationData[0] as ByteArray, StandardCharsets.UTF_8).trim { it <= ' ' }
        val platformInfo = MediaUtil.PLATFORM_INFO
        for (line in header.split(Regex("\\r?\\n"))) {
            if (line.startsWith("palette: ")) {
                // Palette values are hexadecimal and comma separated. An entry that does not parse
                // stays 0, e.g. "palette: 000000, zz" gives [0, 0].
                val values = line.substring(9).split(",")
                // The palette length follows the number of comma-separated values. For example, 16
                // values give 16 entries.
                cueBuilder.palette = IntArray(values.size)
                for (index in values.indices) {
                    val palette = cueBuilder.palette
                    val value = values[index].trim { it <= ' ' }
                    var color = 0
                    try {
                        color = value.toInt(16)
                    } catch (e: RuntimeException) {
                        // Unparseable entries stay 0.
                    }
                    palette[index] = color
                }
            } else if (line.startsWith("size: ")) {
                // "size: 720x480" sets the plane to 720 by 480. hasPlane is set only when both
                // numbers parse, and without it no cue is ever built.
                val dimensions = line.substring(6).trim { it <= ' ' }.split("x")
                // A line such as "size: 720" with no x is ignored and leaves hasPlane false.
                if (dimensions.size == 2) {
                    try {
                        cueBuilder.planeWidth = dimensions[0].toInt()
                        cueBuilder.planeHeight = dimensions[1].toInt()
                        cueBuilder.hasPlane = true
                    } catch (e: RuntimeException) {
                        // For example, "720xabc" sets planeWidth to 720 and then throws on the
                        // height, leaving hasPlane false.
                        MediaLog.warn("VobsubParser", "Parsing IDX failed", e)
                    }
                }
            }
        }
    }

    constructor(typeface: Typeface?, metadataList: MetadataList) {
        kind = 1
        fourth = typeface
        first = metadataList
        // third is the root node that the loop below fills, one entry at a time.
        third = androidx.emoji2.text.w_2(1024)
        // Field 6 is a vector of entries, and an offset of 0 means the field is absent, giving a
        // length of 0.
        val listOffset = metadataList.fieldOffset(6)
        val listLength: Int
        if (listOffset != 0) {
            val vectorOffset = listOffset + metadataList.position
            // A flatbuffer vector is read by following its offset to the start, where a 4-byte
            // element count is stored.
            val start = (metadataList.buffer as ByteBuffer).getInt(vectorOffset) + vectorOffset
            listLength = (metadataList.buffer as ByteBuffer).getInt(start)
        } else {
            listLength = 0
        }
        // Two chars are reserved per entry. Character.toChars fills one for a BMP code point or
        // both for a supplementary one.
        second = CharArray(listLength * 2)
        // The same vector is read again to get the loop count, so count equals listLength.
        val countOffset = metadataList.fieldOffset(6)
        val count: Int
        if (countOffset != 0) {
            val vectorOffset = countOffset + metadataList.position
            val start = (metadataList.buffer as ByteBuffer).getInt(vectorOffset) + vectorOffset
            count = (metadataList.buffer as ByteBuffer).getInt(start)
        } else {
            count = 0
        }
        for (index in 0 until count) {
            val emoji = androidx.emoji2.text.z_2(this, index)
            val metadata = emoji.b()
            val idOffset = metadata.fieldOffset(4)
            // Field 4 of the entry, or 0 when absent, is written at index * 2. A code point above
            // 0xFFFF fills both chars, while a smaller one leaves the second char 0.
            Character.toChars(
                if (idOffset != 0) (metadata.buffer as ByteBuffer).getInt(idOffset + metadata.position) else 0,
                second as CharArray,
                index * 2
            )
            val codepointsMetadata = emoji.b()
            // Field 16 is the entry's codepoint vector, and its length is read the same way as the
            // list length.
            val codepointsOffset = codepointsMetadata.fieldOffset(16)
            val codepointLength: Int
            if (codepointsOffset != 0) {
                val vectorOffset = codepointsOffset + codepointsMetadata.position
                val start = (codepointsMetadata.buffer as ByteBuffer).getInt(vectorOffset) + vectorOffset
                codepointLength = (codepointsMetadata.buffer as ByteBuffer).getInt(start)
            } else {
                codepointLength = 0
            }
            // Every entry needs at least one codepoint, and it is inserted into the trie ending at
            // index length - 1.
            Preconditions.check("invalid metadata codepoint length", codepointLength > 0)
            val rootNode = third as androidx.emoji2.text.w_2
            val lengthMetadata = emoji.b()
            val lengthOffset = lengthMetadata.fieldOffset(16)
            val endLength: Int
            if (lengthOffset != 0) {
                val vectorOffset = lengthOffset + lengthMetadata.position
                val start = (lengthMetadata.buffer as ByteBuffer).getInt(vectorOffset) + vectorOffset
                endLength = (lengthMetadata.buffer as ByteBuffer).getInt(start)
            } else {
                endLength = 0
            }
            // For example, an entry with 3 codepoints is added from index 0 to end index 2.
            rootNode.a(emoji, 0, endLength - 1)
        }
    }

    constructor(preferences: AnalyticsPreferences?, key: String?) {
        kind = 7
        fourth = preferences
        // The key must be non-empty. second starts as an empty bundle and serves as the fallback
        // when nothing is stored.
        Validate.checkNotEmpty(key)
        first = key
        // second is the empty fallback that loadBundle caches when nothing usable is stored.
        second = Bundle()
    }

    constructor(context: Context?, callback: ActionMode.Callback?) {
        kind = 12
        second = context
        first = callback
        // third caches the action-mode wrappers and fourth the menu wrappers, both serving the
        // callback in first.
        third = ArrayList<Any?>()
        fourth = SimpleMap()
    }

    constructor(integration: io.sentry.android.core.x_2?) {
        // Creates kind 16 without bytes, so only first is set.
        kind = 16
        first = integration
        second = null
        third = null
        fourth = null
    }

    constructor(integration: io.sentry.android.core.x_2?, bytes: ByteArray?) {
        // The same kind 16 layout as above, with the bytes kept in second.
        kind = 16
        first = integration
        second = bytes
        third = null
        fourth = null
    }

    constructor(entry: CacheEntry, written: BooleanArray?) {
        kind = 6
        first = entry
        // second keeps the caller's array as given, while third and fourth are new arrays. For
        // example, a valueCount of 2 gives two false flags in each.
        second = written
        val valueCount = entry.valueCount
        // One flag per cache value, sized from the entry's valueCount.
        third = BooleanArray(valueCount)
        fourth = BooleanArray(valueCount)
    }
}
