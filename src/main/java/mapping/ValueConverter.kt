/*
 * Converts an HTTP HEAD latency result to and from JSON. transform leaves the writing to the
 * result's own toJson, and map rebuilds the result from the top-level fields and the
 * http_head_latency array.
 */
package mapping

import app.jobs.MapTransformer
import app.result.HttpHeadLatencyResult
import org.json.JSONObject

/**
 * A value converter of the job results, with a kind for each result type. Built is kind 5, the
 * HTTP HEAD latency job's result: transform writes its JSON, map reads it back, each endpoint
 * with its type, URL, status and latency.
 */
class ValueConverter(val kind: Int) : MapTransformer {

    /**
     * A null target or one of another type throws ClassCastException rather than giving null.
     */
    override fun transform(target: Any?): Any? = (target as HttpHeadLatencyResult).toJson()

    override fun map(target: Any?): Any? {
        val json = target as JSONObject
        // getJSONArray and the getters below throw JSONException when a key is missing or has the
        // wrong type, so partial JSON gives no result.
        val endpoints = json.getJSONArray("http_head_latency")
        return HttpHeadLatencyResult(
            json.getLong("ID"), json.getLong("TASK_ID"), json.getString("TASK_NAME"), json.getString("JOB_TYPE"),
            json.getString("DATA_ENDPOINT"), json.getLong("TIME"),
            (0 until endpoints.length()).map {
                val endpoint = endpoints.getJSONObject(it)
                HttpHeadLatencyResult.Endpoint(
                    endpoint.getInt("endpoint_type"), endpoint.getString("url"), endpoint.getInt("status_code"),
                    endpoint.getLong("latency_ms")
                )
            }
        )
    }
}
