/*
 * Writes each endpoint's outcome as one JSON object in the http_head_latency array, in list order.
 * RecipeEvaluator's resolver reads these same keys.
 */
package app.result

import job.JobResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * The HTTP HEAD latency job's result: for each configured endpoint, its type and URL, the HTTP
 * status it answered (-1 for none) and the time to the answer in ms (-1 when none came).
 */
class HttpHeadLatencyResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val endpoints: List<Endpoint>
) : JobResult() {

    class Endpoint(val endpointType: Int, val url: String, val statusCode: Int, val latencyMs: Long)

    /**
     * An empty endpoint list still writes the key, with an empty array.
     */
    override fun writeJson(jsonObject: JSONObject) {
        jsonObject.put("http_head_latency", JSONArray().apply {
            endpoints.forEach {
                // A status or latency of -1 is written as it is, not dropped.
                put(JSONObject().put("endpoint_type", it.endpointType).put("url", it.url)
                    .put("status_code", it.statusCode).put("latency_ms", it.latencyMs))
            }
        })
    }
}
