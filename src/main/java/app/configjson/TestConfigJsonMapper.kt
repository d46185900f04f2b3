/*
 * Converts lists of test configurations between JSON arrays and model objects, and the kind given
 * at construction picks the model: download, upload or UDP. map and transform are the entry
 * points, and for kinds 0 and 1 they hand off to parseList and serializeList, which branch on the
 * kind again to pick the per-element converter in the companion object. The companion converters
 * throw JSONException when a required key is missing. The list methods catch it, pass it to the
 * ErrorHandler and return an empty result, so one bad element drops the whole list.
 */
package app.configjson

import app.config2.DownloadConfig
import app.config2.ThroughputUploadTestConfig
import app.config2.UdpConfig2
import app.errors.ErrorHandler
import app.jobs.MapTransformer
import evrovia.TestSize
import insets.EdgeToEdgeHelper.optBooleanOrNull as getOptionalBoolean
import insets.EdgeToEdgeHelper.optIntOrNull as getOptionalInt
import insets.EdgeToEdgeHelper.optLongOrNull as getOptionalLong
import insets.EdgeToEdgeHelper.putOptional
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Built in part: kind 3, the device connections, waits in
// src/pending/java/app/configjson/TestConfigJsonMapper.kt.

internal class TestConfigJsonMapper : MapTransformer {
    // 0: download configs, 1: upload configs, 2: UDP configs, 3: configs mapped by the device connection mapper
    private val kind: Int
    /**
     * Held as Any and cast to ErrorHandler in each catch block; it is the crashReporter passed to
     * the constructor.
     */
    private val delegate: Any

    constructor(crashReporter: ErrorHandler, kind: Int) {
        this.kind = kind
        delegate = crashReporter
    }

    /**
     * For kinds 0 to 2, json must be a JSONArray; only JSONException is caught, so any other type
     * throws ClassCastException out of this method. Kinds outside 0 to 2 return null.
     */
    override fun map(json: Any): Any? {
        when (kind) {
            // Kinds 0 and 1 share this call, and parseList chooses the download or upload parser
            // from kind.
            0 -> return parseList(json as JSONArray)
            1 -> return parseList(json as JSONArray)
            2 -> try {
                val jsonArray = json as JSONArray
                val results = ArrayList<UdpConfig2>()
                for (i in 0 until jsonArray.length()) {
                    // getJSONObject throws JSONException if the element is not an object, which
                    // ends the loop and lands in the catch below.
                    val jsonObj = jsonArray.getJSONObject(i)
                    results.add(parseUdpConfig(jsonObj))
                }
                return results
            } catch (e: JSONException) {
                (delegate as ErrorHandler).captureThrowable(e)
                // Example: in a three-element array where the second element lacks echo_factor,
                // the result is an empty list, not a list of one.
                return emptyList<UdpConfig2>()
            }

            // Kind 3 waits in src/pending/java/app/configjson/TestConfigJsonMapper.kt.
            else -> return null
        }
    }

    /**
     * Mirrors map: kinds 0 to 2 produce a JSONArray, and kind 3 parses a JSONArray into
     * ConfigModels.
     */
    override fun transform(`object`: Any): Any {
        // Elements are cast to the model type for the kind, so a list of another model throws
        // ClassCastException, which is not caught here. Any kind outside 0 to 2 returns a new
        // empty JSONArray.
        when (kind) {
            0 -> return serializeList(`object` as List<Any>)
            1 -> return serializeList(`object` as List<Any>)
            2 -> try {
                val objects = `object` as List<UdpConfig2>
                val jsonArray = JSONArray()
                for (o in objects) {
                    jsonArray.put(serializeUdpConfig(o))
                }
                return jsonArray
            } catch (e: JSONException) {
                (delegate as ErrorHandler).captureThrowable(e)
                // A JSONException from any element discards the elements already put and returns a
                // fresh empty array.
                return JSONArray()
            }

            // Kind 3 waits in src/pending/java/app/configjson/TestConfigJsonMapper.kt.
            else -> return JSONArray()
        }
    }

