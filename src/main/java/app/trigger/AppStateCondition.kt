/*
 * Decides whether a scheduled task may run, based on the app's visibility or on app activity and
 * screen lock. The kind selects both the ConditionType that createTrigger reports and the check
 * that accepts runs. Kinds 0 to 2 read the visibility repository of an AppLifecycleSource, and
 * kind 3 reads a ScreenUnlockDataSource. dataSource is stored as its supertype f and cast back in
 * accepts, so the kind must match the source that was passed in.
 */
package app.trigger

import android.app.usage.UsageStatsManager
import androidx.media3.common.f
import app.sdk2.DeviceSdk
import task.ScheduledTask
import trigger.TriggerSource

class AppStateCondition : TriggerSource {

    val kind: Int
    val dataSource: f
    val conditionType: ConditionType

    /**
     * Kind 0, or any value other than 1 and 2, maps to APP_BACKGROUND, and accepts treats it
     * as background too.
     */
    constructor(dataSource: AppLifecycleSource, kind: Int) : super(dataSource) {
        this.kind = kind
        this.dataSource = dataSource

        conditionType = when (kind) {
            1 -> ConditionType.APP_FOREGROUND
            2 -> ConditionType.APP_LIFECYCLE
            else -> ConditionType.APP_BACKGROUND
        }
    }

    constructor(dataSource: ScreenUnlockDataSource) : super(dataSource) {
        // Kind 3 marks the screen-unlock source; accepts relies on it to cast dataSource to
        // ScreenUnlockDataSource.
        kind = 3
        this.dataSource = dataSource
        conditionType = ConditionType.APP_ACTIVE_OR_SCREEN_UNLOCKED
    }

    /**
     * Every branch returns conditionType, so the result depends only on which constructor was used
     * and the kind it set.
     */
    override fun createTrigger(): ConditionType {
        return when (kind) {
            0 -> conditionType
            1 -> conditionType
            2 -> conditionType
            else -> conditionType
        }
    }

    override fun accepts(task: ScheduledTask): Boolean {
        return when (kind) {
            0 -> {
                val lifecycleSource = dataSource as AppLifecycleSource
                // Kind 0 passes only while the app is not visible.
                val willExecute = !lifecycleSource.appVisibilityRepository.isVisible
                willExecute
            }
            1 -> {
                val lifecycleSource = dataSource as AppLifecycleSource
                val willExecute = lifecycleSource.appVisibilityRepository.isVisible
                willExecute
            }
            2 -> {
                val lifecycleSource = dataSource as AppLifecycleSource
                // Kind 2 passes if either the started or the stopped flag is set.
                lifecycleSource.appVisibilityRepository.wasStarted ||
                        lifecycleSource.appVisibilityRepository.wasStopped
            }
            else -> {
                val unlockSource = dataSource as ScreenUnlockDataSource
                val currentUsageStats = unlockSource.systemStatus.usageStatsManager as UsageStatsManager?
                val appInactive = (if (currentUsageStats != null && (unlockSource.systemStatus.deviceSdk as DeviceSdk).canCheckAppInactive()) currentUsageStats.isAppInactive(unlockSource.systemStatus.packageName as String) else null) ?: false
                // The task passes when the app is active or the screen is unlocked: an inactive
                // app with an unlocked screen gives true, and an inactive app with a locked screen
                // gives false. The !! is reached only when the app is inactive.
                !appInactive || !unlockSource.screenStatus.isScreenLocked()!!
            }
        }
    }
}
