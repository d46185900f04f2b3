/*
 * Routes callbacks from several unrelated interfaces to a single stored target and picks behaviour
 * by casting that target to whatever type the called method needs. Every method casts target
 * without checking, so the object must match the callbacks actually invoked, or the call fails
 * with ClassCastException. Traceroute callbacks forward log lines and results to a TracerouteTask.
 * Store calls delegate to a DelegatingStore, consolidation callbacks run RecordingsConsolidation,
 * and HLS callbacks act on q_2. The largest part feeds Matroska elements into a MatroskaParser and
 * keeps block progress in the parser's own fields so that later calls resume it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.parser

// The remainder of TypedHandler: the UDP test's result handler, a locale's country code (kind 14),
// media3's command flags (kind 5), SntpClient's load callback, DrawerLayout's dismiss action and
// PsshAtom's constructor (kind 29) are built in src/main/java/app/parser/TypedHandler.kt.

import android.media.AudioAttributes
import android.os.BadParcelableException
import android.os.Build
import android.os.NetworkOnMainThreadException
import android.os.RemoteException
import android.util.Pair
import androidx.media3.common.b1_2
import androidx.media3.common.h_2
import androidx.media3.common.n0_2
import androidx.media3.exoplayer.hls.i_2
import androidx.media3.exoplayer.hls.w_2
import audio.AudioAttributesApi29
import bundle.BundleResult2
import com.google.android.gms.internal.measurement.c1_2
import com.google.android.gms.internal.measurement.e1_2
import com.google.android.gms.internal.measurement.g1_2
import com.opensignal.sdk.data.traceroute.TracerouteListener
import consolidation.ConsolidationTrigger
import datausage.DataUsageLimitsRepository
import ebml.MatroskaParser
import ebml.MatroskaTrack
import events.TracerouteFinishEvent
import extractor.EncryptionData
import extractor.MediaInput
import flow.DataFlow
import io.sentry.android.core.b0_2
import measurement.MeasurementEventListener
import recordings.RecordingsConsolidation
import reporting.DefaultErrorReporter
import result.TestResult
import source.ContinueLoadingCallback
import source.LoadableSource
import source.TrackGroupList
import speedtest.SpeedTestRunner
import speedtest.TestState
import store.DelegatingStore
import store.Store
import traceroute.TracerouteTask
import transform.UpdateTransform
import java.util.Arrays
import java.util.HashSet
import java.util.Objects
import kotlin.coroutines.jvm.internal.ContinuationImpl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * kind is fixed at construction, but target is a public mutable field, so replacing it changes the
 * object that every cast below works on.
 */
