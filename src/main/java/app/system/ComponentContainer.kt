package app.system

import android.app.usage.UsageStatsManager
import app.sdk2.DeviceSdk

/**
 * The system state that the app-active-or-screen-unlocked trigger reads (ScreenUnlockDataSource):
 * the usage stats service, the device SDK and the app's package name, and the app's standby
 * bucket that the app bucket source's conditions read. The fields are typed Any and cast back at
 * use, as the trigger reads them.
 */
class ComponentContainer(
    val usageStatsManager: Any?,
    val deviceSdk: Any?,
    val packageName: Any?
) {
    // UsageStatsManager.STANDBY_BUCKET_*, from P on; null before that or without the service.
    fun appStandbyBucket(): Number? =
        if ((deviceSdk as DeviceSdk).isAtLeastP) (usageStatsManager as UsageStatsManager?)?.appStandbyBucket else null
}
