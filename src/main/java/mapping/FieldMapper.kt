/*
 * Both directions dispatch on kind: transform casts its argument to the kind's result type and
 * returns a JSONObject, and map casts its argument to JSONObject and returns that type. Kind 7 has
 * no key list of its own; it is split into a kind-8 ping part and a kind-9 traceroute part, each
 * handled by a new FieldMapper, so a key changed in 8 or 9 changes 7 too. Every kind not listed
 * falls to the else branch, which treats the value as a NetworkStateTaskRecord, so an unlisted
 * kind fails with ClassCastException or JSONException instead of returning null.
 */
package mapping

import app.assistant.ConnectivityCheckResult
import app.icmp.IcmpPingTestResult
import app.icmp.IcmpTestResult
import app.icmp.IcmpTracerouteTestResult
import app.jobs.MapTransformer
import app.result.CoreResult
import app.result.NetworkStateTaskRecord
import app.result.PublicIpResult
import app.result.ResultItem
import app.result.TestConfig
import helpers.ConfigHelpers
import jsonutil.optDoubleOrNull
import jsonutil.optIntOrNull
import jsonutil.optLongOrNull
import jsonutil.optStringOrNull
import jsonutil.putIfNotNull
import org.json.JSONObject

/**
 * The JSON mappers of the job results, one class with a kind for each result type (the kinds that
 * ResultMappers names). transform writes a result as its JSON, map reads the JSON back into the
 * result. Built are kind 3 (the connectivity assistant's ConnectivityCheckResult, also the JSON of
 * its broadcast), 4 (CoreResult), 7 (IcmpTestResult, the ping's keys and the traceroute's), 8
 * (IcmpPingTestResult), 9 (IcmpTracerouteTestResult), 10 (PublicIpResult), 17 (the UDP job's
 * TestConfig) and 19 (the UDP verification job's NetworkStateTaskRecord); the other kinds' result
 * types are not in the build yet. A null figure leaves its key out and reads back as null.
 */
class FieldMapper(val kind: Int) : MapTransformer {

    override fun transform(target: Any?): Any? = when (kind) {
        // Kinds 3, 4, 10 and 17 use the results' own toJson, so their key names live there, and
        // map below must read the same ones.
        3 -> (target as ConnectivityCheckResult).toJson()
        4 -> (target as CoreResult).toJson()
        10 -> (target as PublicIpResult).toJson()
        7 -> (target as IcmpTestResult).let {
            // The ping fields are copied into a kind-8 result; its JSON becomes the object
            // returned.
            val json = FieldMapper(8).transform(IcmpPingTestResult(
                it.testCount, it.testSize, it.testInterval, it.testArguments, it.testStatus, it.testServer, it.latencyMax,
                it.latencyMin, it.latencyAverage, it.packetSent, it.packetLost, it.packetLostPercentage, it.bytesSent
            )) as JSONObject
            // The traceroute fields go into a kind-9 result, whose JSON is merged in next.
            val trace = FieldMapper(9).transform(IcmpTracerouteTestResult(
                it.tracerouteStatus, it.tracerouteNodeInfo, it.tracerouteTtl, it.tracerouteConfigPacketDelay,
                it.tracerouteConfigPacketCount, it.tracerouteConfigMaxHopCount, it.tracerouteConfigMaxNodeTimeout,
                it.tracerouteConfigIpMaskCount
            )) as JSONObject
            // Ping keys start with ICMP_ and traceroute keys with TRACEROUTE_, so the copy only
            // adds keys and never overwrites; keys left out for null figures are not there to
            // copy.
            trace.keys().forEach { key -> json.put(key, trace.get(key)) }
            json
        }
        // Each figure is written only when present, by chaining putIfNotNull, which returns the
        // same object.
        8 -> (target as IcmpPingTestResult).let {
            // Unlike the others, ICMP_TEST_STATUS is always put, matching map, which reads it with
            // getInt and throws JSONException when it is missing.
            JSONObject().putIfNotNull("ICMP_TEST_COUNT", it.testCount).putIfNotNull("ICMP_TEST_SIZE", it.testSize)
                .putIfNotNull("ICMP_TEST_INTERVAL", it.testInterval).putIfNotNull("ICMP_TEST_ARGUMENTS", it.testArguments)
                .put("ICMP_TEST_STATUS", it.testStatus).putIfNotNull("ICMP_TEST_SERVER", it.testServer)
                .putIfNotNull("ICMP_LATENCY_MAX", it.latencyMax).putIfNotNull("ICMP_LATENCY_MIN", it.latencyMin)
                .putIfNotNull("ICMP_LATENCY_AVERAGE", it.latencyAverage).putIfNotNull("ICMP_PACKET_SENT", it.packetSent)
                .putIfNotNull("ICMP_PACKET_LOST", it.packetLost).putIfNotNull("ICMP_PACKET_LOST_PERCENTAGE", it.packetLostPercentage)
                .putIfNotNull("ICMP_BYTES_SENT", it.bytesSent)
        }
        9 -> (target as IcmpTracerouteTestResult).let {
            // Every key here is optional, so a result with all fields null gives an empty object.
            JSONObject().putIfNotNull("TRACEROUTE_STATUS", it.tracerouteStatus).putIfNotNull("TRACEROUTE_NODE_INFO", it.tracerouteNodeInfo)
                .putIfNotNull("TRACEROUTE_TTL", it.tracerouteTtl).putIfNotNull("TRACEROUTE_CONFIG_PACKET_DELAY", it.tracerouteConfigPacketDelay)
                .putIfNotNull("TRACEROUTE_CONFIG_PACKET_COUNT", it.tracerouteConfigPacketCount)
                .putIfNotNull("TRACEROUTE_CONFIG_MAX_HOP_COUNT", it.tracerouteConfigMaxHopCount)
                .putIfNotNull("TRACEROUTE_CONFIG_MAX_NODE_TIMEOUT", it.tracerouteConfigMaxNodeTimeout)
                .putIfNotNull("TRACEROUTE_CONFIG_IP_MASK_COUNT", it.tracerouteConfigIpMaskCount)
        }
        17 -> (target as TestConfig).toJson()
        else -> (target as NetworkStateTaskRecord).toJson()
    }

