/*
 * Builds each request URL from the server's endpoint URL plus a seconds value fixed when the
 * provider is made, so every request from one provider shares that URL.
 */
package app.worker

import ba.UploadServiceProvider
import u9.ServerEndpoint

/**
 * An Akamai upload server: the body is POSTed to the server's URL with the server time in whole
 * seconds (time.akamai.com's, or the device's) as its "t" parameter, so each test's URL is new to
 * the edge's cache.
 */
open class AkamaiProvider(endpoint: ServerEndpoint, @JvmField val timeSec: Long) : UploadServiceProvider(endpoint) {
    override val method: String = "POST"

    override fun getUrl(): String {
        val url = endpoint.url
        // For example, a URL with no query and timeSec 12345 gets "?t=12345". A URL that already
        // has "?a=1" gets "&t=12345".
        return url + (if (url.contains('?')) "&" else "?") + "t=" + timeSec
    }
}
