// Built in part: getTargetSdkVersion, getAppVersionCode and the statics that compile on the real
// libraries (hex, Guava's checks and DoubleUtils, EdgeEffectCompat, TextInputLayout icon helpers,
// immersive mode, getOperatorName, ...) stand in src/main/java/app/executors/AppUtils.kt.
package app.executors

import android.database.Cursor
import android.view.View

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

import meteor.test.and.grade.internet.connection.speed.R

import app.di.DatabaseHelper
import app.di.LocationDefaults
import app.di.SerializableWrapper

import callbacks.Consumer
import futures.CompleterFuture
import futures.FutureCompleter
import futures.SettableResult
import inject.InjectorHolder
import injector.Injector
import media.VideoPerformancePointHelper
import modules.DependencyModule
import registry.StateRegistryOwner
import schema.ForeignKey
import schema.IndexInfo
import segments.SeekRequest
import segments.SegmentIndex
import segments.SegmentRange
import sqlite.SqliteDatabase

import java.io.IOException
import java.io.Serializable
import java.net.Socket
import java.util.LinkedHashSet
import java.util.TreeMap

import javax.net.ssl.SSLPeerUnverifiedException

import kotlin.reflect.KClass

import collect.ArrayImmutableSequence
import collect.ImmutableSequence



abstract class AppUtils {
    abstract fun dispatchItems(p0: ArrayList<Any?>)

    @Throws(SSLPeerUnverifiedException::class)
    abstract fun verifyPeerCertificates(host: String, certs: List<Any?>): List<Any?>

    abstract fun getStatusCode(): Int

    abstract val isEnabled: Boolean

