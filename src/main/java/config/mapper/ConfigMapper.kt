/*
 * Converts the app's configuration records to and from org.json objects. Most toJson writers use
 * the same keys that the matching parse readers take. The parse methods that take an old config
 * merge field by field: a value found in the JSON wins, and the old field is kept otherwise. They
 * return the old config whole when the JSON is null or a JSONException arises. Instance methods
 * report failures to crashReporter and return an empty or default result instead of throwing,
 * while the companion's functions hold no reporter and let exceptions reach their caller. map
 * copies a SpeedTestConfig into a new SpeedTestSettings through the two companion apply helpers,
 * and the constructor's variant decides which element type listToJson writes.
 */
package config.mapper

import app.config2.AdaptiveConfig
import app.config2.AssistantConfig
import app.config2.BundleResult
import app.config2.ConnectionCheckConfig
import app.config2.CrossTaskDelayConfig
import app.config2.ExactTaskRecord
import app.config2.IcmpTestConfig
import app.config2.IdleTaskRecord
import app.config2.InnerTubeConfig
import app.config2.NrCellConfig
import app.config2.RegionRestriction
import app.config2.RegionRestrictionsConfig
import app.config2.ServerResponseTestServer
import app.config2.SpeedTestConfig
import app.config2.TracerouteConfig
import app.config2.VideoConfigItem
import app.config2.WifiScanConfig
import app.errors.ErrorHandler
import diagnostic.rules.Field
import diagnostic.rules.Recipe
import ga.VideoManifest
import helpers.ConfigHelpers
import jsonutil.optBooleanOrNull
import jsonutil.optFloatOrNull
import jsonutil.optIntOrNull
import jsonutil.optLongOrNull
import jsonutil.optStringOrNull
import jsonutil.putIfNotNull
import jsonutil.toJsonArray
import jsonutil.toStringList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import speedtest.ServerSelectionMethod
import speedtest.SpeedTestServer
import speedtest.SpeedTestSettings
import java.util.Locale

// Built in part: the flags of the SpeedTestSettings conversion (applyFlagFields, whose latency
// settings map copies) and the assistant's recipe writers wait in
// src/pending/java/config/mapper/ConfigMapper.kt.

