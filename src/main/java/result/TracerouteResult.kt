/*
 * A value holder whose writeJson nests hops and events as JSON arrays rather than as strings.
 */
package result

import job.JobResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * The traceroute job's result (TRACEROUTE, NetworkTestTask mode 1): each hop as the traceroute
 * library reported it (JSON), the run's events, and the library's output and summary.
 */
class TracerouteResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val hops: JSONArray?,
    val events: JSONArray,
    val output: String?,
    val summary: String?
) : JobResult() {

    override fun writeJson(jsonObject: JSONObject) {
        // A null hops, output or summary removes that key, since org.json's put drops null values;
        // events is always written.
        jsonObject.put("hops", hops).put("events", events).put("output", output).put("summary", summary)
    }
}
