/*
 * Routes several unrelated single-method interfaces through one class, where the constructor value
 * what picks the behaviour. apply encodes session events or unwraps value holders. create picks a
 * component registrar factory. read parses crash-report JSON objects. createExtractors returns a
 * one-element array of media extractors. Because each method branches on the same what, an
 * instance gives a meaningful result only from the methods whose branches list its value, and
 * other methods fall to their defaults. read calls itself indirectly: the thread branch builds a
 * second dispatcher with what 4 to parse each stack frame. The class holds no state besides what.
 */
package app.serialization

// The remainder of SwitchDispatcher: apply's default (media3's analytics collector function), apply's
// 14 (Crashlytics' report transform) and invoke (media3's listener events: what 27, the release
// timeout, and the first rendered frame) are built in src/main/java/app/serialization/SwitchDispatcher.kt.

import android.util.Base64
import android.util.JsonReader

import androidx.media3.common.o_2
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector

import analytics.AnalyticsEventListener

import app.icmp.StatsLayoutBinding
import app.network2.FeatureInfo
import app.network2.FrameExtractor
import app.network2.PacketExtractor
import app.network2.PayloadStreamExtractor
import app.network2.SyncWordExtractor

import bundle.BundleResult2

import collect.ImmutableSequence
import collect.RegularSequence

import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar

import components.ComponentFactory

import containerformat.ContainerExtractor

import crash.BinaryImage
import crash.CrashReport
import crash.ReportFile
import crash.RolloutVariant
import crash.ThreadInfo

import defaultformat.DefaultExtractor

import dependencies.DependencyContainer

import extraction.ConfigValues
import extraction.MediaExtractor


import kotlin.text.Charsets

import model.ValueHolder

import payload.PayloadReaderFactory

import playback.LocationDefaults
import playback.TimeOffsetAdjuster

import sessions.SessionEvent
import sessions.SessionEvents

import streamformat.StreamFormatExtractor

import transform.ObjectTransformer

/**
 * Implements several single-method interfaces at once; [what] selects which behaviour each method performs.
 */
