/*
 * Keeps CloudflareProvider's POST and requires the connection to be HTTPS.
 */
package app.worker

import u9.ServerEndpoint
import java.net.HttpURLConnection
import javax.net.ssl.HttpsURLConnection

/** CloudflareProvider over HTTPS: an https URL selects it. */
class CloudflareSecureProvider(endpoint: ServerEndpoint) : CloudflareProvider(endpoint) {
    /**
     * The cast throws ClassCastException when the endpoint's URL does not open an HTTPS
     * connection.
     */
    override fun openConnection(): HttpURLConnection = super.openConnection() as HttpsURLConnection
}
