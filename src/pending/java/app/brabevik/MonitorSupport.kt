/*
 * Gathers many unrelated interface implementations and static helpers into one class. The static
 * side builds an instance after checking style padding read from a resource, produces default
 * settings with a one-hour expiry, maps device event types to numeric codes, converts data-usage
 * configuration to and from JSON with per-field fallbacks, and checks scheduled-task triggers. The
 * instance side reads byte and packet counters from TrafficStats, chooses between a local and a
 * remote count, and trims long stack traces. The class keeps no instance state: the listener
 * methods have empty bodies, several callbacks return fixed values, and a few throw on every call.
 */
package app.brabevik

import android.content.Context
import android.graphics.Rect
import android.net.TrafficStats
import android.os.Bundle
import android.telephony.CellInfo
import android.telephony.TelephonyManager
import android.util.Log
import androidx.fragment.app.FragmentManagerViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Format
import app.analytics.EventLogger
import app.callbacks.CallbackListener
import app.config.CounterPolicy
import app.config.TestConfig
import app.counters.CounterResult
import app.crash.StackTrimmer
import app.datausage.AppStatusMode
import app.datausage.DataUsageConfig
import app.entries.Entry
import app.events.DeviceEvent
import app.events.DeviceEventImpl
import app.events.DeviceEventType
import app.executors.AppUtils
import task.ScheduledTask
import app.flags.ConsentFlags
import app.hooks.Hook
import app.json.JsonValues
import app.media.CodecFactory
import app.media.ThrottleCodec
import app.monitor.ListenerRegistry
import app.observers.ObserverListener
import app.session.SavedChoice
import app.settings.SettingsParser
import app.settings.SettingsSnapshot
import app.shape.FixedCornerSize
import app.shape.ShapeFactory
import app.shape.TimeSource
import app.status.StatusListener
import app.status.UpdateListener
import app.styles.StyleableAttrs
import app.tasks.SuccessHandler
import app.tasks.TaskContinuation
import app.tasks.TaskResult
import app.throttle.ThrottleAttachment
import app.throttle.ThrottleBatch
import app.throttle.ThrottleListener
import app.traffic.DataDirection
import app.traffic.DataInterface
import app.traffic.DataUnit
import app.trigger.TaskTrigger
import app.usage.TrafficStatsSource
import java.util.Objects
import org.json.JSONException
import org.json.JSONObject
import telephony.listener.TelephonyCellsProvider

