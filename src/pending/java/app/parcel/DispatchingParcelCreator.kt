/*
 * Rebuilds objects of thirty parcelable types from Parcel data through a single
 * Parcelable.Creator, with the integer kind fixed at construction choosing the type. newArray and
 * createFromParcel switch on the same kind values: 0 through 28 by name, and any other value to
 * StatusMessage. Both must keep mapping each kind to the same type. createFromParcel reads in one
 * of three ways: it hands the parcel to a constructor that reads it, it reads values in a fixed
 * order, or it walks tagged fields with the a_2 helpers up to an end position. The creator keeps
 * no state besides kind, so one instance per kind can serve every read.
 */
package app.parcel

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.location.Location
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.os.WorkSource

import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.fragment.app.c1_2
import androidx.fragment.app.f1_2
import androidx.fragment.app.x0_2

import app.paging.PagingRequest
import app.paging.PagingSnapshot
import app.paging.PagingState

import app.results.ActivityInterval
import app.results.ItemListResult
import app.results.PermissionFlags
import app.results.ScanSettings
import app.results.StatusResult

import app.parcel2.ErrorInfo
import app.parcel2.StatusMessage

import app.network.ExtraPayload

import app.config.ConfigMode
import app.config.ConfigRecord

import app.responses.IntentResult
import app.responses.ResultBundle
import app.responses.ResultEntry

import app.service.ServiceConfig

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.material.datepicker.r_2

import io.sentry.config.a_2

/**
 * One creator shared by several parcelable types; [kind] selects which type is read and which array is made.
 */
class DispatchingParcelCreator<T>(@JvmField val kind: Int) : Parcelable.Creator<T> {

