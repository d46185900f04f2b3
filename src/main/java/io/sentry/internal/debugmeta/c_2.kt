/*
 * Makes one blocking GET on the calling thread and reports the outcome to the callback in t, if
 * one is set. The connection is disconnected whatever happens, and every exception, from a
 * malformed URL to a failed read, becomes an UnknownError instead of escaping.
 */
package io.sentry.internal.debugmeta

import app.network.state.EndpointError
import app.network.state.Success
import app.network.state.UnknownError
import java.net.HttpURLConnection
import java.net.URL
import livevideo.ResultCallback

/**
 * The live-video check's downloader (LiveVideoChecker), under the name of the merged class that
 * the first commit gives it: E GETs the URL with the headers given and tells its callback t what
 * came back: Success with the body and headers for a 2xx answer, EndpointError with the code for
 * any other, UnknownError when the request fails. The third argument is unused here.
 */
class c_2 {
    @JvmField
    var t: ResultCallback? = null

    fun E(url: String, headers: Map<String, String>, flags: Int) {
        val result = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                val code = connection.responseCode
                // Only a 2xx answer has its body read; other codes are reported without reading
                // any stream.
                if (code in 200..299) Success(connection.inputStream.use { it.readBytes() }, connection.headerFields)
                else EndpointError(code)
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            UnknownError(e, e.message ?: "")
        }
        t?.onResult(result)
    }
}
