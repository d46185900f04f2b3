/*
 * Offers F, which opens an HttpURLConnection to a URL with redirect following off, so a 3xx answer
 * reaches the caller as it is.
 */
package io.sentry.android.replay.util

import java.net.HttpURLConnection
import java.net.URL

/**
 * The live-video check's connection details fetcher (LiveVideoChecker), under the name of the
 * merged class that the first commit gives it: s is the thread stats tagger
 * (app.network.monitor.ScreenStatus) that tags the checking thread while it connects, and F opens
 * a plain connection that does not follow redirects, so the check sees a redirect's code.
 */
class a_2(@JvmField val s: Any) {
    companion object {
        /**
         * openConnection does not connect; the request goes out when the caller first reads the
         * response, such as responseCode.
         */
        @JvmStatic
        fun F(url: String): HttpURLConnection =
            (URL(url).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }
    }
}
