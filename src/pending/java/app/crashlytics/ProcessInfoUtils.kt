package app.crashlytics

import android.app.ActivityManager
import android.content.Context
import app.icmp.StatsLayoutBinding
import model.SettingsStore

internal fun buildProcessInfo(
    processName: String,
    pid: Int,
    importance: Int = 0,
): SettingsStore =
    StatsLayoutBinding(20, false).run {
        first = processName
        second = pid
        third = importance
        fourth = false
        build()
    }

/**
 * Returns an empty list when the activity service is unavailable or reports no processes;
 * processes with another uid are dropped.
 */
internal fun getSameUidProcesses(context: Context): ArrayList<SettingsStore> {
    val uid = context.applicationInfo.uid
    val packageName = context.applicationInfo.processName
    val activityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    return ArrayList<SettingsStore>(
        activityManager?.runningAppProcesses.orEmpty()
            .filterNotNull()
            .filter { it.uid == uid }
            .map {
                StatsLayoutBinding(20, false).run {
                    // A process without a name fails the whole call instead of being skipped.
                    first = it.processName ?: throw NullPointerException("Null processName")
                    second = it.pid
                    third = it.importance
                    // Marks the process whose name equals the app's own process name.
                    fourth = it.processName == packageName
                    build()
                }
            }
    )
}