    override fun map(target: Any?): Any? {
        // An argument that is not a JSONObject throws ClassCastException before any kind is
        // checked.
        val json = target as JSONObject
        return when (kind) {
            // Every key of kind 3 is required and read with get*, so a missing one throws
            // JSONException; the feed is parsed element by element in array order.
            3 -> ConnectivityCheckResult(
                json.getLong("ID"), json.getLong("TASK_ID"), json.getString("TASK_NAME"), json.getString("JOB_TYPE"),
                json.getString("DATA_ENDPOINT"), json.getLong("TIME"),
                json.getJSONArray("ASSISTANT_FEED").let { feed ->
                    (0 until feed.length()).map { ConfigHelpers.parseAssistantResult(feed.getJSONObject(it)) }
                },
                json.getLong("ASSISTANT_PROCESSING_DURATION"), json.getString("ASSISTANT_RESULT_UUID")
            )
            4 -> {
                // Kind 4 reads with opt*, so absent keys give 0 or an empty string, and an absent
                // item array gives an empty list: its length counts as 0, so items!! is never
                // reached.
                val items = json.optJSONArray("CORE_RESULT_ITEMS")
                CoreResult(
                    json.optLong("ID"), json.optLong("TASK_ID"), json.optString("TASK_NAME"),
                    json.optString("JOB_TYPE"), json.optString("DATA_ENDPOINT"), json.optLong("TIME"),
                    (0 until (items?.length() ?: 0)).mapTo(ArrayList()) { ResultItem.fromJson(items!!.getJSONObject(it)) }
                )
            }
            // PUBLIC_IP absent or JSON null gives null; the other fields default through opt*, and
            // TIME is passed third, after the two ids.
            10 -> PublicIpResult(
                json.optLong("ID"), json.optLong("TASK_ID"), json.optLong("TIME"), json.optString("TASK_NAME"),
                json.optString("JOB_TYPE"), json.optString("DATA_ENDPOINT"),
                if (json.isNull("PUBLIC_IP")) null else json.getString("PUBLIC_IP")
            )
            7 -> {
                // Both parts read the same flat object, each taking only its own keys.
                val ping = FieldMapper(8).map(json) as IcmpPingTestResult
                val trace = FieldMapper(9).map(json) as IcmpTracerouteTestResult
                // Recombines the parts, ping's thirteen fields first and traceroute's eight after,
                // the same split that transform's kind 7 makes.
                IcmpTestResult(
                    ping.testCount, ping.testSize, ping.testInterval, ping.testArguments, ping.testStatus, ping.testServer,
                    ping.latencyMax, ping.latencyMin, ping.latencyAverage, ping.packetSent, ping.packetLost,
                    ping.packetLostPercentage, ping.bytesSent, trace.tracerouteStatus, trace.tracerouteNodeInfo,
                    trace.tracerouteTtl, trace.tracerouteConfigPacketDelay, trace.tracerouteConfigPacketCount,
                    trace.tracerouteConfigMaxHopCount, trace.tracerouteConfigMaxNodeTimeout, trace.tracerouteConfigIpMaskCount
                )
            }
            // Only ICMP_TEST_STATUS is required; {"ICMP_TEST_STATUS": 0} gives a result whose
            // other fields are all null.
            8 -> IcmpPingTestResult(
                json.optIntOrNull("ICMP_TEST_COUNT"), json.optIntOrNull("ICMP_TEST_SIZE"), json.optIntOrNull("ICMP_TEST_INTERVAL"),
                json.optStringOrNull("ICMP_TEST_ARGUMENTS"), json.getInt("ICMP_TEST_STATUS"), json.optStringOrNull("ICMP_TEST_SERVER"),
                json.optDoubleOrNull("ICMP_LATENCY_MAX"), json.optDoubleOrNull("ICMP_LATENCY_MIN"),
                json.optDoubleOrNull("ICMP_LATENCY_AVERAGE"), json.optIntOrNull("ICMP_PACKET_SENT"),
                json.optIntOrNull("ICMP_PACKET_LOST"), json.optDoubleOrNull("ICMP_PACKET_LOST_PERCENTAGE"),
                json.optIntOrNull("ICMP_BYTES_SENT")
            )
            // All traceroute keys are optional, so an object with none of them, such as a bare
            // ping result, gives an all-null traceroute part.
            9 -> IcmpTracerouteTestResult(
                json.optIntOrNull("TRACEROUTE_STATUS"), json.optStringOrNull("TRACEROUTE_NODE_INFO"), json.optIntOrNull("TRACEROUTE_TTL"),
                json.optIntOrNull("TRACEROUTE_CONFIG_PACKET_DELAY"), json.optIntOrNull("TRACEROUTE_CONFIG_PACKET_COUNT"),
                json.optIntOrNull("TRACEROUTE_CONFIG_MAX_HOP_COUNT"), json.optIntOrNull("TRACEROUTE_CONFIG_MAX_NODE_TIMEOUT"),
                json.optIntOrNull("TRACEROUTE_CONFIG_IP_MASK_COUNT")
            )
            // The UDP results' JSON leaves out what the result keeps for the job alone (the
            // server's latency, the local address, the error and the extra info), so those read
            // back as null, and a background run as false.
            17 -> TestConfig(
                json.getLong("ID"), json.getLong("TASK_ID"), json.getString("TASK_NAME"), json.getString("DATA_ENDPOINT"),
                json.getString("JOB_TYPE"), json.getLong("TIME"), json.getString("UDP_TEST_NAME"),
                json.optIntOrNull("UDP_PACKETS_SENT"), json.optIntOrNull("UDP_PACKETS_RECEIVED"), json.getInt("UDP_VERIFIED_RESPONSES"),
                null, null, json.optStringOrNull("UDP_SEND_TIMES"), json.optStringOrNull("UDP_RECEIVE_TIMES"),
                json.getBoolean("UDP_PAYLOADS_VALID"), json.getBoolean("UDP_RESPONSES_VALID"),
                json.optLongOrNull("UDP_AVERAGE_RESPONSE_AGE"), json.optStringOrNull("UDP_RAW_RESPONSES")
            )
            else -> NetworkStateTaskRecord(
                json.getLong("ID"), json.getLong("TASK_ID"), json.getString("TASK_NAME"), json.getString("DATA_ENDPOINT"),
                json.getString("JOB_TYPE"), json.getLong("TIME"), json.getInt("UDP_PACKETS_COUNT"), json.getInt("UDP_PACKET_SIZE"),
                json.getLong("UDP_PACKET_INTERVAL"), json.getDouble("UDP_ECHO_FACTOR").toFloat(), null,
                json.optStringOrNull("UDP_REMOTE_ADDRESS"), json.getString("UDP_SERVER_HOST"), json.getString("UDP_SEND_TIMES"),
                json.getString("UDP_RESPONSE_TIMES"), null, false, null, json.getString("UDP_TEST_NAME"),
                json.optStringOrNull("UDP_RESPONSE_STATES"), json.optIntOrNull("UDP_VALIDATION_MODE")
            )
        }
    }
}
