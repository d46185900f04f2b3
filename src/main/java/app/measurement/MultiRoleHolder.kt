/*
 * Keeps two untyped slots, primary and secondary, whose meaning is set by the constructor used and
 * recorded in kind. With them one class acts as a media codec adapter factory, manifest parser,
 * task continuation, view model factory and Sentry logger. It also holds helpers for a
 * cross-process file lock, persisted installation JSON, paging position bookkeeping, thread
 * capture and reflective extractor loading. Methods cast the slots to the types their role needs,
 * so each must be called on an instance built by the matching constructor, or it fails with
 * ClassCastException or NullPointerException. Related methods share one slot: acquireLock and
 * releaseLock share the channel and lock, getPersistedFile, persistInstallation and
 * readInstallation share the lazily built file, and ensureCapacity, insertGap and removeRange
 * share the position array.
 */
package app.measurement

import android.content.Context
import android.net.Uri
import android.os.Handler
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.media3.common.VideoSize
import androidx.media3.common.util.Log
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.offline.FilterableManifest
import androidx.media3.exoplayer.source.SampleQueue
import androidx.media3.exoplayer.upstream.ParsingLoadable
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.media3.extractor.DiscardingTrackOutput
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.TrackOutput
import app.map2.MonsterPreferences
import app.paging.PagingRequest
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.internal.measurement.zzac
import com.google.android.gms.internal.measurement.zzad
import com.google.android.gms.internal.measurement.zzai
import com.google.android.gms.internal.measurement.zzaq
import com.google.android.gms.internal.measurement.zzar
import com.google.android.gms.internal.measurement.zzg
import com.google.android.gms.internal.measurement.zzh
import com.google.android.gms.internal.measurement.zzn
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers
import com.google.firebase.installations.local.PersistedInstallation
import com.google.firebase.installations.local.PersistedInstallationEntry
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.SentryStackTraceFactory
import io.sentry.instrumentation.file.SentryFileInputStream
import io.sentry.instrumentation.file.SentryFileOutputStream
import io.sentry.protocol.SentryStackTrace
import io.sentry.protocol.SentryThread
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.lang.reflect.Constructor
import java.util.concurrent.Callable
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Properties
import java.util.TreeMap
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import kotlin.reflect.KClass
import org.json.JSONException
import org.json.JSONObject
import org.koin.androidx.viewmodel.parameter.AndroidParametersHolder
import org.koin.core.scope.Scope
import tracking.AnalyticsTracker
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity

class MultiRoleHolder : MediaCodecAdapter.Factory, ParsingLoadable.Parser<Any>, SuccessContinuation<Any?, Any?>, ViewModelProvider.Factory, ILogger {
    /**
     * Role code chosen by the constructor; it is read only by the constructors' own branches and
     * by toString, where 25 selects the key=value formatter and 28 the bounds text.
     */
    @JvmField
    val kind:Int
    /**
     * First slot; its type depends on the role, such as a FileChannel for the lock, a File for the
     * installation path, an IntArray of positions, or SentryOptions for the logger.
     */
    @JvmField
    var primary:Any? = null
    /**
     * Second slot, paired with primary by role, such as the FileLock, the FirebaseApp, the
     * PagingRequest list or the wrapped ILogger.
     */
    @JvmField
    var secondary:Any? = null

