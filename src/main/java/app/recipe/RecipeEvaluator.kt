/*
 * Turns a condition's key path into a value taken from a job result's JSON and tests that value
 * against the condition. Each of the two resolvers takes the split key, the field's value and the
 * condition. It returns the condition paired with the value found, or with null when the path does
 * not resolve, ready for isSatisfied. All three are static so Java callers can use them.
 */
package app.recipe

import app.jobs.ResultMappers
import app.util.Logger2
import diagnostic.rules.Field
import org.json.JSONArray
import org.json.JSONObject

/**
 * Checks the connectivity assistant's recipe conditions (ConnectivityAssistantTask): a condition's
 * key is "job.FIELD", its op compares the field's value of the job's result with its expected
 * value. resultMapper gives a result's fields by their JSON keys.
 */
class RecipeEvaluator(val resultMapper: ResultMappers) {
    /**
     * Points at the nested Logger object, whose messages are tagged RecipeEvaluator.
     */
    val logger = Logger

    object Logger {
        fun d(message: String) {
            Logger2.logWithTag("RecipeEvaluator", message)
        }
    }

    companion object {
        /**
         * A key "job.CELLS_INFO.FIELD" checks FIELD of the first cell of the result's CELLS_INFO
         * (a JSON array of cells, or its text) that has it; no cell with it gives null.
         */
        @JvmStatic
        fun resolveCellsInfo(keyParts: List<String>, value: Any?, condition: Field): Pair<Field, Any?> {
            // Entries that are not JSON objects are skipped. For example, [{"pci":1},{"rsrp":-95}]
            // with the key parts job, CELLS_INFO, rsrp gives -95 from the second cell.
            val cells = jsonArrayOf(value) ?: return Pair(condition, null)
            val field = keyParts.getOrNull(2) ?: return Pair(condition, null)
            val cell = (0 until cells.length()).map { cells.optJSONObject(it) }.firstOrNull { it != null && it.has(field) }
            return Pair(condition, cell?.get(field))
        }

        /**
         * A key "job.http_head_latency.TYPE.FIELD" checks FIELD (e.g. latency_ms or status_code)
         * of the endpoint of type TYPE in the result's http_head_latency; no such endpoint gives
         * null.
         */
        @JvmStatic
        fun resolveHttpHeadLatency(keyParts: List<String>, value: Any?, condition: Field): Pair<Field, Any?> {
            val endpoints = jsonArrayOf(value) ?: return Pair(condition, null)
            // A type that is not a whole number, or a key with fewer than four parts, resolves to
            // null. An endpoint without endpoint_type counts as type -1.
            val type = keyParts.getOrNull(2)?.toIntOrNull() ?: return Pair(condition, null)
            val field = keyParts.getOrNull(3) ?: return Pair(condition, null)
            val endpoint = (0 until endpoints.length()).map { endpoints.optJSONObject(it) }
                .firstOrNull { it != null && it.optInt("endpoint_type", -1) == type }
            // opt gives null when the field is absent.
            return Pair(condition, endpoint?.opt(field))
        }

        /**
         * The condition's op on the value: "eq" and "neq" compare numbers by value and anything
         * else by its text (a missing value equals only a null expected value); "gt", "gte", "lt"
         * and "lte" compare numbers (or numeric text) and are false for anything else. An unknown
         * op is never satisfied.
         */
        @JvmStatic
        fun isSatisfied(condition: Field, value: Any?): Boolean {
            // JSON null on either side is treated as a missing value.
            val actual = value.takeUnless { it == JSONObject.NULL }
            val expected = condition.expectedValue.takeUnless { it == JSONObject.NULL }
            // Numbers are compared through their text, so the string "5" and the number 5 are
            // equal as 5.0. true and "true" do not parse as numbers, so they match as text.
            val actualNumber = actual?.toString()?.toDoubleOrNull()
            val expectedNumber = expected?.toString()?.toDoubleOrNull()
            // The text comparison is exact and case-sensitive: "Wifi" does not equal "WIFI".
            val equal = if (actual == null || expected == null) actual == expected
                else if (actualNumber != null && expectedNumber != null) actualNumber == expectedNumber
                else actual.toString() == expected.toString()
            // This is null when either side is not numeric, so two missing values are eq but never
            // gte or lte.
            val order = if (actualNumber != null && expectedNumber != null) actualNumber.compareTo(expectedNumber) else null
            return when (condition.op) {
                "eq" -> equal
                "neq" -> !equal
                "gt" -> order != null && order > 0
                "gte" -> order != null && order >= 0
                "lt" -> order != null && order < 0
                "lte" -> order != null && order <= 0
                else -> false
            }
        }

        // A JSON array, or the text of one; anything else gives null.
        private fun jsonArrayOf(value: Any?): JSONArray? = when (value) {
            is JSONArray -> value
            is String -> runCatching { JSONArray(value) }.getOrNull()
            else -> null
        }
    }
}
