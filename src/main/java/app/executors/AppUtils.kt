/*
 * Collects stateless helpers in a companion object beside four abstract members that subclasses
 * must implement. The helpers read package and telephony facts with fallbacks such as -1 or an
 * empty string, validate arguments and indexes, convert hex text and doubles, and adjust
 * EdgeEffect, icon tint, click and window layout state behind SDK-version branches. They also
 * store a saved-state owner tag, emit subtitle cues and read an SQLite index description. Most
 * helpers stand alone and share no state, so no call order is required; checkFromToIndex builds
 * messages through badBoundsMessage, hexToBytes decodes through decodeHexDigit, getSignificand
 * guards with isNormalValue, and emitSegments drives emitItemRange for each event.
 */
package app.executors

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.EdgeEffect
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.media3.common.util.Consumer
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.Subtitle
import androidx.media3.extractor.text.SubtitleParser
import androidx.room.util.TableInfo
import androidx.savedstate.SavedStateRegistryOwner
import androidx.sqlite.db.SupportSQLiteDatabase
import app.sdk2.HexFormatter
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import com.google.common.base.Strings
import java.util.TreeMap
import javax.net.ssl.SSLPeerUnverifiedException
import meteor.test.and.grade.internet.connection.speed.R

/**
 * Built in part: the app's package facts that the SDK's AppInfo reads, the operator name, the
 * merged class's abstract members, and the merged library statics that compile on the real
 * libraries (Okio's hex, Guava's checks and DoubleUtils, EdgeEffectCompat, Material's
 * TextInputLayout icon helpers, immersive mode, savedstate's view tree owner, media3's
 * LegacySubtitleUtil cue output on a Subtitle, Room's index read into TableInfo.Index). This
 * merged class's other members wait in src/pending/java/app/executors/AppUtils.kt.
 */
abstract class AppUtils {
    /**
     * Subclasses define how the given list is handled; none of the companion helpers calls this or
     * the other abstract members.
     */
    abstract fun dispatchItems(p0: ArrayList<Any?>)

    @Throws(SSLPeerUnverifiedException::class)
    abstract fun verifyPeerCertificates(host: String, certs: List<Any?>): List<Any?>

    abstract fun getStatusCode(): Int

    abstract val isEnabled: Boolean

    companion object {
        /**
         * Reads the target SDK from this package's own PackageInfo; returns -1 when the lookup
         * fails, when applicationInfo is null, or when a NullPointerException escapes the lookup.
         */
        @JvmStatic fun getTargetSdkVersion(activity: Context): Int {
                return try {
                    val info: PackageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                    info.applicationInfo?.targetSdkVersion ?: -1
                } catch (e: PackageManager.NameNotFoundException) {
                    activity.packageName
                    -1
                } catch (e: NullPointerException) {
                    -1
                }
            }
        /**
         * Returns the version code of this package, or -1 when the package lookup fails or throws
         * a NullPointerException.
         */
        @JvmStatic fun getAppVersionCode(context: Context): Long {
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val version: Long
                // From API 28, longVersionCode carries the full 64-bit code; older releases only
                // expose the int versionCode, which is widened here.
                if (Build.VERSION.SDK_INT >= 28) {
                    version = packageInfo.longVersionCode
                } else {
                    version = packageInfo.versionCode.toLong()
                }
                return version
            } catch (_: PackageManager.NameNotFoundException) { } catch (_: NullPointerException) { }
            return -1
        }
        @JvmStatic fun hexToBytes(hex: String): ByteArray {
                // Odd lengths are rejected before decoding so every byte gets both nibbles; any
                // non-hex character throws from decodeHexDigit instead.
                require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }

