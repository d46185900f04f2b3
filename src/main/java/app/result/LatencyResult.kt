/*
 * Converts one server's latency figures to and from JSON under upper-case keys, so a result can be
 * rebuilt from its stored form.
 */
package app.result

import org.json.JSONArray
import org.json.JSONObject

/**
 * The latency measured to one server (name and URL): its median round trip in milliseconds (null
 * when none was measured) and each round trip in the order measured. The latency job's result
 * holds one per server; the app reads the best one as the test's ping.
 */
data class LatencyResult(
    val serverName: String?,
    val url: String?,
    val latency: Long?,
    val latencies: List<Long>
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("SERVER_NAME", serverName)
        put("URL", url)
        // A null name, URL or latency leaves its key out, because org.json's put drops null
        // values; fromJson reads the missing key back as null.
        put("LATENCY", latency)
        put("LATENCIES", JSONArray(latencies))
    }

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): LatencyResult {
            // A missing LATENCIES array reads as an empty list.
            val latencies = json.optJSONArray("LATENCIES") ?: JSONArray()
            return LatencyResult(
                json.optString("SERVER_NAME").takeIf { json.has("SERVER_NAME") },
                json.optString("URL").takeIf { json.has("URL") },
                if (json.has("LATENCY")) json.getLong("LATENCY") else null,
                List(latencies.length()) { latencies.getLong(it) }
            )
        }
    }
}
