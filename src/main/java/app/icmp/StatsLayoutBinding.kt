/*
 * Holds up to four untyped slots whose meaning depends on kind, and each method casts the slots to
 * what its kind stores. bind checks a card view for its button and message children and wraps them
 * as kind 10. The three-argument constructor builds kind 25, whose subscription queries all go
 * through getSubscriptionInfo: it checks READ_PHONE_STATE and the SDK level before asking
 * SubscriptionManager, so missing permission, an old platform or a null manager give null or -1
 * instead of an exception. The kind-only constructor fills the collections for kinds 24 and 27,
 * and finished works on the three deques of kind 27.
 */
package app.icmp

// Built in part: kind 10 (the map screen's no-permission card binding: first and fourth its
// CardView, second its button, third its message), kind 25 (the SDK's SIM subscription reader on
// SubscriptionManager), and, not used by the app, kind 27 (OkHttp's Dispatcher: its call deques,
// finished and its thread pool) and kind 24 (androidx.transition's TransitionValuesMaps) are here; the other kinds wait in src/pending/java/app/icmp/StatsLayoutBinding.kt.

import android.Manifest
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.viewbinding.ViewBindings
import app.permissions.PermissionChecker
import app.sdk2.DeviceSdk
import java.util.ArrayDeque
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import meteor.test.and.grade.internet.connection.speed.R
import okhttp3.internal.EMPTY_BYTE_ARRAY
import okhttp3.internal.connection.RealCall
import okhttp3.internal.threadFactory
import org.json.JSONArray

/** Shared holder whose four slots are interpreted according to [kind]. */
class StatsLayoutBinding {
    /**
     * Picks how the four slots are read; the shown constructors set it to 10, 24, 25 or 27, and
     * any cast that does not match the slot's contents throws ClassCastException.
     */
    @JvmField
    var kind: Int = 0

    /**
     * Kind 10: root CardView. Kind 25: DeviceSdk. Kind 24: an ArrayMap. Kind 27: null until
     * finished creates the executor here.
     */
    @JvmField
    var first: Any? = null

    /**
     * Kind 10: message TextView. Kind 25: SubscriptionManager, which may be null. Kind 24:
     * LongSparseArray. Kind 27: the deque whose size finished compares with 64.
     */
    @JvmField
    var third: Any? = null

    /**
     * Kind 10: settings button. Kind 25: PermissionChecker. Kind 24: SparseArray. Kind 27: the
     * deque that finished walks and takes entries from.
     */
    @JvmField
    var second: Any? = null

    /**
     * Kind 10: the same CardView as first. Kind 25: the maximum active subscription count read at
     * construction, or null. Kind 27: the deque of in-flight calls.
     */
    @JvmField
    var fourth: Any? = null