    companion object {
        @JvmStatic fun toRealSource(source: SocketSource): SessionTimer {
                return SessionTimer(source)
            }
        @JvmStatic fun toRealSink(sink: DataSink): SinkWrapper {
                return SinkWrapper(sink)
            }
        @Throws(IOException::class)
        @JvmStatic fun openSocketSink(socket: Socket): BufferedSocketSink {
                // One timeout object is shared by the inner sink and the buffered wrapper so both
                // see the same deadlines.
                val socketTimeout = SocketTimeout(socket)
                val rawSink = socket.getOutputStream()
                val socketSink = SocketSink(rawSink, socketTimeout)
                return BufferedSocketSink(socketTimeout, socketSink)
            }
        @Throws(IOException::class)
        @JvmStatic fun openSocketSource(socket: Socket): BufferedSocketSource {
                val socketTimeout = SocketTimeout(socket)
                val rawSource = socket.getInputStream()
                val socketSource = BufferedSocketSource(rawSource, socketTimeout)
                return BufferedSocketSource(socketTimeout, socketSource)
            }
        @JvmStatic fun asListenableFuture(deferred: FlagParcelable): CompleterFuture {
                // The completer and future point at each other; the cancellation floor is set
                // before the future is built.
                val completer = FutureCompleter()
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
                    result.add(module)
                    flattenModules(module.includedModules, result)
                }
            }
        @JvmStatic fun getKoinInstance(clazz: Class<*>): Any? {
                val kotlinClass: KClass<*> = clazz.kotlin
                val application = InjectorHolder.application
                    ?: throw IllegalStateException("KoinApplication has not been started")
                // Throws before lookup when no injector application has been started.
                return (application.injector as Injector).rootScope.get(null, kotlinClass, null)
            }
        @JvmStatic fun setViewTreeSavedStateOwner(view: View, savedStateRegistryOwner: StateRegistryOwner?) {
                view.setTag(R.id.view_tree_saved_state_registry_owner, savedStateRegistryOwner)
            }
        @JvmStatic fun getAvcHardwareLevel(isSecure: Boolean): Int {
                try {
                    val formatBuilder = q_2()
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
                        for (i in 0 until decoderInfos.itemCount) {
                            val capabilities = (decoderInfos.get(i) as DecoderInfo).capabilities
                            if (capabilities != null) {
                                val videoCapabilities = capabilities.videoCapabilities
                                if (videoCapabilities != null) {
                                    val performancePoints = videoCapabilities.supportedPerformancePoints
                                    // Only the first decoder that reports performance points
                                    // decides the level; later decoders are never checked.
                                    if (performancePoints != null && performancePoints.isNotEmpty()) {
                                        VideoPerformancePointHelper.initialize()
                                        val point = VideoPerformancePointHelper.getHardwareSupportPerformancePoint()
                                        // Return the level depending on whether any performance point supports
                                        // the device's expected streaming configuration.
                                        for (performancePoint in performancePoints) {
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
                return 0
            }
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
        @JvmStatic fun emitItemRange(segmentIndex: SegmentIndex, i: Int, consumer: Consumer<SegmentRange>) {
            val startTimeUs = segmentIndex.getTime(i)
            val urls = segmentIndex.getItems(startTimeUs)
            if (urls.isNotEmpty()) {
                // The last item has no following start time to end it, so one with content cannot
                // be given a duration.
                if (i == segmentIndex.getCount() - 1) {
                    throw IllegalStateException()
                }
                val endTimeUs = segmentIndex.getTime(i + 1)
                val durationUs: Long = endTimeUs - segmentIndex.getTime(i)
                // Items with zero or negative length are skipped rather than emitted.
                if (durationUs > 0) {
                    consumer.accept(SegmentRange(startTimeUs, durationUs, urls))
                }
            }
        }
        @JvmStatic fun emitSegments(segmentIndex: SegmentIndex, position: SeekRequest, consumer: Consumer<SegmentRange>) {
            // A time of -9223372036854775807 means no requested position, so emission starts from
            // the first item with no partial piece.
            val timeUs: Long = position.timeUs
            var startIndex = 0
            if (timeUs != -9223372036854775807L) {
                startIndex = segmentIndex.findIndex(timeUs)
                if (startIndex == -1) {
                    // With no item found for the time, startIndex moves past the end, so the
                    // forward loop emits nothing.
                    startIndex = segmentIndex.getCount()
                }
                // Start at the item that begins exactly at the requested time.
                if (startIndex > 0 && segmentIndex.getTime(startIndex - 1) == timeUs) {
                    startIndex--
                }
            }
            // Emits the part of the item in progress at the requested time first, if any.
            val partStartIndex =
                if (timeUs != -9223372036854775807L && startIndex < segmentIndex.getCount()) {
                    val urls = segmentIndex.getItems(timeUs)
                    val endTimeUs: Long = segmentIndex.getTime(startIndex)
                    if (!urls.isEmpty() && position.timeUs < endTimeUs) {
                        consumer.accept(SegmentRange(position.timeUs, endTimeUs - position.timeUs, urls))
                        true
                    } else false
                } else false
            for (i in startIndex until segmentIndex.getCount()) {
                emitItemRange(segmentIndex, i, consumer)
            }
            if (!position.includeEarlier) {
                return
            }
            // When a partial range was emitted, the item holding the requested time is left out
            // here and emitted as its leading part at the end.
            val endIndex = startIndex - (if (partStartIndex) 1 else 0)
            for (i in 0 until endIndex) {
                emitItemRange(segmentIndex, i, consumer)
            }
            if (partStartIndex) {
                val urls = segmentIndex.getItems(timeUs)
                val segmentStartTimeUs: Long = segmentIndex.getTime(endIndex)
                // The leading part spans from that item's start up to the requested time, e.g.
                // item at 10s and request at 14s gives 4s.
                val durationUs: Long = timeUs - segmentIndex.getTime(endIndex)
                consumer.accept(
                    SegmentRange(
                        segmentStartTimeUs,
                        durationUs,
                        urls
                    )
                )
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
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(idColumnIndex)
                    val seq = cursor.getInt(seqColumnIndex)
                    val fromId = cursor.getString(fromIdColumnIndex)
                    val toId = cursor.getString(toIdColumnIndex)
                    add(ForeignKey(fromId, id, seq, toId))
                }
            }.x()
        }
        @JvmStatic fun readIndexInfo(db: SqliteDatabase, table: String, unique: Boolean): IndexInfo? {
            // The table name is placed in backticks so names with spaces or keywords still parse.
            val cursor = db.query("PRAGMA index_xinfo(`$table`)")
            return cursor.use { cursor ->
                val seqNoColumnIndex = cursor.getColumnIndex("seqno")
                val cidColumnIndex = cursor.getColumnIndex("cid")
                val indexColumnIndex = cursor.getColumnIndex("name")
                val orderColumnIndex = cursor.getColumnIndex("desc")

                // If any expected column is missing, no index info is produced.
                if (seqNoColumnIndex == -1 || cidColumnIndex == -1 || indexColumnIndex == -1 || orderColumnIndex == -1) {
                    return@use null
                }

                // Read each column 'seqno => columnName' map to produce index columns
                val columns = TreeMap<Int, String>()
                val orders = TreeMap<Int, String>()

                while (cursor.moveToNext()) {
                    // ignore columns which aren't a Column eg. COALESCE AND LIKELY
                    val cid = cursor.getInt(cidColumnIndex)
                    if (cid < 0) continue

                    val seqNo = cursor.getInt(seqNoColumnIndex)
                    val columnName = cursor.getString(indexColumnIndex)
                    // A positive desc value marks a descending column; zero means ascending.
                    val desc = cursor.getInt(orderColumnIndex) > 0
                    columns[seqNo] = columnName
                    orders[seqNo] = if (desc) "DESC" else "ASC"
                }

                return@use IndexInfo(table, unique, columns.values.toList(), orders.values.toList())
            }
        }
    }
}
