package app.util

// The remainder of Logger2: the logger and the SDK config defaults (createDefaultConfig) are built in
// src/main/java/app/util/Logger2.kt.

import android.content.Context
import android.database.Cursor
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.text.InputFilter
import android.text.method.TransformationMethod
import app.adapters.FileSupplierAdapter
import app.api.ApiClient
import app.api.ConnectionFailedListener
import app.api.ConnectionListener
import app.api.ResolvableStatusException
import app.api.StatusException
import app.bytes.ByteSequence
import app.checks.ArgumentChecks
import app.client.ClientConfig
import app.concurrent.TaskScope
import app.files.FileSupplier
import app.hooks.LifecycleHooks
import app.icmp.StatsLayoutBinding
import app.location.LocationDefaults
import app.media.PacketBuffer
import app.migrations.MigrationsInitializer
import app.network.NetworkClass
import app.prefs.PreferenceStore
import app.recovery.CorruptionFallback
import app.sql.SqlDatabase
import app.sql.SqlQuery
import app.store.FileBackedStore
import app.store.MigrationTransform
import app.store.StoreUpdater
import app.tasks.ResultSource
import app.text.ByteToText
import com.google.android.gms.common.api.Status
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.Reader
import java.io.Writer
import java.lang.reflect.Field
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger

abstract class Logger2: LifecycleHooks {

    companion object {
        @JvmField
        var cachedClassLoader: ClassLoader? = null

        @JvmField
        var dynamiteThread: Thread? = null

        @JvmField
        var fieldsMask: Field? = null

        @JvmField
        var cachedSpeedAccuracyMask: Int? = null

        @JvmField
        var cachedBearingAccuracyMask: Int? = null

        @JvmField
        var cachedVerticalAccuracyMask: Int? = null

        // ========================================================================
        // UTILITY HELPERS
        // ========================================================================

        /**
         * Safely close a Closeable, ignoring any exceptions
         */
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            try {
                when (closeable) {
                    null -> return
                    is InputStream -> closeable.close()
                    is OutputStream -> closeable.close()
                    is Writer -> closeable.close()
                    is Reader -> closeable.close()
                }
            } catch (e: Exception) {
                // Ignore exceptions during close
            }
        }

        /**
         * Format a string by replacing each %s with the next argument;
         * arguments left over are appended in square brackets
         */
        @JvmStatic
        fun formatMessage(template: String, vararg args: Any?): String {
            // All arguments are turned to strings first. Null becomes "null". A toString that
            // throws is logged and replaced by a class-and-identity marker, so one bad argument
            // does not fail the whole message.
            val values = Array(args.size) { index ->
                val arg = args[index]
                if (arg == null) {
                    "null"
                } else {
                    try {
                        arg.toString()
                    } catch (e: Exception) {
                        val identity = arg.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                        Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for $identity", e)
                        "<$identity threw ${e.javaClass.name}>"
                    }
                }
            }

            // The capacity guesses 16 characters per argument. It only sizes the buffer and never
            // limits the output.
            val result = StringBuilder(values.size * 16 + template.length)
            var argIndex = 0
            var pos = 0
            // Placeholders are filled left to right until either placeholders or arguments run
            // out. ("%s and %s", 1) gives "1 and %s", while ("%s", 1, 2) gives "1 [2]".
            while (argIndex < values.size) {
                val next = template.indexOf("%s", pos)
                if (next == -1) break

                result.append(template, pos, next)
                result.append(values[argIndex])
                pos = next + 2
                argIndex++
            }
            result.append(template, pos, template.length)

            if (argIndex < values.size) {
                result.append(" [")
                result.append(values[argIndex])
                for (rest in argIndex + 1 until values.size) {
                    result.append(", ")
                    result.append(values[rest])
                }
                result.append(']')
            }
            return result.toString()
        }

        /**
         * Format a list as a string
         */
        @JvmStatic
        fun formatList(list: List<*>?): String {
            // A null list, an empty list and a null item all render as "-32768"; [1, null] gives
            // "[1,-32768]".
            if (list == null || list.isEmpty()) return "-32768"

            val sb = StringBuilder("[")
            var separator = ""

            list.forEach { item ->
                sb.append(separator)
                sb.append(item?.toString() ?: "-32768")
                separator = ","
            }

            sb.append("]")
            return sb.toString()
        }