    /**
     * Stores the arguments in the order given, and flag is not read. acquireLock uses this
     * overload with the channel as primary and the lock as secondary.
     */
    constructor(kind: Int, primary: Any?, secondary: Any?, flag: Boolean){
        this.kind = kind;
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Parameter order is secondary before primary here, the reverse of the four-argument
     * constructor, so calling the wrong overload swaps the slots.
     */
    constructor(kind: Int, secondary: Any?, primary: Any?) {
        this.kind = kind;
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Builds the formatter for toString kind 25. The instance must be non-null, because
     * requireNonNull throws otherwise, and it supplies the printed class name. primary collects
     * entries from appendKeyValue.
     */
    constructor(instance: Any?) {
        kind = 25
        java.util.Objects.requireNonNull(instance)
        this.secondary = instance
        this.primary = ArrayList<String>()
    }

    constructor(value: String?, kind: Int) {
        this.kind = kind;
        when (kind) {
            26 -> {
                // For kind 26 the text is compiled once here. An invalid pattern throws
                // PatternSyntaxException, and a null value throws NullPointerException.
                this.primary = Pattern.compile(value)
            }

            else -> {
                this.primary = value
            }
        }
    }
    constructor(kind: Int) {
        this.kind = kind;
        when(kind) {
            // Kind 23 gets synchronized weak maps, the shape notifyResults reads. Entries drop out
            // once their keys are unreachable, and each map's own lock guards the copy
            // notifyResults takes.
            23 -> {
                this.primary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
                this.secondary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
            }
            else->{
                // Every other kind gets sorted maps, the shape executeRules walks in ascending key
                // order.
                this.primary =  TreeMap<Any?, Any?>()
                this.secondary =  TreeMap<Any?, Any?>()
            }
        }
    }
    /**
     * Leaves both slots null. ensureCapacity then allocates the position array on first use, and
     * insertGap and removeRange do nothing until it exists.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind;
        this.primary = null
        this.secondary = null;
    }

    // The two are LiveVideoChecker's downloader and connection details fetcher, merged classes that
    // the first commit names io.sentry.internal.debugmeta.c_2 and io.sentry.android.replay.util.a_2;
    // they are held as Any.
    constructor(downloader: Any, connectionDetailsFetcher: Any) {
        kind = 24;
        this.primary = downloader
        this.secondary = connectionDetailsFetcher;
    }

    constructor(deviceConnectionRepository: xc.b_2, telephonyPhoneStateRepositories: Map<*, *>) {
        // Kind 1 keeps the repository that reconfigure casts to pb.n, and the map whose values
        // reconfigure walks.
        kind = 1;
        this.primary = deviceConnectionRepository
        this.secondary = telephonyPhoneStateRepositories;
    }

    constructor(kClass: KClass<*>, scope: Scope) {
        // Kind 22 is the view model factory: create resolves the class in primary from the Koin
        // scope in secondary.
        kind = 22;
        this.primary = kClass
        this.secondary = scope;
    }

    constructor(WelcomeActivity: WelcomeActivity?, KVStore: MonsterPreferences?, analytics: AnalyticsTracker?) {
        kind = 9;
        this.secondary = WelcomeActivity
        this.primary = KVStore;
    }

    constructor(context: Context?) {
        kind = 13;
        this.primary = context
        this.secondary = null;
    }

    constructor(imageView: AppCompatImageView?, button: AppCompatImageButton?, text: AppCompatAutoCompleteTextView?) {
        kind = 14;
        this.primary = imageView
        this.secondary = text;
    }

    constructor(firebaseApp: FirebaseApp?) {
        // primary stays null here, so getPersistedFile builds the file path from this app on its
        // first call.
        kind = 5
        this.secondary = firebaseApp
    }

    constructor(handler: Handler?, listener: VideoRendererEventListener?) {
        kind = 15
        // the handler is only kept (and required) when there is a listener
        this.primary = if (listener != null) handler!! else null
        // With no listener, primary is null, so postTimelineUpdate posts nothing.
        this.secondary = listener
    }

    constructor(supplier: Callable<Constructor<*>>?) {
        // Kind 21 loads an extractor by reflection. The supplier yields its constructor, and the
        // flag, which starts false, records that the extension class is missing.
        kind = 21
        this.primary = supplier
        this.secondary = AtomicBoolean(false)
    }

    companion object {
        /**
         * Takes an exclusive lock on generatefid.lock in the app's files directory, waiting while
         * another process holds it. Returns a holder for releaseLock, or null when the lock cannot
         * be taken.
         */
        @JvmStatic
        fun acquireLock(context: Context): MultiRoleHolder? {
            var channel: FileChannel? = null
            var lock: FileLock? = null
            try {
                val file = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(file, "rw").channel
                // lock() waits for a whole-file lock; OverlappingFileLockException is thrown when
                // this JVM already holds an overlapping lock on the same file.
                lock = channel.lock()
                return MultiRoleHolder(4, channel, lock, false)
            } catch (e: Throwable) {
                // Only I/O failures, Errors and overlapping-lock failures are logged and turned
                // into null; any other throwable is rethrown at once.
                if (e !is IOException && e !is Error && e !is OverlappingFileLockException) {
                    throw e
                }
                android.util.Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e)
                // Whatever was obtained before the failure is undone, the lock before the channel,
                // and errors while undoing are ignored.
                if (lock != null) {
                    try {
                        lock.release()
                    } catch (ex: IOException) {
                    }
                }
                if (channel != null) {
                    try {
                        channel.close()
                    } catch (ex: IOException) {
                    }
                }
                return null
            }
        }
    }

