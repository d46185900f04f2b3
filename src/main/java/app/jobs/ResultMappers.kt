package app.jobs

// Built in part: mapResult, which turns a job's result JSON into the result the app reads, and
// the mappers of the CORE, public IP, UDP, ICMP, HTTP HEAD latency and connectivity assistant
// results are here; the mappers of the other result types wait in
// src/pending/java/app/jobs/ResultMappers.kt.

import app.assistant.ConnectivityCheckResult
import app.icmp.IcmpPingTestResult
import app.icmp.IcmpTestResult
import app.icmp.IcmpTracerouteTestResult
import app.result.CoreResult
import app.result.DownloadResult
import app.result.HttpHeadLatencyResult
import app.result.LatencyResult
import app.result.NetworkStateTaskRecord
import app.result.PublicIpResult
import app.result.ResultItem
import app.result.TestConfig
import app.result.UploadResult
import job.JobResult
import mapping.FieldMapper
import mapping.ValueConverter
import org.json.JSONObject

class ResultMappers {
    /**
     * Each number selects a mapping kind inside FieldMapper; the same number can mean something
     * different in ValueConverter.
     */
    val coreResultMapper = DelegatingResultMapper(FieldMapper(4))
    val publicIpResultMapper = FieldMapper(10)
    val udpProgressResultMapper = FieldMapper(17)
    val udpVerificationProgressResultMapper = FieldMapper(19)
    val icmpJobResultMapper = FieldMapper(7)
    val icmpPingJobResultMapper = FieldMapper(8)
    val icmpTracerouteJobResultMapper = FieldMapper(9)
    val assistantJobResultMapper = FieldMapper(3)
    val httpHeadLatencyJobResultMapper = DelegatingResultMapper(ValueConverter(5))

    /**
     * The mapper of a job's result by the result's type, null for a type whose mapper is not in
     * the build.
     */
    private fun mapperOf(jobResult: Any?) = when (jobResult) {
        is CoreResult -> coreResultMapper
        is PublicIpResult -> publicIpResultMapper
        is TestConfig -> udpProgressResultMapper
        is NetworkStateTaskRecord -> udpVerificationProgressResultMapper
        is IcmpTestResult -> icmpJobResultMapper
        is IcmpPingTestResult -> icmpPingJobResultMapper
        is IcmpTracerouteTestResult -> icmpTracerouteJobResultMapper
        is ConnectivityCheckResult -> assistantJobResultMapper
        is HttpHeadLatencyResult -> httpHeadLatencyJobResultMapper
        else -> null
    }

    /**
     * A job's result as the JSON that mapResult reads: through its type's mapper, else a job
     * result's own JSON; null for anything else.
     */
    fun toJson(jobResult: Any?): JSONObject? =
        mapperOf(jobResult)?.transform(jobResult) as JSONObject? ?: (jobResult as? JobResult)?.toJson()

    /**
     * A job's result as its fields by JSON key (a JSON array or object stays one), for the
     * connectivity assistant's recipes; a CORE result's item is mapped as its JSON too.
     */
    fun toFieldMap(jobResult: Any): Map<String, Any?> {
        val json = if (jobResult is ResultItem) JSONObject(jobResult.toJsonString()) else toJson(jobResult) ?: JSONObject()
        return json.keys().asSequence().associateWith { json.get(it) }
    }

    /**
     * The result of the job named jobId, from the JSON that the task's service sends the app for
     * it: LATENCY gives the best server's LatencyResult (with the job's best latency, null when no
     * server answered), UPLOAD_SPEED an UploadResult, DOWNLOAD_SPEED a DownloadResult; CORE,
     * PUBLIC_IP, UDP, UDP_VERIFICATION, the ICMP jobs, HTTP_HEAD_LATENCY and CONNECTIVITY_ASSISTANT
     * their result through its mapper; any other job, or JSON that does not parse, gives null.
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
            "CORE" -> coreResultMapper.map(result)
            "PUBLIC_IP" -> publicIpResultMapper.map(result)
            "DOWNLOAD_SPEED" -> DownloadResult(
                result.getLong("DL_SPEED"), result.getString("DL_SAMPLING_CUMULATIVE_BYTES"), result.getLong("DL_BYTES")
            )
            "UDP" -> udpProgressResultMapper.map(result)
            "UDP_VERIFICATION" -> udpVerificationProgressResultMapper.map(result)
            "THROUGHPUT_ICMP" -> icmpJobResultMapper.map(result)
            "THROUGHPUT_ICMP_PING" -> icmpPingJobResultMapper.map(result)
            "THROUGHPUT_ICMP_TRACEROUTE" -> icmpTracerouteJobResultMapper.map(result)
            "CONNECTIVITY_ASSISTANT" -> assistantJobResultMapper.map(result)
            "HTTP_HEAD_LATENCY" -> httpHeadLatencyJobResultMapper.map(result)
            else -> null
        }
    } catch (e: Exception) {
        null
    }
}