        /**
         * Join array elements with commas, blanking nulls and values containing brackets or commas;
         * returns null when no element was kept
         */
        @JvmStatic
        fun joinArgs(args: Array<Any?>): String? {
            if (args.isEmpty()) return null

            val result = StringBuilder("[")
            var shouldReturn = true
            var separator = ""

            args.forEach { arg ->
                result.append(separator)
                val str = arg?.toString()

                // An element is blanked when it is null, prints as "null", or contains '[', ',' or
                // ']'. This way every comma in the output is a separator, and (?s) lets the match
                // span line breaks. ["a", null, "b,c"] gives "[a,,]", and [null] gives null
                // because nothing was kept.
                if (str != null && str != "null" && !str.matches(
                        Regex("(?s).*[\\[,\\]].*")
                    )) {
                    result.append(str)
                    shouldReturn = false
                } else {
                    result.append("")
                }
                separator = ","
            }

            result.append("]")
            return if (shouldReturn) null else result.toString()
        }

        @JvmStatic
        fun query(db: SqlDatabase, sqLiteQuery: SqlQuery): Cursor {
            return db.query(sqLiteQuery)
        }

        /**
         * Reads the clock reference from the adaptation field of the packet starting at [startOfPacket],
         * or returns -9223372036854775807L when the packet has none for [pcrPid]
         */
        @JvmStatic
        fun readPcrFromPacket(packet: PacketBuffer, startOfPacket: Int, pcrPid: Int): Long {
            // Every read below advances the buffer, so the checks must stay in this order: header,
            // then adaptation length, then flags, then the clock bytes.
            packet.setPosition(startOfPacket)
            // Fewer than five bytes cannot hold the four-byte header plus the adaptation length
            // byte. The value returned, one above Long.MIN_VALUE, means no clock value.
            if (packet.bytesLeft() < 5) {
                return -9223372036854775807L
            }
            val header = packet.readInt()
            // When this bit is set the packet is flagged as errored, so nothing more is read from
            // it.
            if ((0x800000 and header) != 0) {
                return -9223372036854775807L
            }
            // Bits 8 to 20 of the header hold the 13-bit PID. Header 0x47010030 gives PID 0x100
            // and has the 0x20 adaptation bit set.
            if (((0x1fff00 and header) shr 8) != pcrPid) {
                return -9223372036854775807L
            }
            // Short-circuiting matters here. The length byte is read only when bit 0x20 is set.
            // The flags byte is read only when that length is at least 7 and seven bytes remain,
            // enough for the flags plus six clock bytes.
            if ((header and 0x20) != 0 && packet.readUnsignedByte() >= 7 && packet.bytesLeft() >= 7
                && (packet.readUnsignedByte() and 0x10) == 16
            ) {
                val bytes = ByteArray(6)
                packet.readBytes(0, 6, bytes)
                // The 33-bit clock base comes from all of bytes 0 to 3 plus the top bit of byte 4.
                // Bytes 00 00 00 01 80 give 3. Masking with 0xffL stops negative bytes from
                // sign-extending.
                return ((bytes[0].toLong() and 0xffL) shl 25) or ((bytes[1].toLong() and 0xffL) shl 17) or
                    ((bytes[2].toLong() and 0xffL) shl 9) or ((bytes[3].toLong() and 0xffL) shl 1) or
                    ((bytes[4].toLong() and 0xffL) shr 7)
            }
            return -9223372036854775807L
        }

        @JvmStatic
        fun removeCmcdQuery(uri: Uri): Uri {
            var result = uri
            // When there is no CMCD parameter the same Uri is returned unchanged.
            if (uri.getQueryParameter("CMCD") != null) {
                val builder = uri.buildUpon()
                builder.clearQuery()
                // Values are regrouped by name in order of first appearance, so
                // "a=1&b=2&a=3&CMCD=x" becomes "a=1&a=3&b=2".
                for (name in uri.queryParameterNames) {
                    if (name != "CMCD") {
                        for (value in uri.getQueryParameters(name)) {
                            builder.appendQueryParameter(name, value)
                        }
                    }
                }
                result = builder.build()
            }
            return result
        }