                val result = ByteArray(hex.length / 2)
                for (i in result.indices) {
                    // Example "1aF0": byte 0 is (1 shl 4) + 10 = 26, and byte 1 is (15 shl 4) + 0
                    // = 240, which toByte wraps to -16.
                    val d1 = decodeHexDigit(hex[i * 2]) shl 4
                    val d2 = decodeHexDigit(hex[i * 2 + 1])
                    result[i] = (d1 + d2).toByte()
                }
                return result
            }
        @OptIn(ExperimentalUnsignedTypes::class)
        @JvmStatic fun toHexChars(bytes: ByteArray): CharArray {
                // Each byte is viewed as unsigned, so -16 is formatted as 240;
                // HexFormatter.HEX_FORMATTER formats each value, and the pieces are joined with no
                // separator.
                return bytes
                    .asUByteArray()
                    .joinToString(separator = "", transform = HexFormatter.HEX_FORMATTER)
                    .toCharArray()
            }
        /**
         * Both letter cases are accepted, so 'b' and 'B' both give 11; anything outside 0-9, a-f
         * and A-F throws.
         */
        @JvmStatic fun decodeHexDigit(c: Char): Int =
                when (c) {
                    in '0'..'9' -> c - '0'
                    in 'a'..'f' -> c - 'a' + 10
                    in 'A'..'F' -> c - 'A' + 10
                    else -> throw IllegalArgumentException("Unexpected hex digit: $c")
                }
        @JvmStatic fun sleepQuietly(durationMillis: Long) {
                try {
                    Thread.sleep(durationMillis)
                } catch (e: InterruptedException) {
                    Thread.currentThread().name
                    // Catching InterruptedException clears the thread's flag, so setting it again
                    // lets callers further up still see the interruption.
                    Thread.currentThread().interrupt() // Retain the interrupted status.
                }
            }
        /**
         * Returns null for a null callback; otherwise it returns the canonical name, falling back
         * to the simple name for local or anonymous classes, which have no canonical name.
         */
        @JvmStatic fun getClassName(kel: KeyEvent.Callback?): String? {
                if (kel == null) {
                    return null
                }

                val canonicalName: String? = kel.javaClass.getCanonicalName()
                if (canonicalName != null) {
                    return canonicalName
                }

                return kel.javaClass.getSimpleName()
            }
        /**
         * True only when the error has a cause and its message contains that text; an error
         * without a cause, or one with a null message, yields false.
         */
        @JvmStatic fun isGetsocknameError(assertionError: AssertionError): Boolean {
                if (assertionError.cause != null) {
                    val message = assertionError.message
                    if (message != null) {
                        return message.contains("getsockname failed")
                    }
                }
                return false
            }
        /**
         * Returns the 53-bit significand: the 52 stored mantissa bits plus the implicit leading
         * bit. Example: 1.0 has mantissa 0 and exponent 0, giving 0x10000000000000 (2^52). At
         * exponent -1023, which covers zero and subnormals, there is no implicit bit, so the
         * mantissa is shifted left once instead.
         */
        @JvmStatic fun getSignificand(d: Double): Long {
                require(isNormalValue(d)) { "not a normal value" }
                val exponent = Math.getExponent(d)
                val bits: Long = java.lang.Double.doubleToRawLongBits(d)
                val mantissa = bits and 0xfffffffffffffL
                return if (exponent == -1023) (mantissa shl 1) else (mantissa or 0x10000000000000L)
            }
        /**
         * Math.getExponent returns 1024 only for NaN and infinities, so those alone fail; zero and
         * subnormals pass.
         */
        @JvmStatic fun isNormalValue(d: Double): Boolean {
                return Math.getExponent(d) <= 1023
            }
        /**
         * EdgeEffect has no stretch distance before API 31, so 0 is reported there.
         */
        @JvmStatic fun getPullDistance(receiver: EdgeEffect): Float {
                return if (Build.VERSION.SDK_INT >= 31) {
                    receiver.distance
                } else {
                    0f
                }
            }
        /**
         * On API 31 and later this returns the distance the effect actually consumed; earlier
         * releases apply the pull with onPull and report the whole deltaDistance as consumed.
         */
        @JvmStatic fun onPullDistance(receiver: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
                return if (Build.VERSION.SDK_INT >= 31) {
                    receiver.onPullDistance(deltaDistance, displacement)
                } else {
                    receiver.onPull(deltaDistance, displacement)
                    deltaDistance
                }
            }
        /**
         * The platform method is reached by reflection, so any failure, including a missing class
         * or method, falls into the catch and yields an empty set.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic fun loadEmojiConsistencySet(): Set<IntArray> {
                return try {
                    val consistencySet = (Class.forName("android.text.EmojiConsistency")
                        .getMethod("getEmojiConsistencySet")
                        .invoke(null))
                        as Set<*>?
                    // Only a set made entirely of code point arrays is usable.
                    if (consistencySet == null || consistencySet.any { it !is IntArray }) {
                        setOf()
                    } else {
                        consistencySet as Set<IntArray>
                    }
                } catch (e: Throwable) {
                    setOf()
                }
            }
        /**
         * Unlike applyIconTint, a null or non-stateful tint list changes nothing here, and the
         * icon keeps whatever tint it already has.
         */
        @JvmStatic fun applyEndIconTint(textInputLayout: TextInputLayout, iconView: CheckableImageButton, tintList: ColorStateList?) {
                val icon = iconView.drawable
                if (iconView.drawable == null || tintList == null || !tintList.isStateful) {
                    return
                }
                // Tint with the colour for the combined states of the container and the icon.
                val stateful1 = textInputLayout.drawableState
                // Container states come first, then the icon's own, so a colour entry can match
                // states from either view; if no entry matches, the tint list's default colour is
                // used.
                val stateful2 = iconView.drawableState
                val mergedState = IntArray(stateful1.size + stateful2.size)
                System.arraycopy(stateful1, 0, mergedState, 0, stateful1.size)
                System.arraycopy(stateful2, 0, mergedState, stateful1.size, stateful2.size)
                val color = tintList.getColorForState(mergedState, tintList.defaultColor)
                // Mutating first keeps the tint from reaching other drawables that share this
                // one's constant state; the resolved colour is then set as a single, non-stateful
                // tint.
                val mutableIcon = icon.mutate()
                DrawableCompat.setTintList(mutableIcon, ColorStateList.valueOf(color))
                iconView.setImageDrawable(mutableIcon)
            }
        /**
         * Resolves a stateful tint against the merged states, as applyEndIconTint does, but
         * applies a null or non-stateful list unchanged, which clears or fixes the tint, and sets
         * the mode only when one is given.
         */
        @JvmStatic fun applyIconTint(
                textInputLayout: TextInputLayout,
                iconView: CheckableImageButton,
                tintList: ColorStateList?,
                mode: PorterDuff.Mode?
            ) {
                var icon = iconView.drawable
                if (icon != null) {
                    icon = icon.mutate()
                    if (tintList != null && tintList.isStateful) {
                        // Tint with the colour for the combined states of the container and the icon.
                        val stateful1 = textInputLayout.drawableState
                        val stateful2 = iconView.drawableState
                        val mergedState = IntArray(stateful1.size + stateful2.size)
                        System.arraycopy(stateful1, 0, mergedState, 0, stateful1.size)
                        System.arraycopy(stateful2, 0, mergedState, stateful1.size, stateful2.size)
                        val color = tintList.getColorForState(mergedState, tintList.defaultColor)
                        DrawableCompat.setTintList(icon, ColorStateList.valueOf(color))
                    } else {
                        DrawableCompat.setTintList(icon, tintList)
                    }
                    if (mode != null) {
                        DrawableCompat.setTintMode(icon, mode)
                    }
                }
                // The drawable is reattached only when mutate returned a different instance; with
                // no drawable, both sides are null and nothing is set.
                if (iconView.drawable !== icon) {
                    iconView.setImageDrawable(icon)
                }
            }
        /**
         * Only whether onLongClickListener is null matters, and it is not attached here. Any
         * existing click listener makes the button clickable and pressable, and either kind of
         * listener makes it focusable and important for accessibility; with neither, it is hidden
         * from accessibility.
         */
        @JvmStatic fun updateClickableState(button: CheckableImageButton, onLongClickListener: View.OnLongClickListener?) {
                val targetIsClickable = button.hasOnClickListeners()
                val targetIsLongClickable = onLongClickListener != null

                // Focusable whenever it's clickable.
                val shouldBeFocusable = targetIsClickable || targetIsLongClickable
                button.setFocusable(shouldBeFocusable)
                button.setClickable(targetIsClickable)
                button.setPressable(targetIsClickable)
                button.setLongClickable(targetIsLongClickable)
                val targetImportantForAccessibility =
                    if (!shouldBeFocusable) View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    else View.IMPORTANT_FOR_ACCESSIBILITY_YES
                button.setImportantForAccessibility(targetImportantForAccessibility)
            }
        /**
         * Example: SIM "A" and network "B" give "A | B"; equal names give a single copy; if only
         * one name is non-blank, that one is returned; a null manager or two blank names give "".
         */
        @JvmStatic fun getOperatorName(manager: TelephonyManager?): String {
            if (manager == null) return ""
            return if (manager.networkOperatorName.isNullOrBlank().not() &&
                manager.simOperatorName.isNullOrBlank().not())
            {
                if (manager.networkOperatorName == manager.simOperatorName)
                    manager.networkOperatorName!!
                else
                    manager.simOperatorName + " | " + manager.networkOperatorName
            } else if (manager.simOperatorName.isNullOrBlank().not()) {
                manager.simOperatorName
            } else if (manager.networkOperatorName.isNullOrBlank().not()) {
                manager.networkOperatorName
            } else {
                ""
            }
        }
        /**
         * Throws IllegalArgumentException with no message for any negative value; zero passes.
         */
        @JvmStatic fun checkNonNegative(value: Int) {
            if (value < 0) {
                throw IllegalArgumentException()
            }
        }
        @JvmStatic fun checkNotNull(reference: Any?, errorMessage: String) {
            if (reference == null) {
                throw NullPointerException(errorMessage)
            }
        }
        /**
         * arg serves only as the exception message, which is thrown when expression is false.
         */
        @JvmStatic fun checkArgument(arg: String?, expression: Boolean) {
            if (expression.not()) {
                throw IllegalArgumentException(arg)
            }
        }
        // Maps a zero-based index to its one-based value, defaulting to 1.
        @JvmStatic fun findMatchingValue(i: Int): Int {
                val values = intArrayOf(1, 2, 3, 4, 5, 6)

                var index = 0
                // Example: i = 3 matches at index 3 because 4 - 1 == 3, and returns 4; i = -1 or i
                // = 6 matches nothing and falls through to 1.
                while (index < values.size) {
                    if (values[index] - 1 == i)
                        return values[index++]
                    index++
                }
                return 1
            }
        /**
         * Accepts 0 <= start <= end <= size. Example with size 5: (2, 1) gets the end-before-start
         * message, (-1, 3) and (6, 7) blame the start index, and (0, 7) blames the end index
         * through badBoundsMessage.
         */
        @JvmStatic fun checkFromToIndex(start: Int, end: Int, size: Int) {
                if (start < 0 || end < start || end > size) {
                    throw IndexOutOfBoundsException(
                        if (0 <= start && start <= size) {
                            if (0 <= end && end <= size) {
                                Strings.lenientFormat("end index (%s) must not be less than start index (%s)", end, start)
                            } else
                                badBoundsMessage("end index", end, size)
                        } else {
                            badBoundsMessage("start index", start, size)
                        }
                    )
                }
            }
        /**
         * Valid indexes run from 0 up to size - 1. A negative index is reported first; otherwise a
         * negative size throws IllegalArgumentException instead of IndexOutOfBoundsException, for
         * example index 0 with size -1.
         */
        @JvmStatic fun checkIndex(index: Int, size: Int) {
            if (index < 0 || index >= size) {
                val badIndexMsg = when {
                    index < 0 -> Strings.lenientFormat("%s (%s) must not be negative", "index", index)
                    size < 0 -> throw IllegalArgumentException("negative size: " + size)
                    else -> Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
                }

                throw IndexOutOfBoundsException(badIndexMsg)
            }
        }
        /**
         * Codes 0 to 3, 5 and 6 map to fixed types; 4 and every other value, negatives included,
         * give CENTER.
         */
        @JvmStatic fun scaleTypeFromInt(type: Int): ImageView.ScaleType {
            val scaleType: ImageView.ScaleType = when (type) {
                0 -> ImageView.ScaleType.FIT_XY
                1 -> ImageView.ScaleType.FIT_START
                2 -> ImageView.ScaleType.FIT_CENTER
                3 -> ImageView.ScaleType.FIT_END
                5 -> ImageView.ScaleType.CENTER_CROP
                6 -> ImageView.ScaleType.CENTER_INSIDE
                else -> ImageView.ScaleType.CENTER
            }
            return scaleType
        }
        /**
         * Both branches agree: true keeps content inside the system bars, because the decor fits
         * them and the layout flags are cleared, while false lets content lay out behind the
         * status and navigation bars.
         */
        @JvmStatic fun setImmersiveMode(w: Window, fullImmersive: Boolean) {
                if (Build.VERSION.SDK_INT >= 30) {
                    w.setDecorFitsSystemWindows(fullImmersive)
                } else {
                    val decorView = w.decorView
                    var systemUiVisibility = decorView.systemUiVisibility
                    systemUiVisibility =
                        if (fullImmersive) {
                            // Only these three layout flags are cleared or set; every other
                            // visibility bit already on the decor view is kept.
                            systemUiVisibility and (
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).inv()
                        } else {
                            systemUiVisibility or (
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                        }
                    decorView.systemUiVisibility = systemUiVisibility
                }
            }
        /**
         * Builds the message for an index that is negative or greater than size; a negative size
         * throws IllegalArgumentException instead of returning a message.
         */
        @JvmStatic fun badBoundsMessage(description: String, index: Int, size: Int): String {
            return when {
                index < 0 -> Strings.lenientFormat("%s (%s) must not be negative", description, index)
                size < 0 -> throw IllegalArgumentException("negative size: " + size)
                else -> Strings.lenientFormat("%s (%s) must not be greater than size (%s)", description, index, size)
            }
        }
        @JvmStatic fun setViewTreeSavedStateOwner(view: View, savedStateRegistryOwner: SavedStateRegistryOwner?) {
                // The owner is kept as a view tag under this id; passing null replaces any stored
                // owner with null.
                view.setTag(R.id.view_tree_saved_state_registry_owner, savedStateRegistryOwner)
            }
        /**
         * Cues active at event i last until event i + 1. Non-empty cues at the last event have no
         * end time and throw IllegalStateException, while empty cues are skipped. Example: with
         * events at 0, 1000 and 1000, i = 1 has duration 0 and emits nothing.
         */
        @JvmStatic fun emitItemRange(segmentIndex: Subtitle, i: Int, consumer: Consumer<CuesWithTiming>) {
            val startTimeUs = segmentIndex.getEventTime(i)
            val urls = segmentIndex.getCues(startTimeUs)
            if (urls.isNotEmpty()) {
                if (i == segmentIndex.getEventTimeCount() - 1) {
                    throw IllegalStateException()
                }
                val endTimeUs = segmentIndex.getEventTime(i + 1)
                val durationUs: Long = endTimeUs - segmentIndex.getEventTime(i)
                if (durationUs > 0) {
                    consumer.accept(CuesWithTiming(urls, startTimeUs, durationUs))
                }
            }
        }
        /**
         * Emits cues from the requested start time to the end, and with outputAllCues also emits
         * the earlier cues afterwards, so an item in progress at the start time comes out as two
         * pieces.
         */
        @JvmStatic fun emitSegments(segmentIndex: Subtitle, position: SubtitleParser.OutputOptions, consumer: Consumer<CuesWithTiming>) {
            val timeUs: Long = position.startTimeUs
            var startIndex = 0
            // With this sentinel as the start time, output begins at event 0 and no item is split.
            if (timeUs != -9223372036854775807L) {
                // getNextEventTimeIndex gives the first event after timeUs, or -1 when none
                // exists; -1 is mapped to the count, so the forward loop emits nothing.
                startIndex = segmentIndex.getNextEventTimeIndex(timeUs)
                if (startIndex == -1) {
                    startIndex = segmentIndex.getEventTimeCount()
                }
                // Start at the item that begins exactly at the requested time.
                if (startIndex > 0 && segmentIndex.getEventTime(startIndex - 1) == timeUs) {
                    startIndex--
                }
            }
            // Emits the part of the item in progress at the requested time first, if any.
            val partStartIndex =
                if (timeUs != -9223372036854775807L && startIndex < segmentIndex.getEventTimeCount()) {
                    // Example with events at 0, 1000 and 2000 and timeUs 1500: startIndex is 2,
                    // the cues at 1500 are emitted for [1500, 2000), and partStartIndex becomes
                    // true. With timeUs 1000, startIndex steps back to 1, and since 1000 is not
                    // before event 1, no piece is emitted.
                    val urls = segmentIndex.getCues(timeUs)
                    val endTimeUs: Long = segmentIndex.getEventTime(startIndex)
                    if (!urls.isEmpty() && position.startTimeUs < endTimeUs) {
                        consumer.accept(CuesWithTiming(urls, position.startTimeUs, endTimeUs - position.startTimeUs))
                        true
                    } else false
                } else false
            for (i in startIndex until segmentIndex.getEventTimeCount()) {
                emitItemRange(segmentIndex, i, consumer)
            }
            // Without outputAllCues, only items at or after the requested time are produced.
            if (!position.outputAllCues) {
                return
            }
            // The split item is left out of this loop because its earlier piece is emitted below;
            // in the 1500 example, endIndex is 1, so only [0, 1000) is emitted here.
            val endIndex = startIndex - (if (partStartIndex) 1 else 0)
            for (i in 0 until endIndex) {
                emitItemRange(segmentIndex, i, consumer)
            }
            // Emits the earlier piece of the split item last; in the example, the cues at 1500 are
            // emitted from 1000 for 500.
            if (partStartIndex) {
                val urls = segmentIndex.getCues(timeUs)
                val segmentStartTimeUs: Long = segmentIndex.getEventTime(endIndex)
                val durationUs: Long = timeUs - segmentIndex.getEventTime(endIndex)
                consumer.accept(
                    CuesWithTiming(
                        urls,
                        segmentStartTimeUs,
                        durationUs
                    )
                )
            }
        }
        @JvmStatic fun readIndexInfo(db: SupportSQLiteDatabase, table: String, unique: Boolean): TableInfo.Index? {
            val cursor = db.query("PRAGMA index_xinfo(`$table`)")
            return cursor.use { cursor ->
                val seqNoColumnIndex = cursor.getColumnIndex("seqno")
                val cidColumnIndex = cursor.getColumnIndex("cid")
                val indexColumnIndex = cursor.getColumnIndex("name")
                val orderColumnIndex = cursor.getColumnIndex("desc")

                if (seqNoColumnIndex == -1 || cidColumnIndex == -1 || indexColumnIndex == -1 || orderColumnIndex == -1) {
                    return@use null
                }

                // Read each column 'seqno => columnName' map to produce index columns
                val columns = TreeMap<Int, String>()
                // Both maps are keyed by seqno, so their values come out in index key order
                // whatever order the rows arrive in, and they stay aligned because both skip the
                // same rows.
                val orders = TreeMap<Int, String>()

                while (cursor.moveToNext()) {
                    // ignore columns which aren't a Column eg. COALESCE AND LIKELY
                    val cid = cursor.getInt(cidColumnIndex)
                    if (cid < 0) continue

                    val seqNo = cursor.getInt(seqNoColumnIndex)
                    val columnName = cursor.getString(indexColumnIndex)
                    // A non-zero desc flag marks a descending key stored as "DESC"; zero becomes
                    // "ASC".
                    val desc = cursor.getInt(orderColumnIndex) > 0
                    columns[seqNo] = columnName
                    orders[seqNo] = if (desc) "DESC" else "ASC"
                }

                return@use TableInfo.Index(table, unique, columns.values.toList(), orders.values.toList())
            }
        }
    }
}
