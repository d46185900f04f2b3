/*
 * Builds Crashlytics ProcessDetails records, either for one named process or for every running
 * process that shares the app's uid. The single-process builder fills in whatever name, pid and
 * importance it is given. The uid-based lister asks ActivityManager for running processes and
 * flags the one whose name equals the app's own process name as the default process.
 */
package app.crashlytics

// Crashlytics' process details provider, built on the library's own ProcessDetails builder; nothing
// in the app calls it.

import android.app.ActivityManager
import android.content.Context
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails

/**
 * The result always has the default-process flag set to false, and importance is 0 unless the
 * caller passes another value.
 */
internal fun buildProcessInfo(
    processName: String,
    pid: Int,
    importance: Int = 0,
): ProcessDetails =
    ProcessDetails.builder().run {
        setProcessName(processName)
        setPid(pid)
        setImportance(importance)
        setDefaultProcess(false)
        build()
    }

/**
 * Returns an empty list if the service is not an ActivityManager or if it reports no running
 * processes.
 */
internal fun getSameUidProcesses(context: Context): ArrayList<ProcessDetails> {
    val uid = context.applicationInfo.uid
    val appProcessName = context.applicationInfo.processName
    val activityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    return ArrayList<ProcessDetails>(
        activityManager?.runningAppProcesses.orEmpty()
            .filterNotNull()
            .filter { it.uid == uid }
            .map {
                ProcessDetails.builder().run {
                    // A matching process with a null name throws here, so the whole call fails
                    // rather than returning a partial list.
                    setProcessName(it.processName ?: throw NullPointerException("Null processName"))
                    setPid(it.pid)
                    setImportance(it.importance)
                    setDefaultProcess(it.processName == appProcessName)
                    build()
                }
            }
    )
}
