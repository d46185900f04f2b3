package ba

import u9.ServerEndpoint
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

/**
 * One upload server, as the provider its name prefix picks: the URL the worker threads send to and
 * the request that each of them opens. The Secure variants open the same request over HTTPS.
 */
abstract class UploadServiceProvider(@JvmField val endpoint: ServerEndpoint) {

    /** The HTTP method of the upload request. */
    abstract val method: String

    fun getServerName(): String = endpoint.name

    open fun getUrl(): String = endpoint.url

    /** The host part of the URL, or the URL as it is when it does not parse. */
    fun hostUrl(): String = try {
        URL(getUrl()).host
    } catch (e: MalformedURLException) {
        getUrl()
    }

    /** A new request to getUrl() with a body to write; nothing is sent until the body starts. */
    open fun openConnection(): HttpURLConnection {
        val connection = URL(getUrl()).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.doOutput = true
        connection.useCaches = false
        return connection
    }
}
