/*
 * Static helpers kept in Logger2's companion so Java callers reach them without an instance.
 * dynamiteClassLoader finds or starts a named loader thread inside a named thread group. It caches
 * that thread and its context class loader in the two companion fields, all under the Logger2
 * class lock. runMigrations hands migrations to a StoreUpdater and then runs the clean-up steps
 * they registered. The other helpers are independent conversions: bytes to text, UTF-8 encoding
 * into a ByteSequence, a random 32-character hex id, integer network types to NetworkClass,
 * building a preference store, and wrapping file streams for Sentry when tracing is on.
 */
package app.util

// The remainder of Logger2: the logger, the SDK config defaults (createDefaultConfig), Location's
// accuracy masks, the library helpers that compile on the real libraries (Guava's lenientFormat and
// checkedCast, media3's TsUtil and CMCD strip, Play services' TaskUtil, Sentry's init check, Play
// services base's client builder: createClient and buildClient) and the abstract members are built
// in src/main/java/app/util/Logger2.kt.

import android.os.Looper
import app.adapters.FileSupplierAdapter
import app.bytes.ByteSequence
import app.concurrent.TaskScope
import app.files.FileSupplier
import app.hooks.LifecycleHooks
import app.migrations.MigrationsInitializer
import app.network.NetworkClass
import app.prefs.PreferenceStore
import app.recovery.CorruptionFallback
import app.store.FileBackedStore
import app.store.MigrationTransform
import app.store.StoreUpdater
import app.text.ByteToText
import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.UUID

abstract class Logger2: LifecycleHooks {