    /**
     * Kind 0 writes DownloadConfig elements; every other kind, not only 1, takes the second branch
     * and casts each element to ThroughputUploadTestConfig.
     */
    fun serializeList(objects: List<Any>): JSONArray {
        when (kind) {
            0 -> try {
                val jsonArray = JSONArray()
                for (o in objects) {
                    jsonArray.put(serializeDownloadConfig(o as DownloadConfig))
                }
                return jsonArray
            } catch (e: JSONException) {
                (delegate as ErrorHandler).captureThrowable(e)
                return JSONArray()
            }

            else -> try {
                val jsonArray = JSONArray()
                for (o in objects) {
                    jsonArray.put(serializeHttpConfig(o as ThroughputUploadTestConfig))
                }
                return jsonArray
            } catch (e: JSONException) {
                (delegate as ErrorHandler).captureThrowable(e)
                return JSONArray()
            }
        }
    }

    /**
     * Mirrors serializeList: kind 0 parses DownloadConfig, and every other kind parses
     * ThroughputUploadTestConfig. The result is typed ArrayList<Any>, so callers must cast the
     * elements according to the kind they constructed with.
     */
    fun parseList(json: JSONArray): ArrayList<Any> {
        when (kind) {
            0 -> try {
                val results = ArrayList<Any>()
                for (i in 0 until json.length()) {
                    val jsonObj = json.getJSONObject(i)
                    results.add(parseDownloadConfig(jsonObj))
                }
                return results
            } catch (e: JSONException) {
                (delegate as ErrorHandler).captureThrowable(e)
                // An empty input array yields an empty list with no capture, while a failing
                // element yields an empty list after captureThrowable.
                return ArrayList()
            }

            else -> try {
                val results = ArrayList<Any>()
                for (i in 0 until json.length()) {
                    val jsonObj = json.getJSONObject(i)
                    results.add(parseHttpConfig(jsonObj))
                }
                return results
            } catch (e: JSONException) {
                (delegate as ErrorHandler).captureThrowable(e)
                return ArrayList()
            }
        }
    }

