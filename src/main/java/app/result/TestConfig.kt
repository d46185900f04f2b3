/*
 * Carries one UDP job run's figures beside the JobResult fields and puts them into the result's
 * JSON under UDP_ keys through writeJson.
 */
package app.result

import job.JobResult
import org.json.JSONObject

/**
 * The UDP job's result (UdpTest, any type but 23): how many packets went and came back, how many
 * echoes verified, the server's latency (the echo's age when it arrived) and the raw verification
 * responses as hex.
 */
class TestConfig(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val dataEndpoint: String,
    override val jobType: String,
    override val timeOfResult: Long,
    val testName: String,
    val packetsSent: Int?,
    val packetsReceived: Int?,
    val verifiedResponses: Int,
    val extraInfo: String?,
    val serverLatency: Long?,
    val sendTimes: String?,
    val receiveTimes: String?,
    val payloadsValid: Boolean,
    val responsesValid: Boolean,
    val averageResponseAgeMs: Long?,
    val rawResponses: String?
) : JobResult() {

    /**
     * Fills the object that the caller passes in. A nullable figure such as packetsSent goes
     * through the Object overload of put, which removes the key for null, so a run with no send
     * count has no UDP_PACKETS_SENT key. verifiedResponses and the two validity flags are non-null
     * and always appear.
     */
    override fun writeJson(jsonObject: JSONObject) {
        jsonObject.put("UDP_TEST_NAME", testName)
        jsonObject.put("UDP_PACKETS_SENT", packetsSent)
        jsonObject.put("UDP_PACKETS_RECEIVED", packetsReceived)
        jsonObject.put("UDP_VERIFIED_RESPONSES", verifiedResponses)
        jsonObject.put("UDP_SEND_TIMES", sendTimes)
        jsonObject.put("UDP_RECEIVE_TIMES", receiveTimes)
        jsonObject.put("UDP_PAYLOADS_VALID", payloadsValid)
        jsonObject.put("UDP_RESPONSES_VALID", responsesValid)
        jsonObject.put("UDP_AVERAGE_RESPONSE_AGE", averageResponseAgeMs)
        jsonObject.put("UDP_RAW_RESPONSES", rawResponses)
    }
}