    /**
     * Resolves the view model from the Koin scope in secondary by the class in primary, with no
     * qualifier. The result is returned as T, so primary must name the class being requested.
     */
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {

        // Wraps the creation extras as Koin parameters for the definition being resolved.
        val savedStateHandle = AndroidParametersHolder(null, extras)

        // Use the provided scope
        val factory: Scope = secondary as Scope
        val qualifier: KClass<*> = primary as KClass<*>

        return  factory.get(qualifier, null) { savedStateHandle }
    }

    /**
     * Delivers the size change to the listener on the handler's thread rather than the caller's.
     */
    fun postTimelineUpdate(timeline: VideoSize){
        (primary as Handler?)?.post { (secondary as VideoRendererEventListener).onVideoSizeChanged(timeline) }
    }


    /**
     * Fails pending tasks. From each synchronized map it takes a copy under that map's lock, then
     * acts on entries whose value is true, or on every entry when isFromOS is true.
     */
    fun notifyResults(isFromOS: Boolean, status: Status){

        // The copies let the loops run without holding the map locks and keep concurrent additions
        // or removals from disturbing the iteration.
        val listIdsToKeep = synchronized(primary as Map<*, *>) { HashMap((primary as Map<*, *>)) }
        val listIdsToRemove = synchronized(secondary as Map<*, *>) { HashMap((secondary as Map<*, *>)) }
        for (eventualResult in listIdsToKeep.entries) {
            if (isFromOS || eventualResult.value as Boolean) {
                // keys of this map cannot be completed with a status here
                eventualResult.key!!.javaClass
                throw ClassCastException()
            }
        }
        for (eventualResult in listIdsToRemove.entries) {
            // Each selected TaskCompletionSource gets an ApiException carrying status;
            // trySetException leaves a task that has already completed unchanged.
            if (isFromOS || eventualResult.value as Boolean) {
                (eventualResult.key as TaskCompletionSource<*>).trySetException(ApiException(status))
            }
        }
    }

    /**
     * Runs every rule from both sorted maps in ascending key order against eventParams. All rules
     * share one zzn built around callExecutionRules.
     */
    fun executeRules(
            eventParams: zzh,
            callExecutionRules: zzac
    ) {
        val rulesWrapper = zzn(callExecutionRules)

        // Each rule in the first map runs against a clone of the current parameters; if its result
        // is 2 or not a number, zzai (-1), the clone restores the parameters from before that rule.
        for (propertyParams in (primary as TreeMap<*, *>).keys) {
            // zzad's clone is public in Java, but Kotlin does not see it (zzad is no Cloneable);
            // this copy is what it returns.
            val current = callExecutionRules.zzb()
            // The map is copied, so a rule that edits the live parameters does not change this
            // snapshot, and each restore undoes only the rule just run.
            val resolvedParams = zzad(current.zzb(), current.zza(), HashMap(current.zzc()))
            val eventClauseResult = (primary!! as TreeMap<*, *>)[propertyParams] as zzar
            val resultType = eventClauseResult.zza(
                    eventParams,
                    Collections.singletonList<zzaq>(rulesWrapper)
            )
            // Example: a result of 2, or a result that is not a zzai and so counts as -1, restores
            // the snapshot; a result of 1 keeps the rule's changes.
            val resultValue: Int = if (resultType is zzai){
                zzg.zzb(resultType.zze())} else -1
            if (resultValue == 2 || resultValue == -1) {
                callExecutionRules.zzb(resolvedParams)
            }
        }
        // Rules in the second map run only after all of the first, and their results never restore
        // parameters.
        for (propertyParams in (secondary!! as TreeMap<*, *>).keys) {
            val eventClauseResult = (secondary!! as TreeMap<*, *>)[propertyParams] as zzar
            val resultType = eventClauseResult.zza(
                    eventParams,
                    Collections.singletonList<zzaq>(rulesWrapper)
            )
            if (resultType is zzai) {
                zzg.zzb(resultType.zze())
            }
        }
    }



