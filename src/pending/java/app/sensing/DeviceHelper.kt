/*
 * Collects many small platform helpers behind one open class. Static helpers decide whether a
 * connection record has changed, and turn Wi-Fi information elements into base64 records. Most
 * instance overrides of the implemented interfaces are stubs that return nothing, false, null or
 * empty objects. A few members do real work: a locked, one-time load of a time offset, card shadow
 * padding, pulling a code out of a ServiceState by replaying its parcel reads, and building
 * settings from JSON with a default for each key. Apart from initElapsedClock, which relies on
 * static state guarded by its locks, none of the members shown here depend on each other or on
 * call order.
 */
package app.sensing

// The remainder of DeviceHelper: its role as the SDK's date-time repository, its two constructors,
// its two instance fields, createLinePath and Crashlytics' RemoveRepeatsStrategy (collapseStackTrace,
// built as getTrimmedStackTrace) are built in src/main/java/app/sensing/DeviceHelper.kt.

import android.content.Context
import android.net.wifi.ScanResult
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState
import android.util.Base64
import androidx.cardview.widget.CardView
import androidx.lifecycle.p0_2
import androidx.lifecycle.s0_2
import androidx.media3.exoplayer.util.d_2
import app.config2.ConnectionInfo
import app.config2.WifiScanConfig
import app.measurement.ExecutorProvider
import app.results.LocationResultCallback
import cardshape.CardShadowMath
import cardshape.RoundedCardDrawable
import com.google.android.gms.internal.measurement.n4_2
import com.google.android.gms.location.LocationRequest
import events.EventRecorder
import extract.BatchOutput
import extract.BundleResult
import extract.EmptyBundleResult
import extract.TrackIndex
import features.CollectionFlags
import hooks.LifecycleHooks
import location.FusedLocationClient
import measurement.BaseComponentProvider
import modules.ContextUtils
import modules.VersionLookup
import nrstate.ServiceStateReader
import org.json.JSONObject
import providers.InstanceProvider
import session.SavedChoice
import settings.AppSettings
import settings.SettingsParser
import tasks.BackgroundTask
import telemetry.data.CompatUtils
import timeline.TimedIterator
import viewmodel.EmptyViewModel
import java.util.ArrayList
import java.util.NoSuchElementException
import java.util.concurrent.Executors
import kotlin.math.ceil
import kotlin.math.min

/**
 * The two timeline getters throw NoSuchElementException because next always reports that no
 * element exists, so callers must check next before reading.
 */
