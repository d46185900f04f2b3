/*
 * Callers get null for every input, so each must handle a missing string.
 */
package app.sdk2

/**
 * Where the SDK decodes its encoded strings. The key that decodes them is not in this build and
 * they stay encoded, so decode gives null: no decoded value.
 */
class StringDecoder {
	fun decode(encoded: String): String? = null
}
