/*
 * A value holder for the server-response measurement; its only behavior is writeJson, which copies
 * each field under a snake_case key.
 */
package result

import job.JobResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * The server-response job's result (THROUGHPUT_SERVER_RESPONSE, NetworkTestTask mode 0): the UDP
 * probe's latency and jitter (ms, half the round trip), its packet counts and loss, the server,
 * the train's settings, its status (evrovia.TestStatus), the DNS time, the send and receive times
 * and packet ids, the run's events, and for verification version 2 each packet's reply check (1
 * verified, 0 not, -1 no reply, -2 a status other than 2).
 */
class NetworkTestResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val timeOfResult: Long,
    override val dataEndpoint: String,
    override val jobType: String,
    val minLatency: Double,
    val maxLatency: Double,
    val avgLatency: Double,
    val minJitter: Double,
    val maxJitter: Double,
    val avgJitter: Double,
    val packetsSent: Int,
    val packetsDiscarded: Int,
    val packetsDiscardPercent: Double,
    val packetsLost: Int,
    val packetsLostPercent: Double,
    val testServer: String?,
    val numberOfPackets: Int,
    val packetSize: Int,
    val packetDelay: Int,
    val testStatus: Int,
    val dnsLookupTime: Int,
    val sentTimes: String?,
    val receivedTimes: String?,
    val receivedPacketsNumbers: String?,
    val events: String,
    val verificationVersion: Int?,
    val responseStates: String?
) : JobResult() {

    /**
     * Adds the fields to the object the caller passes in; put returns that same object, which is
     * what lets the calls chain.
     */
    override fun writeJson(jsonObject: JSONObject) {
        // In org.json, putting a null value removes the key, so a null server, times, packet ids,
        // verification version or response states leaves that key absent. sent_times,
        // received_times and the packet ids are written as the strings given, not parsed. events
        // must be JSON array text, because it is parsed here and a failure throws JSONException.
        // The double fields must be finite, since org.json rejects NaN and infinity.
        jsonObject.put("min_latency", minLatency).put("max_latency", maxLatency).put("avg_latency", avgLatency)
            .put("min_jitter", minJitter).put("max_jitter", maxJitter).put("avg_jitter", avgJitter)
            .put("packets_sent", packetsSent).put("packets_discarded", packetsDiscarded)
            .put("packets_discard_percent", packetsDiscardPercent).put("packets_lost", packetsLost)
            .put("packets_lost_percent", packetsLostPercent).put("test_server", testServer)
            .put("number_of_packets", numberOfPackets).put("packet_size", packetSize).put("packet_delay", packetDelay)
            .put("test_status", testStatus).put("dns_lookup_time", dnsLookupTime).put("sent_times", sentTimes)
            .put("received_times", receivedTimes).put("received_packets_numbers", receivedPacketsNumbers)
            .put("events", JSONArray(events)).put("verification_version", verificationVersion)
            .put("response_states", responseStates)
    }
}
