/*
 * Builds an AppConfig by copying a fallback AppConfig and overwriting each section with what its
 * section parser returns. Each parser gets the JSON section and the fallback's matching value. The
 * section is null when the key is absent, as optJSONObject and optJSONArray give it, so absent
 * sections pass through unchanged. The speed test's server selection and the server response test
 * go through serverConfigMapper, and throughput goes through throughputConfigMapper. Most other
 * sections go through configMapper. The video and UDP test lists go through the static
 * ConfigMapper.parseVideoTest and TestConfigJsonMapper.parseUdpConfig. Nested configs (speed test,
 * video test, UDP, background) are copied in turn, so only the named fields change.
 */
package app.configjson

import app.config2.AppConfig
import app.network.ServiceHolder
import app.network.monitor.ScreenStatus
import config.mapper.ConfigMapper
import org.json.JSONObject

/**
 * Reads the measurement settings of a config, section by section, with the first commit's section
 * parsers: ConfigMapper, ScreenStatus's server selection and server response parsers, and
 * ServiceHolder kind 17 for the throughput tests.
 */
class MeasurementConfigMapper(
    private val configMapper: ConfigMapper,
    private val serverConfigMapper: ScreenStatus,
    private val throughputConfigMapper: ServiceHolder,
) {

    /**
     * Each section in json replaces its part of fallback. A section that json leaves out keeps
     * the fallback's, and so does one that its parser cannot read (the parser reports it).
     * isSdkConfig is true for the SDK config's own settings and false for a task's
     * "measurement_config"; both are read the same way.
     */
    fun map(json: JSONObject, fallback: AppConfig, isSdkConfig: Boolean): AppConfig {
        // The nested configs are taken once from fallback, so their copies below change only the
        // named fields and keep the rest, such as the video test's timing values.
        val speedTestConfig = fallback.speedTestConfig
        val videoTestConfig = fallback.videoTestConfig
        // A present array replaces the whole list: "video_tests" with two entries gives exactly
        // two videos, and an empty array gives an empty list, not the fallback's. getJSONObject
        // throws JSONException when an element of "video_tests" or "udp_tests" is not an object,
        // and that leaves map. In "http_head_latency_endpoints", optJSONObject gives null for such
        // an element, and mapNotNull drops whatever the parser returns null for. For the two plain
        // keys, optString and optInt return the fallback's value when the key is absent.
        return fallback.copy(
            speedTestConfig = speedTestConfig.copy(
                testConfig = serverConfigMapper.parseServerSelectionConfig(json.optJSONObject("speed_test"), speedTestConfig.testConfig)
            ),
            videoTestConfig = videoTestConfig.copy(
                // The videos of the video test, each read as parseVideoTest reads it.
                videoConfigItems = json.optJSONArray("video_tests")?.let { tests ->
                    (0 until tests.length()).map { ConfigMapper.parseVideoTest(tests.getJSONObject(it)) }
                } ?: videoTestConfig.videoConfigItems,
                innerTubeConfig = configMapper.parseInnerTubeConfig(json.optJSONObject("inner_tube"), videoTestConfig.innerTubeConfig),
                adaptiveConfig = configMapper.parseAdaptiveConfig(json.optJSONObject("adaptive"), videoTestConfig.adaptiveConfig)
            ),
            tracerouteConfig = configMapper.parseTraceRouteConfig(json.optJSONObject("traceroute"), fallback.tracerouteConfig),
            speedThresholds = configMapper.parseSpeedThresholds(json.optJSONObject("speed_thresholds"), fallback.speedThresholds),
            throughputConfig = throughputConfigMapper.parseThroughputConfig(json.optJSONObject("throughput"), fallback.throughputConfig),
            serverResponseTestConfig = serverConfigMapper.parseTestConfig(
                json.optJSONObject("server_response_test"), fallback.serverResponseTestConfig
            ),
            icmpTestConfig = configMapper.parseTestConfig(json.optJSONObject("icmp_test"), fallback.icmpTestConfig),
            // The UDP tests, read as TestConfigJsonMapper kind 2 reads them.
            udpConfig = json.optJSONArray("udp_tests")?.let { tests ->
                fallback.udpConfig.copy(udpConfigItems = (0 until tests.length()).map { TestConfigJsonMapper.parseUdpConfig(tests.getJSONObject(it)) })
            } ?: fallback.udpConfig,
            httpHeadLatencyEndpoints = json.optJSONArray("http_head_latency_endpoints")?.let { endpoints ->
                (0 until endpoints.length()).mapNotNull { configMapper.parseHeadLatencyEndpoint(endpoints.optJSONObject(it)) }
            } ?: fallback.httpHeadLatencyEndpoints,
            nrCellConfig = configMapper.parseNrCellConfig(json.optJSONObject("nr_cell"), fallback.nrCellConfig),
            wifiScanConfig = configMapper.parseWifiScanConfig(json.optJSONObject("wifi_scan"), fallback.wifiScanConfig),
            connectionCheckConfig = configMapper.parseCheckConfig(json.optJSONObject("connection_check"), fallback.connectionCheckConfig),
            regionRestrictionsConfig = configMapper.parseNameSets(json.optJSONArray("region_restrictions"), fallback.regionRestrictionsConfig),
            // The connectivity assistant's recipes.
            assistantConfig = configMapper.parseRecipes(json.optJSONArray("assistant_recipes"), fallback.assistantConfig),
            // The public-IP job's URL; the default names an outside service. The exception
            // handler mode 2 gives the SDK's threads its crash handler (the default, 1, does not).
            backgroundConfig = fallback.backgroundConfig.copy(
                publicIpEndpoint = json.optString("public_ip_endpoint", fallback.backgroundConfig.publicIpEndpoint),
                exceptionHandlerMode = json.optInt("exception_handler_mode", fallback.backgroundConfig.exceptionHandlerMode)
            )
        )
    }
}
