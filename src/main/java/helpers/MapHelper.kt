/*
 * Puts one entry into a String-keyed HashMap, replacing any earlier value under that key.
 */
package helpers

/**
 * The upload payload maps' write: the value goes in under its key even when it is null, so a
 * payload always carries the key.
 */
object MapHelper {
    @JvmStatic
    fun putValue(map: HashMap<String, Any?>, key: String, value: Any?) {
        map[key] = value
    }
}
