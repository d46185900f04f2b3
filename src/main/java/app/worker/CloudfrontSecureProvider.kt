/*
 * Keeps CloudfrontProvider's PUT and requires the connection to be HTTPS.
 */
package app.worker

import u9.ServerEndpoint
import java.net.HttpURLConnection
import javax.net.ssl.HttpsURLConnection

/** CloudfrontProvider over HTTPS: an https URL selects it. */
class CloudfrontSecureProvider(endpoint: ServerEndpoint) : CloudfrontProvider(endpoint) {
    /**
     * The cast throws ClassCastException when the endpoint's URL does not open an HTTPS
     * connection.
     */
    override fun openConnection(): HttpURLConnection = super.openConnection() as HttpsURLConnection
}