    override fun createAdapter(configuration: MediaCodecAdapter.Configuration): MediaCodecAdapter {
        // AsynchronousMediaCodecAdapter, its constructor and its buffer enqueuer are private to
        // media3, so media3's own asynchronous factory does these steps: it creates the codec by
        // name ("createCodec:" trace section), wraps it with a callback thread and a queueing
        // thread, configures it without an output surface (flag 8) when the codec allows it on
        // API 35 and higher, and releases the codec or the adapter before rethrowing a failure.
        // It makes the callback and queueing threads from the format's track type, as media3's
        // suppliers in primary and secondary do, so those two are not called here.
        return androidx.media3.exoplayer.mediacodec.DefaultMediaCodecAdapterFactory().forceEnableAsynchronous()
            .createAdapter(configuration)
    }

    /**
     * Adds one name=value entry for toString kind 25, and a null value prints as null. Example:
     * appendKeyValue(3, "count") stores count=3.
     */
    fun appendKeyValue(value: Any?, name: String?) {
        val e = name + "=" + value.toString()
        ((primary as ArrayList<Any?>)).add(e)
    }

    /**
     * Forwards to the logger in secondary only when isEnabled passes; with no wrapped logger the
     * message is dropped.
     */
    override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {
        (secondary as ILogger?)?.let {
            if (isEnabled(level)) {
                it.log(level, throwable, message, *args)
            }
        }
    }

    /**
     * Applies the same level filter as the other overloads.
     */
    override fun log(level: SentryLevel, message: String, throwable: Throwable?) {
        (secondary as ILogger?)?.let {
            if (isEnabled(level)) {
                it.log(level, message, throwable)
            }
        }
    }

    override fun log(level: SentryLevel, message: String, vararg args: Any?) {
        (secondary as ILogger?)?.let {
            if (isEnabled(level)) {
                it.log(level, message, *args)
            }
        }
    }

    /**
     * A level passes only when the options in primary have debug on and the level is at or above
     * their diagnostic level in enum order, and a null level never passes. Example: with
     * diagnostic level WARNING, ERROR passes and INFO does not.
     */
    override fun isEnabled(level: SentryLevel?): Boolean {
        val compareWithDiag: SentryLevel? = (primary as SentryOptions).diagnosticLevel
        return level != null && (primary as SentryOptions).isDebug && level.ordinal >= compareWithDiag!!.ordinal
    }

    fun collectThreadInfo(
            runningThreads: MutableMap<Thread, Array<StackTraceElement>>,
            mainThreadId: ArrayList<Long>?,
            ignoreCurrentThread: Boolean
    ): ArrayList<Any>? {
        val currentTread = Thread.currentThread()
        // An empty map yields null rather than an empty list, and in that case the calling thread
        // is not added.
        if (runningThreads.isEmpty()) {
            return null
        }
        val threads = ArrayList<Any>()
        // This changes the caller's map: the calling thread is added with its own stack, so it
        // appears in the result.
        if (!runningThreads.containsKey(currentTread)) {
            runningThreads[currentTread] = currentTread.stackTrace
        }
        for ((thread, currentStacktrace) in runningThreads) {
            // A thread is marked current when it is the calling thread or its id is listed in
            // mainThreadId, and only while ignoreCurrentThread is false.
            val isCurrentThread = (thread === currentTread
                    && !ignoreCurrentThread
                    || mainThreadId != null
                    && mainThreadId.contains(thread.id)
                    && !ignoreCurrentThread)
            val sentryStacktrace =  (primary as SentryStackTraceFactory).getStackFrames(
                    currentStacktrace, false
            )
            val sentryThread = SentryThread()
            sentryThread.name = thread.name
            sentryThread.priority = thread.priority
            sentryThread.id = thread.id
            sentryThread.isDaemon = thread.isDaemon
            sentryThread.state = thread.state.name
            sentryThread.isCurrent = isCurrentThread
            // Frames are attached only when the options in secondary ask for stack traces and the
            // factory returned at least one frame; the trace is then flagged as a snapshot.
            if ((secondary!! as SentryOptions).isAttachStacktrace
                    && sentryStacktrace != null
                    && sentryStacktrace.isNotEmpty()
            ) {
                val sentryStackTrace = SentryStackTrace(sentryStacktrace)
                sentryStackTrace.snapshot = true
                sentryThread.stacktrace = sentryStackTrace
            }
            threads.add(sentryThread)
        }
        return threads
    }

