/*
 * Tests the endpoints one after another on the calling thread. Each becomes an Endpoint with its
 * status and milliseconds, or with -1 and -1 on any failure. The list is stored in the shared job
 * data repository and then sent to the listener as one result.
 */
package measurement

import app.result.HttpHeadLatencyResult
import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper
import java.net.HttpURLConnection
import java.net.URL

/**
 * The HTTP HEAD latency job (HTTP_HEAD_LATENCY): sends one HEAD request to each endpoint of the
 * config's http_head_latency_endpoints, with the endpoint's connection and test timeouts and
 * redirect rule, and times each until its status line arrives.
 */
class HttpHeadLatencyTest(
    dateTimeRepository: DeviceHelper,
    taskName: String
) : BaseTestTask(dateTimeRepository, taskName) {

    override fun getTestType(): String = "HTTP_HEAD_LATENCY"

    override fun runTest(scheduledTimeMs: Long, dataEndpoint: String, inBackground: Boolean) {
        super.runTest(scheduledTimeMs, dataEndpoint, inBackground)
        startTest("START", emptyArray())
        // A job without a task throws here. The list keeps the config's order, and an empty config
        // gives a result with no endpoints.
        val endpoints = getRequest().task!!.configRepository.config.measurementConfig.httpHeadLatencyEndpoints.map { endpoint ->
            var connection: HttpURLConnection? = null
            try {
                // Timing starts before the connection is opened, so the latency includes name
                // lookup, connecting and, when redirects are followed, every hop up to the final
                // status line.
                val startNs = System.nanoTime()
                connection = URL(endpoint.url).openConnection() as HttpURLConnection
                connection.requestMethod = "HEAD"
                connection.connectTimeout = endpoint.connectionTimeoutMs
                connection.readTimeout = endpoint.testTimeoutMs
                connection.instanceFollowRedirects = endpoint.followRedirects
                // Reading responseCode sends the request and blocks until the status line arrives.
                // For example, 45,000,000 ns elapsed gives 45 ms.
                val status = connection.responseCode
                HttpHeadLatencyResult.Endpoint(endpoint.endpointType, endpoint.url, status, (System.nanoTime() - startNs) / 1_000_000)
            } catch (e: Exception) {
                // Any failure, including a timeout or a malformed URL, marks only this endpoint,
                // so the later endpoints are still tested.
                HttpHeadLatencyResult.Endpoint(endpoint.endpointType, endpoint.url, -1, -1L)
            } finally {
                // The connection is null when opening it failed; otherwise it is disconnected
                // after both success and failure.
                connection?.disconnect()
            }
        }
        markFinished(scheduledTimeMs)
        val result = HttpHeadLatencyResult(0L, taskId, taskName, getTestType(), dataEndpoint, System.currentTimeMillis(), endpoints)
        // Kept for the connectivity assistant's recipes.
        ServiceLocator.sdkComponent.sharedJobDataRepository().addCoreResult(taskId, result)
        getListener()?.onComplete(getTestType(), result)
    }
}
