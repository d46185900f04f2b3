/*
 * Carries one assistant run as a JobResult; writeJson adds the three assistant fields to the JSON
 * object it is given.
 */
package app.assistant

import assistant.analysis.AssistantAnalysisResult
import job.JobResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * The connectivity assistant's result: the analysis results of the recipes that matched the task's
 * stored job results (its feed, by category and then priority), how long the evaluation took in
 * ms, and a random id of this result.
 */
class ConnectivityCheckResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val assistantFeed: List<AssistantAnalysisResult>,
    val processingDuration: Long,
    val resultUuid: String
) : JobResult() {

    override fun writeJson(jsonObject: JSONObject) {
        // Each analysis result serialises itself with toJson, in feed order; an empty feed still
        // writes an empty array.
        jsonObject.put("ASSISTANT_FEED", JSONArray().apply { assistantFeed.forEach { put(it.toJson()) } })
        jsonObject.put("ASSISTANT_PROCESSING_DURATION", processingDuration)
        jsonObject.put("ASSISTANT_RESULT_UUID", resultUuid)
    }
}