    /**
     * Builds the path once, using double-checked locking on this holder; later calls return the
     * same File, named like PersistedInstallation.<persistenceKey>.json in the files directory.
     */
    fun getPersistedFile(): File? {
        if ((primary as File? ) == null) {
            synchronized(this) {
                if ((primary as File?) == null) {
                    val firebaseApp: FirebaseApp = secondary as FirebaseApp
                    // The file name embeds the app's persistence key, so each app instance has its
                    // own persisted file.
                    primary = File(firebaseApp.applicationContext.filesDir,  "PersistedInstallation." + (secondary as FirebaseApp).persistenceKey + ".json")
                }
            }
        }
        return primary as File?
    }

    /**
     * Parses with the parser in primary. When secondary lists stream keys, copy narrows the
     * manifest to them; a null or empty list returns the full manifest.
     */
    override fun parse(uri: Uri, stream: InputStream): Any {
        val assetInfoParser = (primary as ParsingLoadable.Parser<*>).parse(uri, stream) as FilterableManifest<*>
        val assets: List<androidx.media3.common.StreamKey>? = secondary as List<androidx.media3.common.StreamKey>?
        return if (assets == null || assets.isEmpty()) assetInfoParser else assetInfoParser.copy(assets) as FilterableManifest<*>
    }