class SwitchDispatcher(val what: Int) : ExposureRunnable,
    ComponentFactory, ObjectTransformer,
    ConfigValues,
    LocationDefaults {

    /**
     * This secondary constructor ignores its argument and always builds the variant with what = 5,
     * so apply encodes a SessionEvent.
     */
    constructor(connectionDetailsFetcher: io.sentry.android.replay.util.a_2) : this(5)

    /**
     * Only what 5 and 13 have branches here. An input of the wrong type for the chosen branch
     * throws ClassCastException.
     */
    override fun apply(input: Any): Any? {
        return when (what) {
            5 -> {
                val e = input as SessionEvent
                with(e) {

                    // Session events are serialized to JSON text and then to UTF-8 bytes, the
                    // format handed on to the transport.
                    return SessionEvents.SESSION_EVENT_ENCODER.encode(this).toByteArray(Charsets.UTF_8)
                }
            }
            // Unwraps the holder and returns its value unchanged; no copy is made here.
            13 -> {
                (input as ValueHolder).value
            }
        }

    }

    /**
     * Values 7 to 12 map to distinct registrar factories; any other value, including ones meant
     * for apply or read, falls through to the transport factory.
     */
    override fun create(component: DependencyContainer): Any? {

        // Example: SwitchDispatcher(9) returns the result of FirebaseSessionsRegistrar.a for the
        // container, while SwitchDispatcher(5) falls to the transport factory.
        when (what) {
            7 -> {
                return FirebaseSessionsRegistrar.e(component)
            }
            8 -> {
                return FirebaseSessionsRegistrar.f(component)
            }
            9 -> {
                return FirebaseSessionsRegistrar.a(component)

            }
            10 -> {
                return FirebaseSessionsRegistrar.b(component)

            }
            11 -> {
                return FirebaseSessionsRegistrar.d(component)

            }
            12 -> {
                return FirebaseSessionsRegistrar.c(component)

            }
            else -> {

                return TransportRegistrar.a(component)
            }
        }

    }

    /**
     * Each branch parses one JSON object and consumes its closing brace, so the reader is left
     * positioned after that object.
     */
    override fun read(jsonReader: JsonReader): Any? {
        // Branches 0 to 3 follow one pattern: read fields into nullable locals, close the object,
        // then throw if a required field is missing.
        when (what) {
            0 -> {
                with(jsonReader) {
                    var filename: String? = null
                    var contents: ByteArray? = null
                    beginObject()
                    // Unknown keys are skipped with skipValue, so extra fields in the JSON do not
                    // stop parsing.
                    while (hasNext()) {
                        when (nextName()) {
                            "filename" -> {
                                // Base64 flag 2 is NO_WRAP; a "contents" value broken across lines
                                // by newlines would not match that expectation.
                                filename = nextString() ?: throw NullPointerException("Null filename")
                            }
                            "contents" -> {
                                // A value that is not valid base64 makes Base64.decode throw
                                // IllegalArgumentException, which ends the parse.
                                contents = Base64.decode(nextString(), 2) ?: throw NullPointerException("Null contents")
                            }
                            else -> {
                                skipValue()
                            }
                        }
                    }
                    endObject()
                    // Missing field names are concatenated so one exception lists every absent
                    // property, e.g. " filename contents" when both are absent.
                    var str = ""
                    if (filename == null) {
                        str = " filename"
                    }
                    if (contents == null) {
                        str = "$str contents"
                    }
                    if (str.isNotEmpty()) {
                        throw IllegalStateException("Missing required properties:$str")
                    }
                    // Both values are non-null here, because the check above throws otherwise.
                    return ReportFile(filename, contents)
                }
            }
            1 -> {
                with(jsonReader) {
                    // The builder is created before beginObject, so a malformed object throws
                    // after allocation but before any field is set.
                    val builder = StatsLayoutBinding(21, false)
                    beginObject()
                    // Inside apply, the names parameterKey, parameterValue, templateVersion and
                    // rolloutVariant refer to properties of the builder.
                    return builder.apply {
                        while (hasNext()) {
                            when (nextName()) {
                                "rolloutVariant" -> {
                                    // Both ids are reset for each "rolloutVariant" entry, so a
                                    // repeated key replaces rather than merges the earlier
                                    // variant.
                                    var rolloutId: String? = null
                                    var variantId: String? = null
                                    beginObject()
                                    while (hasNext()) {
                                        when (nextName()) {
                                            "rolloutId" -> {
                                                rolloutId = nextString()
                                                if (rolloutId == null) {
                                                    throw NullPointerException("Null rolloutId")
                                                }
                                            }
                                            "variantId" -> {
                                                variantId = nextString()
                                                if (variantId == null) {
                                                    throw NullPointerException("Null variantId")
                                                }
                                            }
                                            else -> {
                                                skipValue()
                                            }
                                        }
                                    }
                                    // Closing the nested object returns the reader to the outer
                                    // object, so the keys that follow rolloutVariant are still
                                    // read.
                                    endObject()
                                    var str = ""
                                    if (rolloutId == null) {
                                        str = " rolloutId"
                                    }
                                    if (variantId == null) {
                                        str = "$str variantId"
                                    }
                                    if (str.isNotEmpty()) {
                                        throw IllegalStateException("Missing required properties:$str")
                                    }
                                    rolloutVariant = RolloutVariant(rolloutId, variantId)
                                }
                                "parameterKey" -> parameterKey = nextString() ?: throw NullPointerException("Null parameterKey")
                                "parameterValue" -> parameterValue = nextString() ?: throw NullPointerException("Null parameterValue")
                                "templateVersion" -> templateVersion = nextLong()
                                else -> skipValue()
                            }
                        }
                    }.also {

                        // endObject must run after the field loop and before build(), otherwise
                        // the reader would still be inside this object.
                        this.endObject()
                    }.build()
                }
            }
            2 -> {
                with(jsonReader) {

                    var frames: List<*>? = null
                    var importance: Int? = null
                    var name: String? = null
                    beginObject()
                    while (hasNext()) {
                        when (nextName()) {
                            "frames" -> {
                                // Each array element is parsed by a new dispatcher with what = 4,
                                // which reaches the default branch below and reads a frame.
                                frames = ReportJsonCodec.readArray(jsonReader, SwitchDispatcher(4)) ?: throw NullPointerException("Null frames")
                            }
                            "importance" -> {
                                // nextInt throws if the JSON number does not fit in an int or is
                                // not a number.
                                importance = nextInt()
                            }
                            "name" -> {
                                // A "frames" array is parsed fully before any later key is read,
                                // because readArray consumes the whole array.
                                name = nextString() ?: throw NullPointerException("Null name")
                            }
                            else -> { this.skipValue() }
                        }

                    }
                    // The object is closed before the required-field check, so the reader is
                    // already past it even when that check throws.
                    this.endObject()
                    // Fields are reported in the order name, importance, frames regardless of the
                    // order they appeared in the JSON.
                    var str = ""
                    if (name == null) {
                        str = " name"
                    }
                    if (importance == null) {
                        str = "$str importance"
                    }
                    if (frames == null) {
                        str = "$str frames"
                    }
                    if (str.isNotEmpty()) {
                        throw IllegalStateException("Missing required properties:$str")
                    }

                    // Every argument is non-null here, because the check above rejects any missing
                    // field.
                    return ThreadInfo(name, importance, frames)
                }
            }
            3 -> {
                with(jsonReader) {
                    var uuid: String? = null
                    var name: String? = null
                    var size: Long? = null
                    var baseAddress: Long? = null
                    // Keys may appear in any order; each value is kept in its local until the
                    // object is closed.
                    this.beginObject()
                    while (hasNext()) {
                        when (nextName()) {
                            "baseAddress" -> {
                                baseAddress = nextLong()
                            }
                            "name" -> {
                                name = nextString() ?: throw NullPointerException("Null name")

                            }
                            "size" -> {
                                // Like baseAddress, size is read as a long, so a fractional number
                                // makes nextLong throw.
                                size = nextLong()
                            }
                            "uuid" -> {
                                uuid = nextString()
                                // The uuid is stored base64 encoded (NO_WRAP) and is decoded into
                                // text with the report charset; it is not listed as a required
                                // property below.
                                uuid = String(Base64.decode(uuid, 2), CrashReport.CHARSET)
                            }
                            else -> {
                                this.skipValue()
                            }
                        }
                    }
                    this.endObject()
                    // baseAddress, size and name are required; a missing one throws
                    // IllegalStateException naming all that are absent.
                    var str = ""
                    if (baseAddress == null) {
                        str = " baseAddress"
                    }
                    if (size == null) {
                        str = "$str size"
                    }
                    if (name == null) {
                        str = "$str name"
                    }
                    if (str.isNotEmpty()) {
                        throw IllegalStateException("Missing required properties:$str")
                    }

                    // uuid can still be null here when the object has no "uuid" key, since it is
                    // left out of the required check.
                    return BinaryImage(baseAddress, size, name, uuid)

                }
            }
            else -> {
                // Any other what, such as 4 used for thread frames, reads a single frame object.
                return ReportJsonCodec.readFrame(jsonReader)
            }
        }
    }

    override fun onIterationFinished(listener: Any?, flags: o_2) {
        // Casts the listener and passes it on with the flags to DefaultAnalyticsCollector's static
        // handler; a listener of another type throws ClassCastException.
        DefaultAnalyticsCollector.p0(listener as AnalyticsEventListener, flags)
    }

    /**
     * Each supported what yields exactly one extractor; unlisted values get the default extractor.
     */
    override fun createExtractors(): Array<MediaExtractor> {
        // Example: SwitchDispatcher(19) returns an array holding one FrameExtractor, and
        // SwitchDispatcher(5), having no case here, returns one DefaultExtractor.
        return when (what) {
            17 -> arrayOf<MediaExtractor>(ContainerExtractor())
            18 -> arrayOf<MediaExtractor>(StreamFormatExtractor())
            19 -> arrayOf<MediaExtractor>(FrameExtractor())
            20 -> arrayOf<MediaExtractor>(SyncWordExtractor())
            21 -> arrayOf<MediaExtractor>(FeatureInfo(0))
            22 -> arrayOf<MediaExtractor>(PacketExtractor())
            // Case 23 is the only one that builds collaborators: an adjuster, a payload reader
            // factory and a shared parser factory, all passed to a single PayloadStreamExtractor.
            23 -> {
                // A zero offset leaves timestamps unchanged.
                val timeOffsetAdjuster = TimeOffsetAdjuster(0L)
                val defaultValue = ImmutableSequence.DEFAULT
                val emptySequence = RegularSequence.EMPTY
                // The payload reader factory gets an empty sequence, so it starts with no entries.
                val payloadReaderFactory = PayloadReaderFactory(0, emptySequence)
                val parserFactory = BundleResult2.parserFactory
                arrayOf<MediaExtractor>(
                    PayloadStreamExtractor(1, 1, parserFactory, timeOffsetAdjuster, payloadReaderFactory)
                )
            }
            else -> arrayOf<MediaExtractor>(DefaultExtractor())
        }
    }

}
