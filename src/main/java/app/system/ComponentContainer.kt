package app.system

/**
 * The system state that the app-active-or-screen-unlocked trigger reads (ScreenUnlockDataSource):
 * the usage stats service, the device SDK and the app's package name. The fields are typed Any and
 * cast back at use, as the trigger reads them.
 */
class ComponentContainer(
    val usageStatsManager: Any?,
    val deviceSdk: Any?,
    val packageName: Any?
)