    /**
     * Builds an all-null array of the element type for kind, with length size; size 0 gives an
     * empty array, and a negative size makes array creation throw NegativeArraySizeException. The
     * cast to Array<T?> is unchecked, so if a kind here disagrees with the type made by
     * createFromParcel, the cast itself does not catch it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = when (kind) {
        0 -> arrayOfNulls<ParcelableHeader>(size)
        1 -> arrayOfNulls<ActivityResult>(size)
        2 -> arrayOfNulls<IntentSenderRequest>(size)
        3 -> arrayOfNulls<androidx.fragment.app.b_2>(size)
        4 -> arrayOfNulls<androidx.fragment.app.c_2>(size)
        5 -> arrayOfNulls<x0_2>(size)
        6 -> arrayOfNulls<c1_2>(size)
        7 -> arrayOfNulls<f1_2>(size)
        8 -> arrayOfNulls<PagingState>(size)
        9 -> arrayOfNulls<PagingRequest>(size)
        10 -> arrayOfNulls<PagingSnapshot>(size)
        11 -> arrayOfNulls<ScanSettings>(size)
        12 -> arrayOfNulls<LocationAvailability>(size)
        13 -> arrayOfNulls<LocationRequest>(size)
        14 -> arrayOfNulls<LocationResult>(size)
        15 -> arrayOfNulls<ItemListResult>(size)
        16 -> arrayOfNulls<StatusResult>(size)
        17 -> arrayOfNulls<PermissionFlags>(size)
        18 -> arrayOfNulls<ActivityInterval>(size)
        19 -> arrayOfNulls<ConfigRecord>(size)
        20 -> arrayOfNulls<ConfigMode>(size)
        21 -> arrayOfNulls<com.google.android.material.datepicker.b_2>(size)
        22 -> arrayOfNulls<com.google.android.material.datepicker.d_2>(size)
        23 -> arrayOfNulls<r_2>(size)
        24 -> arrayOfNulls<IntentResult>(size)
        25 -> arrayOfNulls<ResultEntry>(size)
        26 -> arrayOfNulls<ResultBundle>(size)
        27 -> arrayOfNulls<GoogleSignInAccount>(size)
        28 -> arrayOfNulls<ErrorInfo>(size)
        else -> arrayOfNulls<StatusMessage>(size)
    } as Array<T?>

    /**
     * Reads one object in the layout its writer produced for this kind, so the parcel must be
     * positioned at the start of that object. The result is cast to T unchecked, so the caller's T
     * must match the kind's type.
     */
    override fun createFromParcel(parcel: Parcel): T = when (kind) {
        // Kinds 0, 1, 3, 4 and 7 pass the parcel to a constructor that reads its own layout, so
        // their field order is set by those classes.
        0 -> ParcelableHeader(parcel)
        1 -> ActivityResult(parcel)
        2 -> {
            // The sender is required: if the writer stored null, the !! throws
            // NullPointerException, while the Intent may be null. The two ints are read as mask
            // then values and passed in that order.
            val sender = parcel.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!
            val intent = parcel.readParcelable<Intent>(Intent::class.java.classLoader)
            val flagsMask = parcel.readInt()
            val flagsValues = parcel.readInt()
            IntentSenderRequest(sender, intent, flagsMask, flagsValues)
        }
        3 -> androidx.fragment.app.b_2(parcel)
        4 -> androidx.fragment.app.c_2(parcel)
        // The object is made with its no-arg constructor, then field c takes a string and field s
        // an int, in that read order.
        5 -> x0_2().also { it.c = parcel.readString(); it.s = parcel.readInt() }
        // Eight values are read in the fixed order c, s, t, u, v, w, x, y, which the writer must
        // match exactly. t, x and y hold nested elements read with the CREATORs of the kind 3,
        // kind 4 and kind 5 types, so a layout change in those types also shifts this one.
        6 -> c1_2().also {
            it.v = null
            it.w = ArrayList()
            it.x = ArrayList()
            it.c = parcel.createStringArrayList()
            it.s = parcel.createStringArrayList()
            it.t = parcel.createTypedArray(androidx.fragment.app.b_2.CREATOR)
            it.u = parcel.readInt()
            it.v = parcel.readString()
            it.w = parcel.createStringArrayList()
            it.x = parcel.createTypedArrayList(androidx.fragment.app.c_2.CREATOR)
            it.y = parcel.createTypedArrayList(x0_2.CREATOR)
        }
        7 -> f1_2(parcel)
        8 -> PagingState().also {
            it.anchorPosition = parcel.readInt()
            it.anchorOffset = parcel.readInt()
            // Booleans travel as ints and only the value 1 reads as true; any other int, including
            // 2, reads as false, unlike kind 19, where any non-zero int is true.
            it.anchorLayoutFromEnd = parcel.readInt() == 1
        }
        9 -> PagingRequest().also {
            it.position = parcel.readInt()
            it.gapDir = parcel.readInt()
            it.hasUnwantedGapAfter = parcel.readInt() == 1
            // The reads expect a length prefix followed, only when it is positive, by an int
            // array. For 0 or a negative prefix nothing more is read and gapPerSpan keeps the
            // constructor's value. For a prefix of 3, IntArray(3) is made and readIntArray fills
            // it; on Android that call throws if the array's own stored length is not also 3.
            val len = parcel.readInt()
            if (len > 0) {
                it.gapPerSpan = IntArray(len)
                parcel.readIntArray(it.gapPerSpan)
            }
        }
        10 -> PagingSnapshot().also {
            it.anchorPosition = parcel.readInt()
            it.visibleAnchorPosition = parcel.readInt()
            // Both arrays follow the kind 9 rule: a size prefix, then the array only when the size
            // is positive. The sizes are also stored on the object, so spanOffsetsSize and
            // spanLookupSize keep the prefix even when it is 0 or negative and no array was read.
            it.spanOffsetsSize = parcel.readInt()
            if (it.spanOffsetsSize > 0) {
                it.spanOffsets = IntArray(it.spanOffsetsSize)
                parcel.readIntArray(it.spanOffsets)
            }
            it.spanLookupSize = parcel.readInt()
            if (it.spanLookupSize > 0) {
                it.spanLookup = IntArray(it.spanLookupSize)
                parcel.readIntArray(it.spanLookup)
            }
            it.reverseLayout = parcel.readInt() == 1
            it.anchorLayoutFromEnd = parcel.readInt() == 1
            it.lastLayoutRtl = parcel.readInt() == 1
            // The list is read last, after the three booleans, and PagingRequest's class loader is
            // used to resolve Parcelable classes found in it.
            @Suppress("DEPRECATION")
            it.fullSpanItems = parcel.readArrayList(PagingRequest::class.java.classLoader)
        }
        11 -> {
            // The value from a_2.I0 is compared with dataPosition() below, so it acts as the
            // absolute position where this object's fields end, not as a length counted from here.
            val size = a_2.I0(parcel)
            var batchIntervalMillis = Long.MAX_VALUE
            var maxResults = 0
            var mayReturnEmpty = false
            var storagePath: ServiceConfig? = null
            // Fields can arrive in any order. Every case is a plain assignment, so a repeated id
            // keeps its last value and a missing id keeps the default above. Id 4 has no case and
            // goes to a_2.F0 like any other unmatched id.
            while (parcel.dataPosition() < size) {
                val param = parcel.readInt()
                // Int.toChar keeps the low 16 bits, so only the low half of the header selects the
                // field, while the whole header is passed on to the a_2 helper; a header of
                // 0x00040002 selects field 2.
                when (param.toChar()) {
                    '\u0001' -> batchIntervalMillis = a_2.l0(param, parcel)
                    '\u0002' -> maxResults = a_2.j0(param, parcel)
                    '\u0003' -> mayReturnEmpty = a_2.e0(param, parcel)
                    '\u0005' -> storagePath = a_2.p(parcel, param, ServiceConfig.CREATOR) as ServiceConfig?
                    else -> a_2.F0(param, parcel)
                }
            }
            // Once the position reaches the end value, that same value is passed with the parcel
            // to a_2.v; every tagged branch in this method closes its loop this way.
            a_2.v(size, parcel)

            // Arguments follow field ids 1, 2, 3 and 5; with no fields present the result gets
            // Long.MAX_VALUE, 0, false and null.
            ScanSettings(batchIntervalMillis, maxResults, mayReturnEmpty, storagePath)
        }
        12 -> {
            val size = a_2.I0(parcel)
            // These starting values are what the object gets for any field the parcel does not
            // carry.
            var locationStatus = 1
            var gpsStatus = 1
            var wifiStatus = 1000
            var elapsedRealtimeNanos = 0L
            var locations: Array<ActivityInterval>? = null
            while (parcel.dataPosition() < size) {
                val param = parcel.readInt()
                when (param.toChar()) {
                    '\u0001' -> locationStatus = a_2.j0(param, parcel)
                    '\u0002' -> gpsStatus = a_2.j0(param, parcel)
                    '\u0003' -> elapsedRealtimeNanos = a_2.l0(param, parcel)
                    '\u0004' -> wifiStatus = a_2.j0(param, parcel)
                    '\u0005' -> locations = a_2.r(parcel, param, ActivityInterval.CREATOR) as Array<ActivityInterval>?
                    '\u0006' -> a_2.e0(param, parcel)
                    else -> a_2.F0(param, parcel)
                }
            }
            a_2.v(size, parcel)

            // Field 4's value is passed first, then fields 1, 2, 3 and 5, so constructor order and
            // field order differ here.
            LocationAvailability(wifiStatus, locationStatus, gpsStatus, elapsedRealtimeNanos, locations)
        }
        13 -> {
            val size = a_2.I0(parcel)
            // workSource starts as a new empty WorkSource rather than null, so a missing field 16
            // still yields a non-null WorkSource.
            var workSource: WorkSource? = WorkSource()
            var config: ServiceConfig? = null
            var hideFromAppOps = false
            var granularity = 0
            var triggerId = 0
            var waitForAccurateLocation = false
            var maxUpdateDelayMs = -1L
            var smallestDisplacement = 0.0f
            var numUpdates = Int.MAX_VALUE
            var maxUpdates = Long.MAX_VALUE
            var expireMs = Long.MAX_VALUE
            var maxWaitMs = 0L
            var minUpdateDistanceMeters = 600000L
            var fastestMs = 3600000L
            var interval = 102
            // Field ids 4 and 14 have no case and, like ids above 17, go to a_2.F0.
            while (parcel.dataPosition() < size) {
                val param = parcel.readInt()
                when (param.toChar()) {
                    '\u0001' -> interval = a_2.j0(param, parcel)
                    '\u0002' -> fastestMs = a_2.l0(param, parcel)
                    '\u0003' -> minUpdateDistanceMeters = a_2.l0(param, parcel)
                    '\u0005' -> maxUpdates = a_2.l0(param, parcel)
                    '\u0006' -> numUpdates = a_2.j0(param, parcel)
                    '\u0007' -> smallestDisplacement = a_2.g0(param, parcel)
                    '\b' -> maxWaitMs = a_2.l0(param, parcel)
                    '\t' -> hideFromAppOps = a_2.e0(param, parcel)
                    '\n' -> expireMs = a_2.l0(param, parcel)
                    '\u000b' -> maxUpdateDelayMs = a_2.l0(param, parcel)
                    '\u000c' -> granularity = a_2.j0(param, parcel)
                    '\r' -> triggerId = a_2.j0(param, parcel)
                    '\u000f' -> waitForAccurateLocation = a_2.e0(param, parcel)
                    '\u0010' -> workSource = a_2.p(parcel, param, WorkSource.CREATOR) as WorkSource?
                    '\u0011' -> config = a_2.p(parcel, param, ServiceConfig.CREATOR) as ServiceConfig?
                    else -> a_2.F0(param, parcel)
                }
            }
            a_2.v(size, parcel)

            // Arguments are passed in field-id order 1, 2, 3, 8, 5, 10, 6, 7, 9, 11, 12, 13, 15,
            // 16, 17. Reordering the cases above changes nothing, but reordering these arguments
            // changes which value lands in which parameter.
            LocationRequest(
                interval,
                fastestMs,
                minUpdateDistanceMeters,
                maxWaitMs,
                maxUpdates,
                expireMs,
                numUpdates,
                smallestDisplacement,
                hideFromAppOps,
                maxUpdateDelayMs,
                granularity,
                triggerId,
                waitForAccurateLocation,
                workSource,
                config,
            )
        }
        14 -> {
            val size = a_2.I0(parcel)
            // The result starts from LocationResult.s and takes the list from field 1 only if that
            // field appears.
            var locations = LocationResult.s
            while (parcel.dataPosition() < size) {
                val param = parcel.readInt()
                when (param.toChar()) {
                    '\u0001' -> locations = a_2.s(parcel, param, Location.CREATOR)
                    else -> a_2.F0(param, parcel)
                }
            }
            a_2.v(size, parcel)

            LocationResult(locations)
        }
        15 -> {
            val size = a_2.I0(parcel)
            var items: ArrayList<LocationRequest>? = null
            var clients: Boolean = false
            var modules: Boolean = false
            while (parcel.dataPosition() < size) {
                val param = parcel.readInt()
                when (param.toChar()) {
                    '\u0001' -> items = a_2.s(parcel, param, LocationRequest.CREATOR)
                    '\u0002' -> clients = a_2.e0(param, parcel)
                    '\u0003' -> modules = a_2.e0(param, parcel)
                    else -> a_2.F0(param, parcel)
                }
            }
            a_2.v(size, parcel)

            // Arguments follow field ids 1, 2 and 3; missing fields give null, false and false.
            ItemListResult(items, clients, modules)
        }
        16 -> {
            val size = a_2.I0(parcel)
            var status: Status? = null
            var flags: PermissionFlags? = null
            while (parcel.dataPosition() < size) {
                val param = parcel.readInt()
                when (param.toChar()) {
                    '\u0001' -> status = a_2.p(parcel, param, Status.CREATOR) as Status?
                    '\u0002' -> flags = a_2.p(parcel, param, PermissionFlags.CREATOR) as PermissionFlags?
                    else -> a_2.F0(param, parcel)
                }
            }
            a_2.v(size, parcel)

            // status (field 1) and flags (field 2) stay null when missing; flags is a nested
            // PermissionFlags, the type kind 17 reads.
            StatusResult(status, flags)
        }
        17 -> {
            val size = a_2.I0(parcel)
            var scanning = false
            var reading = false
            var writing = false
            var sync = false
            var tracing = false
            var storage = false
            while (parcel.dataPosition() < size) {
                val param = parcel.readInt()
                when (param.toChar()) {
                    '\u0001' -> scanning = a_2.e0(param, parcel)
                    '\u0002' -> reading = a_2.e0(param, parcel)
                    '\u0003' -> writing = a_2.e0(param, parcel)
                    '\u0004' -> sync = a_2.e0(param, parcel)
                    '\u0005' -> tracing = a_2.e0(param, parcel)
                    '\u0006' -> storage = a_2.e0(param, parcel)
                    else -> a_2.F0(param, parcel)
                }
            }
            a_2.v(size, parcel)

            // The six flags are passed in field-id order 1 to 6, and each stays false unless its
            // field appears.
            PermissionFlags(scanning, reading, writing, sync, tracing, storage)
        }
        18 -> {
            val size = a_2.I0(parcel)
            // Start and end times default to -1 and type and confidence to 1 when their fields are
            // missing; arguments follow field ids 1 to 4.
            var startTime = -1L
            var endTime = -1L
            var type = 1
            var confidence = 1
            while (parcel.dataPosition() < size) {
                val param = parcel.readInt()
                when (param.toChar()) {
                    '\u0001' -> type = a_2.j0(param, parcel)
                    '\u0002' -> confidence = a_2.j0(param, parcel)
                    '\u0003' -> startTime = a_2.l0(param, parcel)
                    '\u0004' -> endTime = a_2.l0(param, parcel)
                    else -> a_2.F0(param, parcel)
                }
            }
            a_2.v(size, parcel)

            ActivityInterval(type, confidence, startTime, endTime)
        }
        // Twenty-nine values are read by position with no tags, so the writer must emit exactly
        // this sequence of longs, ints, a float, doubles and strings. The three booleans near the
        // start are ints, and any non-zero value among them is true.
        19 -> ConfigRecord(
            parcel.readLong(),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readFloat(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readLong(),
            parcel.readLong(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readLong(),
        )
        // The string must equal the name of a ConfigMode constant exactly, or valueOf throws
        // IllegalArgumentException.
        20 -> ConfigMode.valueOf(parcel.readString())
        // Four nested parcelables and an int are read as start, end, openAt, validator,
        // firstDayOfWeek. The constructor takes validator third and openAt fourth, so read order
        // and argument order must change together.
        21 -> {
            val start = parcel.readParcelable<r_2>(r_2::class.java.classLoader)
            val end = parcel.readParcelable<r_2>(r_2::class.java.classLoader)
            val openAt = parcel.readParcelable<r_2>(r_2::class.java.classLoader)
            val validator = parcel.readParcelable<com.google.android.material.datepicker.d_2>(
                com.google.android.material.datepicker.d_2::class.java.classLoader)
            val firstDayOfWeek = parcel.readInt()
            com.google.android.material.datepicker.b_2(start, end, validator, openAt, firstDayOfWeek)
        }
        // A single long is the whole layout for kind 22.
        22 -> com.google.android.material.datepicker.d_2(parcel.readLong())
        // Two ints, read in order, become the first and second arguments of r_2.a.
        23 -> r_2.a(parcel.readInt(), parcel.readInt())
        24 -> {
            val size = a_2.I0(parcel)
            var data: Intent? = null
            var resultCode = 0
            var requestCode = 0
            while (parcel.dataPosition() < size) {
                val param = parcel.readInt()
                when (param.toChar()) {
                    '\u0001' -> resultCode = a_2.j0(param, parcel)
                    '\u0002' -> requestCode = a_2.j0(param, parcel)
                    '\u0003' -> data = a_2.p(parcel, param, Intent.CREATOR) as Intent?
                    else -> a_2.F0(param, parcel)
                }
            }
            a_2.v(size, parcel)

            // Arguments follow field ids 1, 2 and 3; when field 3 is missing the Intent is null,
            // and both codes default to 0.
            IntentResult(resultCode, requestCode, data)
        }
        25 -> {
            val size = a_2.I0(parcel)
            var list: ArrayList<String>? = null
            var item: String? = null
            while (parcel.dataPosition() < size) {
                val param = parcel.readInt()
                when (param.toChar()) {
                    '\u0001' -> {
                        // Field 1 is parsed inline: the value from a_2.m0 is used as the byte
                        // length of the field's payload, measured from the current position.
                        val blob = a_2.m0(param, parcel)
                        val start = parcel.dataPosition()
                        // A zero length leaves list null and reads nothing.
                        list = if (blob != 0) parcel.createStringArrayList() else null
                        // Jumping to start plus the length puts the parser right after the field,
                        // however much createStringArrayList consumed; with start 100 and a length
                        // of 40, the next header is read at 140.
                        parcel.setDataPosition(start + blob)
                    }
                    '\u0002' -> item = a_2.q(param, parcel)
                    else -> a_2.F0(param, parcel)
                }
            }
            a_2.v(size, parcel)

            // The constructor takes field 2 before field 1.
            ResultEntry(item, list)
        }
        26 -> {
            val size = a_2.I0(parcel)
            var errorInfo: ErrorInfo? = null
            var errorCode = 0
            var data: ExtraPayload? = null
            while (parcel.dataPosition() < size) {
                val param = parcel.readInt()
                when (param.toChar()) {
                    '\u0001' -> errorCode = a_2.j0(param, parcel)
                    '\u0002' -> errorInfo = a_2.p(parcel, param, ErrorInfo.CREATOR) as ErrorInfo?
                    '\u0003' -> data = a_2.p(parcel, param, ExtraPayload.CREATOR) as ExtraPayload?
                    else -> a_2.F0(param, parcel)
                }
            }
            a_2.v(size, parcel)

            // Arguments follow field ids 1, 2 and 3; errorInfo is the type kind 28 reads, and both
            // objects stay null when missing.
            ResultBundle(errorCode, errorInfo, data)
        }
        27 -> {
            val size = a_2.I0(parcel)
            var id: String? = null
            var idToken: String? = null
            var email: String? = null
            var displayName: String? = null
            var photoUrl: Uri? = null
            var serverAuthCode: String? = null
            var obfuscatedIdentifier: String? = null
            var grantedScopes: ArrayList<Scope>? = null
            var givenName: String? = null
            var familyName: String? = null
            var expirationTimeSecs: Long = 0
            var statusCode = 0
            while (parcel.dataPosition() < size) {
                val param = parcel.readInt()
                when (param.toChar()) {
                    '\u0001' -> statusCode = a_2.j0(param, parcel)
                    '\u0002' -> id = a_2.q(param, parcel)
                    '\u0003' -> idToken = a_2.q(param, parcel)
                    '\u0004' -> email = a_2.q(param, parcel)
                    '\u0005' -> displayName = a_2.q(param, parcel)
                    '\u0006' -> photoUrl = a_2.p(parcel, param, Uri.CREATOR) as Uri?
                    '\u0007' -> serverAuthCode = a_2.q(param, parcel)
                    '\b' -> expirationTimeSecs = a_2.l0(param, parcel)
                    '\t' -> obfuscatedIdentifier = a_2.q(param, parcel)
                    '\n' -> grantedScopes = a_2.s(parcel, param, Scope.CREATOR)
                    '\u000b' -> givenName = a_2.q(param, parcel)
                    '\u000c' -> familyName = a_2.q(param, parcel)
                    else -> a_2.F0(param, parcel)
                }
            }
            a_2.v(size, parcel)

            // Arguments follow field ids 1 through 12 in order; missing strings, the URI and the
            // scope list stay null, and the two numbers stay 0.
            GoogleSignInAccount(
                statusCode,
                id,
                idToken,
                email,
                displayName,
                photoUrl,
                serverAuthCode,
                expirationTimeSecs,
                obfuscatedIdentifier,
                grantedScopes,
                givenName,
                familyName,
            )
        }
        28 -> {
            val size = a_2.I0(parcel)
            var intent: PendingIntent? = null
            var code = 0
            var domain = 0
            var details: String? = null
            while (parcel.dataPosition() < size) {
                val param = parcel.readInt()
                when (param.toChar()) {
                    '\u0001' -> code = a_2.j0(param, parcel)
                    '\u0002' -> domain = a_2.j0(param, parcel)
                    '\u0003' -> intent = a_2.p(parcel, param, PendingIntent.CREATOR) as PendingIntent?
                    '\u0004' -> details = a_2.q(param, parcel)
                    else -> a_2.F0(param, parcel)
                }
            }
            a_2.v(size, parcel)

            // Arguments follow field ids 1 to 4; intent and details stay null and both ints 0 when
            // missing.
            ErrorInfo(code, domain, intent, details)
        }
        else -> {
            // Kind 29 and any value not matched above land here, mirroring newArray's else, so an
            // out-of-range kind reads the StatusMessage layout rather than throwing.
            val size = a_2.I0(parcel)
            var timeToRecoverInMillis: Long = -1L
            var status = 0
            var reason: String? = null
            while (parcel.dataPosition() < size) {
                val param = parcel.readInt()
                when (param.toChar()) {
                    '\u0001' -> reason = a_2.q(param, parcel)
                    '\u0002' -> status = a_2.j0(param, parcel)
                    '\u0003' -> timeToRecoverInMillis = a_2.l0(param, parcel)
                    else -> a_2.F0(param, parcel)
                }
            }
            a_2.v(size, parcel)

            // The constructor takes field 1, reason, first; the last argument stays -1 when field
            // 3 is missing.
            StatusMessage(reason, status, timeToRecoverInMillis)
        }
    } as T
}
