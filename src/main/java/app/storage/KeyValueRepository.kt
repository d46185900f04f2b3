/*
 * A thin wrapper over one SharedPreferences; every write goes through edit() and apply(), each key
 * written on its own.
 */
package app.storage

import android.content.SharedPreferences

/**
 * The SDK's key-value store, over the preferences file where its settings (sdk_secret) and its
 * consent are kept, so they outlive the process.
 */
class KeyValueRepository(
	private val preferences: SharedPreferences,
) {
	/** False until the key is written. */
	fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

	fun putBoolean(key: String, value: Boolean) {
		// apply updates memory at once and disk in the background: a read right after sees the
		// value, though a process crash can lose it.
		preferences.edit().putBoolean(key, value).apply()
	}

	fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

	fun putString(key: String, value: String) {
		preferences.edit().putString(key, value).apply()
	}

	/** The default comes back while the key has never been written. */
	fun getLong(key: String, defaultValue: Long?): Long? =
		if (preferences.contains(key)) preferences.getLong(key, 0L) else defaultValue

	fun putLong(key: String, value: Long) {
		preferences.edit().putLong(key, value).apply()
	}

	/**
	 * Lets callers write repo[key] = value, always stored as a String.
	 */
	operator fun set(key: String, value: String) = putString(key, value)
}
