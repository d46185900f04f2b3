/*
 * Wraps one object in value and acts in the role that kind selects. With kind 17 it keeps a
 * heartbeat log in a SharedPreferences file: each key is a tag mapped to a set of date strings,
 * "fire-count" holds a running count of stored dates, "last-used-date" holds the last day recorded
 * and "fire-global" holds the time of the last collection. recordHeartbeat, removeHeartbeat and
 * moveHeartbeat locate dates through findDateForHeartbeat and turn times into day strings with
 * formatDate. collectPastHeartbeats and pruneStaleRecords walk the whole preference map. As a
 * DashSegmentIndex it describes a single segment covering the whole period, whose URI is value.
 */
package app.util2

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.media3.common.C
import androidx.media3.decoder.CryptoConfig
import androidx.media3.exoplayer.dash.DashSegmentIndex
import androidx.media3.exoplayer.dash.manifest.RangedUri
import androidx.media3.exoplayer.drm.DrmSession.DrmSessionException
import androidx.media3.exoplayer.drm.DrmSessionEventListener.EventDispatcher
import app.naming.ClassNameProvider
import com.google.firebase.heartbeatinfo.HeartBeatResult
import java.text.SimpleDateFormat
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.UUID
import telemetry.data.DateTimes

// Built in part: the libraries' own kinds that compile on their public classes, called by nothing in
// the app: Firebase common's heartbeat storage (kind 17, on its HeartBeatResult), media3's
// single-segment index (a DashSegmentIndex on the RangedUri in value) and its error-state DRM
// session's members (on DrmSession's exception and CryptoConfig); and the SDK's optional-library
// check (isDependencyAvailable) and the no-argument, value-and-kind and kind 14 constructors; the
// other kinds wait in src/pending/java/app/util2/TaggedWrapper.kt.

class TaggedWrapper : DashSegmentIndex {
    // Selects which of the roles below this instance plays
    @JvmField
    val kind: Int

    // Object the current role works on
    @JvmField
    var value: Any? = null

    constructor() {
        kind = 5
    }

    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    constructor(produceNewData: Function1<*, *>) {
        kind = 14
        value = produceNewData
    }

    // Heartbeat storage: each preference key is a tag holding a set of dates
    constructor(context: Context, appName: String) {
        kind = 17
        // Mode 0 is Context.MODE_PRIVATE, and appending appName gives each app name its own
        // preference file.
        value = context.getSharedPreferences("FirebaseHeartBeat" + appName, 0)
    }

    fun handleEvent(dispatcher: EventDispatcher?) {
    }

    @Synchronized
    fun removeLatestRecord() {
        val count = (value as SharedPreferences).getLong("fire-count", 0L)
        var tag = ""
        // Keeps the lexicographically smallest date across all sets, which for yyyy-MM-dd strings
        // is the earliest day, along with the key holding it. Only a strictly smaller date
        // replaces it, so ties keep the first one seen.
        var oldest: String? = null
        for ((key, entryValue) in (value as SharedPreferences).all) {
            if (entryValue is Set<*>) {
                for (date in entryValue as Set<String>) {
                    if (oldest != null && oldest.compareTo(date) <= 0) {
                        continue
                    }
                    tag = key
                    oldest = date
                }
            }
        }
        // Copies the set first because the set returned by getStringSet must not be modified in
        // place.
        val dates = HashSet((value as SharedPreferences).getStringSet(tag, HashSet())!!)
        dates.remove(oldest)
        (value as SharedPreferences).edit().putStringSet(tag, dates).putLong("fire-count", count - 1L).commit()
    }

    @Synchronized
    fun pruneStaleRecords() {
        val editor = (value as SharedPreferences).edit()
        // Keeps only tags whose set contains today, trimmed to that single date, and removes every
        // other tag. For example, three tags of which one holds today leave one tag and a
        // fire-count of 1.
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
        // With no tag left, the counter key is dropped instead of being stored as zero.
        if (count == 0) {
            editor.remove("fire-count")
        } else {
            editor.putLong("fire-count", count.toLong())
        }
        editor.commit()
    }

