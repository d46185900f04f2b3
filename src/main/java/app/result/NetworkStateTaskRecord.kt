/*
 * Carries the settings and timing strings of one UDP verification run, and writes them under UDP_
 * keys for the job's JSON.
 */
package app.result

import job.JobResult
import org.json.JSONObject

/**
 * The UDP verification job's result (UdpTest, type 23): the packet train as sent and echoed, and
 * the per-packet response states ("[1, -1, 0]") when the config's validation mode is 2.
 */
class NetworkStateTaskRecord(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val dataEndpoint: String,
    override val jobType: String,
    override val timeOfResult: Long,
    val packetCount: Int,
    val packetSize: Int,
    val packetInterval: Long,
    val echoFactor: Float,
    val localAddress: String?,
    val remoteAddress: String?,
    val serverHost: String,
    val sendTimes: String,
    val responseTimes: String,
    val error: String?,
    val isBackground: Boolean,
    val extraInfo: String?,
    val testName: String,
    val responseStates: String?,
    val validationMode: Int?
) : JobResult() {

    override fun writeJson(jsonObject: JSONObject) {
        jsonObject.put("UDP_TEST_NAME", testName)
        jsonObject.put("UDP_PACKETS_COUNT", packetCount)
        jsonObject.put("UDP_PACKET_SIZE", packetSize)
        jsonObject.put("UDP_PACKET_INTERVAL", packetInterval)
        // Widened to double for put. 1.5f becomes 1.5, while 0.1f becomes 0.10000000149011612.
        jsonObject.put("UDP_ECHO_FACTOR", echoFactor.toDouble())
        // A null remote address, response-state string or validation mode removes its key instead
        // of writing JSON null, so readers must treat these keys as optional.
        jsonObject.put("UDP_REMOTE_ADDRESS", remoteAddress)
        jsonObject.put("UDP_SERVER_HOST", serverHost)
        // The send and response times are already strings and go out as given.
        jsonObject.put("UDP_SEND_TIMES", sendTimes)
        jsonObject.put("UDP_RESPONSE_TIMES", responseTimes)
        jsonObject.put("UDP_RESPONSE_STATES", responseStates)
        jsonObject.put("UDP_VALIDATION_MODE", validationMode)
    }
}