class MonitorSupport : ViewModelProvider.Factory, TaskContinuation, StackTrimmer, Hook, CodecFactory,
    SuccessHandler, io.sentry.hints.h_2, ThrottleListener, TrafficStatsSource, SettingsParser, EventLogger,
    DataInterface.Provider, CounterPolicy, ListenerRegistry, TelephonyCellsProvider {

    companion object {
        @JvmField
        var instance: MonitorSupport? = null

        @JvmStatic
        fun fromStyleResource(
            context: Context,
            resourceId: Int
        ): MonitorSupport {
            // Fails through checkArgument when resourceId is 0, before any attributes are
            // obtained, so there is never a TypedArray to recycle on that path.
            AppUtils.checkArgument(
                "Cannot create a CalendarItemStyle with a styleResId of 0",
                resourceId != 0
            )

            val attributes = context.obtainStyledAttributes(
                resourceId,
                StyleableAttrs.CalendarItemStyle
            )
            // The indices are positions within StyleableAttrs.CalendarItemStyle. Indices 0, 2, 1
            // and 3 become left, top, right and bottom, and each side defaults to 0 when its
            // attribute is absent.
            val startPadding = attributes.getDimensionPixelOffset(0, 0)
            val topPadding = attributes.getDimensionPixelOffset(2, 0)
            val endPadding = attributes.getDimensionPixelOffset(1, 0)
            val bottomPadding = attributes.getDimensionPixelOffset(3, 0)
            val padding = Rect(startPadding, topPadding, endPadding, bottomPadding)
            io.sentry.config.a_2.E(context, attributes, 4)
            io.sentry.config.a_2.E(context, attributes, 9)
            io.sentry.config.a_2.E(context, attributes, 7)
            attributes.getDimensionPixelSize(8, 0)
            ShapeFactory.create(
                context, attributes.getResourceId(5, 0), attributes.getResourceId(6, 0), FixedCornerSize(0)
            )
                .build()
            // Recycling has to come after every read from attributes, because a recycled
            // TypedArray must not be read again.
            attributes.recycle()

            // The instance is created without arguments. The padding sides are checked only after
            // that, so a negative side makes the call fail even though the resource reads above
            // have already happened.
            val style = MonitorSupport()
            AppUtils.checkNonNegative(padding.left)
            AppUtils.checkNonNegative(padding.top)
            AppUtils.checkNonNegative(padding.right)
            AppUtils.checkNonNegative(padding.bottom)
            return style
        }

        @JvmStatic
        fun defaultSettings(timeSource: TimeSource): SettingsSnapshot {
            val cachedInfoTtl = SavedChoice(8)
            val flags = ConsentFlags(true, false, false)
            // The expiry is an absolute wall-clock time 3,600,000 ms (one hour) after the call.
            // Two calls made at different times therefore give snapshots with different expiries,
            // even though every other value is fixed.
            val cacheDuration = System.currentTimeMillis() + 3600000
            val cooldownMs = 10.0
            val cooldownMultiplier = 1.2
            val cooldownThreshold = 60
            return SettingsSnapshot(
                cacheDuration,
                cachedInfoTtl,
                flags,
                cooldownMs,
                cooldownMultiplier,
                cooldownThreshold
            )
        }

        @JvmStatic
        fun forEventType(type: DeviceEventType): DeviceEvent {
            // The when has no else branch, so adding a DeviceEventType breaks compilation until
            // that type is given a code here. The codes do not follow the declaration order: for
            // example, RADIO_STATE gets 1 while POWER_STATE gets 2.
            return when (type) {
                DeviceEventType.BATTERY_STATE -> DeviceEventImpl(0)
                DeviceEventType.DEVICE_SHUTDOWN -> DeviceEventImpl(3)
                DeviceEventType.POWER_STATE -> DeviceEventImpl(2)
                DeviceEventType.SCREEN_STATE -> DeviceEventImpl(5)
                DeviceEventType.RADIO_STATE -> DeviceEventImpl(1)
                DeviceEventType.WIFI_SCAN -> DeviceEventImpl(4)
            }
        }

        @JvmStatic
        fun toJson(input: DataUsageConfig): JSONObject {
            // If any put throws JSONException, the caller gets an empty object rather than a
            // partly filled one.
            return try {
                val json = JSONObject()
                json.put("kilobytes", input.kilobytes)
                json.put("days", input.days)
                json.put("app_status_mode", input.appStatusMode.value)
                json
            } catch (e: JSONException) {
                JSONObject()
            }
        }

        @JvmStatic
        fun fromJson(json: JSONObject?, fallbackConfig: DataUsageConfig): DataUsageConfig {
            if (json != null) {
                try {
                    val kilobytes = JsonValues.optLongOrNull(json, "kilobytes") ?: fallbackConfig.kilobytes
                    val days = JsonValues.optLongOrNull(json, "days") ?: fallbackConfig.days
                    val modeValue = JsonValues.optIntOrNull(json, "app_status_mode")
                    val appStatusMode = if (modeValue != null) {
                        AppStatusMode.fromValue(modeValue)
                    } else {
                        fallbackConfig.appStatusMode
                    }
                    return DataUsageConfig(kilobytes, days, appStatusMode)
                } catch (e: JSONException) {
                    return fallbackConfig
                }
            }
            return fallbackConfig
        }

        // True only when every trigger accepts the task.
        @JvmStatic
        fun areTriggersMet(task: ScheduledTask, triggers: List<TaskTrigger>): Boolean {
            task.taskId()
            // An empty trigger list returns true. The loop stops at the first trigger that is not
            // satisfied, so triggers after it are never evaluated.
            for (trigger in triggers) {
                if (!trigger.isSatisfied(task)) {
                    Objects.toString(trigger.triggerType())
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun areTriggersMet(support: MonitorSupport, task: ScheduledTask): Boolean {
            val triggers = task.triggers
            return areTriggersMet(task, triggers)
        }
    }

    override fun getTotalTxBytes(): Long {
        return TrafficStats.getTotalTxBytes()
    }

    override fun getUidTxBytes(uid: Int): Long {
        return TrafficStats.getUidTxBytes(uid)
    }

    /**
     * The local count decides how remote is queried: remoteCount gets false when localCount is
     * non-zero and true when it is 0.
     */
    override fun getCounters(
        context: Context,
        key: String,
        config: TestConfig
    ): CounterResult {
        val result = CounterResult()
        result.localCount = config.localCount(context, key)
        result.remoteCount = if (0 != result.localCount) {
            config.remoteCount(context, key, false)
        } else {
            config.remoteCount(context, key, true)
        }
        // 0 when both are missing, -1 when the local count wins, 1 otherwise
        val apiSuccess = result.localCount == 0 && result.remoteCount == 0
        if (apiSuccess) {
            result.selection = 0
            return result
        }
        // Ties go to the local count. For example, local 5 and remote 5 gives -1, local 3 and
        // remote 7 gives 1, and local 0 with remote -1 gives -1, because only both being exactly 0
        // selects 0.
        val min = if (result.localCount >= result.remoteCount) -1 else 1
        result.selection = min
        return result
    }

    /**
     * The result is the sum of the uid's received and transmitted bytes. Since TrafficStats
     * reports UNSUPPORTED (-1) for a counter it cannot read, the sum can be -1 or -2.
     */
    override fun getUidBytes(b: Int): Long {
        return TrafficStats.getUidRxBytes(b) +
                TrafficStats.getUidTxBytes(b)
    }

    override fun logEvent(params: Bundle) {
        Log.isLoggable("FirebaseCrashlytics", 3)
    }

    override fun onStart() {
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return FragmentManagerViewModel(true) as T
    }

    /**
     * Rejects every format; this matches createCodec below, which throws for any format.
     */
    override fun filter(format: Format): Boolean {
        return false
    }

    override fun getUidRxBytes(uid: Int): Long {
        return TrafficStats.getUidRxBytes(uid)
    }

    override fun onResult(task: TaskResult): Any? {
        // Only a failed task triggers the call below, which passes the tag, a message and
        // task.failure(). The return value is null in both cases.
        if (!task.succeeded()) {
            io.sentry.android.core.b0_2.d("FirebaseCrashlytics", "Error fetching settings.", task.failure())
        }
        return null
    }

    override fun accept(entry: Entry) {
    }

    /**
     * The json argument is ignored, so every parse gives the defaults with a fresh one-hour
     * expiry.
     */
    override fun parseSettings(timeSource: TimeSource, json: JSONObject): SettingsSnapshot {
        return defaultSettings(timeSource)
    }

    override fun getPriority(format: Format): Int {
        return 1
    }

    override fun getCounter(
        iface: DataInterface,
        direction: DataDirection,
        unit: DataUnit
    ): Long? {
        // WIFI values are derived as the total minus the mobile count, so all non-mobile traffic
        // is counted as WIFI. For example, 10,000 total received bytes and 4,000 mobile received
        // bytes give 6,000. DROPPED is 0 for every interface and direction.
        return when (iface) {
            DataInterface.WIFI -> when (direction) {
                DataDirection.RX -> when (unit) {
                    DataUnit.BYTES -> TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()
                    DataUnit.PACKETS -> TrafficStats.getTotalRxPackets() - TrafficStats.getMobileRxPackets()
                    DataUnit.DROPPED -> 0L
                }

                DataDirection.TX -> when (unit) {
                    DataUnit.BYTES -> TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()
                    DataUnit.PACKETS -> TrafficStats.getTotalTxPackets() - TrafficStats.getMobileTxPackets()
                    DataUnit.DROPPED -> 0L
                }
            }

            DataInterface.CELL -> when (direction) {
                DataDirection.RX -> when (unit) {
                    DataUnit.BYTES -> TrafficStats.getMobileRxBytes()
                    DataUnit.PACKETS -> TrafficStats.getMobileRxPackets()
                    DataUnit.DROPPED -> 0L
                }

                DataDirection.TX -> when (unit) {
                    DataUnit.BYTES -> TrafficStats.getMobileTxBytes()
                    DataUnit.PACKETS -> TrafficStats.getMobileTxPackets()
                    DataUnit.DROPPED -> 0L
                }
            }
        }
    }

    override fun trimStack(stackTrace: Array<StackTraceElement>): Array<StackTraceElement> {
        // Traces of up to 1024 frames come back as the same array, not a copy.
        if (stackTrace.size <= 1024) {
            return stackTrace
        }
        // Keep the first and the last 512 frames
        val trimmedStackTrace = arrayOfNulls<StackTraceElement>(1024)
        System.arraycopy(stackTrace, 0, trimmedStackTrace, 0, 512)
        System.arraycopy(
            stackTrace,
            stackTrace.size - 512,
            trimmedStackTrace,
            512,
            512
        )
        return trimmedStackTrace.requireNoNulls()
    }

    /**
     * The manager is not queried, and the result is always an empty list.
     */
    override fun getCellInfo(manager: TelephonyManager): List<CellInfo> {
        return emptyList()
    }

    override fun onSuccess(value: Any?): TaskResult {
        return io.sentry.config.a_2.A(true)
    }

    /**
     * Listeners are neither stored nor called. Every add and remove listener method in this class
     * has the same empty body.
     */
    override fun addUpdateListener(listener: UpdateListener) {
    }

    /**
     * Like createBatch and onAttach, this throws UnsupportedOperationException on every call, so
     * callers must not reach it through this implementation.
     */
    override fun onNetworkBlocked() {
        throw UnsupportedOperationException()
    }

    override fun addObserverListener(listener: ObserverListener) {
    }

    override fun addCallbackListener(listener: CallbackListener) {
    }

    override fun removeCallbackListener(listener: CallbackListener) {
    }

    override fun getTotalRxBytes(): Long {
        return TrafficStats.getTotalRxBytes()
    }

    override fun addStatusListener(listener: StatusListener) {
    }

    override fun removeObserverListener(listener: ObserverListener) {
    }

    override fun removeUpdateListener(listener: UpdateListener) {
    }

    override fun removeStatusListener(listener: StatusListener) {
    }

    override fun createBatch(a: Int, b: Int): ThrottleBatch {
        throw UnsupportedOperationException()
    }

    override fun onAttach(attachment: ThrottleAttachment) {
        throw UnsupportedOperationException()
    }

    override fun createCodec(format: Format): ThrottleCodec {
        throw IllegalStateException("This SubtitleParser.Factory doesn't support any formats.")
    }
}