class ConfigMapper(
    @JvmField val crashReporter: ErrorHandler,
    @JvmField val variant: Int,
) {

    /**
     * Reads a delay record in which delay_in_ms is required and triggers and group are optional.
     * Any exception, such as a missing or non-numeric delay_in_ms, is reported and yields a config
     * of 0 ms with no triggers and an empty group instead of a throw.
     */
    fun parseDelayConfig(json: JSONObject): CrossTaskDelayConfig {
        return try {
            CrossTaskDelayConfig(
                delayInMillis = json.getLong("delay_in_ms"),
                triggers = json.optJSONArray("triggers")?.toStringList() ?: emptyList(),
                group = json.optString("group").orEmpty()
            )
        } catch (exception: Exception) {
            crashReporter.captureThrowable(exception)
            CrossTaskDelayConfig(0, emptyList(), "")
        }
    }

    /**
     * Writes the same three keys that parseDelayConfig reads, so its output parses back to the
     * same delay, triggers and group. A failure while building gives an empty object.
     */
    fun delayConfigToJson(config: CrossTaskDelayConfig): JSONObject {
        return try {
            JSONObject().apply {
                put("delay_in_ms", config.delayInMillis)
                put("triggers", config.triggers.toJsonArray())
                put("group", config.group)
            }
        } catch (exception: Exception) {
            crashReporter.captureThrowable(exception)
            JSONObject()
        }
    }

    /**
     * Companion members are JvmStatic so Java callers reach them as static methods. They have no
     * crashReporter, so a JSONException from a missing key leaves them and must be handled by the
     * caller, as parseRecipes does for each recipe.
     */
    companion object {
        /**
         * Turns each object of the array, in order, into a Field of name, op and expected value.
         * name and op must be present and are read as strings, and a missing one throws out of the
         * loop so no list is returned at all.
         */
        @JvmStatic
        fun parseFieldRules(jsonFieldRules: JSONArray): ArrayList<Field> {
            val recipies = ArrayList<Field>()
            for (i in 0 until jsonFieldRules.length()) {
                val jsonField = jsonFieldRules.getJSONObject(i)
                val field = if (jsonField == null) null else {
                    val name = jsonField.getString("name")
                    val op = jsonField.getString("op")
                    // get keeps whatever JSON type the value has, so a rule can compare against a
                    // number, a string or a boolean; a missing expected_value throws.
                    val value = jsonField.get("expected_value")
                    Field(name, op, value)
                }
                if (field != null) {
                    recipies.add(field)
                }
            }

            return recipies
        }

        /**
         * Builds a video test item in which quality, resource and routine are required and throw
         * when missing. probability falls back to 0 and
         * ignore_device_screen_resolution_probability to -1 when absent or not numeric.
         */
        @JvmStatic
        fun parseVideoTest(json: JSONObject) : VideoConfigItem {
            return VideoConfigItem(
                json.optInt("probability"),
                json.getString("quality"),
                json.getString("resource"),
                json.getString("routine"),
                // Unknown or missing manifest names fall back to the default manifest
                (try {
                    // The text is upper-cased before enumValueOf, so the JSON may give the
                    // constant's name in any letter case.
                    enumValueOf<VideoManifest>(json.optString("manifest").uppercase(Locale.getDefault()))
                } catch (exception: Exception) {
                    VideoManifest.UNKNOWN
                }) as VideoManifest,
                json.optInt("ignore_device_screen_resolution_probability", -1)
            )
        }

        /**
         * Writes the six keys that parseVideoTest reads. It catches nothing itself, so a
         * JSONException from put reaches the caller; listToJson catches it there.
         */
        @JvmStatic
        fun videoTestToJson(videoTest: VideoConfigItem): JSONObject {
            return JSONObject().apply {
                put("probability", videoTest.probability)
                put("quality", videoTest.quality)
                put("resource", videoTest.resource)
                put("routine", videoTest.routine)
                put("manifest", videoTest.manifest)
                put("ignore_device_screen_resolution_probability",
                    videoTest.ignoreDeviceScreenResolutionProbability)
            }
        }

        /**
         * Maps endpoint records to SpeedTestServer values, passing name first and endpoint second.
         * A null list stays null rather than becoming empty, and an empty list gives an empty
         * ArrayList.
         */
        @JvmStatic
        fun List<ExactTaskRecord>?.toEndpointList(): ArrayList<SpeedTestServer>? {
            return this?.mapTo(ArrayList()) { SpeedTestServer(it.name, it.endpoint) }
        }

        /**
         * Copies the download settings of the config onto target one to one, with the server list
         * taken from testConfig. It writes only download fields, so the caller creates target and
         * sets everything else.
         */
        @JvmStatic
        fun SpeedTestConfig.applyBasicFields(target: SpeedTestSettings) {
            target.downloadThreads = downloadThreads
            target.downloadServers = testConfig.downloadServers.toEndpointList()
            target.downloadTimeout = downloadTimeout
            target.downloadDurationBg = downloadDurationBg
            target.downloadDurationFg = downloadDurationFg
            target.downloadDurationFgWifi = downloadDurationFgWifi
            target.downloadThresholdInKilobytes = downloadThresholdInKilobytes
            target.downloadTrafficDataFrequencyMs = downloadTrafficDataFrequencyMs
        }

        /**
         * Copies the upload settings onto differently named properties. uploadDurationBg goes to
         * backgroundUploadDuration, uploadDurationFg to uploadDuration and uploadDurationFgWifi to
         * wifiBackgroundUploadDuration. uploadThresholdInKilobytes goes to uploadBufferSize and
         * uploadTrafficDataFrequencyMs to uploadMonitorInterval.
         */
        @JvmStatic
        fun SpeedTestConfig.applyServerFields(target: SpeedTestSettings) {
            target.uploadThreads = uploadThreads
            target.uploadServers = testConfig.uploadServers.toEndpointList()
            target.backgroundUploadDuration = uploadDurationBg
            target.uploadDuration = uploadDurationFg
            target.wifiBackgroundUploadDuration = uploadDurationFgWifi
            target.uploadTimeout = uploadTimeout
            target.uploadBufferSize = uploadThresholdInKilobytes
            target.uploadMonitorInterval = uploadTrafficDataFrequencyMs
        }

    }

    /**
     * Runs the two companion helpers inside with(speedTestConfig), so they act on that config as
     * their receiver, then copies the latency, chunking and server-selection fields. Any exception
     * discards the partly filled object, is reported with a message, and the caller gets a default
     * SpeedTestSettings.
     */
    fun map(speedTestConfig: SpeedTestConfig): SpeedTestSettings = with(speedTestConfig) {
        try {
            SpeedTestSettings().also { target ->
                applyBasicFields(target)
                applyServerFields(target)
                // The latency settings (the ones of applyFlagFields, whose flags wait).
                target.latencyServers = testConfig.latencyServers.toEndpointList()
                target.numPings = numPings
                target.pingTimeout = pingTimeout
                target.pingWaitTime = pingWaitTime
                target.latencyTestDuration = pingMaxDuration
                target.waitForAllLatencyTests = waitForAllLatencyTests
                // The config's randomizeLatencyUrlsOrder is stored under the name shuffleServers.
                target.shuffleServers = randomizeLatencyUrlsOrder
                target.cloudfrontChunkingMethod = cloudfrontChunkingMethod
                target.cloudfrontChunkSize = cloudfrontChunkSize
                target.cloudflareChunkingMethod = cloudflareChunkingMethod
                target.cloudflareChunkSize = cloudflareChunkSize
                // The server choice's latency thresholds, the general one and one per generation.
                target.serverSelectionLatencyThreshold = testConfig.serverSelectionLatencyThreshold
                target.serverSelectionLatencyThreshold2g = testConfig.serverSelectionLatencyThreshold2g
                target.serverSelectionLatencyThreshold2gp = testConfig.serverSelectionLatencyThreshold2gp
                target.serverSelectionLatencyThreshold3g = testConfig.serverSelectionLatencyThreshold3g
                target.serverSelectionLatencyThreshold3gp = testConfig.serverSelectionLatencyThreshold3gp
                target.serverSelectionLatencyThreshold4g = testConfig.serverSelectionLatencyThreshold4g
                // Upper-casing with Locale.US makes a lower-case method name match its upper-case
                // constant whatever the device locale. A name with no matching constant makes
                // valueOf throw, and the catch below turns that into default settings.
                target.serverSelectionMethod =
                    ServerSelectionMethod.valueOf(testConfig.serverSelectionMethod.uppercase(Locale.US))
            }
        } catch (e: Exception) {
            crashReporter.captureExceptionWithMessage(
                e, "SpeedTestConfigMapper: Cannot mapTo speedTestConfig object"
            )
            SpeedTestSettings()
        }
    }

    // Variant 16 serializes endpoint records, every other variant serializes video test items
    fun listToJson(array: List<*>): JSONArray {
        // variant is fixed per instance, so every list passed to this instance must hold the
        // element type its branch expects. An empty list gives an empty array in either branch.
        return if (variant == 16) {
            try {
                JSONArray().apply {
                    @Suppress("UNCHECKED_CAST")
                    array as List<ExactTaskRecord>
                    // Each record becomes an object of endpoint and name, the shape parseEndpoints
                    // reads back.
                    array.forEach { put(JSONObject().apply {
                        put("endpoint", it.endpoint)
                        put("name", it.name)
                    }) }
                }
            } catch (exception: JSONException) {
                crashReporter.captureThrowable(exception)
                JSONArray()
            }
        } else {
            try {
                JSONArray().apply {
                    @Suppress("UNCHECKED_CAST")
                    array as List<VideoConfigItem>
                    // Each item is written by videoTestToJson. A JSONException for any one item
                    // drops the whole array and returns an empty one.
                    array.forEach { put(videoTestToJson(it)) }
                }
            } catch (exception: JSONException) {
                crashReporter.captureThrowable(exception)
                JSONArray()
            }
        }
    }

    /**
     * Writes the five keys that parseHeadLatencyEndpoint reads, so a written endpoint parses back
     * with its own timeouts and redirect flag rather than the reader's defaults.
     */
    fun endpointToJson(endpoint: BundleResult): JSONObject {
        return try {
            JSONObject().apply {
                put("endpoint_type", endpoint.endpointType)
                put("url", endpoint.url)
                put("connection_timeout_ms", endpoint.connectionTimeoutMs);
                put("follow_redirects", endpoint.followRedirects);
                put("test_timeout_ms", endpoint.testTimeoutMs);
            }
        } catch (exception: JSONException) {
            crashReporter.captureThrowable(exception)
            JSONObject()
        }
    }

    /**
     * Writes the four string fields directly and user_agent through putIfNotNull. When
     * optStringOrNull later yields null for user_agent, parseInnerTubeConfig keeps the old
     * config's value.
     */
    fun innerTubeToJson(config: InnerTubeConfig): JSONObject {
        StringBuilder("mapFrom() called with: input = ").append(config)
        return try {
            JSONObject().apply {
                put("url", config.url);
                put("key", config.key);
                put("client_name", config.clientName);
                put("client_version", config.clientVersion);
                putIfNotNull("user_agent", config.userAgent);
            }
        } catch (exception: JSONException) {
            crashReporter.captureThrowable(exception)
            JSONObject()
        }
    }

    /**
     * Writes every AdaptiveConfig field under the key that parseAdaptiveConfig reads for it. If
     * any put throws JSONException, the caller gets an empty object with none of the fields.
     */
    fun AdaptiveConfigToJson(config: AdaptiveConfig): JSONObject {
        return try {
            JSONObject().apply {
                put("min_duration_for_quality_increase_ms", config.minDurationForQualityIncreaseMs);
                put("max_duration_for_quality_decrease_ms", config.maxDurationForQualityDecreaseMs);
                put("min_duration_to_retain_after_discard_ms", config.minDurationToRetainAfterDiscardMs);
                put("bandwidth_fraction", config.bandwidthFraction);
                put("initial_bitrate_estimate", config.initialBitrateEstimate);
                put("sliding_window_max_weight", config.slidingWindowMaxWeight);
                put("bandwidth_override", config.bandwidthOverride);
                put("initial_bitrate_estimate_wifi", config.initialBitrateEstimateWifi);
                put("initial_bitrate_estimate_2g", config.initialBitrateEstimate2g);
                put("initial_bitrate_estimate_3g", config.initialBitrateEstimate3g);
                put("initial_bitrate_estimate_lte", config.initialBitrateEstimateLte);
                put("initial_bitrate_estimate_5g", config.initialBitrateEstimate5g);
                put("initial_bitrate_estimate_5g_sa", config.initialBitrateEstimate5gSa);
                put("initial_bitrate_estimate_5g_nsa", config.initialBitrateEstimate5gNsa);
                put("initial_bitrate_estimate_5g_mmwave", config.initialBitrateEstimate5gMmwave);
                put("live_target_offset_ms", config.liveTargetOffsetMs);
                put("live_min_offset_ms", config.liveMinOffsetMs);
                put("live_max_offset_ms", config.liveMaxOffsetMs);
                put("ignore_device_screen_resolution", config.ignoreDeviceScreenResolution)
                put("live_min_playback_speed", config.liveMinPlaybackSpeed)
                put("live_max_playback_speed", config.liveMaxPlaybackSpeed)
            }
        } catch (exception: JSONException) {
            crashReporter.captureThrowable(exception)
            JSONObject()
        }
    }

    /**
     * Writes the three keys that parseCheckConfig reads, so the output can be merged back over an
     * old config.
     */
    fun checkConfigToJson(config: ConnectionCheckConfig): JSONObject {
        return try {
            JSONObject().apply {
                put("check_after_ms", config.checkAfterMs);
                put("check_detailed_state_connected", config.checkDetailedStateConnected);
                put("check_response_code", config.checkResponseCode);
            }
        } catch (exception: JSONException) {
            crashReporter.captureThrowable(exception)
            JSONObject()
        }
    }

    /**
     * Writes the five keys that parseWifiScanConfig reads; a failed put yields an empty object.
     */
    fun wifiScanToJson(config: WifiScanConfig): JSONObject {
        return try {
            JSONObject().apply {
                put("count", config.count);
                put("same_location_interval_ms", config.sameLocationIntervalMs);
                put("enable_information_elements", config.enableInformationElements);
                put("information_elements_count", config.informationElementsCount);
                put("information_elements_byte_limit", config.informationElementsByteLimit);
            }
        } catch (exception: JSONException) {
            crashReporter.captureThrowable(exception)
            JSONObject()
        }
    }

    /**
     * Writes each server, in list order, as an object of latitude, longitude and server, the shape
     * parseServers reads. An empty list gives an empty array.
     */
    fun serversToJson(servers: ArrayList<ServerResponseTestServer>): JSONArray {
        return try {
            JSONArray().apply {
                servers.forEach { server ->
                    put(JSONObject().apply {
                        put("latitude", server.latitude)
                        put("longitude", server.longitude)
                        put("server", server.server)
                    })
                }
            }
        } catch (exception: JSONException) {
            crashReporter.captureThrowable(exception)
            JSONArray()
        }
    }

    /**
     * Writes the ICMP and traceroute settings under the keys that parseTestConfig reads.
     * test_servers becomes a JSON array of the server strings.
     */
    fun testConfigToJson(config: IcmpTestConfig): JSONObject {
        return try {
            JSONObject().apply {
                put("test_url", config.testUrl)
                put("test_servers", JSONArray(config.testServers))
                put("test_count", config.testCount)
                put("test_timeout_ms", config.testTimeoutMs)
                put("test_size_bytes", config.testSizeBytes)
                put("test_period_ms", config.testPeriodMs)
                put("test_arguments", config.testArguments)
                put("traceroute_enabled", config.tracerouteEnabled)
                put("traceroute_test_period_ms", config.tracerouteTestPeriodMs)
                put("traceroute_node_timeout_ms", config.tracerouteNodeTimeoutMs)
                put("traceroute_max_hop_count", config.tracerouteMaxHopCount)
                put("traceroute_test_timeout_ms", config.tracerouteTestTimeoutMs)
                put("traceroute_test_count", config.tracerouteTestCount)
                // The key reads ip_mask_count while the field is tracerouteIpMaskHopCount.
                // parseTestConfig uses this same key, so a change here must be made there as well.
                put("traceroute_ip_mask_count", config.tracerouteIpMaskHopCount)
                put("traceroute_ipv4_mask", config.tracerouteIpV4Mask)
                put("traceroute_ipv6_mask", config.tracerouteIpV6Mask)
                put("traceroute_first_hop_wifi", config.tracerouteFirstHopWifi)
                put("traceroute_first_hop_cellular", config.tracerouteFirstHopCellular)
                put("traceroute_internal_address_for_wifi_enabled", config.tracerouteInternalAddressForWifiEnabled)
                put("traceroute_internal_address_for_cellular_enabled", config.tracerouteInternalAddressForCellularEnabled)
                put("traceroute_run_on_resolved_ip_address", config.tracerouteRunOnResolvedIpAddress)
                put("traceroute_continue_on_duplicate_hops", config.tracerouteContinueOnDuplicateHops)
            }
        } catch (exception: JSONException) {
            crashReporter.captureThrowable(exception)
            JSONObject()
        }
    }

    /**
     * Every element needs string endpoint and name values, and the record is built with endpoint
     * first and name second. One bad element turns the whole result into an empty list, not a
     * partial one.
     */
    fun parseEndpoints(jsonArray: JSONArray): List<ExactTaskRecord> {
        return try {
            ArrayList<ExactTaskRecord>().apply {
                (0 until jsonArray.length()).forEach { index ->
                    with(jsonArray.getJSONObject(index)) {
                        add(ExactTaskRecord(getString("endpoint"), getString("name")))
                    }
                }
            }
        } catch (exception: JSONException) {
            crashReporter.captureThrowable(exception)
            emptyList()
        }
    }

    /**
     * Each element needs numeric latitude and longitude and a string server. Like parseEndpoints
     * it is all or nothing: one element missing latitude yields an empty ArrayList.
     */
    fun parseServers(jsonArray: JSONArray): ArrayList<ServerResponseTestServer> {
        return try {
            ArrayList<ServerResponseTestServer>().apply {
                (0 until jsonArray.length()).forEach { index ->
                    with(jsonArray.getJSONObject(index)) {
                        add(ServerResponseTestServer(
                            latitude = getDouble("latitude"),
                            longitude = getDouble("longitude"),
                            server = getString("server")))
                    }
                }
            }
        } catch (exception: JSONException) {
            crashReporter.captureThrowable(exception)
            ArrayList()
        }
    }

    /**
     * Writes each restriction in order as a names array of strings plus decimal_precision, the
     * shape parseNameSets reads.
     */
    fun nameSetsToJson(regionRestrictionsConfig: RegionRestrictionsConfig): JSONArray {
        return try {
            JSONArray().apply {
                for (orderedRestriction in regionRestrictionsConfig.restrictionsList) {
                    put(JSONObject().apply {
                        put("names", JSONArray(orderedRestriction.names))
                        put("decimal_precision", orderedRestriction.decimalPrecision)
                    })
                }
            }
        } catch (exception: JSONException) {
            crashReporter.captureThrowable(exception)
            JSONArray()
        }
    }

    /**
     * Replaces the restriction list with the array's, or keeps config when the array is null or
     * any entry is malformed. For example, two good entries and one without decimal_precision give
     * back config unchanged, not a two-entry list. An empty array gives a config with no
     * restrictions.
     */
    fun parseNameSets(jsonArray: JSONArray?, config: RegionRestrictionsConfig): RegionRestrictionsConfig {
        return jsonArray?.let {
            try {
                RegionRestrictionsConfig(ArrayList<RegionRestriction>().apply {
                    for (i in 0 until jsonArray.length()) {
                        val nameSet = jsonArray.getJSONObject(i)
                        val namesJsonArray = nameSet.getJSONArray("names")
                        // The list is sized to the array up front. getString turns a non-string
                        // name, such as a number, into its text.
                        val namesList = ArrayList<String>(namesJsonArray.length())
                        for (j in 0 until namesJsonArray.length()) {
                            namesList.add(namesJsonArray.getString(j))
                        }
                        add(RegionRestriction(namesList.toTypedArray(), nameSet.getInt("decimal_precision")))
                    }
                })
            } catch (exception: JSONException) {
                crashReporter.captureThrowable(exception)
                config
            }
        } ?: config
    }

    /**
     * Each value comes from json when its opt helper yields one and from oldConfig otherwise. For
     * example, an object holding only test_count 5 gives a copy of oldConfig whose testCount is 5.
     * A null json returns oldConfig itself, and a JSONException is reported and also returns
     * oldConfig.
     */
    fun parseTestConfig(json: JSONObject?, oldConfig: IcmpTestConfig): IcmpTestConfig {
        return json?.let { config ->
            try {
                IcmpTestConfig(
                    testUrl = config.optStringOrNull("test_url") ?: oldConfig.testUrl,
                    testServers = config.optJSONArray("test_servers")?.toStringList() ?: oldConfig.testServers,
                    testCount = config.optIntOrNull("test_count") ?: oldConfig.testCount,
                    testTimeoutMs = config.optLongOrNull("test_timeout_ms") ?: oldConfig.testTimeoutMs,
                    testSizeBytes = config.optIntOrNull("test_size_bytes") ?: oldConfig.testSizeBytes,
                    testPeriodMs = config.optIntOrNull("test_period_ms") ?: oldConfig.testPeriodMs,
                    testArguments = config.optStringOrNull("test_arguments") ?: oldConfig.testArguments,
                    tracerouteEnabled = config.optBooleanOrNull("traceroute_enabled") ?: oldConfig.tracerouteEnabled,
                    tracerouteTestPeriodMs = config.optIntOrNull("traceroute_test_period_ms") ?: oldConfig.tracerouteTestPeriodMs,
                    tracerouteNodeTimeoutMs = config.optIntOrNull("traceroute_node_timeout_ms") ?: oldConfig.tracerouteNodeTimeoutMs,
                    tracerouteMaxHopCount = config.optIntOrNull("traceroute_max_hop_count") ?: oldConfig.tracerouteMaxHopCount,
                    tracerouteTestTimeoutMs = config.optIntOrNull("traceroute_test_timeout_ms") ?: oldConfig.tracerouteTestTimeoutMs,
                    tracerouteTestCount = config.optIntOrNull("traceroute_test_count") ?: oldConfig.tracerouteTestCount,
                    tracerouteIpMaskHopCount = config.optIntOrNull("traceroute_ip_mask_count") ?: oldConfig.tracerouteIpMaskHopCount,
                    tracerouteIpV4Mask = config.optStringOrNull("traceroute_ipv4_mask") ?: oldConfig.tracerouteIpV4Mask,
                    tracerouteIpV6Mask = config.optStringOrNull("traceroute_ipv6_mask") ?: oldConfig.tracerouteIpV6Mask,
                    tracerouteFirstHopWifi = config.optIntOrNull("traceroute_first_hop_wifi")
                        ?: oldConfig.tracerouteFirstHopWifi,
                    tracerouteFirstHopCellular = config.optIntOrNull("traceroute_first_hop_cellular")
                        ?: oldConfig.tracerouteFirstHopCellular,
                    tracerouteInternalAddressForWifiEnabled = config.optBooleanOrNull("traceroute_internal_address_for_wifi_enabled")
                        ?: oldConfig.tracerouteInternalAddressForWifiEnabled,
                    tracerouteInternalAddressForCellularEnabled = config.optBooleanOrNull("traceroute_internal_address_for_cellular_enabled")
                        ?: oldConfig.tracerouteInternalAddressForCellularEnabled,
                    tracerouteRunOnResolvedIpAddress = config.optBooleanOrNull("traceroute_run_on_resolved_ip_address")
                        ?: oldConfig.tracerouteRunOnResolvedIpAddress,
                    tracerouteContinueOnDuplicateHops = config.optBooleanOrNull("traceroute_continue_on_duplicate_hops")
                        ?: oldConfig.tracerouteContinueOnDuplicateHops,
                )
            } catch (exception: JSONException) {
                crashReporter.captureThrowable(exception)
                oldConfig
            }
        } ?: oldConfig
    }

    /**
     * endpoint_type and url are required. connection_timeout_ms falls back to 1000,
     * test_timeout_ms to 2000 and follow_redirects to true. A null json, or a missing required key
     * (reported with the input text), gives null, so callers must handle a null endpoint.
     */
    fun parseHeadLatencyEndpoint(json: JSONObject?): BundleResult? {
        return json?.let { item ->
            try {
                BundleResult(
                    endpointType = item.getInt("endpoint_type"),
                    connectionTimeoutMs = item.optInt("connection_timeout_ms", 1000),
                    url = item.getString("url"),
                    followRedirects = item.optBoolean(
                        "follow_redirects", true),
                    testTimeoutMs = item.optInt("test_timeout_ms", 2000))
            } catch (exception: JSONException) {
                crashReporter.captureExceptionWithMessage(
                    exception, "Can't mapTo() to HttpHeadLatencyEndpoint for input: $json")
                null
            }
        }
    }

    /**
     * Uses the same merge as parseTestConfig with positional arguments in the order url, key,
     * client name, client version, user agent. All five are strings, so a reordering would still
     * compile and silently mix the values.
     */
    fun parseInnerTubeConfig(json: JSONObject?, oldConfig: InnerTubeConfig): InnerTubeConfig {
        return json?.let { config ->
            try {
                InnerTubeConfig(
                    config.optStringOrNull("url") ?: oldConfig.url,
                    config.optStringOrNull("key") ?: oldConfig.key,
                    config.optStringOrNull("client_name") ?: oldConfig.clientName,
                    config.optStringOrNull("client_version") ?: oldConfig.clientVersion,
                    config.optStringOrNull("user_agent") ?: oldConfig.userAgent,
                )
            } catch (exception: JSONException) {
                crashReporter.captureExceptionWithMessage(
                    exception, "Can't mapTo() to InnerTubeConfig for input: $json")
                oldConfig
            }
        } ?: oldConfig
    }

    /**
     * Merges adaptive video settings field by field. Each number is read with the Int, Long or
     * Float helper that matches its field type, so a bandwidth_fraction of 0.75 reaches the config
     * as a Float.
     */
    fun parseAdaptiveConfig(json: JSONObject?, oldConfig: AdaptiveConfig): AdaptiveConfig {
        return json?.let { config ->
            try {
                AdaptiveConfig(
                    minDurationForQualityIncreaseMs = config.optIntOrNull("min_duration_for_quality_increase_ms")
                        ?: oldConfig.minDurationForQualityIncreaseMs,
                    maxDurationForQualityDecreaseMs = config.optIntOrNull("max_duration_for_quality_decrease_ms")
                        ?: oldConfig.maxDurationForQualityDecreaseMs,
                    minDurationToRetainAfterDiscardMs = config.optIntOrNull("min_duration_to_retain_after_discard_ms")
                        ?: oldConfig.minDurationToRetainAfterDiscardMs,
                    bandwidthFraction = config.optFloatOrNull("bandwidth_fraction") ?: oldConfig.bandwidthFraction,
                    initialBitrateEstimate = config.optLongOrNull("initial_bitrate_estimate") ?: oldConfig.initialBitrateEstimate,
                    slidingWindowMaxWeight = config.optIntOrNull("sliding_window_max_weight") ?: oldConfig.slidingWindowMaxWeight,
                    bandwidthOverride = config.optIntOrNull("bandwidth_override") ?: oldConfig.bandwidthOverride,
                    initialBitrateEstimateWifi = config.optLongOrNull("initial_bitrate_estimate_wifi")
                        ?: oldConfig.initialBitrateEstimateWifi,
                    initialBitrateEstimate2g = config.optLongOrNull("initial_bitrate_estimate_2g") ?: oldConfig.initialBitrateEstimate2g,
                    initialBitrateEstimate3g = config.optLongOrNull("initial_bitrate_estimate_3g") ?: oldConfig.initialBitrateEstimate3g,
                    initialBitrateEstimateLte = config.optLongOrNull("initial_bitrate_estimate_lte")
                        ?: oldConfig.initialBitrateEstimateLte,
                    initialBitrateEstimate5g = config.optLongOrNull("initial_bitrate_estimate_5g")
                        ?: oldConfig.initialBitrateEstimate5g,
                    initialBitrateEstimate5gNsa = config.optLongOrNull("initial_bitrate_estimate_5g_nsa")
                        ?: oldConfig.initialBitrateEstimate5gNsa,
                    initialBitrateEstimate5gSa = config.optLongOrNull("initial_bitrate_estimate_5g_sa")
                        ?: oldConfig.initialBitrateEstimate5gSa,
                    initialBitrateEstimate5gMmwave = config.optLongOrNull("initial_bitrate_estimate_5g_mmwave")
                        ?: oldConfig.initialBitrateEstimate5gMmwave,
                    liveTargetOffsetMs = config.optLongOrNull("live_target_offset_ms") ?: oldConfig.liveTargetOffsetMs,
                    liveMinOffsetMs = config.optLongOrNull("live_min_offset_ms") ?: oldConfig.liveMinOffsetMs,
                    liveMaxOffsetMs = config.optLongOrNull("live_max_offset_ms") ?: oldConfig.liveMaxOffsetMs,
                    ignoreDeviceScreenResolution = config.optBooleanOrNull("ignore_device_screen_resolution")
                        ?: oldConfig.ignoreDeviceScreenResolution,
                    liveMinPlaybackSpeed = config.optFloatOrNull("live_min_playback_speed")
                        ?: oldConfig.liveMinPlaybackSpeed,
                    liveMaxPlaybackSpeed = config.optFloatOrNull("live_max_playback_speed")
                        ?: oldConfig.liveMaxPlaybackSpeed)
            } catch (exception: JSONException) {
                crashReporter.captureExceptionWithMessage(
                    exception, "Can't mapTo() to AdaptiveConfig for input: $json")
                oldConfig
            }
        } ?: oldConfig
    }


    /**
     * Each of the three Long values falls back to oldConfig on its own, so an object holding only
     * freshness_ms 500 changes freshnessMs and keeps both NRARFCN bounds.
     */
    fun parseNrCellConfig(json: JSONObject?, oldConfig: NrCellConfig): NrCellConfig {
        return json?.let {
            try {
                NrCellConfig(
                    nrCellMinNrarfcn = it.optLongOrNull("nr_cell_min_nrarfcn") ?: oldConfig.nrCellMinNrarfcn,
                    nrCellMaxNrarfcn = it.optLongOrNull("nr_cell_max_nrarfcn") ?: oldConfig.nrCellMaxNrarfcn,
                    freshnessMs = it.optLongOrNull("freshness_ms") ?: oldConfig.freshnessMs,
                )
            } catch (exception: JSONException) {
                crashReporter.captureThrowable(exception)
                oldConfig
            }
        } ?: oldConfig
    }

    /**
     * When endpoints is present it replaces the whole old list rather than adding to it. The wait
     * bounds and counts fall back one by one.
     */
    fun parseTraceRouteConfig(json: JSONObject?, oldConfig: TracerouteConfig): TracerouteConfig {
        return json?.let {
            try {
                TracerouteConfig(
                    endpoints = it.optJSONArray("endpoints")?.toStringList() ?: oldConfig.endpoints,
                    maxHops = it.optIntOrNull("max_hops") ?: oldConfig.maxHops,
                    sendRequestNumberTimes = it.optIntOrNull("send_request_number_times")
                        ?: oldConfig.sendRequestNumberTimes,
                    minWaitResponseMs = it.optLongOrNull("min_wait_response_ms") ?: oldConfig.minWaitResponseMs,
                    maxWaitResponseMs = it.optLongOrNull("max_wait_response_ms") ?: oldConfig.maxWaitResponseMs)
            } catch (exception: JSONException) {
                crashReporter.captureThrowable(exception)
                oldConfig
            }
        } ?: oldConfig
    }

    /**
     * Uses org.json optLong and optBoolean with the old values as fallbacks. A missing key, or one
     * that cannot be converted, therefore keeps the old value without going through a null.
     */
    fun parseCheckConfig(json: JSONObject?, oldConfig: ConnectionCheckConfig): ConnectionCheckConfig {
        return json?.let {
            try {
                ConnectionCheckConfig(
                    it.optLong("check_after_ms", oldConfig.checkAfterMs),
                    it.optBoolean("check_detailed_state_connected", oldConfig.checkDetailedStateConnected),
                    it.optBoolean("check_response_code", oldConfig.checkResponseCode))
            } catch (exception: JSONException) {
                crashReporter.captureThrowable(exception)
                oldConfig
            }
        } ?: oldConfig
    }

    /**
     * Merges the Wi-Fi scan settings field by field, and any field the object lacks keeps its
     * oldConfig value.
     */
    fun parseWifiScanConfig(json: JSONObject?, oldConfig: WifiScanConfig): WifiScanConfig {
        return json?.let {
            try {
                WifiScanConfig(
                    count = it.optIntOrNull("count") ?: oldConfig.count,
                    sameLocationIntervalMs = it.optLongOrNull("same_location_interval_ms") ?: oldConfig.sameLocationIntervalMs,
                    enableInformationElements = it.optBooleanOrNull("enable_information_elements")
                        ?: oldConfig.enableInformationElements,
                    informationElementsCount = it.optIntOrNull("information_elements_count")
                        ?: oldConfig.informationElementsCount,
                    informationElementsByteLimit = it.optIntOrNull("information_elements_byte_limit")
                        ?: oldConfig.informationElementsByteLimit)
            } catch (exception: JSONException) {
                crashReporter.captureThrowable(exception)
                oldConfig
            }
        } ?: oldConfig
    }

    /**
     * The JSON keys differ from the field names. The two kilobytes-per-second keys fill the
     * download and upload thresholds, and check_speed_for_ms fills
     * getSpeedAfterDelayInMilliSecond.
     */
    fun parseSpeedThresholds(json: JSONObject?, oldConfig: IdleTaskRecord): IdleTaskRecord {
        return json?.let {
            try {
                IdleTaskRecord(
                    downloadSpeedThresholdInKiloBytes = it.optLongOrNull(
                        "download_speed_threshold_kilobytes_per_second") ?: oldConfig.downloadSpeedThresholdInKiloBytes,
                    uploadSpeedThresholdInKiloBytes = it.optLongOrNull(
                        "upload_speed_threshold_kilobytes_per_second") ?: oldConfig.uploadSpeedThresholdInKiloBytes,
                    getSpeedAfterDelayInMilliSecond = it.optLongOrNull(
                        "check_speed_for_ms") ?: oldConfig.getSpeedAfterDelayInMilliSecond)
            } catch (exception: JSONException) {
                crashReporter.captureThrowable(exception)
                oldConfig
            }
        } ?: oldConfig
    }

    /**
     * Keeps config only when the array is null; an empty array gives an AssistantConfig with no
     * recipes. Each recipe is parsed inside its own try, so a failure is reported and only that
     * recipe is skipped. For example, of three recipes where the second lacks type, two are kept,
     * in array order.
     */
    fun parseRecipes(jsonArray: JSONArray?, config: AssistantConfig): AssistantConfig {
        return jsonArray?.let { _jsonArray ->
            ArrayList<Recipe>().apply {
                for (i in 0 until _jsonArray.length()) {
                    // Declared outside the try so the add below still runs after a caught failure,
                    // seeing null in that case.
                    var parsedRecipe: Recipe? = null
                    try {
                        val recipe = _jsonArray.getJSONObject(i)
                        val name = recipe.getString("recipe_name")
                        val type = recipe.getString("type")
                        val fieldRules = recipe.getJSONObject("field_rules")
                        // The AND and OR groups are each optional and default to no rules. A
                        // present group must be an array, and a bad rule inside it throws through
                        // parseFieldRules and drops the recipe.
                        val andFields = if (fieldRules.has("AND")) {
                            val jsonAndFields = fieldRules.getJSONArray("AND")
                            parseFieldRules(jsonAndFields)
                        } else {
                            emptyList()
                        }
                        val orFields = if (fieldRules.has("OR")) {
                            val jsonOrFields = fieldRules.getJSONArray("OR")
                            parseFieldRules(jsonOrFields)
                        } else {
                            emptyList()
                        }
                        // analysis_result must be an object. Its text is parsed into a fresh
                        // JSONObject for ConfigHelpers.parseAssistantResult, and runCatching
                        // swallows any failure there without a report, leaving the result null.
                        val analysisResultObject = recipe.getJSONObject("analysis_result")
                        val jsonAnalysisResult = analysisResultObject.toString()
                        val analysisResult = if (jsonAnalysisResult.isNullOrBlank()) null
                            else runCatching {
                                ConfigHelpers.parseAssistantResult(JSONObject(jsonAnalysisResult))
                            }.getOrNull()

                        // A recipe is kept only with a non-null analysis result, so one whose
                        // result fails to parse is dropped with no crash report.
                        if (analysisResult != null) {
                            parsedRecipe = Recipe(type, name, andFields, orFields, analysisResult)
                        }
                    } catch (exception: Exception) {
                        crashReporter.captureThrowable(exception)
                    }
                    if (parsedRecipe != null) {
                        add(parsedRecipe)
                    }
                }
            }
        }?.let { AssistantConfig(it) } ?: config
    }
}
