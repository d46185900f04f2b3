/*
 * Reads the endpoint from the key-value store on every call, so a changed setting applies to the
 * next fetch. It then makes one GET request, with five-second limits on connecting and reading,
 * and returns the trimmed body only on status 200.
 */
package na

import app.storage.KeyValueRepository
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches a time server's answer (epoch seconds as text) over HTTP. The request goes to the URL
 * that the SDK's key-value store keeps under "time_endpoint" in place of the one named; it is empty
 * by default, and then nothing is sent and the answer is null, so the caller takes the device's
 * clock.
 */
class TimeSource(private val keyValueStore: KeyValueRepository) {

    /** The answer's text, trimmed; null when no endpoint is set or the request fails. */
    fun fetch(url: String): String? {
        val endpoint = keyValueStore.getString("time_endpoint", "")
        if (endpoint.isNullOrEmpty()) return null
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(endpoint).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            // Any status other than 200 gives null; the body is read only on success.
            if (connection.responseCode != 200) null
            else connection.inputStream.bufferedReader().use { it.readText().trim() }
        } catch (e: Exception) {
            // Every failure, whether a malformed URL, a timeout or an I/O error, becomes null, the
            // same as having no endpoint.
            null
        } finally {
            // Runs on success and failure alike; connection stays null if the URL could not be
            // opened.
            connection?.disconnect()
        }
    }
}
