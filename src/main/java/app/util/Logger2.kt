/*
 * Collects static helpers: a factory for the default AppConfig tree, error logging that frames
 * each entry between start and end marker lines, a mapping from integer network-type codes to
 * NetworkGeneration, and small formatting, closing and precondition utilities. Other helpers adapt
 * library behaviour: reading a clock reference from a transport-stream packet, stripping the CMCD
 * query parameter from a Uri, completing a Play services task from a Status, and deciding whether
 * Sentry may initialise. Four companion fields cache reflective lookups on Location; each is
 * filled on the first call of its accessor and reused afterwards. Instances are an abstract base
 * whose createClient forwards to an overridable buildClient.
 */
package app.util

import android.content.Context
import android.database.Cursor
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.text.InputFilter
import android.text.method.TransformationMethod
import androidx.media3.common.util.ParsableByteArray
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.ConnectionCallbacks
import com.google.android.gms.common.api.internal.OnConnectionFailedListener
import com.google.android.gms.common.internal.ClientSettings
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.base.Preconditions
import io.sentry.ManifestVersionDetector
import io.sentry.NoopVersionDetector
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.util.Platform
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import java.io.Reader
import java.io.Writer
import java.lang.reflect.Field
import java.util.logging.Level
import java.util.logging.Logger
import ad.DataUsageLimits
import ad.DataUsageUnit
import app.assistant.AssistantDefaults
import app.config2.AdaptiveConfig
import app.config2.AppConfig
import app.config2.AssistantConfig
import app.config2.BackgroundConfig
import app.config2.BatteryRules
import app.config2.BundleRules
import app.config2.ConnectionCheckConfig
import app.config2.ConstraintTaskConfig
import app.config2.DefaultTests
import app.config2.DownloadConfig
import app.config2.IcmpTestConfig
import app.config2.IdleRules
import app.config2.IdleTaskRecord
import app.config2.InnerTubeConfig
import app.config2.NrCellConfig
import app.config2.RegionRestrictionsConfig
import app.config2.SamplingConfig
import app.config2.ServerResponseTestConfig
import app.config2.SpeedTestConfig
import app.config2.TestConfig
import app.config2.TestSuiteConfig
import app.config2.ThroughputTestConfig
import app.config2.ThroughputUploadTestConfig
import app.config2.TracerouteConfig
import app.config2.UdpConfig
import app.config2.UdpTargets
import app.config2.VideoQualities
import app.config2.VideoTestConfig
import app.config2.WifiScanConfig
import app.icmp.StatsLayoutBinding
import app.logging.SentryLoggingDefaults
import app.network.NetworkGeneration
import app.tests.TestDefaults
import io.sentry.android.core.SentryLogcatAdapter

/**
 * The app's error logger, the SDK's config defaults (createDefaultConfig), the generation of a
 * network type (networkGenerationOf) and Location's accuracy masks. The build tool merged other
 * helpers into this class: the ones of Guava, media3, Play services and Sentry that compile on the
 * real libraries are below, with the merged class's abstract members that name no missing class;
 * the rest wait in src/pending/java/app/util/Logger2.kt for the classes they use.
 */
abstract class Logger2 {