        @JvmStatic
        fun setResultOrException(status: Status, result: Any?, source: ResultSource) {
            // A non-positive c counts as success. Otherwise the task fails: with
            // ResolvableStatusException when t is set, and with StatusException when it is not.
            if (status.c <= 0) {
                source.setResult(result)
                return
            }
            val exception = if (status.t != null) ResolvableStatusException(status) else StatusException(status)
            source.task.setException(exception)
        }

        @JvmStatic
        fun shouldInitSentry(current: SentryOptions?, options: SentryOptions, checkPriority: Boolean): Boolean {
            val isAndroid = io.sentry.util.f.a
            if (!isAndroid && options.versionDetector is io.sentry.v2_2) {
                options.versionDetector = io.sentry.s_2(options, 1)
            }
            // Mixed SDK module versions stop start-up with an IllegalStateException, after an
            // ERROR log.
            if (options.versionDetector.a()) {
                options.logger.l(SentryLevel.ERROR, "Not initializing Sentry because mixed SDK versions have been detected.")
                val docsUrl = if (isAndroid) "https://docs.sentry.io/platforms/android/troubleshooting/mixed-versions"
                else "https://docs.sentry.io/platforms/java/troubleshooting/mixed-versions"
                throw IllegalStateException(
                    "Sentry SDK has detected a mix of versions. This is not supported and likely leads to crashes. Please always use the same version of all SDK modules (dependencies). See " +
                        docsUrl + " for more details."
                )
            }
            // Initialization goes ahead when priority is not checked, when nothing is initialized
            // yet, when init is forced, or when the new initPriority ordinal is at least the
            // current one. Equal priority lets the later call win.
            return !checkPriority || current == null || options.isForceInit ||
                current.initPriority.ordinal <= options.initPriority.ordinal
        }

        @JvmStatic
        fun typeForIndex(index: Int): Int {
            // Maps index 0, 1 and 2 to 1, 2 and 3. Every other index, including negatives, falls
            // back to 1.
            val types = intArrayOf(1, 2, 3)
            for (position in 0 until 3) {
                val type = types[position]
                val typeIndex = type - 1
                if (typeIndex == index) {
                    return type
                }
            }
            return 1
        }

        /**
         * Finds or starts the shared loader thread and returns its context class loader
         */
        @JvmStatic
        fun dynamiteClassLoader(): ClassLoader? {
            // The class lock lets only one lookup run at a time. Once a non-null loader is cached
            // it is returned at once. A null result is looked up again on the next call.
            synchronized(Logger2::class.java) {
                if (cachedClassLoader == null) {
                    var thread = dynamiteThread
                    var loader: ClassLoader? = null
                    if (thread == null) {
                        // The loader thread lives in a "dynamiteLoader" group under the main
                        // thread's group. Both are found again by name, so neither is created
                        // twice while they exist.
                        val mainGroup = Looper.getMainLooper().thread.threadGroup
                        if (mainGroup == null) {
                            thread = null
                        } else {
                            // A second lock, on Void's class, serializes the group and thread
                            // search with any other code that locks the same class.
                            synchronized(Void::class.java) {
                                try {
                                    val groupCount = mainGroup.activeGroupCount()
                                    val groups = arrayOfNulls<ThreadGroup>(groupCount)
                                    mainGroup.enumerate(groups)
                                    var group: ThreadGroup? = null
                                    for (i in 0 until groupCount) {
                                        val candidate = groups[i]!!
                                        if ("dynamiteLoader" == candidate.name) {
                                            group = candidate
                                            break
                                        }
                                    }
                                    if (group == null) {
                                        group = ThreadGroup(mainGroup, "dynamiteLoader")
                                    }
                                    val threadCount = group.activeCount()
                                    val threads = arrayOfNulls<Thread>(threadCount)
                                    group.enumerate(threads)
                                    thread = null
                                    for (i in 0 until threadCount) {
                                        val candidate = threads[i]!!
                                        if ("GmsDynamite" == candidate.name) {
                                            thread = candidate
                                            break
                                        }
                                    }
                                    if (thread == null) {
                                        val created = LoaderThread(group, "GmsDynamite")
                                        thread = created
                                        created.contextClassLoader = null
                                        created.start()
                                    }
                                } catch (e: SecurityException) {
                                    // After a SecurityException the thread stays null and null is
                                    // stored, so a later call searches again.
                                    SentryLogcatAdapter.p(
                                        "DynamiteLoaderV2CL",
                                        "Failed to enumerate thread/threadgroup " + e.message
                                    )
                                }
                            }
                        }
                        dynamiteThread = thread
                    }
                    val loaderThread = thread
                    if (loaderThread != null) {
                        synchronized(loaderThread) {
                            try {
                                loader = dynamiteThread!!.contextClassLoader
                            } catch (e: SecurityException) {
                                SentryLogcatAdapter.p(
                                    "DynamiteLoaderV2CL",
                                    "Failed to get thread context classloader " + e.message
                                )
                            }
                        }
                    }
                    cachedClassLoader = loader
                }
                return cachedClassLoader
            }
        }

