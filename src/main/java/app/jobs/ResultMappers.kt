package app.jobs

// Built in part: mapResult, which turns a job's result JSON into the result the app reads, is
// here; the mappers of each result type wait in src/pending/java/app/jobs/ResultMappers.kt.

import app.result.CoreResult
import app.result.DownloadResult
import app.result.LatencyResult
import app.result.PublicIpResult
import app.result.ResultItem
import app.result.UploadResult
import org.json.JSONObject

class ResultMappers {
    /**
     * The result of the job named jobId, from the JSON that the task's service sends the app for
     * it: LATENCY gives the best server's LatencyResult (with the job's best latency, null when no
     * server answered), UPLOAD_SPEED an UploadResult, CORE a CoreResult, PUBLIC_IP a
     * PublicIpResult, DOWNLOAD_SPEED a DownloadResult; any other job, or JSON that does not parse,
     * gives null.
     */
    fun mapResult(jobId: String, json: String): Any? = try {
        val result = JSONObject(json)
        when (jobId) {
            "LATENCY" -> {
                val latency = if (result.has("LATENCY")) result.getLong("LATENCY").takeIf { it >= 0 } else null
                val servers = result.optJSONArray("LATENCY_RESULTS")
                val best = (0 until (servers?.length() ?: 0))
                    .map { LatencyResult.fromJson(servers!!.getJSONObject(it)) }
                    .firstOrNull { it.latency == latency }
                best ?: LatencyResult(null, null, latency, listOf())
            }
            "UPLOAD_SPEED" -> UploadResult(
                result.optString("UPLOAD_SERVER"), result.optLong("UPLOAD_SPEED", -1L), result.optString("UPLOAD_BUFFER_TRANSFERRED"),
                result.optLong("UPLOAD_BYTES")
            )
            "CORE" -> {
                val items = result.optJSONArray("CORE_RESULT_ITEMS")
                CoreResult(
                    result.optLong("ID"), result.optLong("TASK_ID"), result.optString("TASK_NAME"),
                    result.optString("JOB_TYPE"), result.optString("DATA_ENDPOINT"), result.optLong("TIME"),
                    (0 until (items?.length() ?: 0)).mapTo(ArrayList()) { ResultItem.fromJson(items!!.getJSONObject(it)) }
                )
            }
            "PUBLIC_IP" -> PublicIpResult(
                result.optLong("ID"), result.optLong("TASK_ID"), result.optLong("TIME"), result.optString("TASK_NAME"),
                result.optString("JOB_TYPE"), result.optString("DATA_ENDPOINT"),
                if (result.isNull("PUBLIC_IP")) null else result.getString("PUBLIC_IP")
            )
            "DOWNLOAD_SPEED" -> DownloadResult(
                result.getLong("DL_SPEED"), result.getString("DL_SAMPLING_CUMULATIVE_BYTES"), result.getLong("DL_BYTES")
            )
            else -> null
        }
    } catch (e: Exception) {
        null
    }
}
