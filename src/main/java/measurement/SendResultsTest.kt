package measurement

import app.di.ThreadRegistry
import app.network.ServiceHolder
import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper
import org.json.JSONArray
import org.json.JSONObject
import telemetry.data.TimedEvent

/**
 * The job that sends a task's results (SEND_RESULTS): the task's results not sent yet (those that
 * its runs' jobs stored in the SDK's job_result table), each as its JSON, and the run's events
 * (kept in the run's result repository) are posted over HTTPS to the task's data endpoint; once
 * the endpoint took them, their rows are deleted and the job completes; otherwise the rows stay for
 * the next run's SEND_RESULTS and the job errs.
 */
class SendResultsTest(
    dateTimeRepository: DeviceHelper,
    taskName: String
) : BaseTestTask(
    ServiceLocator.sdkComponent.jobIdFactory(), ServiceLocator.sdkComponent.eventRecorder(), dateTimeRepository,
    ServiceLocator.sdkComponent.continuousNetworkDetector(), ServiceLocator.sdkComponent.serviceStateDetector(),
    ServiceLocator.sdkComponent.connectionRepository(), taskName
) {

    override fun getTestType(): String = "SEND_RESULTS"

    override fun runTest(scheduledTimeMs: Long, dataEndpoint: String, inBackground: Boolean) {
        super.runTest(scheduledTimeMs, dataEndpoint, inBackground)
        startTest("START", emptyArray())
        val task = getRequest().task!!
        val repository = task.runInfo!!.resultRepository
        val taskResults = ServiceLocator.sdkComponent.taskResults()
        val stored = taskResults.getResultsByTaskIds(listOf(taskId))
        val results = JSONArray()
        for (result in stored) {
            results.put(JSONObject(result.data).put("JOB_TYPE", result.type))
        }
        // The run's events, which the run kept before this job started, go with them.
        val events = JSONArray(TimedEvent.toJsonArray(repository.get("EVENTS") as ArrayList<*>?))
        val body = JSONObject().put("TASK_ID", taskId).put("TASK_NAME", task.name).put("RESULTS", results).put("EVENTS", events)
        val headers = HashMap<String?, String?>()
        headers["Content-Type"] = "application/json"
        val answer = ServiceHolder(ThreadRegistry()).postRequest(dataEndpoint, body.toString(), headers)
        markFinished(scheduledTimeMs)
        if (answer == null) {
            getListener()?.onError(getTestType(), "Results not sent to $dataEndpoint")
        } else {
            taskResults.deleteResults(stored)
            getListener()?.onComplete(getTestType(), null)
        }
    }
}
