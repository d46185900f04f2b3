/*
 * Converts config sections between model objects and JSON. applyFlagFields copies a
 * SpeedTestConfig's latency servers, ping settings and selected flags onto a SpeedTestSettings.
 * fieldRulesToJson and recipeToJson write diagnostic recipes in a layout where each recipe keeps
 * its required keys. The companion functions hold no state and do not use the instance's reporter
 * or variant.
 */
package config.mapper

// The remainder of ConfigMapper: the parsers and writers of the other config sections, the
// assistant's recipe parsers and the download and upload part of the SpeedTestSettings conversion
// are built in src/main/java/config/mapper/ConfigMapper.kt.

import app.config2.ExactTaskRecord
import app.config2.SpeedTestConfig
import diagnostic.rules.Recipe
import diagnostic.rules.Field
import helpers.ConfigHelpers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import reporting.ErrorHandler
import speedtest.ServerSelectionMethod
import speedtest.SpeedTestServer
import speedtest.SpeedTestSettings

/**
 * Parsing and serializing for the config sections. The instance methods report failures to
 * `crashReporter` and return an empty result or the previous config instead of throwing. `variant`
 * picks the element type that listToJson writes.
 */
class ConfigMapper(
    @JvmField val crashReporter: ErrorHandler,
    @JvmField val variant: Int,
) {

    /**
     * The companion functions have no reporter. A missing required key throws JSONException to the
     * caller instead of being reported here.
     */
    companion object {
        /**
         * An extension on SpeedTestConfig that Java calls as ConfigMapper.applyFlagFields(config,
         * settings). It overwrites the target's fields in place and returns nothing.
         */
        @JvmStatic
        fun SpeedTestConfig.applyFlagFields(target: SpeedTestSettings) {
            // Copies the latency settings and the flags. Only flag indices 0, 1, 2, 3, 8 and 13
            // are read from `testConfig`. Other indices are not carried into the settings.
            target.latencyServers = testConfig.latencyServers.toEndpointList()
            target.pingWaitTime = pingWaitTime
            target.numPings = numPings
            target.pingMaxDuration = pingMaxDuration
            target.pingTimeout = pingTimeout
            target.waitForAllLatencyTests = waitForAllLatencyTests
            target.randomizeLatencyUrlsOrder = randomizeLatencyUrlsOrder
            target.flag0Enabled = ConfigHelpers.isFlagEnabled(0, testConfig)
            target.flag1Enabled = ConfigHelpers.isFlagEnabled(1, testConfig)
            target.flag2Enabled = ConfigHelpers.isFlagEnabled(2, testConfig)
            target.flag3Enabled = ConfigHelpers.isFlagEnabled(3, testConfig)
            target.flag8Enabled = ConfigHelpers.isFlagEnabled(8, testConfig)
            target.flag13Enabled = ConfigHelpers.isFlagEnabled(13, testConfig)
        }

        /**
         * Writes one object per rule in list order, with the keys name, op and expected_value. An
         * empty list gives an empty array.
         */
        @JvmStatic
        fun fieldRulesToJson(fieldRules: List<Field>): JSONArray {
            return JSONArray().apply {
                fieldRules.forEach { rule ->
                    val item = JSONObject().apply {
                        // The Field's key property is stored under "name", so a reader must look
                        // for "name", not "key".
                        put("name", rule.key)
                        put("op", rule.op)
                        // JSONObject.put with a null value removes the key, so JSONObject.NULL
                        // keeps "expected_value" present. parseFieldRules (src/main) reads it with get(),
                        // which throws when the key is missing. On read the value comes back as
                        // JSONObject.NULL, not as null.
                        put("expected_value", rule.expectedValue ?: JSONObject.NULL)
                    }
                    this.put(item)
                }
            }
        }

        /**
         * For a recipe with two AND rules and no OR rules, "field_rules" holds only an "AND" array
         * of two objects, next to recipe_name, type and analysis_result.
         */
        @JvmStatic
        fun recipeToJson(recipe: Recipe): JSONObject {
            return JSONObject().apply {
                put("recipe_name", recipe.recipeName)
                put("type", recipe.type)
                put(
                    "field_rules",
                    JSONObject().apply {
                        // Empty rule lists are left out, and parseRecipes reads a missing "AND" or
                        // "OR" as an empty list. "field_rules" itself is always written, even as
                        // an empty object, because parseRecipes requires it.
                        if (recipe.andFields.isNotEmpty()) put("AND", fieldRulesToJson(recipe.andFields))
                        if (recipe.orFields.isNotEmpty()) put("OR", fieldRulesToJson(recipe.orFields))
                    },
                )
                // parseRecipes requires "analysis_result", so it is always written.
                put("analysis_result", recipe.assistantResult.toJson())
            }
        }

    }

    // ConfigMapper.map (src/main/java) makes SpeedTestSettings from SpeedTestConfig: its download,
    // upload and latency settings, chunking, server choice thresholds and method. applyFlagFields,
    // whose latency settings map copies, joins it with the flags once ConfigHelpers' flags are in
    // the build.

}
