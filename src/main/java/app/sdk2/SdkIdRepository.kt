/*
 * Creates a random UUID on the first read and keeps it in the given preferences under sdk_id.
 */
package app.sdk2

import android.content.SharedPreferences

import java.util.UUID

/**
 * The SDK's id for this installation, sent with the app's requests and shown in the settings.
 */
class SdkIdRepository(
	private val preferences: SharedPreferences,
) {
	/**
	 * The first read makes a random id and stores it; later reads return the stored one.
	 * Synchronized so two first reads cannot store two different ids.
	 */
	@Synchronized
	fun getSdkId(): String {
		val stored = preferences.getString("sdk_id", null)
		if (stored != null) {
			return stored
		}
		val sdkId = UUID.randomUUID().toString()
		// apply writes to disk in the background but updates the in-memory preferences at once, so
		// the next getSdkId returns this id.
		preferences.edit().putString("sdk_id", sdkId).apply()
		return sdkId
	}
}