        // Murmur3 mixing step
        @JvmStatic
        fun smear(hashCode: Int): Int {
            // Multiplying as Long and taking toInt keeps the low 32 bits, which matches wrapping
            // Int multiplication. The constants are Murmur3's c1 and c2.
            return (Integer.rotateLeft((hashCode * -862048943L).toInt(), 15) * 461845907L).toInt()
        }

        /**
         * Runs the migrations through [updater], then runs every collected clean-up step and
         * rethrows the first clean-up failure with the later ones suppressed
         */
        @JvmStatic
        suspend fun runMigrations(migrations: List<*>, updater: StoreUpdater) {
            val cleanUps = ArrayList<suspend () -> Unit>()
            // Clean-up steps are collected while update runs. If update throws, none of them run.
            updater.update(MigrationTransform(migrations, cleanUps, null))
            var cleanUpFailure: Throwable? = null
            // Every clean-up runs in the order collected, even after an earlier one fails.
            for (cleanUp in cleanUps) {
                try {
                    cleanUp()
                } catch (e: Throwable) {
                    if (cleanUpFailure == null) {
                        cleanUpFailure = e
                    } else {
                        cleanUpFailure.addSuppressed(e)
                    }
                }
            }
            if (cleanUpFailure != null) {
                throw cleanUpFailure
            }
        }

        @JvmStatic
        fun bytesToText(bs: ByteArray?): String? {
            // A null array gives null and an empty array gives "".
            if (bs != null) {
                return bs.joinToString("", transform = ByteToText.INSTANCE)
            }
            return null
        }

        @JvmStatic
        fun requireNonNull(value: Any?, message: String?) {
            if (value == null) {
                // The message may itself be null.
                throw NullPointerException(message)
            }
        }

        @JvmStatic
        fun checkedCast(value: Long): Byte {
            // Accepts only 0..255. Values of 128 and above wrap, so 255 returns -1 as a Byte,
            // while -1 or 256 fail the check.
            ArgumentChecks.checkArgument(value, "out of range: %s", value shr 8 == 0L)
            return value.toInt().toByte()
        }

        @JvmStatic
        fun createPreferencesStore(
            corruptionHandler: CorruptionFallback?,
            migrations: List<*>,
            scope: TaskScope,
            produceFile: FileSupplier
        ): PreferenceStore {
            val fileSupplier = FileSupplierAdapter(produceFile, 2)
            val initializers = listOf(MigrationsInitializer(migrations, null, 6))
            val store = FileBackedStore(fileSupplier, initializers, corruptionHandler, scope)
            return PreferenceStore(store)
        }

        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun instrumentStream(file: File?, stream: FileOutputStream, append: Boolean): FileOutputStream {
            // Wrapping happens only while tracing is enabled; otherwise the caller's stream itself
            // is returned.
            if (io.sentry.z3_2.c().k().isTracingEnabled) {
                return SentryFileOutputStream(SentryFileOutputStream.e(file, stream, append))
            }
            return stream
        }

        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun instrumentStream(stream: FileOutputStream, file: File?): FileOutputStream {
            // This overload always passes append as false.
            if (io.sentry.z3_2.c().k().isTracingEnabled) {
                return SentryFileOutputStream(SentryFileOutputStream.e(file, stream, false))
            }
            return stream
        }

