package livevideo

import app.network.state.ConnectionDetail

import java.net.HttpURLConnection
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import app.network.monitor.ScreenStatus

/**
 * This class is responsible for checking if a URL is a live streaming video
 * @param downloader downloads the URL's manifest and reports the result to a [ResultCallback]
 * @param connectionDetailsFetcher opens a plain URL connection to read the status code and headers
 */
class LiveVideoChecker(
    val downloader: io.sentry.internal.debugmeta.c_2,
    val connectionDetailsFetcher: io.sentry.android.replay.util.a_2
) : LiveStreamDetector {

    override fun isLiveStream(url: String): Boolean {
        // The status object tracks the calling thread for the duration of the connection and must
        // be detached in finally on every path.
        val screenStatus = connectionDetailsFetcher.s as ScreenStatus

        var connectionDetail: ConnectionDetail
        var connection: HttpURLConnection? = null
        try {
            screenStatus.tagThreadStats(Thread.currentThread())
            connection = io.sentry.android.replay.util.a_2.F(url)
            // Any failure while connecting gives a detail with null code and headers, which then
            // fails the content-type check below.
            connectionDetail = ConnectionDetail(connection.responseCode, connection.headerFields)
        } catch (e: Exception) {
            connectionDetail = ConnectionDetail(null, null)
        } finally {
            // Disconnect runs before detach; connection stays null if opening failed, so the safe
            // call skips it.
            connection?.disconnect()
            screenStatus.untagThreadStats(Thread.currentThread())
        }

        val headers = connectionDetail.headers

        // check for the correct (mpd dash driver) response type
        val responseContentType = (headers?.get("content-type") as List<*>?)?.get(0) ?: "Unknown"

        if (responseContentType != "application/dash+xml") {
            "Facebook live video wrong response content type: $responseContentType".let {

                return false
            }
        }

        // if the response status is to redirect it's also not live
        val statusCode = connectionDetail.responseCode

        // Reached only after the content type matched; any of these redirect codes still means not
        // live.
        if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
            statusCode == HttpURLConnection.HTTP_MOVED_PERM ||
            statusCode == HttpURLConnection.HTTP_SEE_OTHER
        ) {
            return false
        }

        // download the URL's metadata
        val wasLive = Ref.BooleanRef() // using a Ref to access it within an inner object

        // The flag starts true so a timeout or a callback that finds no marker reports the stream
        // as live.
        wasLive.element = true
        val latch = CountDownLatch(1) // we use a latch to make sure the inner object completes its execution before returning

        val resultCallback = ResultCallback(this, wasLive, latch) // the inner object where we do the actual checking

        // The callback is installed before the request because the download may report its result
        // before E returns.
        downloader.t = resultCallback

        // make the request
        try {
            downloader.E(url, HashMap(), 0) // this method might throw an exception which we want to ignore
        } catch (t: Exception) {
        }

        // if it takes more than this much for the manifest to download something is wrong
        val manifestDownloadSafeTimeout: Long = 2000

        // blocks until the latch countdown is called or manifestDownloadSafeTimeout is exhausted
        latch.await(manifestDownloadSafeTimeout, TimeUnit.MILLISECONDS)

        // The callback is removed after waiting so a late result cannot change this call's flag; a
        // result arriving past the 2000 ms timeout is ignored.
        downloader.t = null // reset the downloader

        return wasLive.element
    }
}