    companion object {
        @JvmStatic
        fun bind(view: View): StatsLayoutBinding {
            // id always holds the child being looked up, so the exception names the first one that
            // is missing; with the button present and the message absent, it reports
            // messageNoPermission.
            var id = R.id.btSettingsPermissionMapFragment
            val btSettingsPermissionMapFragment =
                ViewBindings.findChildViewById(view, R.id.btSettingsPermissionMapFragment) as Button?
            if (btSettingsPermissionMapFragment != null) {
                id = R.id.messageNoPermission
                val messageNoPermission = ViewBindings.findChildViewById(view, R.id.messageNoPermission) as TextView?
                if (messageNoPermission != null) {
                    // Throws ClassCastException when the root is not a CardView; the root goes
                    // into both the first and fourth slots.
                    val root = view as CardView
                    return StatsLayoutBinding(10, root, btSettingsPermissionMapFragment, messageNoPermission, root)
                }
            }
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
    }

    /**
     * Stores the values as given without checking them against kind.
     */
    constructor(kind: Int, first: Any?, second: Any?, third: Any?, fourth: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Below N, returns -1 as a sentinel, and the is…Subscription checks compare against it too.
     */
    fun getDefaultDataSubscriptionId(): Int {
        if ((first as DeviceSdk).isAtLeastN) {
            return SubscriptionManager.getDefaultDataSubscriptionId()
        }
        return -1
    }

    fun isEmbedded(subscriptionId: Int): Boolean? {
        val info = getSubscriptionInfo(subscriptionId)
        // The info is fetched first, so a missing permission also gives null, even on P and above.
        if (info == null || !(first as DeviceSdk).isAtLeastP) {
            return null
        }
        return info.isEmbedded
    }

    fun formatOperatorCode(info: SubscriptionInfo?): String? {
        if (info == null) {
            return null
        }
        // The Q path uses the string accessors, which keep leading zeros, while the int path drops
        // them: MNC 026 becomes 26, giving "31026" for MCC 310. A string template writes a null
        // part as the text "null".
        if ((first as DeviceSdk).isAtLeastQ) {
            return "${info.mccString}${info.mncString}"
        }
        return "${info.mcc}${info.mnc}"
    }

    @Suppress("UNCHECKED_CAST")
    fun finished(call: RealCall?) {
        // Removal happens under this object's monitor; a call not found in fourth raises
        // AssertionError.
        val runningCalls = fourth as ArrayDeque<Any?>
        synchronized(this) {
            if (!runningCalls.remove(call)) {
                throw AssertionError("Call wasn't in-flight!")
            }
        }
        val promoted = ArrayList<Any?>()
        synchronized(this) {
            val readyIterator = (second as ArrayDeque<Any?>).iterator()
            while (readyIterator.hasNext()) {
                if (readyIterator.next() != null) {
                    throw ClassCastException()
                }
                val runningAsync = third as ArrayDeque<Any?>
                // Promotion stops once the third deque holds 64 entries, and whatever remains
                // stays in second.
                if (runningAsync.size >= 64) {
                    break
                }
                val runningIterator = runningAsync.iterator()
                if (!runningIterator.hasNext()) {
                    readyIterator.remove()
                    promoted.add(null)
                    runningAsync.add(null)
                    continue
                }
                if (runningIterator.next() == null) {
                    throw NullPointerException()
                }
                throw ClassCastException()
            }
            synchronized(this) {
                (third as ArrayDeque<Any?>).size
                (fourth as ArrayDeque<Any?>).size
            }
        }
        if (promoted.size > 0) {
            if (promoted[0] != null) {
                throw ClassCastException()
            }
            // The executor is created only when first is still null, under the lock, so concurrent
            // callers share one pool.
            synchronized(this) {
                if (first == null) {
                    val unit = TimeUnit.SECONDS
                    val queue = SynchronousQueue<Runnable>()
                    val emptyBytes = EMPTY_BYTE_ARRAY
                    val threadFactory = threadFactory("OkHttp Dispatcher", false)
                    // Zero core threads, an unbounded maximum and a SynchronousQueue make each
                    // task go straight to a thread, reusing an idle one or starting a new one;
                    // idle threads end after 60 seconds.
                    first = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, unit, queue, threadFactory)
                }
            }
            throw NullPointerException()
        }
    }

    fun getSubscriptionInfo(subscriptionId: Int): SubscriptionInfo? {
        // Without READ_PHONE_STATE, returns null before SubscriptionManager is touched.
        if (!(second as PermissionChecker).hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            return null
        }
        // On Q and above, null when the requested id is the default data id and that id is
        // Int.MAX_VALUE.
        if ((first as DeviceSdk).isAtLeastQ && subscriptionId == getDefaultDataSubscriptionId() &&
            getDefaultDataSubscriptionId() == Int.MAX_VALUE
        ) {
            return null
        }
        // A NoClassDefFoundError thrown during the lookup ends up as a null result instead of
        // propagating.
        try {
            val manager = third as SubscriptionManager?
            if (manager != null) {
                return manager.getActiveSubscriptionInfo(subscriptionId)
            }
        } catch (e: NoClassDefFoundError) {
            // Treated as no subscription info.
        }
        return null
    }

    fun getOperatorCode(subscriptionId: Int): String? {
        return formatOperatorCode(getSubscriptionInfo(subscriptionId))
    }

    /**
     * Returns false, never null, when the active data id is unavailable below R.
     */
    fun isActiveDataSubscription(subscriptionId: Int): Boolean? {
        val activeId = getActiveDataSubscriptionId()
        return activeId != null && activeId == subscriptionId
    }

    fun getDataRoaming(subscriptionId: Int): Int? {
        val info = getSubscriptionInfo(subscriptionId)
        if (info != null) {
            return info.dataRoaming
        }
        return null
    }

    fun getDefaultSubscriptionId(): Int {
        if ((first as DeviceSdk).isAtLeastN) {
            return SubscriptionManager.getDefaultSubscriptionId()
        }
        return -1
    }

    /**
     * A code that renders as the text "null" is discarded, and a null code also ends in null.
     */
    fun getCheckedOperatorCode(subscriptionId: Int): String? {
        val info = getSubscriptionInfo(subscriptionId)
        if (info != null) {
            val code = formatOperatorCode(info)
            if (code != "null") {
                return code
            }
        }
        return null
    }

    fun getDefaultVoiceSubscriptionId(): Int {
        if ((first as DeviceSdk).isAtLeastN) {
            return SubscriptionManager.getDefaultVoiceSubscriptionId()
        }
        return -1
    }

    fun getSimSlotIndex(subscriptionId: Int): Int? {
        val info = getSubscriptionInfo(subscriptionId)
        if (info != null) {
            return info.simSlotIndex
        }
        return null
    }

    /**
     * Below N the default is -1, so asking about subscription -1 gives true.
     */
    fun isDefaultSmsSubscription(subscriptionId: Int): Boolean? {
        return getDefaultSmsSubscriptionId() == subscriptionId
    }

    fun isDefaultVoiceSubscription(subscriptionId: Int): Boolean? {
        return getDefaultVoiceSubscriptionId() == subscriptionId
    }

    fun isDataSubscription(subscriptionId: Int): Boolean? {
        return getDataSubscriptionId() == subscriptionId
    }

    /**
     * Uses the active data id on R and above unless it is -1, and otherwise the default data id;
     * below N both are unavailable and the result is -1.
     */
    fun getDataSubscriptionId(): Int {
        val activeId = getActiveDataSubscriptionId()
        if (activeId != null && activeId != -1) {
            return activeId
        }
        return getDefaultDataSubscriptionId()
    }

    /**
     * Null when the permission is missing or there is no manager.
     */
    fun getActiveSubscriptionCount(): Int? {
        if ((second as PermissionChecker).hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            val manager = third as SubscriptionManager?
            if (manager != null) {
                return manager.activeSubscriptionInfoCount
            }
        }
        return null
    }

    fun getSubscriptionId(subscriptionId: Int): Int? {
        val info = getSubscriptionInfo(subscriptionId)
        if (info != null) {
            return info.subscriptionId
        }
        return null
    }

    /**
     * Builds a compact JSON array of operator codes, such as ["31026","23415"] for two SIMs. It
     * returns an empty string when the permission is missing, there is no manager, the list is
     * null or no code was produced.
     */
    fun getOperatorCodesJson(): String {
        if ((second as PermissionChecker).hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            val manager = third as SubscriptionManager?
            val infos: List<SubscriptionInfo>? = if (manager != null) {
                manager.activeSubscriptionInfoList
            } else {
                null
            }
            if (infos != null) {
                val codes = ArrayList<Any?>()
                for (info in infos) {
                    val code = formatOperatorCode(info)
                    if (code != null) {
                        codes.add(code)
                    }
                }
                if (codes.isNotEmpty()) {
                    return JSONArray(codes).toString()
                }
            }
        }
        return ""
    }

    /**
     * With the permission: the active ids, or an immutable empty list if the manager or list is
     * null. Without it: a one-element list holding getDataSubscriptionId, which may be -1.
     */
    fun getSubscriptionIds(): List<Int> {
        val ids = ArrayList<Int>()
        if ((second as PermissionChecker).hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            val manager = third as SubscriptionManager?
            if (manager != null) {
                val infos: List<SubscriptionInfo>? = manager.activeSubscriptionInfoList
                if (infos != null) {
                    for (info in infos) {
                        ids.add(info.subscriptionId)
                    }
                    return ids
                }
            }
            return emptyList()
        }
        ids.add(getDataSubscriptionId())
        return ids
    }

    /**
     * Card ids are read only on Q and above; otherwise, or without info, the result is null.
     */
    fun getCardId(subscriptionId: Int): Int? {
        val info = getSubscriptionInfo(subscriptionId)
        val sdk = first as DeviceSdk
        if (info == null || !sdk.isAtLeastQ) {
            return null
        }
        return info.cardId
    }

    /**
     * Returns the count cached by the kind 25 constructor, which is never refreshed, so later
     * changes are not seen.
     */
    fun getMaxSubscriptionCount(): Int? {
        return fourth as Int?
    }

    fun isDefaultSubscription(subscriptionId: Int): Boolean? {
        return getDefaultSubscriptionId() == subscriptionId
    }

    fun getDefaultSmsSubscriptionId(): Int {
        if ((first as DeviceSdk).isAtLeastN) {
            return SubscriptionManager.getDefaultSmsSubscriptionId()
        }
        return -1
    }

    fun getCarrierName(subscriptionId: Int): String? {
        val info = getSubscriptionInfo(subscriptionId)
        if (info != null) {
            // The CharSequence is converted to a String so that styled carrier text comes back as
            // plain text.
            val carrierName = info.carrierName
            if (carrierName != null) {
                return carrierName.toString()
            }
        }
        return null
    }

    fun getDisplayName(subscriptionId: Int): String? {
        val info = getSubscriptionInfo(subscriptionId)
        if (info != null) {
            val displayName = info.displayName
            if (displayName != null) {
                return displayName.toString()
            }
        }
        return null
    }

    /**
     * Null below R, which getDataSubscriptionId treats as a reason to fall back to the default
     * data id.
     */
    fun getActiveDataSubscriptionId(): Int? {
        if ((first as DeviceSdk).isAtLeastR) {
            return SubscriptionManager.getActiveDataSubscriptionId()
        }
        return null
    }

    /**
     * Kind 24 gets four empty containers. Kind 27 gets three empty deques and leaves first null
     * until finished creates the executor. Any other kind leaves all four slots null.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            24 -> {
                first = ArrayMap<Any?, Any?>()
                second = SparseArray<Any?>()
                third = LongSparseArray<Any?>()
                // This is a separate ArrayMap from first, so the two maps never share entries.
                fourth = ArrayMap<Any?, Any?>()
                return
            }
            27 -> {
                second = ArrayDeque<Any?>()
                third = ArrayDeque<Any?>()
                fourth = ArrayDeque<Any?>()
                return
            }
            // The other kinds wait in src/pending/java/app/icmp/StatsLayoutBinding.kt.
        }
    }

    /**
     * Builds a kind 25 reader; with a null manager, fourth stays null and the count methods return
     * null.
     */
    constructor(deviceSdk: DeviceSdk, permissionChecker: PermissionChecker, subscriptionManager: SubscriptionManager?) {
        kind = 25
        first = deviceSdk
        second = permissionChecker
        third = subscriptionManager
        fourth = if (subscriptionManager != null) subscriptionManager.activeSubscriptionInfoCountMax else null
    }
}
