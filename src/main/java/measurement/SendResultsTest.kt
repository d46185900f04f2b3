/*
 * Collects the task's stored results, turns each into an upload entry and posts them in one JSON
 * body together with the run's events. stored is read once, and only that same list is deleted
 * after a post gets an answer, so rows written during the post stay for the next run. The listener
 * hears onError or onComplete only after markFinished.
 */
package measurement

import android.os.Build
import app.config2.PublicIpInfo
import app.di.ThreadRegistry
import app.network.ServiceHolder
import app.result.ResultItem
import app.sdk2.AppInfo
import app.sdk2.DeviceSdk
import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper
import app.telemetry.TelemetryMapper
import jsonutil.optStringOrNull
import org.json.JSONArray
import org.json.JSONObject
import telemetry.data.TimedEvent

/**
 * The job that sends a task's results (SEND_RESULTS): the task's results not sent yet (those that
 * its runs' jobs stored in the SDK's job_result table), each as the upload payload's map of its
 * ResultItem (TelemetryMapper mode 0: the result's id, time and job type, the device's versions,
 * a CORE result's connection, Wi-Fi and place, a PUBLIC_IP result's address) with the result's own
 * figures, and the run's events
 * (kept in the run's result repository) are posted over HTTPS to the task's data endpoint; once
 * the endpoint took them, their rows are deleted and the job completes; otherwise the rows stay for
 * the next run's SEND_RESULTS and the job errs.
 */
class SendResultsTest(
    dateTimeRepository: DeviceHelper,
    taskName: String
) : BaseTestTask(dateTimeRepository, taskName) {

    override fun getTestType(): String = "SEND_RESULTS"

    override fun runTest(scheduledTimeMs: Long, dataEndpoint: String, inBackground: Boolean) {
        super.runTest(scheduledTimeMs, dataEndpoint, inBackground)
        startTest("START", emptyArray())
        val task = getRequest().task!!
        val repository = task.runInfo!!.resultRepository
        val taskResults = ServiceLocator.sdkComponent.taskResults()
        // An empty list still posts a body with an empty RESULTS array, and the job still
        // completes when the endpoint answers.
        val stored = taskResults.getResultsByTaskIds(listOf(taskId))
        val results = JSONArray()
        val payloadMapper = TelemetryMapper(0)
        val appVersion = AppInfo(ServiceLocator.sdkComponent.context(), DeviceSdk(0)).getVersionCode()
        for (result in stored) {
            val data = JSONObject(result.data)
            // A CORE result's first item gives the connection; another result's is not known (-1).
            val core = data.optJSONArray("CORE_RESULT_ITEMS")?.optJSONObject(0)?.let { ResultItem.fromJson(it) }
            // The same connectionType goes into the item and into its public-IP info, so a
            // PUBLIC_IP result without a CORE item carries -1 in both.
            val connectionType = core?.connectionType ?: -1
            val item = ResultItem(
                connectionType, core?.status, core?.networkInfo, core?.wifiInfo, core?.locationInfo,
                id = result.id, time = result.timeInMillis, name = result.type, androidSdk = Build.VERSION.SDK_INT,
                androidVrs = Build.VERSION.RELEASE, appVrsCode = appVersion,
                publicIp = data.optStringOrNull("PUBLIC_IP")?.let { PublicIpInfo(connectionType, it, result.timeInMillis, null) },
            )
            val entry = JSONObject(payloadMapper.transform(item) as Map<*, *>)
            // The result's own figures go with the device's keys.
            for (key in data.keys()) if (!entry.has(key)) entry.put(key, data.get(key))
            results.put(entry)
        }
        // The run's events, which the run kept before this job started, go with them.
        val events = JSONArray(TimedEvent.toJsonArray(repository.get("EVENTS") as ArrayList<*>?))
        val body = JSONObject().put("TASK_ID", taskId).put("TASK_NAME", task.name).put("RESULTS", results).put("EVENTS", events)
        val headers = HashMap<String?, String?>()
        headers["Content-Type"] = "application/json"
        // A null answer is taken as failure; any non-null answer, whatever its content, counts as
        // accepted and leads to deleting the rows.
        val answer = ServiceHolder(ThreadRegistry()).postRequest(dataEndpoint, body.toString(), headers)
        markFinished(scheduledTimeMs)
        if (answer == null) {
            getListener()?.onError(getTestType(), "Results not sent to $dataEndpoint")
        } else {
            // Deleting only after an answer means a failed post leaves every row in place for a
            // later attempt.
            taskResults.deleteResults(stored)
            getListener()?.onComplete(getTestType(), null)
        }
    }
}