    /**
     * Returns one HeartBeatResult per tag listing its dates other than today, skipping tags that
     * hold nothing else, then stamps fire-global with the current time. For example, a tag holding
     * yesterday and today yields a result with only yesterday.
     */
    fun collectPastHeartbeats(): ArrayList<HeartBeatResult> {
        val list: ArrayList<HeartBeatResult>
        synchronized(this) {
            list = ArrayList()
            for ((key, entryValue) in (value as SharedPreferences).all) {
                if (entryValue is Set<*>) {
                    val dates = HashSet(entryValue as Set<String>)
                    dates.remove(formatDate(System.currentTimeMillis()))
                    if (!dates.isEmpty()) {
                        list.add(HeartBeatResult.create(key, ArrayList(dates)))
                    }
                }
            }
            // The nested synchronized block re-enters the monitor this thread already holds, so it
            // cannot block.
            val currentTimeMillis = System.currentTimeMillis()
            synchronized(this) {
                (value as SharedPreferences).edit().putLong("fire-global", currentTimeMillis).commit()
            }
        }
        return list
    }

    /**
     * The segment index always reports one segment, numbered 0 and starting at time 0. It lasts
     * the whole period, and C.TIME_UNSET signals that no later segment becomes available.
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

    /**
     * In this role value must be a RangedUri, otherwise the cast throws ClassCastException.
     */
    override fun getSegmentUrl(segmentNum: Long): RangedUri {
        return value as RangedUri
    }

    override fun getTimeUs(segmentNum: Long): Long {
        return 0L
    }

    fun getPendingHeartbeat(): CryptoConfig? {
        return null
    }

    fun getWrappedObject(): DrmSessionException? {
        return value as DrmSessionException?
    }

    override fun isExplicit(): Boolean {
        return true
    }

    @Synchronized
    fun formatDate(millis: Long): String {
        // From API 26 the date goes through the DateTimes helpers on java.time types. Older
        // versions use SimpleDateFormat, which formats in the device's default time zone, and
        // Locale.UK keeps the digits independent of the device locale.
        if (Build.VERSION.SDK_INT >= 26) {
            val instant = Date(millis).toInstant()
            val offset = ZoneOffset.UTC
            val time = DateTimes.toUtcOffsetDateTime(instant).toLocalDateTime()
            val formatter = DateTimeFormatter.ISO_LOCAL_DATE
            return DateTimes.formatIsoDate(time)
        }
        return SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(Date(millis))
    }

    fun getUuid(): UUID {
        return C.UUID_NIL
    }

    fun getTypeId(): Int {
        return 1
    }

    // Returns the tag whose stored set contains the given date
    @Synchronized
    fun findDateForHeartbeat(date: String): String? {
        // Returns the first matching tag in map iteration order, so a date stored under several
        // tags resolves to whichever comes first.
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

    fun onCancel(dispatcher: EventDispatcher?) {
    }

    @Synchronized
    fun removeHeartbeat(date: String) {
        // A date that no tag holds returns without writing. A tag emptied by the removal is
        // deleted rather than kept as an empty set, and fire-count is not adjusted here.
        val tag = findDateForHeartbeat(date) ?: return
        val dates = HashSet((value as SharedPreferences).getStringSet(tag, HashSet())!!)
        dates.remove(date)
        if (dates.isEmpty()) {
            (value as SharedPreferences).edit().remove(tag).commit()
        } else {
            (value as SharedPreferences).edit().putStringSet(tag, dates).commit()
        }
    }

    fun hasHeartbeat(name: String?): Boolean {
        return false
    }

    @Synchronized
    fun recordHeartbeat(tag: String, millis: Long) {
        val date = formatDate(millis)
        // A day that was already recorded is not counted again. The date stays where it is if it
        // is already under tag or no tag holds it, and otherwise it is moved to tag.
        if ((value as SharedPreferences).getString("last-used-date", "") == date) {
            val storedTag = findDateForHeartbeat(date) ?: return
            if (storedTag == tag) {
                return
            }
            moveHeartbeat(tag, date)
            return
        }
        var count = (value as SharedPreferences).getLong("fire-count", 0L)
        // Caps the log below 30 dates by dropping the earliest one first. For example, a count of
        // 29 falls to 28 after removeLatestRecord and is then stored as 29.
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
        // Takes the date out of whichever tag held it, then adds it to tag, leaving fire-count
        // unchanged. The nested synchronized call re-enters the monitor already held.
        removeHeartbeat(date)
        val dates = HashSet((value as SharedPreferences).getStringSet(tag, HashSet())!!)
        dates.add(date)
        (value as SharedPreferences).edit().putStringSet(tag, dates).commit()
    }

    companion object {
        @JvmStatic
        fun isDependencyAvailable(dependency: ClassNameProvider): Boolean {
            val className = dependency.className
            // Class.forName also runs the class's static initialiser. A class that is absent, or
            // that fails to link with NoClassDefFoundError, reports false.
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
