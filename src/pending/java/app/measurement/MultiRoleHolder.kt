package app.measurement

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Trace
import android.view.Surface
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.measurement.c_2
import com.google.android.gms.internal.measurement.d_2
import com.google.android.gms.internal.measurement.h_2
import com.google.android.gms.internal.measurement.l7_2
import com.google.android.gms.internal.measurement.o_2
import com.google.android.gms.internal.measurement.p4_2
import com.google.android.gms.internal.measurement.p_2
import io.sentry.ILogger
import io.sentry.protocol.y_2
import io.sentry.protocol.z_2
import io.sentry.s5_2
import io.sentry.w4_2
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.lang.reflect.Constructor
import java.net.MalformedURLException
import java.net.URL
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
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity
import org.json.JSONException
import org.json.JSONObject

class MultiRoleHolder : b2.l_2, com.google.android.gms.internal.measurement.c0_2, h2.v_2, h6.g_2, androidx.lifecycle.s0_2, ILogger {
    @JvmField
    val kind:Int
    @JvmField
    var primary:Any? = null
    @JvmField
    var secondary:Any? = null

    constructor(kind: Int, primary: Any?, secondary: Any?, flag: Boolean){
        this.kind = kind;
        this.primary = primary
        this.secondary = secondary
    }

    constructor(kind: Int, secondary: Any?, primary: Any?) {
        this.kind = kind;
        this.primary = primary
        this.secondary = secondary
    }

    constructor(instance: Any?) {
        kind = 25
        m5.a0_2.j(instance)
        this.secondary = instance
        this.primary = ArrayList<String>()
    }

    constructor(value: String?, kind: Int) {
        this.kind = kind;
        when (kind) {
            26 -> {
                // Kind 26 compiles the value once up front; a null or invalid pattern fails here
                // rather than at first use.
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
            23 -> {
                // Weak keys let entries disappear once a key is no longer referenced elsewhere;
                // the synchronized wrapper is what notifyResults locks on.
                this.primary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
                this.secondary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
            }
            else->{
                // TreeMap keeps rules in key order, so executeRules visits them in a stable
                // sequence.
                this.primary =  TreeMap<Any?, Any?>()
                this.secondary =  TreeMap<Any?, Any?>()
            }
        }
    }
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind;
        this.primary = null
        this.secondary = null;
    }

    constructor(appInfo: n9.b_2, blockingDispatcher: CoroutineContext) {
        kind = 29;
        this.primary = appInfo
        this.secondary = blockingDispatcher;
    }

    constructor(downloader: io.sentry.internal.debugmeta.c_2, connectionDetailsFetcher: io.sentry.android.replay.util.a_2) {
        kind = 24;
        this.primary = downloader
        this.secondary = connectionDetailsFetcher;
    }

    constructor(deviceConnectionRepository: xc.b_2, telephonyPhoneStateRepositories: Map<*, *>) {
        kind = 1;
        this.primary = deviceConnectionRepository
        this.secondary = telephonyPhoneStateRepositories;
    }

    constructor(kClass: KClass<*>, scope: wg.a_2) {
        kind = 22;
        this.primary = kClass
        this.secondary = scope;
    }

