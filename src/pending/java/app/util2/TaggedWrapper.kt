package app.util2

import ad.Task
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Parcel
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.common.C
import androidx.media3.exoplayer.dash.DashSegmentIndex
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
import java.text.SimpleDateFormat
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.UUID
import l5.ClientCall
import l5.ListenerKey
import l5.ListenerNotifier
import app.network.BaseClient
import p0.InsetsCompat
import p0.InsetsListener
import p0.ViewSupport
import s1.CryptoSettings
import app.sdk2.DeviceSdk
import app.storage3.KeyValueDatabaseHelper
import app.naming.ClassNameProvider
import app.naming.OptionalDependency
import x1.SegmentUri
import telemetry.data.DateTimes
import y1.EventDispatcher
import y1.SessionError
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
import z8.HeartbeatInfo
import z8.KeyValidator

/**
 * Each method assumes the value type of one kind. Calling a method meant for another kind fails
 * with ClassCastException.
 */
class TaggedWrapper : DashSegmentIndex, ClientCall, ListenerNotifier, InsetsListener, ResultCallback {
    // Selects which of the roles below this instance plays
    @JvmField
    val kind: Int

    // Object the current role works on
    @JvmField
    var value: Any? = null

    /**
     * The no-argument form gives kind 5 with a null value.
     */
    constructor() {
        kind = 5
    }

    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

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
        kind = 1
        value = keyValueDatabaseHelper
    }

    constructor(dependencyFactory: MonitorSupport) {
        kind = 2
        value = dependencyFactory
    }

    constructor(produceNewData: Function1<*, *>) {
        kind = 14
        value = produceNewData
    }

    // Heartbeat storage: each preference key is a tag holding a set of dates
    constructor(context: Context, appName: String) {
        kind = 17
        value = context.getSharedPreferences("FirebaseHeartBeat" + appName, 0)
    }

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

    override fun accept(clientObject: Any?, sourceObject: Any?) {
        val source = sourceObject as CompletionSource
        val client: BaseClient = clientObject as LocationClientImpl
        val result = value as ItemListResult
        val service: f0_2 = client.getService() as LocationService
        val callback = StatusCallback(0, source)
        val parcel: Parcel = service.d()
        ParcelHelper.writeTyped(parcel, result)
        parcel.writeStrongBinder(callback)
        parcel.writeString(null)
        // Fields are read back in write order, so the typed result, binder, and null string must
        // stay in this sequence before transaction 63 is sent.
        service.I(63, parcel)
    }

    fun handleEvent(dispatcher: EventDispatcher?) {
    }

    @Synchronized
    fun removeLatestRecord() {
        // Removes the single oldest date across all tags and decrements fire-count. With no stored
        // sets, tag stays empty and the count is still decremented.
        val count = (value as SharedPreferences).getLong("fire-count", 0L)
        var tag = ""
        var oldest: String? = null
        for ((key, entryValue) in (value as SharedPreferences).all) {
            if (entryValue is Set<*>) {
                for (date in entryValue as Set<String>) {
                    // A strict less-than comparison means that when several tags hold the same
                    // oldest date, the first one iterated keeps it. yyyy-MM-dd strings compare in
                    // date order.
                    if (oldest != null && oldest.compareTo(date) <= 0) {
                        continue
                    }
                    tag = key
                    oldest = date
                }
            }
        }
        // The set returned by getStringSet must not be modified in place, so it is copied before
        // editing. The same applies wherever sets are copied below.
        val dates = HashSet((value as SharedPreferences).getStringSet(tag, HashSet())!!)
        dates.remove(oldest)
        (value as SharedPreferences).edit().putStringSet(tag, dates).putLong("fire-count", count - 1L).commit()
    }

    @Synchronized
    fun pruneStaleRecords() {
        val editor = (value as SharedPreferences).edit()
        var count = 0
        for ((key, entryValue) in (value as SharedPreferences).all) {
            if (entryValue is Set<*>) {
                val today = formatDate(System.currentTimeMillis())
                if (entryValue.contains(today)) {
                    val dates = HashSet<String>()
                    dates.add(today)
                    count++
                    editor.putStringSet(key, dates)
                    continue
                }
                editor.remove(key)
            }
        }
        if (count == 0) {
            editor.remove("fire-count")
        } else {
            editor.putLong("fire-count", count.toLong())
        }
        editor.commit()
    }

    fun toJsonString(obj: Any?): String {
        val writer = StringWriter()
        try {
            val encoding = value as JsonEncoding
            val jsonWriter = JsonEncodingWriter(writer, encoding.encoders, encoding.valueEncoders, encoding.defaultEncoder, encoding.ignoreNulls)
            jsonWriter.write(obj)
            jsonWriter.finish()
            jsonWriter.out.flush()
        } catch (e: IOException) {
            // On failure whatever was written so far is returned
        }
        return writer.toString()
    }

    /**
     * Today's date is excluded, and tags left with no dates are skipped. The nested lock is on the
     * same monitor and re-enters without blocking.
     */
    fun collectPastHeartbeats(): ArrayList<HeartbeatInfo> {
        val list: ArrayList<HeartbeatInfo>
        synchronized(this) {
            list = ArrayList()
            for ((key, entryValue) in (value as SharedPreferences).all) {
                if (entryValue is Set<*>) {
                    val dates = HashSet(entryValue as Set<String>)
                    dates.remove(formatDate(System.currentTimeMillis()))
                    if (!dates.isEmpty()) {
                        list.add(HeartbeatInfo(key, ArrayList(dates)))
                    }
                }
            }
            // fire-global is stamped after the list is built, whether or not it is empty.
            val currentTimeMillis = System.currentTimeMillis()
            synchronized(this) {
                (value as SharedPreferences).edit().putLong("fire-global", currentTimeMillis).commit()
            }
        }
        return list
    }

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
                if (key != null) {
                    (holder.t as FusedLocationClient).unregisterListener(key, 2441)
                }
                return
            }
        }
    }

    /**
     * This index describes one segment, number 0, spanning the whole period, with value as its
     * URL.
     */
    override fun getAvailableSegmentCount(periodDurationUs: Long, nowUnixTimeUs: Long): Long {
        return 1L
    }

    override fun getDurationUs(segmentNum: Long, periodDurationUs: Long): Long {
        return periodDurationUs
    }

    override fun getFirstAvailableSegmentNum(periodDurationUs: Long, nowUnixTimeUs: Long): Long {
        return 0L
    }

    override fun getFirstSegmentNum(): Long {
        return 0L
    }

    override fun getNextSegmentAvailableTimeUs(periodDurationUs: Long, nowUnixTimeUs: Long): Long {
        return C.TIME_UNSET
    }

    override fun getSegmentCount(periodDurationUs: Long): Long {
        return 1L
    }

    override fun getSegmentNum(timeUs: Long, periodDurationUs: Long): Long {
        return 0L
    }

    override fun getSegmentUrl(segmentNum: Long): SegmentUri {
        return value as SegmentUri
    }

    override fun getTimeUs(segmentNum: Long): Long {
        return 0L
    }

    fun getPendingHeartbeat(): CryptoSettings? {
        return null
    }

    fun getWrappedObject(): SessionError? {
        return value as SessionError?
    }

    override fun isExplicit(): Boolean {
        return true
    }

    @Synchronized
    fun formatDate(millis: Long): String {
        if (Build.VERSION.SDK_INT >= 26) {
            val instant = Date(millis).toInstant()
            val offset = ZoneOffset.UTC
            val time = DateTimes.atUtc(instant).toLocalDateTime()
            val formatter = DateTimeFormatter.ISO_LOCAL_DATE
            return DateTimes.formatIsoDate(time)
        }
        // Locale.UK keeps the digits ASCII whatever the device locale is.
        return SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(Date(millis))
    }

    fun getUuid(): UUID {
        return androidx.media3.common.g_2.a
    }

    fun getTypeId(): Int {
        return 1
    }

    // Returns the tag whose stored set contains the given date
    @Synchronized
    fun findDateForHeartbeat(date: String): String? {
        for ((key, entryValue) in (value as SharedPreferences).all) {
            if (entryValue is Set<*>) {
                for (stored in entryValue as Set<String>) {
                    if (date == stored) {
                        return key
                    }
                }
            }
        }
        return null
    }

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

    fun onCancel(dispatcher: EventDispatcher?) {
    }

    @Synchronized
    fun removeHeartbeat(date: String) {
        // A date stored under no tag leaves storage untouched. A tag whose set becomes empty is
        // removed rather than kept as an empty set.
        val tag = findDateForHeartbeat(date) ?: return
        val dates = HashSet((value as SharedPreferences).getStringSet(tag, HashSet())!!)
        dates.remove(date)
        if (dates.isEmpty()) {
            (value as SharedPreferences).edit().remove(tag).commit()
        } else {
            (value as SharedPreferences).edit().putStringSet(tag, dates).commit()
        }
    }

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
            val drawsStatusBar: Boolean = if (topInset > 0) {
                true
            } else {
                false
            }
            layout.F = drawsStatusBar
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
        return insets
    }

    fun hasHeartbeat(name: String?): Boolean {
        return false
    }

    @Synchronized
    fun recordHeartbeat(tag: String, millis: Long) {
        val date = formatDate(millis)
        // On a repeat call for the same day no date is added. A date stored under another tag
        // moves to this tag. A date found under no tag leaves everything unchanged.
        if ((value as SharedPreferences).getString("last-used-date", "") == date) {
            val storedTag = findDateForHeartbeat(date) ?: return
            if (storedTag == tag) {
                return
            }
            moveHeartbeat(tag, date)
            return
        }
        var count = (value as SharedPreferences).getLong("fire-count", 0L)
        // Eviction fires only when count is exactly 29: 29 drops to 28 after evicting the oldest
        // date, then the write stores 29. A count already at 30 or more never evicts.
        if (count + 1L == 30L) {
            removeLatestRecord()
            count = (value as SharedPreferences).getLong("fire-count", 0L)
        }
        val dates = HashSet((value as SharedPreferences).getStringSet(tag, HashSet())!!)
        dates.add(date)
        (value as SharedPreferences).edit().putStringSet(tag, dates).putLong("fire-count", count + 1L)
            .putString("last-used-date", date).commit()
    }

    @Synchronized
    fun moveHeartbeat(tag: String, date: String) {
        // The date is removed from its old tag first, so it ends up stored under exactly one tag.
        removeHeartbeat(date)
        val dates = HashSet((value as SharedPreferences).getStringSet(tag, HashSet())!!)
        dates.add(date)
        (value as SharedPreferences).edit().putStringSet(tag, dates).commit()
    }

    companion object {
        @JvmStatic
        fun isDependencyAvailable(dependency: ClassNameProvider): Boolean {
            // Class.forName also initializes the class. Only the two missing-class errors mean
            // absent; any other error propagates.
            val className = dependency.className
            return try {
                Class.forName(className)
                true
            } catch (e: ClassNotFoundException) {
                false
            } catch (e: NoClassDefFoundError) {
                false
            }
        }
    }
}