    /**
     * Stateless per-element converters; each parse method lets JSONException escape so that the
     * calling list method decides how to report it.
     */
    companion object {

        @Throws(JSONException::class)
        fun parseDownloadConfig(json: JSONObject): DownloadConfig {
            // url and test_size are required and throw JSONException when absent, while the other
            // fields fall back to defaults. Example: an object holding only url and test_size
            // gives timeoutMs 25000, monitorCollectionRateMs 0 and probability -1.
            val url = json.getString("url")
            val timeoutMs = getOptionalLong(json, "timeout_ms")
                    ?: 25000L
            val monitorCollectionRateMs = getOptionalLong(json, "monitor_collection_rate_ms")
                    ?: 0L
            val testSize = TestSize.getTestSizeFromInt(json.getInt("test_size"))
            // optInt returns -1 when the key is absent or its value cannot be read as a number.
            val probability = json.optInt("probability", -1)
            return DownloadConfig(url, timeoutMs, monitorCollectionRateMs, testSize, probability)
        }

        @Throws(JSONException::class)
        fun parseHttpConfig(json: JSONObject): ThroughputUploadTestConfig {
            // The required keys are url, http_method, url_suffix_range and test_size. When the
            // optional keys are absent, they default to a 25000 ms timeout, a monitor rate of 0, a
            // traffic stats frequency of 2 and false for all four flags.
            val url = json.getString("url")
            val httpMethod = json.getString("http_method")
            val timeoutMs = getOptionalLong(json, "timeout_ms") ?: 25000L
            val urlSuffixRange = json.getInt("url_suffix_range")
            val monitorCollectionRateMs = getOptionalLong(json, "monitor_collection_rate_ms") ?: 0L

            val trafficStatsFrequencyMs = getOptionalLong(json, "traffic_stats_frequency_ms") ?: 2L
            val waitForTrafficStatsToComplete = getOptionalBoolean(json, "wait_for_traffic_stats_to_complete")
                    ?: false
            val skipTrafficStatsEndTime = getOptionalBoolean(json, "skip_traffic_stats_end_time") ?: false
            val useServerResponseEndTime = getOptionalBoolean(json, "use_server_response_end_time") ?: false
            val performHeadRequest = getOptionalBoolean(json, "perform_head_request") ?: false

            val testSize = TestSize.getTestSizeFromInt(json.getInt("test_size"))
            val probability = json.optInt("probability", -1)
            return ThroughputUploadTestConfig(url, httpMethod, timeoutMs, urlSuffixRange, monitorCollectionRateMs, trafficStatsFrequencyMs, waitForTrafficStatsToComplete, skipTrafficStatsEndTime, useServerResponseEndTime, performHeadRequest, testSize, probability)
        }

        @Throws(JSONException::class)
        fun parseUdpConfig(json: JSONObject): UdpConfig2 {
            // The first nine fields are required, and any one of them missing throws
            // JSONException.
            val echoFactor = json.getInt("echo_factor")
            val localPort = json.getInt("local_port")
            val numberPacketsToSend = json.getInt("number_packets_to_send")
            val packetHeaderSizeBytes = json.getInt("packet_header_size_bytes")
            val payloadLengthBytes = json.getInt("payload_length_bytes")
            val remotePort = json.getInt("remote_port")
            val targetSendRateKbps = json.getInt("target_send_rate_kbps")
            val testName = json.getString("test_name")
            val url = json.getString("url")
            // The four verification values are passed on exactly as getOptionalInt returns them,
            // with no default substituted.
            val verificationVersion = getOptionalInt(json, "verification_version")
            val verificationPacketEncryption = getOptionalInt(json, "verification_packet_encryption")
            val verificationPacketsToSend = getOptionalInt(json, "verification_packets_to_send")
            val verificationPacketsSpacing = getOptionalInt(json, "verification_packets_spacing")
            return UdpConfig2(echoFactor, localPort, numberPacketsToSend, packetHeaderSizeBytes, payloadLengthBytes, remotePort, targetSendRateKbps, testName, url,
                    verificationVersion, verificationPacketEncryption, verificationPacketsToSend, verificationPacketsSpacing)
        }

        @Throws(JSONException::class)
        fun serializeDownloadConfig(config: DownloadConfig): JSONObject {
            // Writes the same keys that parseDownloadConfig reads, with test_size stored as the
            // numberValue of testSize.
            val json = JSONObject()
            json.put("url", config.url)
            putOptional(json, "timeout_ms", config.timeoutMs)
            putOptional(json, "monitor_collection_rate_ms", config.monitorCollectionRateMs)
            json.put("test_size", config.testSize.numberValue)
            putOptional(json, "probability", config.probability)
            return json
        }

        @Throws(JSONException::class)
        fun serializeHttpConfig(config: ThroughputUploadTestConfig): JSONObject {
            val json = JSONObject()
            // The model properties carry an upload prefix, but the keys written match those
            // parseHttpConfig reads, so the JSON keys have no prefix.
            json.put("url", config.uploadUrl)
            json.put("http_method", config.uploadHttpMethod)
            putOptional(json, "timeout_ms", config.uploadTimeoutMs)
            json.put("url_suffix_range", config.uploadUrlSuffixRange)
            putOptional(json, "monitor_collection_rate_ms", config.uploadMonitorCollectionRateMs)

            putOptional(json, "traffic_stats_frequency_ms", config.uploadTrafficStatsFrequencyMs)
            putOptional(json, "wait_for_traffic_stats_to_complete", config.uploadWaitForTrafficStatsToComplete)
            putOptional(json, "skip_traffic_stats_end_time", config.uploadSkipTrafficStatsEndTime)
            putOptional(json, "use_server_response_end_time", config.uploadUseServerResponseEndTime)
            putOptional(json, "perform_head_request", config.uploadPerformHeadRequest)

            json.put("test_size", config.testSize.numberValue)
            putOptional(json, "probability", config.probability)
            return json
        }

        @Throws(JSONException::class)
        fun serializeUdpConfig(config: UdpConfig2): JSONObject {
            val json = JSONObject()
            // Required fields go through put and the four verification fields through putOptional,
            // matching which keys parseUdpConfig requires.
            json.put("echo_factor", config.echoFactor)
            json.put("local_port", config.localPort)
            json.put("number_packets_to_send", config.numberPacketsToSend)
            json.put("packet_header_size_bytes", config.packetHeaderSizeBytes)
            json.put("payload_length_bytes", config.payloadLengthBytes)
            json.put("remote_port", config.remotePort)
            json.put("target_send_rate_kbps", config.targetSendRateKbps)
            json.put("test_name", config.testName)
            json.put("url", config.url)
            putOptional(json, "verification_version", config.verificationVersion)
            putOptional(json, "verification_packet_encryption", config.verificationPacketEncryption)
            putOptional(json, "verification_packets_to_send", config.verificationPacketsToSend)
            putOptional(json, "verification_packets_spacing", config.verificationPacketsSpacing)
            return json
        }
    }
}