class TypedHandler private constructor(@JvmField val kind: Int, @JvmField var target: Any?) :
    i_2, ContinueLoadingCallback, Store, TracerouteListener, ConsolidationTrigger {

    // ---- secondary ctors ----
    constructor(target: Any?, kind: Int) : this(kind, target)
    /**
     * A repository always gets kind 2, with the repository itself as target.
     */
    constructor(dataUsageLimitsRepository: DataUsageLimitsRepository) : this(2, dataUsageLimitsRepository)
    /**
     * kind selects the default target: 7 gets a specific object (5 and 9 are built), and every
     * other value gets an empty HashSet.
     */
    constructor(i: Int) : this(i, when (i) {
        7 -> androidx.media3.exoplayer.hls.c_2(1f, 5, false)
        else -> HashSet<Any>()
    })
    /**
     * The target comes from buildAudioAttributes, so every handler built this way holds attributes
     * with the same settings for kind 4.
     */
    constructor(attributes: androidx.media3.common.d_2) : this(4, buildAudioAttributes())
    /**
     * Kind 11 wraps the DelegatingStore that getData and updateData cast target back to.
     */
    constructor(delegate: DelegatingStore) : this(11, delegate)

    /**
     * Forwards a progress line to the task as a PROGRESS event. The other lifecycle callbacks
     * follow the same pattern and differ only in the event name.
     */
    override fun onProgress(logMessage: String) {
        val task = target as TracerouteTask
        val sb = StringBuilder()
        sb.append(task.tag()).append(" onProgress() called with: logMessage = ").append(logMessage)
        task.sendEvent("PROGRESS", logMessage)
    }

    /**
     * Errors are not thrown. They are passed on as an ERROR event that carries the same message.
     */
    override fun onError(logMessage: String) {
        val task = target as TracerouteTask
        val sb = StringBuilder()
        sb.append(task.tag()).append(" onError() called with: logMessage = ").append(logMessage)
        task.sendEvent("ERROR", logMessage)
    }

    /**
     * STOP carries only the log line. Parsed traceroute output is handled separately by onResult.
     */
    override fun onFinish(logMessage: String) {
        val task = target as TracerouteTask
        val sb = StringBuilder()
        sb.append(task.tag()).append(" onFinish() called with: logMessage = ").append(logMessage)
        task.sendEvent("STOP", logMessage)
    }

    /**
     * This and onConsolidationRetry both call consolidate, so a retry is handled exactly like a
     * first request.
     */
    override fun onConsolidationRequested() {
        val recordingsConsolidationV2 = this.target as RecordingsConsolidation
        recordingsConsolidationV2.consolidate()
    }

    /**
     * The period is passed to J's onContinueLoadingRequested in place of the source, so the source
     * argument is only cast here.
     */
    override fun onContinueLoadingRequested(source: LoadableSource) {
        val wrapper = source as w_2
        val hlsMediaPeriod = this.target as androidx.media3.exoplayer.hls.q_2
        hlsMediaPeriod.J.onContinueLoadingRequested(hlsMediaPeriod)
    }

    /**
     * Returns the delegate's data flow unchanged.
     */
    override fun getData(): DataFlow {
        return (target as DelegatingStore).data
    }

    /**
     * The function is wrapped in an UpdateTransform before delegating. The continuation is passed
     * straight through, and the delegate's return value is returned as is.
     */
    override fun updateData(function: Function2<*, *, *>, continuation: ContinuationImpl): Any? {
        return (target as DelegatingStore).updateData(UpdateTransform(function, null, 0), continuation)
    }

    override fun onConsolidationRetry() {
        val recordingsConsolidationV2 = this.target as RecordingsConsolidation
        recordingsConsolidationV2.consolidate()
    }

    /**
     * Blocks the calling thread for 500 ms after every poll, so the total wait grows with the
     * length of the download phase.
     */
    fun completeJob(jobId: String) {
        val runner = target as SpeedTestRunner
        val session = runner.session
        val current = session.state
        // state starts as DOWNLOAD_RUNNING so it can first be compared with the session's state
        // and then drive the loop condition.
        var state = TestState.DOWNLOAD_RUNNING
        // Polling only happens when the download phase is running. From any other state the job
        // jumps straight to COMPLETED.
        if (current == state) {
            Objects.toString(current)
            // Poll every 500 ms until the download phase ends, reporting each state.
            while (state == TestState.DOWNLOAD_RUNNING) {
                state = runner.pollState()
                // The session gets the new state before the sleep, so it is up to 500 ms ahead of
                // the listener notification.
                session.state = state
                Thread.sleep(500L)
                // With no listener, the states are still written to the session.
                runner.listener?.onStateChanged(state, session.result)
                Objects.toString(state)
            }
        }
        // The listener receives the old result before it is replaced with a fresh TestResult.
        runner.listener?.onStateChanged(TestState.COMPLETED, session.result)
        session.result = TestResult()
        // COMPLETED is written only after the result has been reset, so a reader that sees
        // COMPLETED also sees the fresh TestResult.
        session.state = TestState.COMPLETED
    }

    /**
     * Merges the track groups of every wrapper in M into one TrackGroupList on the period, then
     * signals onPrepared. This happens only once the countdown in K is exhausted.
     */
    fun buildTrackGroups() {
        val hlsMediaPeriod = target as androidx.media3.exoplayer.hls.q_2
        // Each call counts down one pending item. Only the call that brings the counter to 0 or
        // below builds the groups and calls onPrepared.
        val pending = --hlsMediaPeriod.K
        if (pending > 0) {
            return
        }
        val wrappers = hlsMediaPeriod.M
        var totalTrackGroupCount = 0
        // In the first pass the total is counted so the array can be sized exactly. The second
        // pass then fills it in wrapper order.
        for (wrapper in wrappers) {
            wrapper.f()
            totalTrackGroupCount += wrapper.Z.length
        }
        // For example, wrappers holding 2 and 3 groups give an array of 5. The first wrapper fills
        // slots 0 and 1, and the second fills slots 2 to 4.
        val trackGroups = arrayOfNulls<b1_2>(totalTrackGroupCount)
        // Both passes walk M in the same order, so the first pass's count matches exactly the
        // slots the second pass fills and no entry stays null.
        val allWrappers = hlsMediaPeriod.M
        var trackGroupIndex = 0
        for (wrapper in allWrappers) {
            wrapper.f()
            val wrapperTrackGroupCount = wrapper.Z.length
            var index = 0
            while (index < wrapperTrackGroupCount) {
                wrapper.f()
                // trackGroupIndex keeps counting across wrappers, while index restarts at 0 for
                // each wrapper.
                trackGroups[trackGroupIndex] = wrapper.Z.get(index)
                index++
                trackGroupIndex++
            }
        }
        // L is assigned before onPrepared so that the callback already sees the finished list.
        hlsMediaPeriod.L = TrackGroupList(trackGroups)
        hlsMediaPeriod.J.onPrepared(hlsMediaPeriod)
    }

    /**
     * Registers a listener at most once. It pairs the listener with a c_2 wrapper kept in sdk.e,
     * then tries to register that wrapper through sdk.h and otherwise passes a g1_2 to sdk.e.
     */
    fun addEventListener(listener: MeasurementEventListener) {
        val sdk = this.target as e1_2
        val wrapper = synchronized(sdk.e) {
            // The duplicate check and the insert share one lock, so the same listener is never
            // added twice. A repeat only logs and returns.
            for (i in 0 until sdk.e.size) {
                // Listeners are matched with equals on the pair's first element, so two equal
                // listener objects count as one registration.
                if (listener == (sdk.e.get(i) as Pair<*, *>).first) {
                    b0_2.p(sdk.a, "OnEventListener already registered.")
                    return
                }
            }
            // The c_2 stored in the list is the same object returned from the lock, so both
            // registration paths use the wrapper kept for this listener.
            val created = c1_2(listener)
            sdk.e.add(Pair(listener, created))
            created
        }
        // Registration happens outside the lock. If sdk.h is null or the direct call throws one of
        // the listed exceptions, control falls through to sdk.e below.
        if (sdk.h != null) {
            try {
                sdk.h.registerOnMeasurementEventListener(wrapper)
                // A successful direct registration returns here. Only the caught exception types
                // fall through to the fallback, and any other exception propagates to the caller.
                return
            } catch (e: NullPointerException) {
                b0_2.p(sdk.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            } catch (e: SecurityException) {
                b0_2.p(sdk.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            } catch (e: BadParcelableException) {
                b0_2.p(sdk.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            } catch (e: NetworkOnMainThreadException) {
                b0_2.p(sdk.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            } catch (e: IllegalArgumentException) {
                b0_2.p(sdk.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            } catch (e: IllegalStateException) {
                b0_2.p(sdk.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            } catch (e: UnsupportedOperationException) {
                b0_2.p(sdk.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            } catch (e: RemoteException) {
                b0_2.p(sdk.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            }
        }
        // The fallback receives the sdk, the same wrapper and the value 2.
        sdk.e(g1_2(sdk, wrapper, 2))
    }

    /**
     * Stores the endpoint on the task so that onResult can copy it into the finish event.
     */
    override fun onEndpoint(endpoint: String) {
        val task = this.target as TracerouteTask
        val sb = StringBuilder()
        sb.append(task.tag())
            .append(" onEndpoint() called with: endpoint = ").append(endpoint)
        task.endpoint = endpoint
    }

    /**
     * Stores the resolved address, which onResult later copies into the finish event next to the
     * endpoint.
     */
    override fun onEndpointResolved(ipAddress: String) {
        val task = this.target as TracerouteTask
        val sb = StringBuilder()
        sb.append(task.tag())
            .append(" onEndpointResolved() called with: ipAddress = ").append(ipAddress)
        task.ipAddress = ipAddress
    }

    /**
     * Parses the result and appends it to the task's results. It then builds a
     * TracerouteFinishEvent from the raw string and reports it whether or not parsing succeeded.
     */
    override fun onResult(jsonStringResult: String) {
        val task = this.target as TracerouteTask
        task.tag()
        try {
            // A result that is not valid JSON is reported but not stored. The finish event below
            // is still sent with the raw string.
            val jsonObject = JSONObject(jsonStringResult)
            // Metadata is added before the object is appended, so the stored entry already
            // contains it.
            task.addMetadata(jsonObject)
            (task.results as JSONArray).put(jsonObject)
        } catch (e: JSONException) {
            (task.crashReporter as DefaultErrorReporter).report(e)
            task.tag()
            e.toString()
        }
        // These values come from earlier onEndpoint and onEndpointResolved calls on the same task.
        val endpoint = task.endpoint as String?
        val ipAddress = task.ipAddress as String?
        val event = TracerouteFinishEvent(task.resultId(), task.taskId, task.name,
            task.jobName, task.jobType, task.clock.currentTimeMillis(), jsonStringResult, endpoint, ipAddress)
        // Without a resultListener, the event is built but not delivered anywhere.
        task.resultListener?.onTaskResult(task.jobName, event)
    }

    /**
     * START is the first lifecycle event name sent through sendEvent for a run.
     */
    override fun onStart(logMessage: String) {
        val task = this.target as TracerouteTask
        val sb = StringBuilder()
        sb.append(task.tag()).append(" onStart() called with: logMessage = ").append(logMessage)
        task.sendEvent("START", logMessage)
    }

    companion object {
        /**
         * The attributes use content type 0, flags 0 and usage 1.
         */
        private fun buildAudioAttributes(): AudioAttributes {
            val builder = AudioAttributes.Builder()
                .setContentType(0).setFlags(0).setUsage(1)
            val sdk = Build.VERSION.SDK_INT
            // The capture policy is applied only on API 29 and above, and the two c_2 calls only
            // on API 32 and above.
            if (sdk >= 29) {
                // The builder is modified in place before build, so the policy applied here
                // becomes part of the returned attributes.
                AudioAttributesApi29.applyCapturePolicy(builder)
            }
            if (sdk >= 32) {
                androidx.media3.common.c_2.k(builder)
                androidx.media3.common.c_2.e(builder)
            }
            return builder.build()
        }

        @JvmStatic
        fun reportProgress(current: Long, total: Long, elapsed: Long, info: BundleResult2?) {
            if (info != null) {
                val label = info.label
            }
            // Integer division truncates, so current 3 of total 7 gives 300 / 7 = 42.
            val percent = current * 100 / total
        }
    }

    /**
     * Consumes the element body of the given id from input. Ids 161 and 163 go through the
     * resumable block state machine. Id 165 reads or skips additional data. The remaining ids fill
     * fields of the current track or the seek entry, and an unknown id throws.
     */
    @Throws(n0_2::class)
    fun parseBlock(id: Int, size: Int, input: MediaInput) {
        val parser = target as MatroskaParser
        val varReader = parser.varintReader
        val tracks = parser.tracks
        val scratch = parser.seekIdScratch
        val bytes = parser.scratch
        // Every id other than 161 and 163 is handled in this branch, which returns at its end
        // without touching blockState.
        if (id != 161 && id != 163) {
            if (id == 165) {
                // Additional data is only handled after a block header has been parsed (state 2).
                // Only id 4 on a V_VP9 track is kept; anything else is skipped so the input stays
                // aligned.
                if (parser.blockState == 2) {
                    // The track is looked up by the number that the block state machine stored in
                    // blockTrackNumber.
                    val track = tracks.get(parser.blockTrackNumber) as MatroskaTrack?
                    if (parser.blockAdditionalId == 4 && "V_VP9" == track!!.codecId) {
                        val additionalData = parser.blockAdditionalData
                        additionalData.reset(size)
                        input.readFully(additionalData.data, 0, size)
                    } else {
                        input.skipFully(size)
                    }
                }
            } else {
                when (id) {
                    16877 -> {
                        // assertInTrackEntry runs before currentTrack is read, and every
                        // track-level element below follows that order.
                        parser.assertInTrackEntry(id)
                        val track = parser.currentTrack
                        // Only 'dvvC' and 'dvcC' extra data is kept.
                        if (track.blockAddIdType != 1685485123 && track.blockAddIdType != 1685480259) {
                            input.skipFully(size)
                        } else {
                            // A new array of exactly size bytes is allocated each time and
                            // replaces any earlier one on the track.
                            track.dolbyVisionConfigBytes = ByteArray(size)
                            input.readFully(track.dolbyVisionConfigBytes, 0, size)
                        }
                    }
                    16981 -> {
                        parser.assertInTrackEntry(id)
                        parser.currentTrack.sampleStrippedBytes = ByteArray(size)
                        input.readFully(parser.currentTrack.sampleStrippedBytes, 0, size)
                    }
                    18402 -> {
                        // The key id is read before assertInTrackEntry, so its bytes are already
                        // consumed if the assertion throws.
                        val keyId = ByteArray(size)
                        input.readFully(keyId, 0, size)
                        parser.assertInTrackEntry(id)
                        // The track's crypto data is replaced by an EncryptionData built from mode
                        // 1, this key id and two zeros.
                        parser.currentTrack.cryptoData = EncryptionData(1, keyId, 0, 0)
                    }
                    21419 -> {
                        // SeekID values are at most 4 bytes and are right-aligned in the 4-byte
                        // scratch, so a short ID reads as a smaller unsigned int. For example,
                        // size 2 with bytes 0x12 0x34 lands at offsets 2..3 and reads as 0x1234 =
                        // 4660.
                        if (size < 0 || size > 4 || scratch.data.size < 4) {
                            throw n0_2.a("Invalid SeekID size: " + size, null)
                        }
                        // Zeroing is needed because a previous SeekID may have left higher bytes
                        // that a shorter ID would not overwrite.
                        for (index in scratch.data.indices) {
                            scratch.data[index] = 0.toByte()
                        }
                        input.readFully(scratch.data, 4 - size, size)
                        scratch.setPosition(0)
                        // The value feeds seekEntryId, which pairs with seekEntryPosition set by
                        // element 21420 in readIntegerElement.
                        parser.seekEntryId = scratch.readUnsignedInt().toInt()
                    }
                    25506 -> {
                        parser.assertInTrackEntry(id)
                        parser.currentTrack.codecPrivate = ByteArray(size)
                        input.readFully(parser.currentTrack.codecPrivate, 0, size)
                    }
                    30322 -> {
                        parser.assertInTrackEntry(id)
                        parser.currentTrack.projectionData = ByteArray(size)
                        input.readFully(parser.currentTrack.projectionData, 0, size)
                    }
                    else -> throw n0_2.a("Unexpected id: " + id, null)
                }
            }
            return
        }
        // blockState is 0 before the track number is read, 1 before the block header is read, and
        // 2 while samples are written. It is stored on the parser, so calls continue from where
        // the last one stopped.
        if (parser.blockState == 0) {
            // The track number is a varint of at most 8 bytes. Its length is kept so it can be
            // subtracted from the element size later.
            parser.blockTrackNumber = varReader.readUnsignedVarint(input, false, true, 8).toInt()
            // For example, a track number of 1 is encoded in one byte, so blockTrackNumberLength
            // becomes 1.
            parser.blockTrackNumberLength = varReader.lastLength
            // The duration is reset to one above Long.MIN_VALUE for each new block.
            parser.blockDurationUs = -9_223_372_036_854_775_807L
            parser.blockState = 1
            // Resetting the scratch lets later readScratch calls fill it from index 0, so header
            // byte i always sits at data[i].
            bytes.reset(0)
        }
        val track = tracks.get(parser.blockTrackNumber) as MatroskaTrack?
        if (track == null) {
            // An unknown track is skipped using the element size minus the varint already
            // consumed. State returns to 0 so the next block starts fresh.
            input.skipFully(size - parser.blockTrackNumberLength)
            parser.blockState = 0
            return
        }
        track.output!!
        if (parser.blockState == 1) {
            // readScratch takes a total length, not an increment. A value of 3 means the scratch
            // then holds bytes 0 to 2: the timecode pair and the flags byte.
            parser.readScratch(input, 3)
            // Lacing is held in bits 1..2 of the flags byte, giving 0..3. For example, a flags
            // byte of 0x06 gives lacing 3.
            val lacing = (bytes.data[2].toInt() and 6) shr 1
            if (lacing == 0) {
                parser.blockSampleCount = 1
                var sizes = parser.blockSampleSizes
                if (sizes == null) {
                    sizes = IntArray(1)
                } else if (sizes.size < 1) {
                    // An existing array of length 0 is replaced by one of length 1, because max(0,
                    // 1) is 1.
                    sizes = IntArray(Math.max(sizes.size * 2, 1))
                }
                parser.blockSampleSizes = sizes
                // The sample takes the whole element except the track-number varint and 3 header
                // bytes: 2 for the timecode and 1 for flags.
                sizes[0] = size - parser.blockTrackNumberLength - 3
            } else {
                // Extends the scratch to 4 bytes so that data[3] holds the stored sample count.
                parser.readScratch(input, 4)
                // The stored count is one less than the real count, so a byte of 255 means 256
                // samples and a laced block always holds at least one.
                val sampleCount = (bytes.data[3].toInt() and 255) + 1
                parser.blockSampleCount = sampleCount
                var sizes = parser.blockSampleSizes
                if (sizes == null) {
                    // With no array yet, the new one is sized exactly to the sample count.
                    sizes = IntArray(sampleCount)
                } else if (sizes.size < sampleCount) {
                    // The replacement array is not copied from the old one, because every entry up
                    // to sampleCount is rewritten below. Doubling keeps reallocations rare.
                    sizes = IntArray(Math.max(sizes.size * 2, sampleCount))
                }
                parser.blockSampleSizes = sizes
                if (lacing != 2) {
                    if (lacing == 1) {
                        // Each size is a run of bytes summed together; a byte of 255 continues the run.
                        var sampleIndex = 0
                        var totalSize = 0
                        // Parsing starts after the 3 header bytes and the sample-count byte. The
                        // sizes are summed byte by byte, so 255, 255, 10 gives 520.
                        var headerSize = 4
                        while (sampleIndex < parser.blockSampleCount - 1) {
                            parser.blockSampleSizes[sampleIndex] = 0
                            var byteValue: Int
                            do {
                                headerSize++
                                parser.readScratch(input, headerSize)
                                // Masking with 255 turns the signed byte into 0 to 255, so a
                                // stored 0xFF reads as 255 rather than -1.
                                byteValue = bytes.data[headerSize - 1].toInt() and 255
                                parser.blockSampleSizes[sampleIndex] += byteValue
                            } while (byteValue == 255)
                            totalSize += parser.blockSampleSizes[sampleIndex]
                            sampleIndex++
                        }
                        // The last sample has no stored size. It takes what remains after the
                        // header and all earlier samples. For example, with size 1000, a 1-byte
                        // track number, headerSize 7 and earlier sizes totalling 600, it gets 392.
                        parser.blockSampleSizes[parser.blockSampleCount - 1] =
                            size - parser.blockTrackNumberLength - headerSize - totalSize
                    } else if (lacing == 3) {
                        // The first size is a plain varint, later sizes are signed differences to the previous one.
                        var sampleIndex = 0
                        var totalSize = 0
                        var headerSize = 4
                        while (sampleIndex < parser.blockSampleCount - 1) {
                            parser.blockSampleSizes[sampleIndex] = 0
                            // position is one past the first varint byte, so this read brings
                            // exactly that byte into the scratch.
                            var position = headerSize + 1
                            parser.readScratch(input, position)
                            // A zero first byte has no marker bit set, so no varint width can be
                            // derived from it.
                            if (bytes.data[headerSize].toInt() == 0) {
                                throw n0_2.a("No valid varint length mask found", null)
                            }
                            var readValue = 0L
                            var end = position
                            for (lengthIndex in 0 until 8) {
                                // This scans from bit 7 downward. The first set bit gives the
                                // width: a first byte of 0x40 matches at lengthIndex 1, so the
                                // varint is 2 bytes long.
                                val lengthMask = 1 shl 7 - lengthIndex
                                if ((bytes.data[headerSize].toInt() and lengthMask) != 0) {
                                    // The varint spans headerSize to end minus 1. For example,
                                    // headerSize 4 and lengthIndex 1 give position 5 and end 6,
                                    // covering bytes 4 and 5.
                                    end = position + lengthIndex
                                    parser.readScratch(input, end)
                                    // The marker bit is cleared so that only the value bits of the
                                    // first byte remain.
                                    readValue = (bytes.data[headerSize].toLong() and 255L) and lengthMask.inv().toLong()
                                    while (position < end) {
                                        readValue = readValue shl 8 or (bytes.data[position].toLong() and 255L)
                                        position++
                                    }
                                    if (sampleIndex > 0) {
                                        // Later sizes are stored biased so they can be negative,
                                        // with a bias of 2^(7n-1) - 1 for an n-byte varint. For 1
                                        // byte the bias is 63, so 0x80 becomes -63 and 0xBF
                                        // becomes 0. For 2 bytes the bias is 8191.
                                        readValue -= (1L shl lengthIndex * 7 + 6) - 1L
                                    }
                                    break
                                }
                            }
                            // This check runs before toInt() so an oversized value is rejected
                            // rather than silently truncated.
                            if (readValue < -2147483648L || readValue > 2147483647L) {
                                throw n0_2.a("EBML lacing sample size out of range.", null)
                            }
                            var sampleSize = readValue.toInt()
                            val sampleSizes = parser.blockSampleSizes
                            if (sampleIndex != 0) {
                                // For example, a previous size of 500 and a decoded difference of
                                // -20 give 480.
                                sampleSize += sampleSizes[sampleIndex - 1]
                            }
                            sampleSizes[sampleIndex] = sampleSize
                            totalSize += sampleSize
                            sampleIndex++
                            headerSize = end
                        }
                        // As with lacing 1, the final size is whatever remains after the header
                        // bytes and all earlier samples.
                        parser.blockSampleSizes[parser.blockSampleCount - 1] =
                            size - parser.blockTrackNumberLength - headerSize - totalSize
                    } else {
                        throw n0_2.a("Unexpected lacing value: " + lacing, null)
                    }
                } else {
                    // All samples share the same size.
                    val sampleSize = size - parser.blockTrackNumberLength - 4
                    val count = parser.blockSampleCount
                    Arrays.fill(sizes, 0, count, sampleSize / count)
                }
            }
            val header = bytes.data
            // header[0] is not masked, so its sign is kept and the timecode is a signed 16-bit
            // offset from the cluster time. For example, bytes 0xFF 0xFE give -2.
            val timecodeHigh = header[0].toInt() shl 8
            val timecode = (header[1].toInt() and 255) or timecodeHigh
            // The scaled offset is added to clusterTimecodeUs, which readIntegerElement sets from
            // element 231.
            parser.blockTimeUs = parser.clusterTimecodeUs + parser.scaleTimecodeToUs(timecode.toLong())
            var flags = 0
            // When this is set, every sample of the block gets flag 1. For id 163 the source is
            // the high bit of the flags byte.
            if (track.type == 2 || (id == 163 && (bytes.data[2].toInt() and 128) == 128)) {
                flags = 1
            }
            parser.blockFlags = flags
            // State 2 with index 0 marks the header as done, so a call that resumes the block goes
            // straight to writing samples.
            parser.blockState = 2
            parser.blockSampleIndex = 0
        }
        if (id == 163) {
            while (parser.blockSampleIndex < parser.blockSampleCount) {
                // writeSampleData is passed false here and true on the other path, and its return
                // value is passed on as the sample's byte count.
                val written = parser.writeSampleData(input, track, parser.blockSampleSizes[parser.blockSampleIndex], false)
                // Each laced sample is offset by its index times the track's default duration,
                // converted from ns to µs. For example, index 2 at 20,000,000 ns adds 40,000 µs.
                val sampleTimeUs = parser.blockTimeUs + parser.blockSampleIndex * track.defaultSampleDurationNs / 1000
                // Each sample is committed with the block's shared flags, its own time and the
                // byte count just written, with 0 as the final argument.
                parser.commitSampleToOutput(track, sampleTimeUs, parser.blockFlags, written, 0)
                ++parser.blockSampleIndex
            }
            // A state of 0 makes the next call read a fresh track number.
            parser.blockState = 0
        } else {
            while (parser.blockSampleIndex < parser.blockSampleCount) {
                val sampleSizes = parser.blockSampleSizes
                val index = parser.blockSampleIndex
                // On this path the planned size is replaced with the byte count actually written,
                // and blockState is left unchanged.
                sampleSizes[index] = parser.writeSampleData(input, track, sampleSizes[index], true)
                ++parser.blockSampleIndex
            }
        }
    }

    /**
     * Applies one integer element to parser state. Version and encoding elements only check for a
     * supported value and throw otherwise. Track elements write to currentTrack after
     * assertInTrackEntry. Block, cluster, cue and seek elements update the parser fields that
     * parseBlock reads.
     */
    @Throws(n0_2::class)
    fun readIntegerElement(id: Int, value: Long) {
        val parser = target as MatroskaParser
        when (id) {
            20529 -> {
                // Only order 0 is accepted.
                if (value != 0L) {
                    throw n0_2.a("ContentEncodingOrder " + value + " not supported", null)
                }
            }
            20530 -> {
                // Only scope 1 is accepted.
                if (value != 1L) {
                    throw n0_2.a("ContentEncodingScope " + value + " not supported", null)
                }
            }
            131 -> {
                parser.assertInTrackEntry(id)
                // parseBlock treats type 2 as a reason to set flag 1 on every sample of a block.
                parser.currentTrack.type = value.toInt()
            }
            136 -> {
                parser.assertInTrackEntry(id)
                // Only exactly 1 counts as set. Every other value clears the flag.
                parser.currentTrack.flagDefault = value == 1L
            }
            155 -> {
                // This replaces the value one above Long.MIN_VALUE that parseBlock writes at the
                // start of each block.
                parser.blockDurationUs = parser.scaleTimecodeToUs(value)
            }
            159 -> {
                parser.assertInTrackEntry(id)
                parser.currentTrack.channelCount = value.toInt()
            }
            176 -> {
                parser.assertInTrackEntry(id)
                parser.currentTrack.width = value.toInt()
            }
            179 -> {
                parser.assertInCues(id)
                // Cue times and cue cluster positions go into separate lists, each appended in
                // arrival order.
                parser.cueTimesUs.add(parser.scaleTimecodeToUs(value))
            }
            186 -> {
                parser.assertInTrackEntry(id)
                parser.currentTrack.height = value.toInt()
            }
            215 -> {
                parser.assertInTrackEntry(id)
                parser.currentTrack.number = value.toInt()
            }
            231 -> {
                // This is the base to which parseBlock adds each block's signed 16-bit timecode.
                parser.clusterTimecodeUs = parser.scaleTimecodeToUs(value)
            }
            238 -> {
                // parseBlock checks this value for id 165 while blockState is 2.
                parser.blockAdditionalId = value.toInt()
            }
            // Only the first cluster position per cue point is recorded. Later ones are ignored
            // while the flag is set.
            241 -> {
                if (!parser.seenClusterPositionForCurrentCuePoint) {
                    // assertInCues only runs for the first position of a cue point, because later
                    // ones skip the whole block.
                    parser.assertInCues(id)
                    parser.cueClusterPositions.add(value)
                    parser.seenClusterPositionForCurrentCuePoint = true
                }
            }
            251 -> {
                // This element only ever sets the flag to true, and the value itself is ignored.
                parser.blockHasReferenceBlock = true
            }
            16871 -> {
                parser.assertInTrackEntry(id)
                // parseBlock compares this value for element 16877 to decide whether to keep or
                // skip the extra data.
                parser.currentTrack.blockAddIdType = value.toInt()
            }
            16980 -> {
                if (value != 3L) {
                    throw n0_2.a("ContentCompAlgo " + value + " not supported", null)
                }
            }
            17029 -> {
                // Accepts 1 and 2 only.
                if (value < 1L || value > 2L) {
                    throw n0_2.a("DocTypeReadVersion " + value + " not supported", null)
                }
            }
            17143 -> {
                if (value != 1L) {
                    throw n0_2.a("EBMLReadVersion " + value + " not supported", null)
                }
            }
            18401 -> {
                if (value != 5L) {
                    throw n0_2.a("ContentEncAlgo " + value + " not supported", null)
                }
            }
            18408 -> {
                if (value != 1L) {
                    throw n0_2.a("AESSettingsCipherMode " + value + " not supported", null)
                }
            }
            21420 -> {
                // The position is stored relative to the segment content and is made absolute
                // here.
                parser.seekEntryPosition = value + parser.segmentContentPosition
            }
            21432 -> {
                val mode = value.toInt()
                parser.assertInTrackEntry(id)
                // Values other than 0, 1, 3 and 15 leave stereoMode unchanged.
                when (mode) {
                    0 -> parser.currentTrack.stereoMode = 0
                    1 -> parser.currentTrack.stereoMode = 2
                    3 -> parser.currentTrack.stereoMode = 1
                    15 -> parser.currentTrack.stereoMode = 3
                }
            }
            21680 -> {
                parser.assertInTrackEntry(id)
                parser.currentTrack.displayWidth = value.toInt()
            }
            21682 -> {
                parser.assertInTrackEntry(id)
                parser.currentTrack.displayUnit = value.toInt()
            }
            21690 -> {
                parser.assertInTrackEntry(id)
                parser.currentTrack.displayHeight = value.toInt()
            }
            21930 -> {
                parser.assertInTrackEntry(id)
                parser.currentTrack.flagForced = value == 1L
            }
            21938 -> {
                parser.assertInTrackEntry(id)
                val track = parser.currentTrack
                track.hasColorInfo = true
                // Setting bits per channel also marks the track as having colour info.
                track.bitsPerChannel = value.toInt()
            }
            21998 -> {
                parser.assertInTrackEntry(id)
                parser.currentTrack.maxBlockAdditionId = value.toInt()
            }
            22186 -> {
                parser.assertInTrackEntry(id)
                parser.currentTrack.codecDelayNs = value
            }
            22203 -> {
                parser.assertInTrackEntry(id)
                parser.currentTrack.seekPreRollNs = value
            }
            25188 -> {
                parser.assertInTrackEntry(id)
                parser.currentTrack.audioBitDepth = value.toInt()
            }
            30114 -> {
                parser.blockGroupDiscardPaddingNs = value
            }
            30321 -> {
                parser.assertInTrackEntry(id)
                // Only 0 to 3 are stored, and any other value leaves projectionType unchanged.
                when (value.toInt()) {
                    0 -> parser.currentTrack.projectionType = 0
                    1 -> parser.currentTrack.projectionType = 1
                    2 -> parser.currentTrack.projectionType = 2
                    3 -> parser.currentTrack.projectionType = 3
                }
            }
            2352003 -> {
                parser.assertInTrackEntry(id)
                // parseBlock multiplies this value by the sample index to offset the laced samples
                // of id 163 blocks.
                parser.currentTrack.defaultSampleDurationNs = value.toInt()
            }
            2807729 -> {
                // This value is stored as given.
                parser.timecodeScale = value
            }
            21945 -> {
                parser.assertInTrackEntry(id)
                // This swaps 1 and 2. Any other value leaves colorRange unchanged.
                when (value.toInt()) {
                    1 -> parser.currentTrack.colorRange = 2
                    2 -> parser.currentTrack.colorRange = 1
                }
            }
            21946 -> {
                parser.assertInTrackEntry(id)
                // A result of -1 leaves colorTransfer unchanged. Unlike colour space, this element
                // does not set hasColorInfo.
                val colorTransfer = h_2.g(value.toInt())
                if (colorTransfer != -1) {
                    parser.currentTrack.colorTransfer = colorTransfer
                }
            }
            21947 -> {
                parser.assertInTrackEntry(id)
                // hasColorInfo is set even when the colour space maps to -1 and is not stored.
                parser.currentTrack.hasColorInfo = true
                // When h_2.f returns -1, colorSpace keeps its previous value, but hasColorInfo has
                // already been set above.
                val colorSpace = h_2.f(value.toInt())
                if (colorSpace != -1) {
                    parser.currentTrack.colorSpace = colorSpace
                }
            }
            21948 -> {
                parser.assertInTrackEntry(id)
                // Like the other luminance value, this is stored as an int without setting
                // hasColorInfo.
                parser.currentTrack.maxContentLuminance = value.toInt()
            }
            21949 -> {
                parser.assertInTrackEntry(id)
                parser.currentTrack.maxFrameAverageLuminance = value.toInt()
            }
        }
    }
}