    companion object {
        @JvmField
        var fieldsMask: Field? = null

        /**
         * Value of Location's HAS_SPEED_ACCURACY_MASK, read by speedAccuracyMask; null means not
         * read yet, and setting it back to null forces another reflective read.
         */
        @JvmField
        var cachedSpeedAccuracyMask: Int? = null

        /**
         * Value of Location's HAS_BEARING_ACCURACY_MASK, filled by bearingAccuracyMask on first
         * use; null means not read yet.
         */
        @JvmField
        var cachedBearingAccuracyMask: Int? = null

        /**
         * Value of Location's HAS_VERTICAL_ACCURACY_MASK, filled by verticalAccuracyMask on first
         * use; null means not read yet.
         */
        @JvmField
        var cachedVerticalAccuracyMask: Int? = null

        /**
         * Builds a new AppConfig on every call, so callers may change the result without affecting
         * later defaults. Every constructor here takes positional arguments, so each value must
         * stay in the slot its constructor declares; adding or reordering a constructor parameter
         * silently shifts every later value.
         */
        @JvmStatic
        fun createDefaultConfig(): AppConfig {
            // The excluded-device list goes into BackgroundConfig as its twentieth argument.
            val excludedDevices = SentryLoggingDefaults.DEFAULT_DEVICES_EXCLUDED_FROM_SENTRY_LOGGING
            // The first argument is a regex: a lookbehind on "nrState=" and a lazy group ending
            // before the next non-word character. For example, in "nrState=CONNECTED," the match
            // is "CONNECTED".
            val backgroundConfig = BackgroundConfig(
                "(?<=nrState=)(.*?)(?=\\W)", true, "https://api64.ipify.org?format=txt", 500, 400, 1,
                3600000L, 604800000L, true, false, false, 0, false, false, false, false, 1, true, 0, excludedDevices,
                false, false, true, false, true, true, true, false, false
            )

            val constraintTaskConfig = ConstraintTaskConfig(
                600000L, 30L, 10000L, 2000L, 10000L, 2000L, 1, 300L, false, 10000L, 5L, 0, -1, 600000L
            )

            val udpConfig = UdpConfig(listOf(UdpTargets.FIRST, UdpTargets.SECOND), true, 0, false, false)

            val samplingConfig = SamplingConfig(1, 10, 62)

            val testConfig = TestConfig(
                90, 415, 415, 95, 80, 50, "max_latency_threshold",
                listOf(BatteryRules.FIRST, BatteryRules.SECOND, BatteryRules.THIRD),
                listOf(IdleRules.FIRST, IdleRules.SECOND),
                listOf(BundleRules.FIRST, BundleRules.SECOND, BundleRules.THIRD, BundleRules.FOURTH, BundleRules.FIFTH)
            )

            val speedTestConfig = SpeedTestConfig(
                5000, 10000, 5000, 5000, 4, 0L, 5000, 30L, 5, 20000, 3000, 50L, false, 5000, 10000, 4,
                0L, 5000, false, 30L, 0, 1024, 0, 1024, testConfig
            )

            val videoQualities = listOf(VideoQualities.FIRST, VideoQualities.SECOND)

            val innerTubeConfig = InnerTubeConfig(
                "https://www.youtube.com/youtubei/v1/player", "", "WEB", "2.20200720.00.02",
                "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36"
            )

            val playerBufferConfig = AdaptiveConfig(
                10000, 25000, 25000, 0.7F, 10000000L, 2000, 0, 3900000L, 160000L, 1300000L, 1500000L,
                5000000L, 5000000L, 5000000L, 10000000L, 3000L, 0L, 58000L, false, 0.97F, 1.03F
            )

            // The get_video_info template takes the video id at its %s. The first regex captures
            // the ytInitialPlayerResponse JSON object in group 1. The second captures a hidden
            // input's name and value in groups 1 and 2.
            val videoTestConfig = VideoTestConfig(
                4000, 4000, 30000, 15000, 30000L, 0L, 30000L, 30000L, 30000L, videoQualities, 0L,
                "https://www.youtube.com/get_video_info?html5=1&c=TVHTML5&cver=7.20201028&video_id=%s", false, 3,
                innerTubeConfig,
                "https://consent.youtube.com/s",
                "var\\s+ytInitialPlayerResponse\\s*=\\s*(\\{.*\\});(\\s*var\\s+meta\\s*=|</script>)",
                "<input type=\"hidden\"\\sname=\"(\\w+)\"\\svalue=\"([^\"]*)\">", playerBufferConfig, "", 30L
            )

            val tracerouteConfig = TracerouteConfig(emptyList(), 30, 3, 100L, 1000L)

            val delayConfig = IdleTaskRecord(0L, 0L, 500L)

            // The same testSize object is passed to both the download test and the upload test.
            val testSize = TestDefaults.DEFAULT_TEST_SIZE
            val downloadTests = arrayListOf(
                DownloadConfig("https://cdn.example/download/testfile", 25000L, 0L, testSize, -1)
            )

            val uploadTests = arrayListOf(
                ThroughputUploadTestConfig(
                    "https://uploads.example/uploadfile", "PUT", 25000L, 0, 0L,
                    2L, false, false, false, false, testSize, -1
                )
            )

            val throughputConfig = ThroughputTestConfig(downloadTests, uploadTests)

            val serverResponseTestConfig = ServerResponseTestConfig(
                arrayListOf(), 1, 20, 10000L, 20, 10050, "probe.example", false, null, null, null, null
            )

            val icmpConfig = IcmpTestConfig(
                "www.google.com", TestDefaults.ICMP_TEST_SERVERS, 5, 10000L, 56, 1000, "", false, 200, 5000, 30, 60000,
                3, 0, "255.255.255.255", "/128", 1, 1, false, false, false, false
            )

            val timeoutConfig = NrCellConfig(0L, 0L, 10000L)

            val trafficConfig = DataUsageLimits(0L, 0L, DataUsageUnit.B)

            val reportConfig = WifiScanConfig(10, 600000L, false, -1, -1)

            val assistantConfig = AssistantConfig(AssistantDefaults.RULES)

            val testSuiteConfig = TestSuiteConfig(DefaultTests.ALL)

            val ftpImageConfig = ConnectionCheckConfig(7000L, true, false)

            val regionRestrictionsConfig = RegionRestrictionsConfig(emptyList())

            // AppConfig gets its eighteen sections by position, so the local names here don't
            // matter, only the order. Each argument must match the type the constructor expects in
            // that slot.
            return AppConfig(
                backgroundConfig,
                constraintTaskConfig,
                udpConfig,
                samplingConfig,
                speedTestConfig,
                videoTestConfig,
                tracerouteConfig,
                delayConfig,
                throughputConfig,
                serverResponseTestConfig,
                icmpConfig,
                timeoutConfig,
                trafficConfig,
                reportConfig,
                assistantConfig,
                testSuiteConfig,
                ftpImageConfig,
                regionRestrictionsConfig
            )
        }

        /**
         * Writes a start marker, then the exception message when there is one, then the stack
         * trace, then an end marker. The message line always carries the NetworksRepositoryImpl
         * tag and an "Error loading All Networks." prefix, whatever the exception is.
         */
        @JvmStatic
        fun logNetworkError(e: Exception) {
            SentryLogcatAdapter.e("Meteor", "=start=====================================================================")
            if (e.message != null) {
                SentryLogcatAdapter.e("Meteor.NetworksRepositoryImpl", "Error loading All Networks.:" + e.message)
            }
            // printStackTrace writes to standard error rather than through SentryLogcatAdapter, so
            // the trace can show up in a different log stream from the marker lines around it.
            e.printStackTrace()
            SentryLogcatAdapter.e("Meteor", "=end=======================================================================\n")
        }

        /**
         * Same framing as logNetworkError, but the message line's tag is the base tag plus "."
         * plus the given tag. A null message skips that line only; the markers and the stack trace
         * are still written.
         */
        @JvmStatic
        fun logErrorWithTag(e: Exception, tag: String) {
            SentryLogcatAdapter.e("Meteor", "=start=====================================================================")
            if (e.message != null) {
                SentryLogcatAdapter.e("Meteor.$tag", e.message)
            }
            e.printStackTrace()
            SentryLogcatAdapter.e("Meteor", "=end=======================================================================\n")
        }

        /**
         * A null message logs nothing at all. Otherwise all three lines, markers included, use the
         * tag-suffixed tag, unlike the two methods above, which put the markers under the base
         * tag.
         */
        @JvmStatic
        fun logWithTag(tag: String, message: String?) {
            message?.let {
                SentryLogcatAdapter.e("Meteor.$tag", "=start=====================================================================")
                SentryLogcatAdapter.e("Meteor.$tag", it)
                SentryLogcatAdapter.e("Meteor.$tag", "=end=======================================================================\n")
            }
        }

        @JvmStatic
        fun networkGenerationOf(type: Int): NetworkGeneration {
            // 18 is the only code mapped to IWLAN and 20 (NR) the only one to FIVE_G. Any other code
            // outside 0..15 gives UNKNOWN.
            if (type != 18) {
                // For example, 13 gives FOUR_G, 15 gives THREE_POINT5_G and 16 gives UNKNOWN.
                return when (type) {
                    0 -> NetworkGeneration.UNKNOWN
                    1 -> NetworkGeneration.TWO_G
                    2 -> NetworkGeneration.TWO_G
                    3 -> NetworkGeneration.THREE_G
                    4 -> NetworkGeneration.TWO_G
                    5 -> NetworkGeneration.THREE_G
                    6 -> NetworkGeneration.THREE_G
                    7 -> NetworkGeneration.TWO_G
                    8 -> NetworkGeneration.THREE_G
                    9 -> NetworkGeneration.THREE_G
                    10 -> NetworkGeneration.THREE_G
                    11 -> NetworkGeneration.TWO_G
                    12 -> NetworkGeneration.THREE_G
                    13 -> NetworkGeneration.FOUR_G
                    14 -> NetworkGeneration.THREE_G
                    15 -> NetworkGeneration.THREE_POINT5_G
                    20 -> NetworkGeneration.FIVE_G
                    else -> NetworkGeneration.UNKNOWN
                }
            }
            return NetworkGeneration.IWLAN
        }

        /**
         * Safely close a Closeable, ignoring any exceptions
         */
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            // Every non-null branch calls the same close(), so the type checks change nothing.
            // Only Exception is caught; an Error thrown by close() still propagates.
            try {
                when (closeable) {
                    null -> return
                    is InputStream -> closeable.close()
                    is OutputStream -> closeable.close()
                    is Writer -> closeable.close()
                    is Reader -> closeable.close()
                    else -> closeable.close()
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
            // Turns each argument into text first. A null becomes "null", and a toString() that
            // throws becomes a marker with the class name, identity hash and exception class. The
            // failure is logged under Guava's Strings logger name instead of being thrown.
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

            // The capacity guesses 16 characters per argument plus the template length; it only
            // sizes the buffer and never limits the output.
            val result = StringBuilder(values.size * 16 + template.length)
            var argIndex = 0
            var pos = 0
            // Each "%s" takes the next value in order. The loop stops when the values run out or
            // no "%s" is left, so extra placeholders stay literal: ("a %s b %s", 1) gives "a 1 b
            // %s".
            while (argIndex < values.size) {
                val next = template.indexOf("%s", pos)
                if (next == -1) break

                result.append(template, pos, next)
                result.append(values[argIndex])
                pos = next + 2
                argIndex++
            }
            result.append(template, pos, template.length)

            // Values left over go after the text in brackets. For example, ("x=%s", 1, 2) fills
            // "x=1" and ends with argIndex 1 of 2, giving "x=1 [2]".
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
            // A null or empty list gives "-32768" rather than "[]", and a null element prints as
            // the same text. For example, listOf(1, null) gives "[1,-32768]".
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
            // An empty array returns null right away.
            if (args.isEmpty()) return null

            val result = StringBuilder("[")
            var shouldReturn = true
            var separator = ""

            // Every element adds a slot, so positions are kept even when blanked. For example,
            // (null, "a,b", 5) gives "[,,5]". shouldReturn turns false only when at least one
            // element is kept, so (null, "[x]") returns null.
            args.forEach { arg ->
                result.append(separator)
                val str = arg?.toString()

                // The regex uses (?s), so a bracket or comma anywhere in the text, even after a
                // line break, blanks the element. An element whose toString() is the text "null"
                // is blanked like a real null.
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
        fun query(db: SupportSQLiteDatabase, sqLiteQuery: SupportSQLiteQuery): Cursor {
            // Passes the query straight to the database; the caller owns the returned Cursor and
            // must close it.
            return db.query(sqLiteQuery)
        }

        /**
         * Reads the clock reference from the adaptation field of the packet starting at [startOfPacket],
         * or returns -9223372036854775807L when the packet has none for [pcrPid]
         */
        @JvmStatic
        fun readPcrFromPacket(packet: ParsableByteArray, startOfPacket: Int, pcrPid: Int): Long {
            // Needs at least 5 bytes from the packet start: a 4-byte big-endian header and one
            // length byte. With fewer, it returns -9223372036854775807L before reading anything.
            packet.setPosition(startOfPacket)
            if (packet.bytesLeft() < 5) {
                return -9223372036854775807L
            }
            val header = packet.readInt()
            // The packet is rejected when header bit 0x800000 is set, or when the 13 bits under
            // mask 0x1fff00, shifted right by 8, differ from pcrPid.
            if ((0x800000 and header) != 0) {
                return -9223372036854775807L
            }
            if (((0x1fff00 and header) shr 8) != pcrPid) {
                return -9223372036854775807L
            }
            // The && chain sets the read order. The length byte is read only when header bit 0x20
            // is set. The flags byte is read only when that length is at least 7 and at least 7
            // bytes remain, which covers the flags byte plus the 6 bytes read below.
            if ((header and 0x20) != 0 && packet.readUnsignedByte() >= 7 && packet.bytesLeft() >= 7
                && (packet.readUnsignedByte() and 0x10) == 16
            ) {
                val bytes = ByteArray(6)
                packet.readBytes(bytes, 0, 6)
                // Builds a 33-bit value from the first four bytes and the top bit of the fifth;
                // the sixth byte is read but not used. For example, bytes 00 00 00 01 80 give (1
                // shl 1) or (0x80 shr 7) = 3.
                return ((bytes[0].toLong() and 0xffL) shl 25) or ((bytes[1].toLong() and 0xffL) shl 17) or
                    ((bytes[2].toLong() and 0xffL) shl 9) or ((bytes[3].toLong() and 0xffL) shl 1) or
                    ((bytes[4].toLong() and 0xffL) shr 7)
            }
            return -9223372036854775807L
        }

        @JvmStatic
        fun removeCmcdQuery(uri: Uri): Uri {
            var result = uri
            // A Uri without a CMCD parameter is returned as the same object. Otherwise the query
            // is rebuilt with every other name and all of its repeated values. Values that share a
            // name are appended together, so interleaved parameters come out grouped by name.
            if (uri.getQueryParameter("CMCD") != null) {
                val builder = uri.buildUpon()
                builder.clearQuery()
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
        fun setResultOrException(status: Status, result: Any?, source: TaskCompletionSource<Any?>) {
            // A non-positive status code counts as success. Otherwise the task fails: with
            // ResolvableApiException when it has a resolution, and with ApiException when not.
            if (status.statusCode <= 0) {
                source.setResult(result)
                return
            }
            val exception = if (status.hasResolution()) ResolvableApiException(status) else ApiException(status)
            source.setException(exception)
        }

        @JvmStatic
        fun shouldInitSentry(current: SentryOptions?, options: SentryOptions, checkPriority: Boolean): Boolean {
            // On non-Android platforms a NoopVersionDetector is replaced by a
            // ManifestVersionDetector before the mixed-version check, which changes the passed
            // options as a side effect.
            val isAndroid = Platform.isAndroid()
            if (!isAndroid && options.versionDetector is NoopVersionDetector) {
                options.versionDetector = ManifestVersionDetector(options)
            }
            // When mixed versions are found, the error is logged through the options' logger and
            // then an IllegalStateException is thrown. The throw replaces the boolean result, so
            // callers never get a value in that case.
            if (options.versionDetector.checkForMixedVersions()) {
                options.logger.log(SentryLevel.ERROR, "Not initializing Sentry because mixed SDK versions have been detected.")
                val docsUrl = if (isAndroid) "https://docs.sentry.io/platforms/android/troubleshooting/mixed-versions"
                else "https://docs.sentry.io/platforms/java/troubleshooting/mixed-versions"
                throw IllegalStateException(
                    "Sentry SDK has detected a mix of versions. This is not supported and likely leads to crashes. Please always use the same version of all SDK modules (dependencies). See " +
                        docsUrl + " for more details."
                )
            }
            // Returns true when no priority check is asked for, when nothing is initialised yet,
            // or when init is forced. Otherwise it returns true only when the new options'
            // initPriority ordinal is at least the current one's, so equal priority also wins.
            return !checkPriority || current == null || options.isForceInit ||
                current.initPriority.ordinal <= options.initPriority.ordinal
        }

        @JvmStatic
        fun typeForIndex(index: Int): Int {
            // Index 0 gives 1, 1 gives 2 and 2 gives 3. Every other index, negative ones included,
            // falls through to 1.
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

        // Murmur3 mixing step
        @JvmStatic
        fun smear(hashCode: Int): Int {
            // Multiplying by a Long and then truncating with toInt() keeps the same low 32 bits as
            // an overflowing Int multiply. The result is rotated left by 15 and multiplied again,
            // again keeping only the low 32 bits.
            return (Integer.rotateLeft((hashCode * -862048943L).toInt(), 15) * 461845907L).toInt()
        }

        @JvmStatic
        fun requireNonNull(value: Any?, message: String?) {
            // The message may be null, in which case the NullPointerException has no message.
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        @JvmStatic
        fun checkedCast(value: Long): Byte {
            // value shr 8 == 0 accepts only 0..255, so every negative value fails checkArgument
            // with IllegalArgumentException. The cast then wraps the upper half: 200 becomes -56.
            Preconditions.checkArgument(value shr 8 == 0L, "out of range: %s", value)
            return value.toInt().toByte()
        }

        @JvmStatic
        fun fieldsMaskField(): Field? {
            // getDeclaredField throws when the field is absent. The cache is then left null, so
            // the next call tries the lookup again.
            if (fieldsMask == null) {
                val field = Location::class.java.getDeclaredField("mFieldsMask")
                fieldsMask = field
                field.isAccessible = true
            }
            return fieldsMask
        }

        @JvmStatic
        fun bearingAccuracyMask(): Int {
            // Reads the static constant once with a null receiver and caches the Int. The !! holds
            // because a failed lookup throws before the cache is read.
            if (cachedBearingAccuracyMask == null) {
                val declaredField = Location::class.java.getDeclaredField("HAS_BEARING_ACCURACY_MASK")
                declaredField.isAccessible = true
                cachedBearingAccuracyMask = declaredField.getInt(null)
            }
            return cachedBearingAccuracyMask!!
        }

        @JvmStatic
        fun speedAccuracyMask(): Int {
            // Same lazy pattern as bearingAccuracyMask, reading HAS_SPEED_ACCURACY_MASK into
            // cachedSpeedAccuracyMask.
            if (cachedSpeedAccuracyMask == null) {
                val declaredField = Location::class.java.getDeclaredField("HAS_SPEED_ACCURACY_MASK")
                declaredField.isAccessible = true
                cachedSpeedAccuracyMask = declaredField.getInt(null)
            }
            return cachedSpeedAccuracyMask!!
        }

        @JvmStatic
        fun verticalAccuracyMask(): Int {
            // Same lazy pattern, reading HAS_VERTICAL_ACCURACY_MASK into
            // cachedVerticalAccuracyMask.
            if (cachedVerticalAccuracyMask == null) {
                val declaredField = Location::class.java.getDeclaredField("HAS_VERTICAL_ACCURACY_MASK")
                declaredField.isAccessible = true
                cachedVerticalAccuracyMask = declaredField.getInt(null)
            }
            return cachedVerticalAccuracyMask!!
        }
    }

    /**
     * Casts both listeners and hands everything to [buildClient]
     */
    fun createClient(
        context: Context,
        looper: Looper,
        settings: ClientSettings,
        options: Any?,
        connectionCallbacks: GoogleApiClient.ConnectionCallbacks,
        failedListener: GoogleApiClient.OnConnectionFailedListener
    ): Api.Client {
        // GoogleApiClient's listeners extend the internal ones, so the casts only pick that
        // buildClient.
        return buildClient(
            context = context,
            looper = looper,
            settings = settings,
            options = options,
            listener = connectionCallbacks as ConnectionCallbacks,
            failedListener = failedListener as OnConnectionFailedListener
        )
    }

    /**
     * Subclasses that create clients override this; the base version always throws
     */
    open fun buildClient(
        context: Context,
        looper: Looper,
        settings: ClientSettings,
        options: Any?,
        listener: ConnectionCallbacks,
        failedListener: OnConnectionFailedListener
    ): Api.Client {
        // Subclasses that never override buildClient make createClient fail with this exception at
        // call time, not at construction.
        throw UnsupportedOperationException("buildClient must be implemented")
    }

    // Abstract methods
    abstract fun isReady(): Boolean

    /**
     * Like the other abstract members below, this has no body here; every concrete subclass must
     * supply all of them before it can be instantiated.
     */
    abstract fun reportError(throwable: Throwable)

    abstract fun setAllCaps(value: Boolean)
    abstract fun setEnabled(value: Boolean)

    abstract fun applyTransformationMethod(method: TransformationMethod): TransformationMethod
    abstract fun applyInputFilters(filters: Array<InputFilter>): Array<InputFilter>
    abstract fun handleEvent(event: StatsLayoutBinding)
}
