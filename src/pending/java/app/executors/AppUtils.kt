// The remainder of AppUtils: getTargetSdkVersion, getAppVersionCode, the abstract members and the
// statics that compile on the real libraries (hex, Guava's checks and DoubleUtils, EdgeEffectCompat,
// TextInputLayout icon helpers, immersive mode, getOperatorName, savedstate's view tree owner, media3's
// legacy subtitle cues and Room's index read, ...) stand in src/main/java/app/executors/AppUtils.kt.
package app.executors

import android.database.Cursor

import androidx.media3.common.m0_2
import androidx.media3.common.q_2
import androidx.media3.common.r_2

import mediacodec.DecoderInfo
import mediacodec.DecoderQueryException
import mediacodec.MediaCodecUtil

import streams.BufferedSocketSink
import streams.BufferedSocketSource
import streams.DataSink
import streams.SessionTimer
import streams.SinkWrapper
import streams.SocketSink
import streams.SocketSource
import streams.SocketTimeout

import jobs.FlagParcelable

import io.sentry.u4_2
import io.sentry.android.replay.capture.e_2

import app.di.DatabaseHelper
import app.di.LocationDefaults
import app.di.SerializableWrapper

import futures.CompleterFuture
import futures.FutureCompleter
import futures.SettableResult
import inject.InjectorHolder
import injector.Injector
import media.VideoPerformancePointHelper
import modules.DependencyModule
import schema.ForeignKey

import java.io.IOException
import java.io.Serializable
import java.net.Socket
import java.util.LinkedHashSet

import kotlin.reflect.KClass

import collect.ArrayImmutableSequence
import collect.ImmutableSequence



