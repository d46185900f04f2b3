/*
 * A single class that plays one of several unrelated roles, chosen by kind and by the constructor
 * used; it keeps the object each role acts on in value. The DeviceSdk constructor picks an
 * SDK-specific implementation for kind 12, or a version-based helper for any other kind. The other
 * two constructors store a database helper or a MonitorSupport as given. Each interface method
 * casts value to the type its role expects: a profile-install receiver, an ItemListResult sent
 * over a location service binder, a JSON encoding, a location result or listener bridge, or a
 * coordinator layout receiving window insets.
 */
package app.util2

// The remainder of TaggedWrapper: Firebase common's heartbeat storage (kind 17), media3's
// single-segment index and error-state DRM session's members, isDependencyAvailable and the
// no-argument, value-and-kind and kind 14 constructors are built in
// src/main/java/app/util2/TaggedWrapper.kt.

import ad.Task
import android.os.Parcel
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.profileinstaller.ProfileInstallReceiver
import app.results.ItemListResult
import app.results.LocationListener
import com.google.android.gms.internal.measurement.f0_2
import com.google.android.gms.location.LocationResult
import app.brabevik.MonitorSupport
import app.sensing.DeviceHelper
import h6.CompletionSource
import io.sentry.android.core.b0_2
import java.io.IOException
import java.io.StringWriter
import java.util.Objects
import l5.ClientCall
import l5.ListenerKey
import l5.ListenerNotifier
import app.network.BaseClient
import p0.InsetsCompat
import p0.InsetsListener
import p0.ViewSupport
import app.sdk2.DeviceSdk
import app.storage3.KeyValueDatabaseHelper
import app.naming.ClassNameProvider
import app.naming.OptionalDependency
import y5.FusedLocationClient
import y5.ListenerBridge
import y5.LocationClientImpl
import y5.LocationService
import y5.ParcelHelper
import y5.StatusCallback
import app.telephony2.LatestSdkImpl
import app.telephony2.SdkMImpl
import app.telephony2.SdkNImpl
import app.telephony2.SdkOImpl
import z.CoordinatorParams
import z3.ResultCallback
import z8.KeyValidator

/**
 * Each method assumes the value type of one kind. Calling a method meant for another kind fails
 * with ClassCastException.
 */
class TaggedWrapper : ClientCall, ListenerNotifier, InsetsListener, ResultCallback {
    // Selects which of the roles below this instance plays
    @JvmField
    val kind: Int

    // Object the current role works on
    @JvmField
    var value: Any? = null

    /**
     * Kind 12 checks SDK levels from newest to oldest, so a device that is at least O gets
     * SdkOImpl even though it also passes the N and M checks. Every other kind takes the
     * full-version branch instead.
     */
    constructor(deviceSdk: DeviceSdk, kind: Int) {
        this.kind = kind
        when (kind) {
            12 -> {
                value = if (deviceSdk.isAtLeastO()) {
                    SdkOImpl()
                } else if (deviceSdk.isAtLeastN()) {
                    SdkNImpl()
                } else if (deviceSdk.isAtLeastM()) {
                    SdkMImpl()
                } else {
                    KeyValidator()
                }
                return
            }
            else -> {
                // The full-version check comes before isAtLeastU, so a device that passes it gets
                // LatestSdkImpl whatever isAtLeastU reports.
                val fullSdkVersion = deviceSdk.fullSdkVersion
                // A null fullSdkVersion counts as 0, so it falls through to the isAtLeastU check.
                value = if ((fullSdkVersion ?: 0) >= 3600001) {
                    LatestSdkImpl()
                } else if (deviceSdk.isAtLeastU()) {
                    DeviceHelper(0)
                } else {
                    io.sentry.hints.i_2()
                }
                return
            }
        }
    }

    constructor(keyValueDatabaseHelper: KeyValueDatabaseHelper) {
        // Always kind 1, holding the helper as given.
        kind = 1
        value = keyValueDatabaseHelper
    }

    constructor(dependencyFactory: MonitorSupport) {
        // Always kind 2, holding the MonitorSupport as given.
        kind = 2
        value = dependencyFactory
    }

    /**
     * Maps the install result code to its name for the log. Codes 0, 9 and anything above 11 map
     * to an empty string.
     */
    override fun onInstallResult(code: Int, data: Any?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Only codes 6, 7 and 8 are logged, with data cast to Throwable. The receiver gets the
        // code for every result, including unmapped ones.
        if (code == 6 || code == 7 || code == 8) {
            b0_2.d("ProfileInstaller", message, data as Throwable?)
        }
        (value as ProfileInstallReceiver).setResultCode(code)
    }