        @JvmStatic
        fun encodeUtf8(text: String): ByteSequence {
            val bytes = text.toByteArray(Charsets.UTF_8)
            val byteSequence = ByteSequence(bytes)
            byteSequence.utf8 = text
            return byteSequence
        }

        /**
         * Random 32-character hex id built from a version 4 UUID
         */
        @JvmStatic
        fun randomId(): String {
            val random = io.sentry.util.h_2.a()
            val bytes = ByteArray(16)
            random.b(bytes)
            // Forces the version nibble to 4 and the top two bits of byte 8 to 10, as RFC 4122
            // requires for a random UUID. Any 16 random bytes therefore become a valid version 4
            // id.
            bytes[6] = ((bytes[6].toInt() and 0xf) or 0x40).toByte()
            bytes[8] = ((bytes[8].toInt() and 0x3f) or 0x80).toByte()
            var leastSignificant = 0L
            var mostSignificant = 0L
            // Packs the bytes big-endian. Masking with 0xff keeps a byte such as -1 from filling
            // the high bits with ones.
            for (i in 0 until 8) {
                mostSignificant = (mostSignificant shl 8) or (bytes[i].toInt() and 0xff).toLong()
            }
            for (i in 8 until 16) {
                leastSignificant = (leastSignificant shl 8) or (bytes[i].toInt() and 0xff).toLong()
            }
            val uuid = UUID(mostSignificant, leastSignificant)
            val mostSignificantBits = uuid.mostSignificantBits
            val leastSignificantBits = uuid.leastSignificantBits
            val chars = CharArray(32)
            io.sentry.util.k_2.a(chars, mostSignificantBits)
            val digits = io.sentry.util.k_2.a
            // The mask -0x1000000000000000L is 0xF000000000000000. Using ushr rather than shr
            // keeps the result in 0..15 when the sign bit is set.
            chars[16] = digits[((-0x1000000000000000L and leastSignificantBits) ushr 60).toInt()]
            chars[17] = digits[((0xf00000000000000L and leastSignificantBits) ushr 56).toInt()]
            chars[18] = digits[((0xf0000000000000L and leastSignificantBits) ushr 52).toInt()]
            chars[19] = digits[((0xf000000000000L and leastSignificantBits) ushr 48).toInt()]
            chars[20] = digits[((0xf00000000000L and leastSignificantBits) ushr 44).toInt()]
            chars[21] = digits[((0xf0000000000L and leastSignificantBits) ushr 40).toInt()]
            chars[22] = digits[((0xf000000000L and leastSignificantBits) ushr 36).toInt()]
            chars[23] = digits[((0xf00000000L and leastSignificantBits) ushr 32).toInt()]
            chars[24] = digits[((0xf0000000L and leastSignificantBits) ushr 28).toInt()]
            chars[25] = digits[((0xf000000L and leastSignificantBits) ushr 24).toInt()]
            chars[26] = digits[((0xf00000L and leastSignificantBits) ushr 20).toInt()]
            chars[27] = digits[((0xf0000L and leastSignificantBits) ushr 16).toInt()]
            chars[28] = digits[((0xf000L and leastSignificantBits) ushr 12).toInt()]
            chars[29] = digits[((0xf00L and leastSignificantBits) ushr 8).toInt()]
            chars[30] = digits[((0xf0L and leastSignificantBits) ushr 4).toInt()]
            // Each nibble of the low half is taken from high to low. For 0x8000000000000001,
            // chars[16] is digits[8], chars[31] is digits[1] and the positions between take
            // digits[0].
            chars[31] = digits[(0xfL and leastSignificantBits).toInt()]
            return String(chars)
        }

