/*
 * Holds no state of its own: every callback reads and writes the NetworkTestTask in target, so the
 * task's fields follow the trace as it runs.
 */
package listener

import measurement.NetworkTestTask
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import traceroute.TracerouteListener

/**
 * The traceroute library's listener for the traceroute job (kind 22; target, the job's
 * NetworkTestTask in mode 1): the trace's start, progress, errors and end become the job's events,
 * its progress lines the job's output and its end line the summary; each hop that it reports
 * (JSON) joins the job's hops, with a local address hidden (NetworkTestTask.anonymizeIp).
 */
class TaskCallback(@JvmField val target: Any?, @JvmField val kind: Int) : TracerouteListener {
    /**
     * Cast on every access, so a target of another type throws ClassCastException at the first
     * callback, not at construction.
     */
    private val task get() = target as NetworkTestTask

    override fun onStart(logMessage: String) = task.logInfo("START", logMessage)

    override fun onProgress(logMessage: String) {
        // Lines join with a newline: null then "a" gives "a", then "b" gives "a\nb".
        task.tracerouteOutput = (task.tracerouteOutput?.plus("\n") ?: "") + logMessage
        task.logInfo("PROGRESS", logMessage)
    }

    override fun onError(logMessage: String) = task.logInfo("ERROR", logMessage)

    override fun onFinish(logMessage: String) {
        task.tracerouteSummary = logMessage
        task.logInfo("STOP", logMessage)
    }

    // The job named the endpoint and its address itself.
    override fun onEndpoint(endpoint: String) {}

    override fun onEndpointResolved(ipAddress: String) {}

    override fun onResult(jsonStringResult: String) {
        try {
            val hop = JSONObject(jsonStringResult)
            // anonymizeIp changes the hop before it is appended, so the stored hop is the changed
            // one; a hop that fails to parse is reported through crashReporter, if set, and not
            // appended.
            task.anonymizeIp(hop)
            (task.dataSource as JSONArray).put(hop)
        } catch (e: JSONException) {
            task.crashReporter?.captureThrowable(e)
        }
    }
}