    /**
     * Sends the ItemListResult held in value to the client's location service in one binder call.
     * A StatusCallback built around source is written as a binder beside it.
     */
    override fun accept(clientObject: Any?, sourceObject: Any?) {
        val source = sourceObject as CompletionSource
        val client: BaseClient = clientObject as LocationClientImpl
        val result = value as ItemListResult
        val service: f0_2 = client.getService() as LocationService
        val callback = StatusCallback(0, source)
        val parcel: Parcel = service.d()
        ParcelHelper.writeTyped(parcel, result)
        // Written as a strong binder so the receiving process can call back into this one.
        parcel.writeStrongBinder(callback)
        parcel.writeString(null)
        // Fields are read back in write order, so the typed result, binder, and null string must
        // stay in this sequence before transaction 63 is sent.
        service.I(63, parcel)
    }

    /**
     * Serializes obj through a JsonEncodingWriter configured from the JsonEncoding held in value,
     * using its encoders, value encoders, default encoder and ignoreNulls setting. The text is
     * collected in a StringWriter and returned.
     */
    fun toJsonString(obj: Any?): String {
        val writer = StringWriter()
        try {
            val encoding = value as JsonEncoding
            val jsonWriter = JsonEncodingWriter(writer, encoding.encoders, encoding.valueEncoders, encoding.defaultEncoder, encoding.ignoreNulls)
            jsonWriter.write(obj)
            // finish runs before flush, so whatever finish writes is included in the returned
            // string.
            jsonWriter.finish()
            jsonWriter.out.flush()
        } catch (e: IOException) {
            // On failure whatever was written so far is returned
        }
        // The StringWriter collects text in memory, so the returned text includes everything
        // flushed before any failure.
        return writer.toString()
    }

    /**
     * Kind 8 hands the LocationResult in value to the listener. Every other kind leaves the
     * listener uncalled and instead unregisters the key held by value's ListenerBridge.
     */
    override fun dispatch(listener: LocationListener) {
        when (kind) {
            8 -> {
                listener.onLocationResult(value as LocationResult)
                return
            }
            else -> {
                // The flag is cleared and the key read under the holder's lock. Unregistering
                // happens outside it, and only when a key was present.
                val holder: androidx.activity.p_2 = (value as ListenerBridge).holder
                val key = synchronized(holder) {
                    holder.c = false
                    (holder.s as androidx.emoji2.text.g_2).b as ListenerKey?
                }
                // A null key means there is nothing to unregister, so the location client is not
                // called.
                if (key != null) {
                    (holder.t as FusedLocationClient).unregisterListener(key, 2441)
                }
                return
            }
        }
    }

    /**
     * Returns false as soon as one job's listed dependencies are all unavailable; the jobs after
     * it are not checked.
     */
    fun hasRequiredDependencies(task: Task): Boolean {
        for (job in task.jobs) {
            val jobName = job.jobName
            // Optional libraries the job's media type relies on
            val dependencies: List<ClassNameProvider> = if (jobName == "VIDEO") {
                listOf(OptionalDependency.MEDIA3)
            } else {
                emptyList()
            }
            if (dependencies.isEmpty()) {
                continue
            }
            // Any one available dependency is enough for a job. Jobs with no listed dependencies,
            // and a task with no jobs, always pass.
            if (!dependencies.any { isDependencyAvailable(it) }) {
                return false
            }
        }
        return true
    }

    /**
     * Stores the new insets on the layout, updates whether it draws, and requests a layout pass,
     * then returns the insets unchanged.
     */
    override fun onApplyInsets(view: View, insets: InsetsCompat): InsetsCompat {
        val impl = insets.impl
        val layout = value as CoordinatorLayout
        // Work is done only when the insets differ from the last ones applied. The layout must
        // draw when a status-bar inset exists or it has a background.
        if (!Objects.equals(layout.E, insets)) {
            layout.E = insets
            val topInset = insets.getSystemWindowInsetTop()
            var i = 0
            val noContent = true
            // Only a positive top inset counts: a top of 24 gives true and a top of 0 gives false.
            val drawsStatusBar: Boolean = if (topInset > 0) {
                true
            } else {
                false
            }
            layout.F = drawsStatusBar
            // setWillNotDraw(true) is passed only when there is no status-bar inset and no
            // background, which lets the view skip its own drawing.
            layout.setWillNotDraw(if (drawsStatusBar || layout.background != null) false else noContent)
            if (!impl.isConsumed()) {
                val childCount = layout.childCount
                while (i < childCount) {
                    val child = layout.getChildAt(i)
                    val viewMap = ViewSupport.viewMap
                    if (child.fitsSystemWindows && (child.layoutParams as CoordinatorParams).behavior != null && impl.isConsumed()) {
                        break
                    }
                    i++
                }
            }
            layout.requestLayout()
        }
        // The same insets object is returned in every case, so nothing is consumed here.
        return insets
    }

}