    constructor(WelcomeActivity: WelcomeActivity?, KVStore: mf.e_2?, analytics: pe.c_2?) {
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

    constructor(firebaseApp: v7.g_2?) {
        kind = 5
        this.secondary = firebaseApp
    }

    constructor(handler: Handler?, listener: t1.w_2?) {
        kind = 15
        // the handler is only kept (and required) when there is a listener
        this.primary = if (listener != null) handler!! else null
        this.secondary = listener
    }

    constructor(supplier: io.sentry.k2_2?) {
        kind = 21
        this.primary = supplier
        this.secondary = AtomicBoolean(false)
    }

    companion object {
        @JvmStatic
        @Throws(MalformedURLException::class)
        fun settingsUrl(holder: MultiRoleHolder): URL {
            val builder = Uri.Builder().scheme("https").authority("firebase-settings.crashlytics.com")
                .appendPath("spi").appendPath("v2").appendPath("platforms").appendPath("android").appendPath("gmp")
            val appInfo = holder.primary as n9.b_2
            val appBuilder = builder.appendPath(appInfo.a).appendPath("settings")
            val androidInfo = appInfo.c
            val queryBuilder = appBuilder.appendQueryParameter("build_version", androidInfo.c)
                .appendQueryParameter("display_version", androidInfo.b)
            return URL(queryBuilder.build().toString())
        }

        @JvmStatic
        fun acquireLock(context: Context): MultiRoleHolder? {
            var channel: FileChannel? = null
            var lock: FileLock? = null
            try {
                // The lock file lives in app-private storage so every process of the app contends
                // for the same exclusive file lock.
                val file = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(file, "rw").channel
                // lock() blocks until no other process holds the lock.
                lock = channel.lock()
                // Channel and lock are stored so releaseLock() can release the lock before closing
                // the channel.
                return MultiRoleHolder(4, channel, lock, false)
            } catch (e: Throwable) {
                // Only I/O failures, Errors and an in-process overlapping lock are treated as
                // recoverable; anything else propagates.
                if (e !is IOException && e !is Error && e !is OverlappingFileLockException) {
                    throw e
                }
                io.sentry.android.core.b0_2.d("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e)
                // Partly acquired resources are released in reverse order and close errors
                // ignored, so a failed attempt leaves nothing open.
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

    override fun d(
        modelClass: Class<*>,
        extras: l1.e_2
    ): androidx.lifecycle.p0_2 {

        val savedStateHandle = lg.a_2(extras)

        // Use the provided scope
        val factory: wg.a_2 = secondary as wg.a_2
        val qualifier: KClass<*> = primary as KClass<*>

        return  factory.a(ad.i_2(savedStateHandle, 11), qualifier, null) as androidx.lifecycle.p0_2
    }

    fun postTimelineUpdate(timeline: androidx.media3.common.k1_2){
        (primary as Handler?)?.post(ab.a_2(15,this, timeline))
    }


    fun notifyResults(isFromOS: Boolean, status: Status){

        // Both maps are synchronized wrappers, so each is copied under its own lock and iterated
        // afterwards without holding it.
        val listIdsToKeep = synchronized(primary as Map<*, *>) { HashMap((primary as Map<*, *>)) }
        val listIdsToRemove = synchronized(secondary as Map<*, *>) { HashMap((secondary as Map<*, *>)) }
        for (eventualResult in listIdsToKeep.entries) {
            // An OS-originated result applies to every pending entry; otherwise only entries
            // flagged true are completed.
            if (isFromOS || eventualResult.value as Boolean) {
                // keys of this map cannot be completed with a status here
                eventualResult.key!!.javaClass
                throw ClassCastException()
            }
        }
        for (eventualResult in listIdsToRemove.entries) {
            // Each matching entry is completed with the given status.
            if (isFromOS || eventualResult.value as Boolean) {
                (eventualResult.key as h6.h_2).b(k5.d_2(status))
            }
        }
    }

    fun executeRules(
            eventParams: aa.a_2,
            callExecutionRules: c_2
    ) {
        val rulesWrapper = l7_2(callExecutionRules)

        // Each rule in the first map runs against a clone of the current parameters; if its result
        // is 2 or not an h_2 (-1), the clone restores the parameters from before that rule.
        for (propertyParams in (primary as TreeMap<*, *>).keys) {
            val resolvedParams = callExecutionRules.b.clone() as d_2
            val eventClauseResult = (primary!! as TreeMap<*, *>)[propertyParams] as p_2
            val resultType = eventClauseResult.a(
                    eventParams,
                    Collections.singletonList(rulesWrapper)
            )
            val resultValue: Int = if (resultType is h_2){
                p4_2.k(resultType.c)} else -1
            if (resultValue == 2 || resultValue == -1) {
                callExecutionRules.b = resolvedParams
            }
        }
        // Rules in the second map are evaluated for their effects only; their results never roll
        // back the parameters.
        for (propertyParams in (secondary!! as TreeMap<*, *>).keys) {
            val eventClauseResult = (secondary!! as TreeMap<*, *>)[propertyParams] as p_2
            val resultType = eventClauseResult.a(
                    eventParams,
                    Collections.singletonList(rulesWrapper)
            )
            if (resultType is h_2) {
                p4_2.k(resultType.c)
            }
        }
    }



    override fun i(value: o_2?): aa.a_2 {
        val theProperty = (primary as aa.a_2).d0()
        theProperty.k0((secondary as String), value)
        return theProperty
    }

    override fun c(configuration: n8.b_2): b2.d_2 {

        var mediaCodecAdapter: b2.d_2? = null
        val codecName = (configuration.c as b2.p_2).a_3
        var codec: MediaCodec? = null
        try {
            Trace.beginSection("createCodec:$codecName")
            codec = MediaCodec.createByCodecName(codecName)
            val asynchronousMediaCodecBufferEnqueuer =
                b2.g_2(
                    codec, (secondary as b2.c_2).get() as HandlerThread)
            mediaCodecAdapter =
                b2.d_2(
                    codec, (primary as b2.c_2).get() as HandlerThread,
                    asynchronousMediaCodecBufferEnqueuer,
                    configuration.w as ge.d_2?
                )
            Trace.endSection()

            val surface = configuration.u as Surface?
            var flags: Int = 0
            // Running without an output surface needs the codec to allow it and API level 35 or
            // higher; otherwise flags stay 0.
            if (surface == null && (configuration.c as b2.p_2).h && Build.VERSION.SDK_INT >= 35) {
                // configure the codec without an output surface
                flags = 8
            }

            b2.d_2.c(
                mediaCodecAdapter, configuration.s  as MediaFormat?, surface,
                (configuration.v as MediaCrypto?), flags
            )

        } catch (e: java.lang.Exception) {
            // If the adapter was never built, the raw codec is released directly; once built, the
            // adapter owns the codec and is released instead.
            if (mediaCodecAdapter == null) {
                codec?.release()
            } else {
                (mediaCodecAdapter )!!.release()
            }
            // The original failure is rethrown after cleanup so callers still see why creation
            // failed.
            throw e
        }
        return mediaCodecAdapter as b2.d_2
    }

    fun appendKeyValue(value: Any?, name: String?) {
        val e = name + "=" + value.toString()
        ((primary as ArrayList<Any?>)).add(e)
    }

    override fun g(level: w4_2?, throwable: Throwable?, message: String?, vararg args: Any?) {
        (secondary as ILogger?)?.let {
            if (n(level)) {
                it.g(level, throwable, message, *args)
            }
        }
    }

    override fun h(level: w4_2?, message: String?, throwable: Throwable?) {
        (secondary as ILogger?)?.let {
            if (n(level)) {
                it.h(level, message, throwable)
            }
        }
    }

    override fun l(level: w4_2?, message: String?, vararg args: Any?) {
        (secondary as ILogger?)?.let {
            if (n(level)) {
                it.l(level, message, *args)
            }
        }
    }

    override fun n(level: w4_2?): Boolean {
        val compareWithDiag: w4_2? = (primary as s5_2).diagnosticLevel
        // Forwarding needs a non-null level, debug mode enabled, and a level at or above the
        // configured diagnostic level.
        return level != null && (primary as s5_2).isDebug && level.ordinal >= compareWithDiag!!.ordinal
    }

    fun collectThreadInfo(
            runningThreads: MutableMap<Thread, Array<StackTraceElement>>,
            mainThreadId: ArrayList<Long>?,
            ignoreCurrentThread: Boolean
    ): ArrayList<Any>? {
        val currentTread = Thread.currentThread()
        if (runningThreads.isEmpty()) {
            return null
        }
        val threads = ArrayList<Any>()
        // The calling thread is always included, with its stack captured now if the supplied map
        // lacks it.
        if (!runningThreads.containsKey(currentTread)) {
            runningThreads[currentTread] = currentTread.stackTrace
        }
        for ((thread, currentStacktrace) in runningThreads) {
            // A thread counts as current when it is the calling thread or has an id in
            // mainThreadId, and never when ignoreCurrentThread is set.
            val isCurrentThread = (thread === currentTread
                    && !ignoreCurrentThread
                    || mainThreadId != null
                    && mainThreadId.contains(thread.id)
                    && !ignoreCurrentThread)
            val sentryStacktrace =  (primary as io.sentry.s_2).c(
                    currentStacktrace, false
            )
            val sentryThread = z_2()
            sentryThread.t = thread.name
            sentryThread.s = thread.priority
            sentryThread.c = thread.id
            sentryThread.x = thread.isDaemon
            sentryThread.u = thread.state.name
            sentryThread.v = isCurrentThread
            // A stack trace is attached only when enabled in options and at least one frame was
            // produced.
            if ((secondary!! as s5_2).isAttachStacktrace
                    && sentryStacktrace != null
                    && sentryStacktrace.isNotEmpty()
            ) {
                val sentryStackTrace = y_2(sentryStacktrace)
                sentryStackTrace.t = true
                sentryThread.z = sentryStackTrace
            }
            threads.add(sentryThread)
        }
        return threads
    }

    fun getPersistedFile(): File? {
        // Double-checked locking builds the file path once; the second check stops two threads
        // both building it.
        if ((primary as File? ) == null) {
            synchronized(this) {
                if ((primary as File?) == null) {
                    val firebaseApp: v7.g_2 = secondary as v7.g_2
                    firebaseApp.a()
                    // The file name embeds a per-app key from d(), so each app instance has its
                    // own persisted file.
                    primary = File(firebaseApp.a.filesDir,  "PersistedInstallation." + (secondary as v7.g_2).d() + ".json")
                }
            }
        }
        return primary as File?
    }

    override fun parse(uri: Uri, stream: InputStream): Any? {
        val assetInfoParser = (primary as h2.v_2).parse(uri, stream) as d2.a_2
        val assets: List<*>? = secondary as List<*>?
        return if (assets == null || assets.isEmpty()) assetInfoParser else assetInfoParser.a(assets) as d2.a_2
    }

    fun createExtractor(vararg constructorArgs: Any?): k2.n? {
        var c: Constructor<*>? = null
        // The flag is read and set under its own lock so a missing extension is looked up at most
        // once.
        synchronized(secondary as AtomicBoolean) {
            if ((secondary as AtomicBoolean).get()) {
                return null
            }
            try {
                c = (primary as io.sentry.k2_2).k()
            } catch (e: java.lang.ClassNotFoundException) {
                // remember that the extension is not available
                (secondary as AtomicBoolean).set(true)
                // A missing class is recorded and reported as null; any other lookup failure is
                // treated as unexpected.
                return null
            } catch (e: java.lang.Exception) {
                throw java.lang.RuntimeException("Error instantiating extension", e)
            }
        }
        val constructor = c ?: return null
        return try {
            constructor.newInstance(*constructorArgs) as k2.n
        } catch (e: java.lang.Exception) {
            throw java.lang.IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    override fun m(p: Any?): h6.o_2 {
        val dismiss: Boolean? = p as Boolean?
        return (secondary as i8.m_2).e.b0(s1_2(3, this, dismiss))

    }

    fun persistInstallation(prefs: c9.a_2) {
        try {
            val json = JSONObject()
            json.put("Fid", prefs.a)
            json.put("Status", prefs.b.ordinal)
            json.put("AuthToken", prefs.c)
            json.put("RefreshToken", prefs.d)
            json.put("TokenCreationEpochInSecs", prefs.f)
            json.put("ExpiresInSecs", prefs.e)
            json.put("FisError", prefs.g)

            val firebaseApp: v7.g_2 = secondary as v7.g_2
            firebaseApp.a()
            // Data is written to a temp file in the same directory and then renamed over the
            // target, so readers see either the old or the complete new file.
            val tempFile: File = File.createTempFile(
                 "PersistedInstallation", "tmp",
                  firebaseApp.a.filesDir
            )

            val output: FileOutputStream = u5.g_2.l(FileOutputStream(tempFile), tempFile)
            output.write(
                json.toString().toByteArray(Charset.forName("UTF-8"))
            )
            output.close()
            val persistedFile: File? = getPersistedFile()
            // A failed rename surfaces as an IOException, which the handler below then discards
            // with JSON errors, leaving the previous file in place.
            if (!tempFile.renameTo(persistedFile)) {
                throw IOException(
                    ("unable to rename the tmpfile to " + "PersistedInstallation")
                )
            }
        } catch (e: JSONException) {
        } catch (e: java.io.IOException) {

        }
    }

    fun loadProperties(): Properties?{
        val filename = primary as String
        try {
            val file = File(filename)

            // A missing, non-file or unreadable path returns null without logging; only I/O errors
            // during load are logged.
            if (file.isFile && file.canRead()) {
                BufferedInputStream(FileInputStream(file)).use { inputStream ->
                    val props = Properties()
                    props.load(inputStream)
                    return props
                }
            }
        } catch (e: IOException) {
            (secondary as io.sentry.g2_2).g(
                w4_2.ERROR,
                e,
                "Failed to load Sentry configuration from file: %s",
                filename
            )
        }
        return null
    }
    fun ensureCapacity(index: Int) {
        if (primary as IntArray? == null) {
            // First allocation holds at least 11 slots (index 10 plus one) so small indices avoid
            // early regrowth; every slot starts at -1 as the empty marker.
            primary = IntArray(java.lang.Math.max(index, 10) + 1)
            java.util.Arrays.fill((primary as IntArray), -1)
        } else if (index >= (primary as IntArray).size) {
            val current = primary as IntArray
            // double the size until the index fits
            var length = current.size
            // Doubling from the current size, e.g. size 11 and index 40 grows 11 -> 22 -> 44, so
            // the loop ends with length strictly greater than index.
            while (length <= index) {
                length *= 2
            }
            val intArray = IntArray(length)
            System.arraycopy(current, 0, intArray, 0, current.size)
            // Only the newly added tail is filled with -1; the copied prefix keeps its values.
            java.util.Arrays.fill(intArray, current.size, intArray.size, -1)
            primary = intArray
        }
    }

    fun insertGap(start: Int, itemCount: Int) {
        if (((primary as IntArray?) == null) || (start >= (primary as IntArray).size)) {
            return
        }
        // Growing first ensures the shifted block still fits, so the copy length below never goes
        // negative for the slots being opened.
        ensureCapacity(start + itemCount)
        // Entries from start move right by itemCount; values pushed past the end are dropped, e.g.
        // size 20, start 5, count 3 copies 12 values from 5 to 8.
        System.arraycopy(
            primary as IntArray?,
            start,
            primary as IntArray?,
            start + itemCount,
            (primary as IntArray).size - start - itemCount
        )
        // The opened gap reads as empty (-1) afterwards.
        java.util.Arrays.fill((primary as IntArray), start, start + itemCount, -1)
        if (secondary as ArrayList<b4.o1_2>? != null) {
            // Pending updates at or after start shift by itemCount so their positions keep
            // pointing at the same items.
            for (i in (secondary as ArrayList<b4.o1_2>).size - 1 downTo 0) {
                val update: b4.o1_2 = (secondary as ArrayList<b4.o1_2>)[i]
                if (update.c >= start) {
                    update.c = update.c + itemCount
                }
            }
        }
    }
    fun removeRange(start: Int, itemCount: Int) {
        // Nothing is tracked when the array is absent or start lies beyond it, so both range edits
        // are no-ops in that case.
        if (((primary as IntArray? == null)) || (start >= (primary as IntArray).size)) {
            return
        }
        ensureCapacity(start + itemCount)
        // Values after the removed range slide left by itemCount, and the freed tail is then reset
        // to -1.
        System.arraycopy(primary as IntArray, start + itemCount, primary as IntArray, start,
                (primary as IntArray).size - start - itemCount)
        java.util.Arrays.fill(
            primary as IntArray, (primary as IntArray).size - itemCount,
                (primary as IntArray).size, -1)
        if (secondary as ArrayList<b4.o1_2>? != null) {
            // Iterating backwards lets removeAt(i) drop updates inside the removed range without
            // skipping the next element.
            for (i in (secondary as ArrayList<b4.o1_2>).size - 1 downTo 0) {
                val update: b4.o1_2 = (secondary as ArrayList<b4.o1_2>)[i]
                if (update.c >= start) {
                    if (update.c < start + itemCount) {
                        // Item removed.
                        (secondary as ArrayList<b4.o1_2>).removeAt(i)
                    } else {
                        // Updates past the removed range move left by the same count, e.g.
                        // position 12 with start 5 and count 3 becomes 9.
                        update.c = update.c - itemCount
                    }
                }
            }
        }
    }



    fun handleRegistrationFailure(e: Throwable) {
        val service = secondary as e2_2
        service.I()
        service.i = false
        service.j0()
        service.zzj().f.c(e, "registerTriggerAsync failed with throwable")
    }

    fun readInstallation(): c9.a_2 {
        val buffer = ByteArrayOutputStream()
        val array = ByteArray(16 * 1024)
        var inputStream: InputStream
        var json: JSONObject
        try {
            val persistedFile: File? = getPersistedFile()
            // On read or parse failure the stream is closed, any close error is attached as
            // suppressed, and the first error is rethrown.
            inputStream = s5.a_2.s(FileInputStream(persistedFile), persistedFile)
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
        val fid = json.optString("Fid", null)
        // Without a stored Status, fall back to attempting a migration
        val defaultStatus = c9.c_2.ATTEMPT_MIGRATION
        val registrationStatus =
                json.optInt("Status", defaultStatus.ordinal)
        val authToken = json.optString("AuthToken", null)
        val refreshToken = json.optString("RefreshToken", null)
        val tokenCreationEpochInSecs =
                json.optLong("TokenCreationEpochInSecs", 0)
        val expiresInSecs = json.optLong("ExpiresInSecs", 0)
        val fisError = json.optString("FisError", null)

        val prefsBuilder = k.b3_2()
        prefsBuilder.w = 0L
        prefsBuilder.l(defaultStatus)
        prefsBuilder.v = 0L
        prefsBuilder.c = fid
        // The stored Status is an enum ordinal; defaulting to ATTEMPT_MIGRATION's ordinal keeps
        // the lookup valid when the key is absent.
        prefsBuilder.l(c9.c_2.values()[registrationStatus])
        prefsBuilder.t = authToken
        prefsBuilder.u = refreshToken
        prefsBuilder.w = tokenCreationEpochInSecs
        prefsBuilder.v = expiresInSecs
        prefsBuilder.x = fisError
        return prefsBuilder.c()
    }

    fun releaseLock() {
        try {
            (secondary as FileLock).release()
            (primary as FileChannel).close()
        } catch (e: java.io.IOException) {
            io.sentry.android.core.b0_2.d("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }


    fun getTrackOutput(trackType: Int): k2.g0_2 {
        // The first matching track type wins; unmatched types are logged and get a k2.m_2 output
        // instead.
        for (i in (primary as IntArray).indices) {
            if (trackType == (primary as IntArray)[i]) {
                return (secondary as Array<e2.f1_2>)[i]
            }
        }
        p1.a_2.n("BaseMediaChunkOutput", "Unmatched track of type: $trackType")
        return k2.m_2()
    }

    override fun toString(): String {
        when (kind) {
            25 -> {
                val stringBuilder: StringBuilder = StringBuilder(100)
                stringBuilder.append (secondary!!.javaClass.simpleName);
                stringBuilder.append('{')
                val iterator: List<String> = primary as ArrayList<String>
                var prefix: Int = 0
                val listSize: Int = iterator.size
                // Entries are joined with ", " and no trailing separator, e.g. Foo{a=1, b=2}.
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

    fun reconfigure(config: uc.g_2) {

            val connection = (primary as xc.b_2)
            t9.o_2.a()
            val paused: Boolean = config.f.a.k
            val iterator = (secondary as Map<*, *>).entries.iterator()
            while (iterator.hasNext()) {
                val receiverDetail = iterator.next().value as xb.k_2
                // Only receivers with n set are reinitialised.
                if (receiverDetail.n != null) {
                    (receiverDetail.j as va.a_2).a("updateReceiver: reinitialising")
                    receiverDetail.e(false)
                    receiverDetail.d()
                }
            }

            val record = connection as pb.n
            val phoneStateRecorder = record.c
            phoneStateRecorder.w(record)
            phoneStateRecorder.v(record)
            val signalStrengthsProvider = record.v
            signalStrengthsProvider?.let {
                // Removal happens under the provider's own lock on o.
                synchronized (it.o) {
                    it.o.remove(record)
                }
            }
            record.v?.f(record)
            record.w = false
            // Listeners are re-registered and w set back to true only when the new config sets
            // this flag; otherwise the record stays detached.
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
