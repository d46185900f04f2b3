/*
 * Two untyped fields are filled by different constructors for unrelated roles, and each method
 * casts them to the types it needs. createRenderers takes the Context and ContextHelper set by
 * variant 5 and builds video, audio, text, metadata, camera-motion and image renderers. The two
 * PlaylistParserFactory methods delegate to a factory in primary and wrap its parser with the list
 * in secondary. consume parses a program table with a BitArray in primary and registers readers on
 * a StreamExtractor in secondary. toJson writes a TestConfig through a ConfigMapper in primary and
 * reports failures to secondary.
 */
package app.network.monitor

// The remainder of ScreenStatus: the app chooser's onChosen, the config parsers
// (parseServerSelectionConfig, parseTestConfig), the thread stats tags, the screen lock and the
// task log (addTaskLog, trimTaskLog, trimLog) are built in
// src/main/java/app/network/monitor/ScreenStatus.kt, and so are media3's EventMessageEncoder
// (serializePacket), WifiLockManager (variant 6, updateWifiLock) and DefaultDataSource.Factory
// (the constructor's other variants but 5, createDataSource), OkHttp's isCacheable and
// Crashlytics' MiddleOutFallbackStrategy (trim, built as getTrimmedStackTrace).

import android.content.Context
import android.os.Handler
import audio.AudioRenderer
import audio.AudioSink
import audio.AudioSinkBuilder
import bits.BitArray
import camera.CameraMotionRenderer
import codec.ContextHelper
import codec.ImageRenderer
import common.MediaUtil
import common.ParsableBytes
import common.TimestampAdjuster
import config.TestConfig
import errors.HashUtils
import app.network2.NetworkIdTracker
import extractor.SectionPayloadReader
import extractor.SectionReader
import extractor.StreamExtractor
import loading.Parser
import config.mapper.ConfigMapper
import app.metadata.MetadataRenderer
import org.json.JSONException
import org.json.JSONObject
import output.ExtractorOutput
import player.ComponentListener
import player.Renderer
import playlist.MediaPlaylist
import playlist.MultivariantPlaylist
import playlist.PlaylistParserFactory
import pmt.PmtReader
import processing.ProcessorChain
import processors.AudioProcessor
import app.diagnostics.DiagnosticReporter
import text.TextRenderer
import video.VideoRenderer
import video.VideoRendererBuilder
import app.measurement.MultiRoleHolder

class ScreenStatus : SectionPayloadReader, PlaylistParserFactory {
    /**
     * Holds the Context, a delegate PlaylistParserFactory, a BitArray or a ConfigMapper, depending
     * on the method the instance is built for.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Holds the ContextHelper, a List, a StreamExtractor or a DiagnosticReporter, matching what
     * primary holds.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Stores both arguments unchecked; the casts in each method decide whether they fit.
     */
    constructor(dependency1: Any?, dependency2: Any?) {
        this.primary = dependency1
        this.secondary = dependency2
    }

    /**
     * Only variant 5 sets anything, and every other value leaves both fields null.
     */
    constructor(context: Context, variant: Int) {
        when (variant) {
            5 -> {
                this.primary = context
                // Variant 5 supplies the Context and codec selector that createRenderers expects.
                this.secondary = ContextHelper(context, '\u0000')
            }
        }
    }

    /**
     * Ignores aux and leaves both fields null.
     */
    constructor(aux: Int) {

    }

    /**
     * Each builder is checked as unbuilt and then marked built before its renderer is made, so
     * building twice from the same builder fails its checkState.
     */
    fun createRenderers(
        backPressListener: Handler,
        videoCallback: ComponentListener,
        audioCallback: ComponentListener,
        textCallback: ComponentListener,
        metadataCallback: ComponentListener
    ): Array<Renderer> {
        val rendererList = ArrayList<Renderer>()
        val context = primary as Context

        // Video renderer setup
        val codecSelector = secondary as ContextHelper
        val videoBuilder = VideoRendererBuilder(context).apply {
            this.codecSelector = codecSelector
            allowedJoiningTimeMs = 5000L  // Allowed join delay
            eventHandler = backPressListener
            eventListener = videoCallback
            maxDroppedFramesToNotify = 50     // Max dropped frames
        }
        // A builder may be built only once; this is checked before build is marked done.
        MediaUtil.checkState(!videoBuilder.buildCalled)
        // Both are set here, because backPressListener and videoCallback are non-null parameters
        // assigned in apply, so this check always passes.
        val handler = videoBuilder.eventHandler
        // Handler and listener must be set together or not at all
        MediaUtil.checkState(
            handler == null && videoBuilder.eventListener == null ||
                handler != null && videoBuilder.eventListener != null
        )
        videoBuilder.buildCalled = true
        rendererList.add(VideoRenderer(videoBuilder))

        // Audio renderer setup
        val audioSinkBuilder = AudioSinkBuilder(context)
        // As with video, the audio builder is marked built before its defaults are filled in and
        // the sink is made from it.
        MediaUtil.checkState(!audioSinkBuilder.buildCalled)
        audioSinkBuilder.buildCalled = true
        // Defaults are filled in only for audio settings left unset, so existing values are kept.
        if (audioSinkBuilder.processorChain == null) {
            // An empty processor array gives a chain with no audio processors.
            audioSinkBuilder.processorChain = ProcessorChain(arrayOf<AudioProcessor>())
        }
        if (audioSinkBuilder.offloadSupport == null) {
            audioSinkBuilder.offloadSupport = AudioSupportProvider(context, 11)
        }
        val audioSink = AudioSink(audioSinkBuilder)
        // The audio renderer reuses the video renderer's ContextHelper, while the image renderer
        // below gets a new one.
        rendererList.add(
            AudioRenderer(
                primary as Context,
                codecSelector,
                backPressListener,
                audioCallback,
                audioSink
            )
        )

        // Data renderers
        rendererList.add(TextRenderer(textCallback, backPressListener.looper))
        // The text renderer and both metadata renderers take the looper of the same Handler that
        // the video and audio renderers receive.
        val metadataLooper = backPressListener.looper
        rendererList.add(MetadataRenderer(metadataCallback, metadataLooper))
        rendererList.add(MetadataRenderer(metadataCallback, metadataLooper))
        rendererList.add(CameraMotionRenderer())
        rendererList.add(ImageRenderer(ContextHelper(context, '\u0000')))

        // Renderers are returned in the order they were added: video, audio, text, metadata,
        // camera motion, image.
        return rendererList.toTypedArray()
    }

