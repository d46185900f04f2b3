/*
 * Accepts only exact, case-sensitive matches against four fixed key names. Any other key is
 * rejected, including one that differs in letter case or has surrounding spaces.
 */
package validation

/**
 * Tells which keys a SET_KEY command may write: the settings that the SDK reads back from its
 * key-value store as text (its encoded secret, its config endpoint and the time endpoint that
 * stands for time.akamai.com, and the ping program that stands for the device's).
 */
class KeyValidator {
	fun isValidKeyForFeature(key: String): Boolean = key == "sdk_secret" || key == "config_endpoint" || key == "time_endpoint" || key == "ping_path"
}
