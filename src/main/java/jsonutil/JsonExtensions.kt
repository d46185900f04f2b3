/*
 * Kotlin extensions over org.json that turn a missing or JSON-null key into null, skip null
 * writes, and convert lists to and from JSON arrays.
 */
package jsonutil

import org.json.JSONArray
import org.json.JSONObject

// Reads of an optional key for the config parsers: an absent key or a JSON null gives null, so the
// parser keeps its fallback; a value of the wrong type throws JSONException, which the parser
// reports.

fun JSONObject.optIntOrNull(key: String): Int? = if (isNull(key)) null else getInt(key)

/**
 * The getters coerce: a stored 3.9 reads as 3 and the string "12" as 12, while "abc" throws.
 */
fun JSONObject.optLongOrNull(key: String): Long? = if (isNull(key)) null else getLong(key)

/**
 * Read as a double and narrowed, so a value beyond float precision is rounded.
 */
fun JSONObject.optFloatOrNull(key: String): Float? = if (isNull(key)) null else getDouble(key).toFloat()

fun JSONObject.optDoubleOrNull(key: String): Double? = if (isNull(key)) null else getDouble(key)

fun JSONObject.optBooleanOrNull(key: String): Boolean? = if (isNull(key)) null else getBoolean(key)

fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else getString(key)

/**
 * A null value leaves the key out, so the parser that reads it back keeps its fallback.
 */
fun JSONObject.putIfNotNull(key: String, value: Any?): JSONObject = if (value == null) this else put(key, value)

/**
 * An element that is not a string (a nested array of job names, for one) is given as its JSON text.
 */
fun JSONArray.toStringList(): List<String> = (0 until length()).map { getString(it) }

fun List<*>.toJsonArray(): JSONArray = JSONArray(this)
