/*
 * Each runnable works on one server. It appends to that server's LatencyItem and reports to the
 * SpeedTestRunner after each ping. It always ends with onServerDone, including when it fails or
 * does no pings.
 */
package ba

import java.net.HttpURLConnection
import java.net.URL

/**
 * Measures the round trips to one latency server of the speed test: numPings timed HTTP GETs of
 * the server's URL, pingWaitTime apart, each waiting up to pingTimeout; each round trip (from the
 * request to the end of the answer, in milliseconds) is added to the item and reported to the
 * runner. A failed request ends this server's pings; so does the end of the test.
 */
class LatencyRunnable(@JvmField val runner: SpeedTestRunner, @JvmField val item: LatencyItem) : Runnable {
    override fun run() {
        val params = runner.params
        // Null params give zero pings, so the run goes straight to onServerDone.
        val count = params?.numPings ?: 0
        try {
            for (i in 0 until count) {
                // Checked before each ping, so a finished test sends no more requests.
                if (runner.isFinished()) break
                // There is no wait before the first ping.
                if (i > 0) Thread.sleep(params!!.pingWaitTime)
                item.latencies.add(roundTrip(item.endpoint.url, params!!.pingTimeout))
                runner.onLatency(item)
            }
        } catch (e: Exception) {
            // The server did not answer in time or at all: it has the round trips measured so far.
        } finally {
            // In finally, so the runner hears about every server, even on failure.
            runner.onServerDone(item)
        }
    }

    companion object {
        /** One GET of url, read to its end: the milliseconds it took, rounded to the nearest. */
        @JvmStatic
        fun roundTrip(url: String, timeoutMs: Int): Long {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            // Turns caching off so every GET goes to the server.
            connection.useCaches = false
            // The timer starts before inputStream opens the connection, so the connect time is
            // counted.
            val start = System.nanoTime()
            try {
                connection.inputStream.use { it.readBytes() }
                // For example, 12.6 ms rounds to 13 and 12.4 ms rounds to 12.
                return Math.round((System.nanoTime() - start) / 1_000_000.0)
            } finally {
                // The connection is closed even when the read fails.
                connection.disconnect()
            }
        }
    }
}
