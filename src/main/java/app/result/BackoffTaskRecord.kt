/*
 * Writes a finished latency job's fields into one JSON object under fixed upper-case keys, with
 * each server's result written through its own toJson.
 */
package app.result

import org.json.JSONArray
import org.json.JSONObject

/**
 * The latency job's record (ErrorReporter kind 0): how long the test had run, its task and job,
 * when the record was made, the network it ran on (id and name), the best latency (the lowest
 * median round trip of the servers, in milliseconds; -1 when no server had one; null with no
 * measurement) and each server's latency result.
 */
data class BackoffTaskRecord(
    val durationMillis: Long,
    val taskId: Long,
    val testName: String,
    val testType: String,
    val taskName: String,
    val time: Long,
    val networkId: Int,
    val latency: Int?,
    val results: List<LatencyResult>,
    val networkName: String
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("DURATION", durationMillis)
        put("TASK_ID", taskId)
        put("TEST_NAME", testName)
        put("JOB_TYPE", testType)
        put("TASK_NAME", taskName)
        put("TIME", time)
        put("NETWORK_ID", networkId)
        // A null latency reaches put as null, and org.json's put removes the key for a null value.
        // LATENCY is then absent rather than JSON null.
        put("LATENCY", latency)
        put("LATENCY_RESULTS", JSONArray(results.map { it.toJson() }))
        put("NETWORK_NAME", networkName)
    }
}