    /**
     * Needs a PlaylistParserFactory in primary and a List in secondary. The delegate's fallback
     * parser is wrapped in a MultiRoleHolder together with that list, 8 and false.
     */
    override fun createFallbackSource(): Parser {
        return MultiRoleHolder(8, (primary as PlaylistParserFactory).createFallbackSource(), secondary as List<*>, false)
    }

    override fun createMediaSource(
        multivariantPlaylist: MultivariantPlaylist,
        previousMediaPlaylist: MediaPlaylist
    ): Parser {
        // Uses the same wrapping as createFallbackSource, around the delegate's parser for the two
        // playlists, which pass through unchanged.
        return MultiRoleHolder(
            8,
            (primary as PlaylistParserFactory).createMediaSource(multivariantPlaylist, previousMediaPlaylist),
            secondary as List<*>,
            false
        )
    }

    /**
     * Does nothing; consume gets its extractor and bit buffer from the fields, not from these
     * arguments.
     */
    override fun init(
        trackGroups: TimestampAdjuster,
        trackSelections: ExtractorOutput,
        tracker: NetworkIdTracker
    ) {
    }

    // Reads the program table and registers a section reader for every program PID
    override fun consume(data: ParsableBytes) {
        // If either header check below fails, no bytes are skipped, nothing is registered and the
        // key-0 reader is kept.
        val extractor = secondary as StreamExtractor
        val readers = extractor.payloadReaders
        // bits.data is reused for every entry, so it must hold at least 4 bytes.
        val bits = primary as BitArray
        // The first byte must be table id 0 and the second must have its top bit set. Both reads
        // advance the buffer, and the second read happens only when the first byte is 0.
        if (data.readUnsignedByte() == 0 && (data.readUnsignedByte() and 0x80) != 0) {
            // Skips the rest of the header so the buffer is positioned at the first 4-byte program
            // entry.
            data.skipBytes(6)
            // Each entry is 4 bytes, so 20 remaining bytes give 5 entries; a partial trailing
            // entry is ignored.
            val programCount = data.bytesLeft() / 4
            for (index in 0 until programCount) {
                // Each entry is copied into the start of bits.data and the position is reset, so
                // parsing always begins at bit 0 of the current entry.
                data.readBytes(0, 4, bits.data)
                bits.setPosition(0)
                // Each entry holds a 16-bit program number, 3 skipped bits and a 13-bit PID. Bytes
                // 00 01 E1 00 give program 1 and PID 0x100 (256).
                val programNumber = bits.readBits(16)
                bits.skipBits(3)
                // Program number 0 carries no program PID, so its 13 bits are skipped and nothing
                // is registered.
                if (programNumber == 0) {
                    bits.skipBits(13)
                } else {
                    val pid = bits.readBits(13)
                    // A PID already present is not registered again and is not counted twice in
                    // remainingPmts.
                    if (readers.get(pid) == null) {
                        readers.put(pid, SectionReader(PmtReader(extractor, pid)))
                        extractor.remainingPmts++
                    }
                }
            }
            // Outside mode 2 the reader stored under key 0 is dropped once the table has been
            // read.
            if (extractor.mode != 2) {
                readers.remove(0)
            }
        }
    }

    /**
     * Needs a ConfigMapper in primary and a DiagnosticReporter in secondary. The six latency
     * thresholds and the selection method are put as they are, and the three server lists go
     * through mapper.listToJson.
     */
    fun toJson(input: TestConfig): JSONObject {
        val mapper = primary as ConfigMapper
        return try {
            JSONObject().apply {
                put("server_selection_latency_threshold", input.serverSelectionLatencyThreshold)
                put("server_selection_latency_threshold_2g", input.serverSelectionLatencyThreshold2g)
                put("server_selection_latency_threshold_2gp", input.serverSelectionLatencyThreshold2gp)
                put("server_selection_latency_threshold_3g", input.serverSelectionLatencyThreshold3g)
                put("server_selection_latency_threshold_3gp", input.serverSelectionLatencyThreshold3gp)
                put("server_selection_latency_threshold_4g", input.serverSelectionLatencyThreshold4g)
                put("server_selection_method", input.serverSelectionMethod)
                put("download_servers", mapper.listToJson(input.downloadServers))
                put("upload_servers", mapper.listToJson(input.uploadServers))
                put("latency_servers", mapper.listToJson(input.latencyServers))
            }
        } catch (e: JSONException) {
            // A JSONException from any put or listToJson goes with the reporter to
            // HashUtils.reportError, and what that returns becomes the result, so the partly
            // filled object is dropped.
            HashUtils.reportError(secondary as DiagnosticReporter, e)
        }
    }
}