    companion object {
        /**
         * Written by dynamiteClassLoader under the Logger2 class lock. Once it holds a loader,
         * every later call returns it without touching any thread or group.
         */
        @JvmField
        var cachedClassLoader: ClassLoader? = null

        /**
         * The loader thread that dynamiteClassLoader found or created. While it is set, later
         * calls skip the group and thread search and read the loader straight from it.
         */
        @JvmField
        var dynamiteThread: Thread? = null

        // ========================================================================
        // UTILITY HELPERS
        // ========================================================================

        /**
         * Finds or starts the shared loader thread and returns its context class loader
         */
        @JvmStatic
        fun dynamiteClassLoader(): ClassLoader? {
            // The class lock lets only one lookup run at a time. Once a non-null loader is cached
            // it is returned at once. A null result is looked up again on the next call.
            synchronized(Logger2::class.java) {
                if (cachedClassLoader == null) {
                    // A thread kept from an earlier call is reused here, for example when that
                    // call found the thread but could not read its loader.
                    var thread = dynamiteThread
                    var loader: ClassLoader? = null
                    if (thread == null) {
                        // The loader thread lives in a "dynamiteLoader" group under the main
                        // thread's group. Both are found again by name, so neither is created
                        // twice while they exist.
                        val mainGroup = Looper.getMainLooper().thread.threadGroup
                        // With no group for the main thread there is nowhere to search or create,
                        // so this call ends with a null loader and a later call tries again.
                        if (mainGroup == null) {
                            thread = null
                        } else {
                            // A second lock, on Void's class, serializes the group and thread
                            // search with any other code that locks the same class.
                            synchronized(Void::class.java) {
                                try {
                                    val groupCount = mainGroup.activeGroupCount()
                                    // The array is sized from activeGroupCount, and enumerate
                                    // copies at most that many groups into it.
                                    val groups = arrayOfNulls<ThreadGroup>(groupCount)
                                    mainGroup.enumerate(groups)
                                    var group: ThreadGroup? = null
                                    for (i in 0 until groupCount) {
                                        val candidate = groups[i]!!
                                        // The first group named dynamiteLoader wins; any later
                                        // group with the same name is ignored.
                                        if ("dynamiteLoader" == candidate.name) {
                                            group = candidate
                                            break
                                        }
                                    }
                                    if (group == null) {
                                        // Created as a child of the main group, which is where the
                                        // next search looks for it by name.
                                        group = ThreadGroup(mainGroup, "dynamiteLoader")
                                    }
                                    val threadCount = group.activeCount()
                                    val threads = arrayOfNulls<Thread>(threadCount)
                                    // Threads are counted and listed the same way as the groups
                                    // above, but only within the dynamiteLoader group.
                                    group.enumerate(threads)
                                    thread = null
                                    for (i in 0 until threadCount) {
                                        val candidate = threads[i]!!
                                        // Only a thread named GmsDynamite is reused; other threads
                                        // in the group are passed over.
                                        if ("GmsDynamite" == candidate.name) {
                                            thread = candidate
                                            break
                                        }
                                    }
                                    if (thread == null) {
                                        val created = LoaderThread(group, "GmsDynamite")
                                        thread = created
                                        // Set to null before start. The loader returned later is
                                        // read from this thread, so it is whatever the thread's
                                        // context class loader holds at that time.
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
                        // Stored even when null, so only a thread that was actually found or
                        // created is kept for later calls.
                        dynamiteThread = thread
                    }
                    val loaderThread = thread
                    if (loaderThread != null) {
                        // The read happens while holding the thread object's own monitor, so it is
                        // ordered with any code that synchronizes on the same thread.
                        synchronized(loaderThread) {
                            try {
                                // dynamiteThread is the same thread as loaderThread here: either
                                // it was just set to it, or loaderThread was read from it.
                                loader = dynamiteThread!!.contextClassLoader
                            } catch (e: SecurityException) {
                                SentryLogcatAdapter.p(
                                    "DynamiteLoaderV2CL",
                                    "Failed to get thread context classloader " + e.message
                                )
                            }
                        }
                    }
                    // A null loader is cached as null, which the check at the top treats as not
                    // cached, so the next call tries again.
                    cachedClassLoader = loader
                }
                return cachedClassLoader
            }
        }

        /**
         * Runs the migrations through [updater], then runs every collected clean-up step and
         * rethrows the first clean-up failure with the later ones suppressed
         */
        @JvmStatic
        suspend fun runMigrations(migrations: List<*>, updater: StoreUpdater) {
            // The list starts empty and is passed into the transform. The steps added to it during
            // update are the ones run below, in the order they were added.
            val cleanUps = ArrayList<suspend () -> Unit>()
            // Clean-up steps are collected while update runs. If update throws, none of them run.
            updater.update(MigrationTransform(migrations, cleanUps, null))
            var cleanUpFailure: Throwable? = null
            // Every clean-up runs in the order collected, even after an earlier one fails.
            for (cleanUp in cleanUps) {
                try {
                    cleanUp()
                } catch (e: Throwable) {
                    // For failures A then B, A is thrown with B in its suppressed list. Any
                    // further failures are attached to A the same way.
                    if (cleanUpFailure == null) {
                        cleanUpFailure = e
                    } else {
                        cleanUpFailure.addSuppressed(e)
                    }
                }
            }
            if (cleanUpFailure != null) {
                // Thrown only after every step has had its turn. With no steps, or none failing,
                // the function returns normally.
                throw cleanUpFailure
            }
        }

        /**
         * Converts each byte with ByteToText.INSTANCE and joins the pieces with no separator, so
         * the text is the per-byte strings back to back.
         */
        @JvmStatic
        fun bytesToText(bs: ByteArray?): String? {
            // A null array gives null and an empty array gives "".
            if (bs != null) {
                return bs.joinToString("", transform = ByteToText.INSTANCE)
            }
            return null
        }

        /**
         * Builds a PreferenceStore over a FileBackedStore that reads the file produceFile gives
         * and applies the migrations through one MigrationsInitializer. corruptionHandler, which
         * may be null, and scope are passed through unchanged.
         */
        @JvmStatic
        fun createPreferencesStore(
            corruptionHandler: CorruptionFallback?,
            migrations: List<*>,
            scope: TaskScope,
            produceFile: FileSupplier
        ): PreferenceStore {
            val fileSupplier = FileSupplierAdapter(produceFile, 2)
            // The migrations are wrapped as a single initializer, so even an empty migrations list
            // produces a one-element initializer list.
            val initializers = listOf(MigrationsInitializer(migrations, null, 6))
            val store = FileBackedStore(fileSupplier, initializers, corruptionHandler, scope)
            return PreferenceStore(store)
        }

        /**
         * Returns a Sentry-instrumented wrapper around stream when tracing is enabled, otherwise
         * stream itself. Callers must write to the returned stream for their writes to be traced.
         */
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun instrumentStream(file: File?, stream: FileOutputStream, append: Boolean): FileOutputStream {
            // Wrapping happens only while tracing is enabled; otherwise the caller's stream itself
            // is returned.
            if (io.sentry.z3_2.c().k().isTracingEnabled) {
                // The file, stream and append flag go to SentryFileOutputStream.e, and its result
                // is wrapped in a new SentryFileOutputStream.
                return SentryFileOutputStream(SentryFileOutputStream.e(file, stream, append))
            }
            return stream
        }

        /**
         * Same as the three-argument form with append false, but taking the stream first.
         */
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun instrumentStream(stream: FileOutputStream, file: File?): FileOutputStream {
            // This overload always passes append as false.
            if (io.sentry.z3_2.c().k().isTracingEnabled) {
                return SentryFileOutputStream(SentryFileOutputStream.e(file, stream, false))
            }
            return stream
        }

        /**
         * Returns the UTF-8 bytes of text as a ByteSequence that also holds text itself.
         */
        @JvmStatic
        fun encodeUtf8(text: String): ByteSequence {
            // A non-ASCII character takes more than one byte, so the text "é" alone gives two
            // bytes.
            val bytes = text.toByteArray(Charsets.UTF_8)
            val byteSequence = ByteSequence(bytes)
            // The source string is stored with the bytes, so both forms are present from the
            // start.
            byteSequence.utf8 = text
            return byteSequence
        }

        /**
         * Random 32-character hex id built from a version 4 UUID
         */
        @JvmStatic
        fun randomId(): String {
            val random = io.sentry.util.h_2.a()
            // 16 bytes are 128 bits, the size of one UUID.
            val bytes = ByteArray(16)
            random.b(bytes)
            // Forces the version nibble to 4 and the top two bits of byte 8 to 10, as RFC 4122
            // requires for a random UUID. Any 16 random bytes therefore become a valid version 4
            // id.
            bytes[6] = ((bytes[6].toInt() and 0xf) or 0x40).toByte()
            // Worked example: a byte 6 of 0xFF became 0x4F above. A byte 8 of 0xFF becomes 0xBF
            // here, since 0xFF and 0x3F is 0x3F, then or 0x80 gives 0xBF.
            bytes[8] = ((bytes[8].toInt() and 0x3f) or 0x80).toByte()
            var leastSignificant = 0L
            // For bytes 01 02 03 04 05 06 47 08 in positions 0 to 7, the first loop below gives
            // mostSignificant 0x0102030405064708.
            var mostSignificant = 0L
            // Packs the bytes big-endian. Masking with 0xff keeps a byte such as -1 from filling
            // the high bits with ones.
            for (i in 0 until 8) {
                mostSignificant = (mostSignificant shl 8) or (bytes[i].toInt() and 0xff).toLong()
            }
            for (i in 8 until 16) {
                leastSignificant = (leastSignificant shl 8) or (bytes[i].toInt() and 0xff).toLong()
            }
            // The UUID is built and its halves read straight back, so the two values equal the
            // packed longs.
            val uuid = UUID(mostSignificant, leastSignificant)
            val mostSignificantBits = uuid.mostSignificantBits
            val leastSignificantBits = uuid.leastSignificantBits
            // 32 slots, one per hex digit of the 128 bits, with no dashes. Chars 16 to 31 are
            // filled from the low half below, one nibble each.
            val chars = CharArray(32)
            io.sentry.util.k_2.a(chars, mostSignificantBits)
            val digits = io.sentry.util.k_2.a
            // The mask -0x1000000000000000L is 0xF000000000000000. Using ushr rather than shr
            // keeps the result in 0..15 when the sign bit is set.
            chars[16] = digits[((-0x1000000000000000L and leastSignificantBits) ushr 60).toInt()]
            // Each line moves its mask 4 bits lower and shifts right by 4 fewer bits, so every
            // nibble lands in 0..15 before indexing digits.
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
            // Every slot from 0 to 31 has been written, so the string is exactly 32 characters
            // long.
            return String(chars)
        }

        /**
         * Maps integer types 1 to 15 to a NetworkClass. Zero, negative values, and anything 16 or
         * above give UNKNOWN.
         */
        @JvmStatic
        fun networkClassOf(type: Int): NetworkClass {
            // Unlike networkGenerationOf, 18 has no case here and gives UNKNOWN, and 15 maps to
            // THREE_G_P.
            return when (type) {
                0 -> NetworkClass.UNKNOWN
                // Several types share one class: 1, 4, 7 and 11 all give TWO_G, while 3, 5 and 6
                // give THREE_G.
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

    /**
     * Both lifecycle hooks are empty, so activating or deactivating an instance has no effect
     * here.
     */
    override fun onActivate() {}

    override fun onDeactivate() {}

}