abstract class AppUtils {
    companion object {
        /**
         * Each call wraps the source in a new SessionTimer; nothing is cached or reused.
         */
        @JvmStatic fun toRealSource(source: SocketSource): SessionTimer {
                return SessionTimer(source)
            }
        /**
         * Likewise builds a new SinkWrapper around the given sink on every call.
         */
        @JvmStatic fun toRealSink(sink: DataSink): SinkWrapper {
                return SinkWrapper(sink)
            }
        /**
         * Socket.getOutputStream throws IOException when the socket is closed or not connected,
         * and that exception reaches the caller before the sink wrappers are built.
         */
        @Throws(IOException::class)
        @JvmStatic fun openSocketSink(socket: Socket): BufferedSocketSink {
                // One timeout object is shared by the inner sink and the buffered wrapper so both
                // see the same deadlines.
                val socketTimeout = SocketTimeout(socket)
                val rawSink = socket.getOutputStream()
                val socketSink = SocketSink(rawSink, socketTimeout)
                return BufferedSocketSink(socketTimeout, socketSink)
            }
        /**
         * Input-side counterpart of openSocketSink: one SocketTimeout is shared by the raw source
         * and the buffered wrapper, and getInputStream failures propagate as IOException.
         */
        @Throws(IOException::class)
        @JvmStatic fun openSocketSource(socket: Socket): BufferedSocketSource {
                val socketTimeout = SocketTimeout(socket)
                val rawSource = socket.getInputStream()
                val socketSource = SocketSource(rawSource, socketTimeout)
                return BufferedSocketSource(socketTimeout, socketSource)
            }
        /**
         * The completion handler is built from the completer and deferred together, linking
         * deferred's completion to the returned future.
         */
        @JvmStatic fun asListenableFuture(deferred: FlagParcelable): CompleterFuture {
                // The completer and future point at each other; the cancellation floor is set
                // before the future is built.
                val completer = FutureCompleter()
                // Each call gets a fresh SettableResult as its cancellation floor, never shared
                // between futures.
                completer.cancellationFloor = SettableResult()
                val future = CompleterFuture(completer)
                completer.future = future
                completer.tag = w3.a_2::class.java
                try {
                    deferred.invokeOnCompletion(false,
                        true,
                        e_2(5, completer, deferred)
                    )
                    // The tag is replaced only after the completion handler registers; if
                    // registration throws, the future fails with that exception instead.
                    completer.tag = "Deferred.asListenableFuture"
                } catch (e: Exception) {
                    // Callers therefore get a failed future back rather than a thrown exception.
                    future.delegate.setException(e)
                }
                return future
            }
        @JvmStatic fun captureMessage(message: String) {
                u4_2.d().a(message)
            }
        /**
         * Walks included modules depth first; the linked set keeps first-seen order and drops
         * repeats, though an included cycle still recurses without end.
         */
        @JvmStatic fun flattenModules(modules: List<*>, result: LinkedHashSet<DependencyModule>) {
                @Suppress("UNCHECKED_CAST")
                for (module in modules as List<DependencyModule>) {
                    // For example, if A includes B and C and B also includes C, the result is A,
                    // B, C; C is visited twice but kept once, at its first position.
                    result.add(module)
                    flattenModules(module.includedModules, result)
                }
            }
        @JvmStatic fun getKoinInstance(clazz: Class<*>): Any? {
                // The Java class is turned into a KClass, the form passed to the root scope
                // lookup.
                val kotlinClass: KClass<*> = clazz.kotlin
                val application = InjectorHolder.application
                    ?: throw IllegalStateException("KoinApplication has not been started")
                // Throws before lookup when no injector application has been started.
                return (application.injector as Injector).rootScope.get(null, kotlinClass, null)
            }
        /**
         * isSecure is passed unchanged to both decoder queries.
         */
        @JvmStatic fun getAvcHardwareLevel(isSecure: Boolean): Int {
                try {
                    val formatBuilder = q_2()
                    // If the built format's sampleMimeType is null, no decoder is queried and 0 is
                    // returned.
                    formatBuilder.m = m0_2.n("video/avc")
                    val format = r_2(formatBuilder)
                    val sampleMimeType = format.n
                    if (sampleMimeType != null) {
                        val avcDecoderInfos =
                            MediaCodecUtil.getDecoderInfos(sampleMimeType, isSecure, false)
                        val alternativeMimeType = MediaCodecUtil.getAlternativeCodecMimeType(format)
                        val alternativeAvcDecoderInfos =
                            if (alternativeMimeType == null) ArrayImmutableSequence.EMPTY
                            else MediaCodecUtil.getDecoderInfos(alternativeMimeType, isSecure, false)
                        // Decoders for the main AVC type come first, then those for any
                        // alternative type.
                        val builder = ImmutableSequence.builder()
                        builder.addAll(avcDecoderInfos)
                        builder.addAll(alternativeAvcDecoderInfos)
                        val decoderInfos = builder.build()
                        // A decoder missing capabilities, video capabilities or any performance
                        // point is skipped, and the loop moves on to the next one.
                        for (i in 0 until decoderInfos.itemCount) {
                            val capabilities = (decoderInfos.get(i) as DecoderInfo).capabilities
                            if (capabilities != null) {
                                val videoCapabilities = capabilities.videoCapabilities
                                if (videoCapabilities != null) {
                                    val performancePoints = videoCapabilities.supportedPerformancePoints
                                    // Only the first decoder that reports performance points
                                    // decides the level; later decoders are never checked.
                                    if (performancePoints != null && performancePoints.isNotEmpty()) {
                                        // The helper is initialized before the expected point is
                                        // read, and only once a decoder with points is reached.
                                        VideoPerformancePointHelper.initialize()
                                        val point = VideoPerformancePointHelper.getHardwareSupportPerformancePoint()
                                        // Return the level depending on whether any performance point supports
                                        // the device's expected streaming configuration.
                                        for (performancePoint in performancePoints) {
                                            // For example, if the first decoder reporting points
                                            // lists three and the second of them covers the
                                            // expected point, the result is 2. If none covers it,
                                            // the result is 1, whatever later decoders report.
                                            if (performancePoint.covers(point)) {
                                                // 2 means a point covers the expected configuration,
                                                // 1 means points exist but none cover it, 0 means no
                                                // decoder reported points or the query failed.
                                                return 2
                                            }
                                        }
                                        return 1
                                    }
                                }
                            }
                        }
                    }
                } catch (e: DecoderQueryException) {
                }
                // Reached when the format has no sample MIME type, when no decoder reports points,
                // or when a DecoderQueryException is caught and discarded.
                return 0
            }
        /**
         * The branches are tested in order, so the two wrapper types are matched before the
         * Serializable check and an already wrapped value is never wrapped a second time.
         */
        @JvmStatic fun ensureSerializable(l: DatabaseHelper): DatabaseHelper {
                // Values already wrapped pass through unchanged; serializable ones get
                // SerializableWrapper, all others LocationDefaults.
                return when (l) {
                    is LocationDefaults -> l
                    is SerializableWrapper -> l
                    is Serializable -> SerializableWrapper(l)
                    else -> LocationDefaults(l)
                }
            }
        @JvmStatic fun readForeignKeyList(cursor: Cursor): List<ForeignKey> {
            // Columns come from a foreign key list query; ids and sequence numbers are read as
            // ints, endpoints as strings.
            val idColumnIndex = cursor.getColumnIndex("id")
            val seqColumnIndex = cursor.getColumnIndex("seq")
            val fromIdColumnIndex = cursor.getColumnIndex("from")
            val toIdColumnIndex = cursor.getColumnIndex("to")

            return buildList {
                // Reading starts from the cursor's current position. An empty or already exhausted
                // cursor yields an empty list, and each remaining row gives one ForeignKey in
                // cursor order.
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(idColumnIndex)
                    val seq = cursor.getInt(seqColumnIndex)
                    val fromId = cursor.getString(fromIdColumnIndex)
                    val toId = cursor.getString(toIdColumnIndex)
                    // Constructor order differs from read order: fromId comes first, then id, seq
                    // and toId.
                    add(ForeignKey(fromId, id, seq, toId))
                }
            }.x()
        }
    }
}