        @JvmStatic
        fun fieldsMaskField(): Field? {
            if (fieldsMask == null) {
                // getDeclaredField throws NoSuchFieldException when Location has no such private
                // field. Nothing is cached then, so each call retries.
                val field = Location::class.java.getDeclaredField("mFieldsMask")
                fieldsMask = field
                field.isAccessible = true
            }
            return fieldsMask
        }

        @JvmStatic
        fun bearingAccuracyMask(): Int {
            // The static mask is read once by reflection and then kept. getInt(null) works because
            // the field is static. A missing field throws and leaves the cache null.
            if (cachedBearingAccuracyMask == null) {
                val declaredField = Location::class.java.getDeclaredField("HAS_BEARING_ACCURACY_MASK")
                declaredField.isAccessible = true
                cachedBearingAccuracyMask = declaredField.getInt(null)
            }
            return cachedBearingAccuracyMask!!
        }

        @JvmStatic
        fun speedAccuracyMask(): Int {
            if (cachedSpeedAccuracyMask == null) {
                val declaredField = Location::class.java.getDeclaredField("HAS_SPEED_ACCURACY_MASK")
                declaredField.isAccessible = true
                cachedSpeedAccuracyMask = declaredField.getInt(null)
            }
            return cachedSpeedAccuracyMask!!
        }

        @JvmStatic
        fun verticalAccuracyMask(): Int {
            if (cachedVerticalAccuracyMask == null) {
                val declaredField = Location::class.java.getDeclaredField("HAS_VERTICAL_ACCURACY_MASK")
                declaredField.isAccessible = true
                cachedVerticalAccuracyMask = declaredField.getInt(null)
            }
            return cachedVerticalAccuracyMask!!
        }

        @JvmStatic
        fun networkClassOf(type: Int): NetworkClass {
            // Unlike networkGenerationOf, 18 has no case here and gives UNKNOWN, and 15 maps to
            // THREE_G_P.
            return when (type) {
                0 -> NetworkClass.UNKNOWN
                1 -> NetworkClass.TWO_G
                2 -> NetworkClass.TWO_G_P
                3 -> NetworkClass.THREE_G
                4 -> NetworkClass.TWO_G
                5 -> NetworkClass.THREE_G
                6 -> NetworkClass.THREE_G
                7 -> NetworkClass.TWO_G
                8 -> NetworkClass.THREE_G_P
                9 -> NetworkClass.THREE_G_P
                10 -> NetworkClass.THREE_G_P
                11 -> NetworkClass.TWO_G
                12 -> NetworkClass.THREE_G_P
                13 -> NetworkClass.FOUR_G
                14 -> NetworkClass.THREE_G_P
                15 -> NetworkClass.THREE_G_P
                else -> NetworkClass.UNKNOWN
            }
        }
    }

    override fun onActivate() {}

    override fun onDeactivate() {}

    /**
     * Casts both listeners and hands everything to [buildClient]
     */
    fun createClient(
        context: Context,
        looper: Looper,
        settings: ClientConfig,
        options: Any?,
        connectionCallbacks: ConnectionListener,
        failedListener: ConnectionFailedListener
    ): ApiClient {
        // Both listeners must also be LocationDefaults, otherwise the casts throw
        // ClassCastException before buildClient runs.
        return buildClient(
            context = context,
            looper = looper,
            settings = settings,
            options = options,
            listener = connectionCallbacks as LocationDefaults,
            failedListener = failedListener as LocationDefaults
        )
    }

    /**
     * Subclasses that create clients override this; the base version always throws
     */
    open fun buildClient(
        context: Context,
        looper: Looper,
        settings: ClientConfig,
        options: Any?,
        listener: LocationDefaults,
        failedListener: LocationDefaults
    ): ApiClient {
        throw UnsupportedOperationException("buildClient must be implemented")
    }

    // Abstract methods
    abstract fun isReady(): Boolean

    abstract fun reportError(throwable: Throwable)

    abstract fun handleEvent(event: StatsLayoutBinding)

    abstract fun setAllCaps(value: Boolean)
    abstract fun setEnabled(value: Boolean)

    abstract fun applyTransformationMethod(method: TransformationMethod): TransformationMethod
    abstract fun applyInputFilters(filters: Array<InputFilter>): Array<InputFilter>
}