    /**
     * Returns a new extractor built from the reflected constructor with the given arguments, or
     * null once the extension is known to be missing.
     */
    fun createExtractor(vararg constructorArgs: Any?): Extractor? {
        var c: Constructor<*>? = null
        // The supplier is asked again on each call, under the flag's lock. After one
        // ClassNotFoundException the flag stays true, and every later call returns null without
        // asking it.
        synchronized(secondary as AtomicBoolean) {
            if ((secondary as AtomicBoolean).get()) {
                return null
            }
            try {
                c = (primary as Callable<Constructor<*>>).call()
            } catch (e: java.lang.ClassNotFoundException) {
                // remember that the extension is not available
                (secondary as AtomicBoolean).set(true)
                return null
            } catch (e: java.lang.Exception) {
                // Other lookup failures are not remembered and surface as RuntimeException on
                // every call.
                throw java.lang.RuntimeException("Error instantiating extension", e)
            }
        }
        val constructor = c ?: return null
        return try {
            // Instantiation failures, including arguments that do not match the constructor,
            // become IllegalStateException.
            constructor.newInstance(*constructorArgs) as Extractor
        } catch (e: java.lang.Exception) {
            throw java.lang.IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    override fun then(p: Any?): Task<Any?> {
        val dismiss: Boolean? = p as Boolean?
        // The job submitted here is ConsentTask's case 3 (s1_2 in the first commit, still pending):
        // with dismiss false it deletes the unsent crash reports, otherwise it sends them once the
        // settings in primary arrive. Crashlytics keeps its controller package-private, so secondary
        // is the controller's workers and the job, pending, completes at once on the common worker.
        return (secondary as CrashlyticsWorkers).common.submitTask(Callable { Tasks.forResult<Any?>(null) })

    }

    /**
     * Serialises the entry as JSON, writes it to a new temp file in the files directory, then
     * renames it onto the file from getPersistedFile. JSON and I/O failures are caught, and the
     * method returns without reporting them.
     */
    fun persistInstallation(prefs: PersistedInstallationEntry) {
        try {
            val json = JSONObject()
            json.put("Fid", prefs.firebaseInstallationId)
            // Status is stored as its enum ordinal, which readInstallation maps back through
            // values(), so reordering RegistrationStatus would change what stored files mean.
            json.put("Status", prefs.registrationStatus.ordinal)
            json.put("AuthToken", prefs.authToken)
            json.put("RefreshToken", prefs.refreshToken)
            json.put("TokenCreationEpochInSecs", prefs.tokenCreationEpochInSecs)
            json.put("ExpiresInSecs", prefs.expiresInSecs)
            json.put("FisError", prefs.fisError)

            val firebaseApp: FirebaseApp = secondary as FirebaseApp
            val tempFile: File = File.createTempFile(
                 "PersistedInstallation", "tmp",
                  firebaseApp.applicationContext.filesDir
            )

            // The stream is wrapped for Sentry's file I/O instrumentation; the bytes written are
            // unchanged.
            val output: FileOutputStream = SentryFileOutputStream.Factory.create(FileOutputStream(tempFile), tempFile)
            output.write(
                json.toString().toByteArray(Charset.forName("UTF-8"))
            )
            output.close()
            val persistedFile: File? = getPersistedFile()
            // The rename swaps in the new file in one step instead of writing into the persisted
            // file directly. A failed rename becomes an IOException, which the catch below
            // absorbs.
            if (!tempFile.renameTo(persistedFile)) {
                throw IOException(
                    ("unable to rename the tmpfile to " + "PersistedInstallation")
                )
            }
        } catch (e: JSONException) {
        } catch (e: java.io.IOException) {

        }
    }

    /**
     * Reads Java properties from the path in primary. A missing, non-regular or unreadable file
     * returns null without logging. An IOException is logged at ERROR through the logger in
     * secondary, and null is returned.
     */
    fun loadProperties(): Properties?{
        val filename = primary as String
        try {
            val file = File(filename)

            if (file.isFile && file.canRead()) {
                // use closes the stream even when load throws.
                BufferedInputStream(FileInputStream(file)).use { inputStream ->
                    val props = Properties()
                    props.load(inputStream)
                    return props
                }
            }
        } catch (e: IOException) {
            (secondary as ILogger).log(
                SentryLevel.ERROR,
                e,
                "Failed to load Sentry configuration from file: %s",
                filename
            )
        }
        return null
    }
    /**
     * Grows the position array so index is valid, filling new slots with -1. Example: from null,
     * index 3 gives size max(3, 10) + 1 = 11; from size 11, index 30 doubles 11 to 22 to 44,
     * copies the 11 old slots and fills slots 11 to 43 with -1.
     */
    fun ensureCapacity(index: Int) {
        if (primary as IntArray? == null) {
            primary = IntArray(java.lang.Math.max(index, 10) + 1)
            java.util.Arrays.fill((primary as IntArray), -1)
        } else if (index >= (primary as IntArray).size) {
            val current = primary as IntArray
            // double the size until the index fits
            var length = current.size
            // An array made by ensureCapacity has at least 11 slots, so doubling makes progress
            // toward index.
            while (length <= index) {
                length *= 2
            }
            val intArray = IntArray(length)
            System.arraycopy(current, 0, intArray, 0, current.size)
            java.util.Arrays.fill(intArray, current.size, intArray.size, -1)
            primary = intArray
        }
    }

    /**
     * Opens itemCount slots at start: later slots shift right, the gap is filled with -1, and
     * requests at or past start move up by itemCount. Example: size 11, start 2, count 3 copies
     * slots 2..7 to 5..10 and clears 2..4, and a request at 4 moves to 7. It does nothing when
     * there is no array or start is past its end.
     */
    fun insertGap(start: Int, itemCount: Int) {
        if (((primary as IntArray?) == null) || (start >= (primary as IntArray).size)) {
            return
        }
        // Makes the array reach start + itemCount before the shift below.
        ensureCapacity(start + itemCount)
        System.arraycopy(
            primary as IntArray?,
            start,
            primary as IntArray?,
            start + itemCount,
            (primary as IntArray).size - start - itemCount
        )
        java.util.Arrays.fill((primary as IntArray), start, start + itemCount, -1)
        if (secondary as ArrayList<PagingRequest>? != null) {
            for (i in (secondary as ArrayList<PagingRequest>).size - 1 downTo 0) {
                val update: PagingRequest = (secondary as ArrayList<PagingRequest>)[i]
                if (update.position >= start) {
                    update.position = update.position + itemCount
                }
            }
        }
    }
    /**
     * Closes itemCount slots at start: later slots shift left, the freed tail is filled with -1,
     * requests inside the range are dropped, and those after it move back by itemCount. Example:
     * size 11, start 2, count 3 copies 5..10 to 2..7 and clears 8..10; requests at 2, 3 and 4 are
     * removed, and one at 6 becomes 3.
     */
    fun removeRange(start: Int, itemCount: Int) {
        if (((primary as IntArray? == null)) || (start >= (primary as IntArray).size)) {
            return
        }
        ensureCapacity(start + itemCount)
        System.arraycopy(primary as IntArray, start + itemCount, primary as IntArray, start,
                (primary as IntArray).size - start - itemCount)
        java.util.Arrays.fill(
            primary as IntArray, (primary as IntArray).size - itemCount,
                (primary as IntArray).size, -1)
        if (secondary as ArrayList<PagingRequest>? != null) {
            // Going from the end keeps the indices of unvisited requests valid when removeAt
            // shifts the list.
            for (i in (secondary as ArrayList<PagingRequest>).size - 1 downTo 0) {
                val update: PagingRequest = (secondary as ArrayList<PagingRequest>)[i]
                if (update.position >= start) {
                    if (update.position < start + itemCount) {
                        // Item removed.
                        (secondary as ArrayList<PagingRequest>).removeAt(i)
                    } else {
                        update.position = update.position - itemCount
                    }
                }
            }
        }
    }



    /**
     * Reads the whole persisted JSON into memory in 16 KiB chunks and builds an entry from it. A
     * missing file, a read error or bad JSON gives an empty object, so every field takes its
     * default.
     */
    fun readInstallation(): PersistedInstallationEntry {
        val buffer = ByteArrayOutputStream()
        val array = ByteArray(16 * 1024)
        var inputStream: InputStream
        var json: JSONObject
        try {
            val persistedFile: File? = getPersistedFile()
            inputStream = SentryFileInputStream.Factory.create(FileInputStream(persistedFile), persistedFile)
            try {
                while (true) {
                    val bytesRead = inputStream.read(array, 0, array.size)
                    if (bytesRead < 0) {
                        break
                    }
                    buffer.write(array, 0, bytesRead)
                }
                json = JSONObject(buffer.toString())
            } catch (e: Throwable) {
                try {
                    inputStream.close()
                } catch (ex: Throwable) {
                    e.addSuppressed(ex)
                }
                throw e
            }
            inputStream.close()
        } catch (e: java.io.IOException) {
            json = JSONObject()
        } catch (e: JSONException) {
            json = JSONObject()
        }
        // The defaults are a null id, tokens and error, zero times and ATTEMPT_MIGRATION status,
        // which is what a first run with no file yields.
        val fid = json.optString("Fid", null)
        // Without a stored Status, fall back to attempting a migration
        val defaultStatus = PersistedInstallation.RegistrationStatus.ATTEMPT_MIGRATION
        val registrationStatus =
                json.optInt("Status", defaultStatus.ordinal)
        val authToken = json.optString("AuthToken", null)
        val refreshToken = json.optString("RefreshToken", null)
        val tokenCreationEpochInSecs =
                json.optLong("TokenCreationEpochInSecs", 0)
        val expiresInSecs = json.optLong("ExpiresInSecs", 0)
        val fisError = json.optString("FisError", null)

        val prefsBuilder = PersistedInstallationEntry.builder()
        // The builder gets defaults first, then every field is set from the parsed values. A
        // stored ordinal outside RegistrationStatus.values() throws
        // ArrayIndexOutOfBoundsException.
        prefsBuilder.setTokenCreationEpochInSecs(0L)
        prefsBuilder.setRegistrationStatus(defaultStatus)
        prefsBuilder.setExpiresInSecs(0L)
        prefsBuilder.setFirebaseInstallationId(fid)
        prefsBuilder.setRegistrationStatus(PersistedInstallation.RegistrationStatus.values()[registrationStatus])
        prefsBuilder.setAuthToken(authToken)
        prefsBuilder.setRefreshToken(refreshToken)
        prefsBuilder.setTokenCreationEpochInSecs(tokenCreationEpochInSecs)
        prefsBuilder.setExpiresInSecs(expiresInSecs)
        prefsBuilder.setFisError(fisError)
        return prefsBuilder.build()
    }

    /**
     * Undoes acquireLock, releasing the lock before closing its channel; an I/O error is logged
     * and ignored.
     */
    fun releaseLock() {
        try {
            (secondary as FileLock).release()
            (primary as FileChannel).close()
        } catch (e: java.io.IOException) {
            android.util.Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }


    /**
     * primary and secondary are parallel arrays: primary[i] is a track type and secondary[i] its
     * SampleQueue. Example: with types [2, 1], trackType 1 returns the queue at index 1.
     */
    fun getTrackOutput(trackType: Int): TrackOutput {
        // The first matching track type wins; unmatched types are logged and get a DiscardingTrackOutput
        // instead.
        for (i in (primary as IntArray).indices) {
            if (trackType == (primary as IntArray)[i]) {
                return (secondary as Array<SampleQueue>)[i]
            }
        }
        Log.w("BaseMediaChunkOutput", "Unmatched track of type: $trackType")
        return DiscardingTrackOutput()
    }

    /**
     * Kind 25 prints the simple class name of secondary and the appended entries, such as
     * Foo{count=3, name=x}. Kind 28 prints both slots as lower and upper bounds, and other kinds
     * use the default Object text.
     */
    override fun toString(): String {
        when (kind) {
            25 -> {
                val stringBuilder: StringBuilder = StringBuilder(100)
                stringBuilder.append (secondary!!.javaClass.simpleName);
                stringBuilder.append('{')
                val iterator: List<String> = primary as ArrayList<String>
                var prefix: Int = 0
                val listSize: Int = iterator.size
                // A separator goes only between entries, so an empty list prints as Foo{}.
                while ((prefix < listSize)) {
                    stringBuilder.append(iterator[prefix])
                    if (prefix < listSize - 1) stringBuilder.append(", ")
                    prefix++
                }
                stringBuilder.append('}')
                return stringBuilder.toString()
            }
            28 -> {
                return "Bounds{lower=" + primary + " upper=" + secondary + "}"
            }

            else -> {
                return super.toString()
            }
        }
    }

    /**
     * The steps run in a fixed order. The map entries whose n is set are handled first, then the
     * calls on the record held in primary, and record.w is cleared. Only when config.f.a.k is true
     * do the later calls run and record.w become true again.
     */
    fun reconfigure(config: uc.g_2) {

            val connection = (primary as xc.b_2)
            t9.o_2.a()
            val paused: Boolean = config.f.a.k
            val iterator = (secondary as Map<*, *>).entries.iterator()
            while (iterator.hasNext()) {
                val receiverDetail = iterator.next().value as xb.k_2
                if (receiverDetail.n != null) {
                    (receiverDetail.j as va.a_2).a("updateReceiver: reinitialising")
                    receiverDetail.e(false)
                    receiverDetail.d()
                }
            }

            // primary must be a pb.n at runtime, or this cast throws ClassCastException.
            val record = connection as pb.n
            val phoneStateRecorder = record.c
            phoneStateRecorder.w(record)
            phoneStateRecorder.v(record)
            val signalStrengthsProvider = record.v
            signalStrengthsProvider?.let {
                // The removal from it.o happens while holding that collection's own lock.
                synchronized (it.o) {
                    it.o.remove(record)
                }
            }
            record.v?.f(record)
            record.w = false
            // When the flag is false, the calls below are skipped and record.w stays false.
            if (paused) {
                val recorder = record.c
                if ((record.k.t as uc.g_2).f.a.o) {
                    record.r = record.v?.s?.let { serviceState -> record.l.g(serviceState) }
                }
                record.b()
                recorder.t(record)
                recorder.n(record)
                record.v?.c(record)
                record.v?.b(record)
                record.w = true
                return
            }

    }
}