@Suppress("unused", "ClassName")
open class DeviceHelper : TimedIterator, EventRecorder, InstanceProvider, BatchOutput,
    s0_2, SettingsParser,
    LifecycleHooks, VersionLookup, BackgroundTask, ServiceStateReader {
    companion object {
        @JvmStatic
        fun requestLocationUpdates2(
            fusedLocationProviderClient: FusedLocationClient,
            locationRequest: LocationRequest,
            locationCallback: LocationResultCallback,
            looper: Looper
        ) {
            // This is a static pass-through: the request, callback and looper reach the client
            // unchanged and in the same order.
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, looper)
        }

        /**
         * A null previous value always counts as a change, as does a different kind; kinds other
         * than 0 and 1 never count as changed.
         */
        @JvmStatic
        fun hasConnectionChanged(
            oldConnectionInfo: ConnectionInfo?,
            newConnectionInfo: ConnectionInfo,
            compareExtra: Boolean
        ): Boolean {
            // Because of the null check, a first observation with no earlier record is always
            // reported as a change.
            if (oldConnectionInfo == null) {
                return true
            }
            if (oldConnectionInfo.kind != newConnectionInfo.kind) {
                return true
            }
            // Example: an old and a new kind-1 record with group 3 give false, and changing the
            // new group to 4 gives true; two kind-2 records give false whatever their fields hold.
            return when (newConnectionInfo.kind) {
                0 -> {
                    // Kind 0 compares every identifying field; extra is compared only when
                    // compareExtra is true.
                    !(oldConnectionInfo.id == newConnectionInfo.id && oldConnectionInfo.name == newConnectionInfo.name && (!compareExtra || oldConnectionInfo.extra == newConnectionInfo.extra) && oldConnectionInfo.family == newConnectionInfo.family && oldConnectionInfo.key == newConnectionInfo.key && oldConnectionInfo.label == newConnectionInfo.label)
                }

                1 -> {
                    oldConnectionInfo.group != newConnectionInfo.group
                }

                else -> {
                    false
                }
            }
        }

        /**
         * Builds one record per information element, in list order, holding the base64 text of its
         * payload together with its id and extension id.
         */
        @JvmStatic
        fun collectInformationElements(
            elements: List<ScanResult.InformationElement>,
            config: WifiScanConfig
        ): ArrayList<BaseComponentProvider> {
            val results = ArrayList<BaseComponentProvider>()

            // Example: with 5 elements, a maxElements of 3 takes the first 3 and 0 takes none,
            // while 7 or -1 takes all 5.
            val limitedSize = config.maxElements

            // A maxElements outside 0..size, such as -1 or a value above the list length, means
            // every element is taken.
            val count = if (limitedSize in 0..elements.size) {
                limitedSize
            } else {
                elements.size
            }

            // A negative byte limit means no limit; otherwise each element's payload is cut to its
            // first maxBytes bytes.
            val maxBytes = if (config.maxBytes < 0) {
                Int.MAX_VALUE
            } else {
                config.maxBytes
            }

            for (i in 0 until count) {
                try {
                    val savedElement = elements[i]
                    // Example: for a 40-byte payload, a maxBytes of 16 gives a 16-byte buffer, and
                    // a maxBytes of -1 gives the whole 40 bytes because min picks the remaining
                    // count.
                    val buffer = ByteArray(min(maxBytes, savedElement.bytes.remaining()))
                    // get advances the buffer's position, so reading the same element again yields
                    // only the bytes left after this read.
                    savedElement.bytes.get(buffer)

                    val id = savedElement.id
                    val idExt = savedElement.idExt
                    // Base64.DEFAULT wraps long output with newlines and ends it with one, so the
                    // trimming loop below is needed to drop the trailing newline; newlines inside
                    // the text stay.
                    val encoded = Base64.encodeToString(buffer, Base64.DEFAULT)

                    // trim whitespace from both ends of the encoded text
                    var start = 0
                    var end = encoded.length - 1
                    var hit = false
                    // The loop first moves start forward past characters with code 32 or below
                    // until it finds one that is kept. After that it moves end backward the same
                    // way. A string made only of such characters leaves start past end and gives
                    // an empty result.
                    while (start <= end) {
                        val isEmpty = when {
                            encoded[if (!hit) start else end].code <= 32 -> true
                            else -> false
                        }
                        when {
                            !hit -> when {
                                !isEmpty -> hit = true
                                else -> start++
                            }

                            else -> when {
                                !isEmpty -> break
                                else -> end--
                            }
                        }
                    }

                    val matches = encoded.subSequence(start, end + 1).toString()

                    // One failing element is skipped, so the result can be shorter than count.
                    val jsonString = BaseComponentProvider(matches, id, idExt)
                    results.add(jsonString)
                } catch (e: Exception) {
                    // elements that cannot be read are skipped
                }
            }

            return results
        }
    }

    override fun onReset() {
    }

    override fun getLabel(): String? = null

    override fun getStatusCode(context: Context, permission: String): Int {
        return ContextUtils.getStatusCode(context, permission)
    }

    override fun checkPermission(context: Context, permission: String, denied: Boolean): Int {
        return ContextUtils.checkPermission(context, permission, denied)
    }

    override fun onStop() {
    }

    override fun next(): Boolean = false

    override fun getLastTimestamp(): Long = throw NoSuchElementException()
    override fun recordEvent(message: String?, timestamp: Long) = Unit;
    override fun getDuration(): Long = throw NoSuchElementException()

    // loads the time offset once and marks it as initialized
    override fun initElapsedClock() {
        // Checked under the lock, released while the offset is computed, then written under the
        // lock again; the outer lock on d_2.a keeps two callers from computing it at the same
        // time.
        synchronized(d_2.a) {
            val lock = d_2.b
            synchronized(lock) {
                // If an earlier call has already set the flag, the method returns here without
                // computing the offset again.
                if (d_2.c) {
                    return
                }
            }
            // The offset is computed outside the inner lock, so code that takes only that lock is
            // not blocked while the computation runs.
            val offset = d_2.a()
            synchronized(lock) {
                SystemClock.elapsedRealtime()
                d_2.d = offset
                d_2.c = true
            }
        }
    }

    override fun onClose() {
    }

    /**
     * Stores the new maximum elevation and the card's two padding flags on its background
     * drawable, then sets the delegate's padding from the values the drawable now holds.
     */
    fun setMaxElevation(delegate: n4_2, maxElevation: Float) {
        val drawable = delegate.c as RoundedCardDrawable
        val cardView = delegate.s as CardView
        val useCompatPadding = cardView.useCompatPadding
        val preventCornerOverlap = cardView.preventCornerOverlap
        // Bounds are recomputed and the drawable invalidated only when elevation or one of the two
        // padding flags has changed.
        if (maxElevation != drawable.padding || drawable.insetForPadding != useCompatPadding || drawable.insetForRadius != preventCornerOverlap) {
            drawable.padding = maxElevation
            drawable.insetForPadding = useCompatPadding
            drawable.insetForRadius = preventCornerOverlap
            drawable.updateBounds(null)
            drawable.invalidateSelf()
        }
        // Without compat padding the card needs no room for the shadow, so all padding is zero.
        if (!cardView.useCompatPadding) {
            delegate.y(0, 0, 0, 0)
            return
        }
        // The drawable is read back after the update above, so elevation here is the maxElevation
        // just stored.
        val background = delegate.c as RoundedCardDrawable
        val elevation = background.padding
        val radius = background.radius
        // Padding is rounded up so the shadow never gets clipped by a fractional pixel.
        val horizontal = ceil(CardShadowMath.horizontalPadding(elevation, radius, cardView.preventCornerOverlap)).toInt()
        val vertical = ceil(CardShadowMath.verticalPadding(elevation, radius, cardView.preventCornerOverlap)).toInt()
        delegate.y(horizontal, vertical, horizontal, vertical)
    }

    override fun onAttach(index: TrackIndex?) {
    }

    override fun b(modelClass: Class<*>?): p0_2 {
        return EmptyViewModel()
    }

    override fun createBatch(id: Int, type: Int): BundleResult {
        return EmptyBundleResult()
    }

    /**
     * Reads the parcel fields in the order ServiceState writes them, so every skipped read is
     * needed to reach the code field; this depends on the platform's parcel layout and returns
     * null on any failure.
     */
    @Suppress("PrivateApi")
    override fun readServiceStateCode(
        serviceState: ServiceState?
    ): Int? {
        try {
            if (serviceState == null) return null

            val parcel = Parcel.obtain()
            serviceState.writeToParcel(parcel, 1)
            // Writing leaves the parcel position at the end of the data, so it must be rewound to
            // 0 before the fields can be read back in order.
            parcel.setDataPosition(0)
            // Two ints, three strings and then ten ints are read only to move the position
            // forward; their values are dropped.
            parcel.readInt()
            parcel.readInt()
            parcel.readString()
            parcel.readString()
            parcel.readString()
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            // The list handed to readList is the live one returned by the ServiceState, so the
            // decoded entries are added to it rather than to a fresh list.
            val networkRegistrationInfoList = serviceState.networkRegistrationInfoList
            // readList appends to the list returned by the ServiceState, so it is locked while
            // being filled.
            synchronized(networkRegistrationInfoList) {
                parcel.readList(
                    networkRegistrationInfoList,
                    NetworkRegistrationInfo::class.java.classLoader
                )
            }
            parcel.readInt()
            parcel.createIntArray()
            // The int read straight after the int array is the value this method returns.
            val serviceStateCode = parcel.readInt()
            parcel.readString()
            parcel.readString()
            // The trailing reads do not change the returned value, but if any of them throws, the
            // method returns null instead.
            CompatUtils.readCsNetworkState(parcel)
            CompatUtils.readCsNetworkState(parcel)
            return serviceStateCode;
        } catch (e: Exception) {
            return null
        }
    };

    override fun get(): Any {
        // Each call creates a new single-thread executor, so two callers never share one.
        return ExecutorProvider(Executors.newSingleThreadExecutor(), 4)
    }

    override fun parseSettings(
        helper: DeviceHelper,
        json: JSONObject
    ): AppSettings {
        json.optInt("settings_version", 0)
        // Defaults apply per key; "features", unlike the others, is required and getJSONObject
        // throws when it is absent.
        val expiresInSec = json.optInt("cache_duration", 3600)
        // optDouble also falls back to its default when the key is present but holds something
        // that cannot be read as a number.
        val onDemandUploadRatePerMinute = json.optDouble(
            "on_demand_upload_rate_per_minute",
            10.0
        )
        val onDemandBackoffBase = json.optDouble(
            "on_demand_backoff_base",
            1.2
        )
        val onDemandBackoffStepDurationSeconds = json.optInt(
            "on_demand_backoff_step_duration_seconds",
            60
        )

        // If "session" is present but is not an object, getJSONObject throws JSONException and the
        // parse fails.
        val logging = if (json.has("session")) {
            val sessionJson = json.getJSONObject("session")
            val maxCustomExceptionEvents = sessionJson.optInt(
                "max_custom_exception_events",
                8
            )
            SavedChoice(maxCustomExceptionEvents)
        } else {
            // Without a session object the default of 8 custom exception events is used.
            SavedChoice(JSONObject().optInt("max_custom_exception_events", 8))
        }

        // Within "features", only collect_reports defaults to true, so a features object with no
        // keys still turns report collection on.
        val betaJson = json.getJSONObject("features")
        val betaBehavior = CollectionFlags(
            betaJson.optBoolean(
                "collect_reports",
                true
            ),
            betaJson.optBoolean(
                "collect_anrs",
                false
            ),
            betaJson.optBoolean(
                "collect_build_ids",
                false
            )
        )

        // An explicit expires_at wins; otherwise expiry is now plus cache_duration, for example
        // 3600 s becomes now + 3 600 000 ms.
        val topLevelExpiry = if (json.has("expires_at")) {
            // optLong returns 0 when expires_at cannot be read as a number.
            json.optLong("expires_at")
        } else {
            // Multiplying by 1000L works in Long, so a cache_duration above about 2.1 million
            // seconds does not overflow Int.
            val millis = expiresInSec * 1000L
            millis + System.currentTimeMillis()
        }

        // The argument order must match AppSettings: expiry, session limits, collection flags,
        // then the three on-demand upload values.
        val settings = AppSettings(
            topLevelExpiry,
            logging,
            betaBehavior,
            onDemandUploadRatePerMinute,
            onDemandBackoffBase,
            onDemandBackoffStepDurationSeconds
        )
        return settings
    }
}
