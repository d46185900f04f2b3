/*
 * Runs the configured number of reader threads against one server and waits for them on the
 * calling thread. The threads share an AtomicLong byte count, a first-byte time and a stop check.
 * While they run, the waiting loop samples the count into an UploadCallback at each interval and
 * reports progress. After all threads end, it takes one last sample. buildResult turns the samples
 * into a speed, an average and per-sample series, and markFinished runs before the final report.
 */
package measurement

import android.content.Context
import android.net.ConnectivityManager
import app.result.DownloadSpeedResult
import app.sensing.DeviceHelper
import app.speedtest.ThroughputDownloadTestResult
import ba.UploadCallback
import config.mapper.ConfigMapper
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicLong
import speedtest.SpeedTestSettings
import telemetry.data.KeyValuePair

/**
 * The download speed test (DOWNLOAD_SPEED), beside ErrorReporter's latency and upload tests: the
 * config's download threads each ask the first download server for REQUEST_SIZE bytes at a time
 * and read each answer to its end, until the test's duration is over or the config's threshold
 * was received; every traffic-data interval the bytes received so far are sampled and reported as
 * progress. The figures count only the bytes that arrived.
 */
class DownloadSpeedTest(
    private val context: Context,
    private val speedTestConfigMapper: ConfigMapper,
    dateTimeRepository: DeviceHelper,
    taskName: String
) : BaseTestTask(dateTimeRepository, taskName) {

    override fun getTestType(): String = "DOWNLOAD_SPEED"

    override fun runTest(scheduledTimeMs: Long, dataEndpoint: String, inBackground: Boolean) {
        super.runTest(scheduledTimeMs, dataEndpoint, inBackground)
        // The config's speed-test section is mapped into settings on every run, so a changed
        // config takes effect on the next run.
        val params = speedTestConfigMapper.map(getRequest().config.speedTest)
        // Only the first server is used. A null or empty list ends the test with an error and
        // records no START event.
        val server = params.downloadServers?.firstOrNull()
        if (server == null) {
            markFinished(scheduledTimeMs)
            getListener()?.onError(getTestType(), "No download server")
            return
        }
        // In the foreground the Wi-Fi duration applies on Wi-Fi; the background has its own.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val onWifi = connectivityManager?.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
        // In the background downloadDurationBg applies even on Wi-Fi; in the foreground on a
        // mobile network downloadDurationFg applies.
        val durationMs = if (inBackground) params.downloadDurationBg else if (onWifi) params.downloadDurationFgWifi else params.downloadDurationFg
        // An endpoint without '?' gets '?size=1048576' appended, and one that already has a query
        // gets '&size=1048576'.
        val url = server.endpoint + (if (server.endpoint.contains("?")) "&" else "?") + "size=" + REQUEST_SIZE
        val received = AtomicLong()
        // Stays -1 until the first byte from any thread arrives, and stays -1 if none ever does.
        val firstByteMs = AtomicLong(-1L)
        // The reader threads write it under the test's lock, and only the first exception is kept.
        var error: Exception? = null
        val startMs = now()
        // Checked only between requests, so each thread finishes its current request first and the
        // total can pass the threshold. A threshold of 500 kilobytes is 512,000 bytes, but the
        // 1,048,576-byte requests in flight still complete. A threshold of 0 or less leaves only
        // the duration.
        val stopped = {
            now() - startMs >= durationMs ||
                (params.downloadThresholdInKilobytes > 0 && received.get() >= params.downloadThresholdInKilobytes * 1024)
        }
        startTest("START", arrayOf(KeyValuePair(server.endpoint, "DOWNLOAD_URL")))
        // With downloadThreads at 0 no thread starts, the sampling loop is skipped and received
        // stays 0, so the test ends in an error.
        val threads = (0 until params.downloadThreads).map { i ->
            Thread({
                try {
                    while (!stopped()) {
                        download(url, params, received, firstByteMs, startMs)
                    }
                } catch (e: Exception) {
                    // Synchronized on the test instance, so failures on several threads at once
                    // don't race for the slot.
                    synchronized(this) { if (error == null) error = e }
                }
            }, "DOWNLOAD-THREAD-$i")
        }
        threads.forEach { it.start() }
        // The measurement, as the upload's: the bytes received since the start and the times.
        val measurement = UploadCallback(connectivityManager?.activeNetworkInfo?.type ?: -1, null, listOf())
        measurement.serverName = server.name
        measurement.testStartTime = System.currentTimeMillis()
        // Samples while any thread still reads; the last one is taken once all have ended.
        while (threads.any { it.isAlive }) {
            Thread.sleep(params.downloadTrafficDataFrequencyMs)
            sample(measurement, received.get(), now() - startMs)
            getListener()?.onProgress(getTestType(), buildResult(server.endpoint, measurement, firstByteMs.get(), dataEndpoint))
        }
        // This closing sample records the final count and elapsed time, which the completion
        // result uses.
        sample(measurement, received.get(), now() - startMs)
        markFinished(scheduledTimeMs)
        // With zero bytes there is nothing to report as a speed. The error carries the first kept
        // exception, which is null if the threads ended without failing.
        if (received.get() == 0L) {
            getListener()?.onError(getTestType(), "Download failed: " + error)
        } else {
            getListener()?.onComplete(getTestType(), buildResult(server.endpoint, measurement, firstByteMs.get(), dataEndpoint))
        }
    }

    /**
     * One request of REQUEST_SIZE bytes, read to its end; each read is counted as it arrives, and
     * the first byte of the test sets the time to first byte.
     */
    private fun download(url: String, params: SpeedTestSettings, received: AtomicLong, firstByteMs: AtomicLong, startMs: Long) {
        // A new connection is opened for every request, and each thread makes many requests.
        val connection = URL(url).openConnection() as HttpURLConnection
        // downloadTimeout bounds both connecting and each read, so a stalled server ends the
        // request with an exception that stops this thread.
        connection.connectTimeout = params.downloadTimeout
        connection.readTimeout = params.downloadTimeout
        try {
            connection.inputStream.use { input ->
                val buffer = ByteArray(65536)
                while (true) {
                    val n = input.read(buffer)
                    if (n == -1) break
                    // compareAndSet from -1 lets only the first read of the whole test set the
                    // time, measured from the test's start, not from this request's start.
                    firstByteMs.compareAndSet(-1L, now() - startMs)
                    // Counted on every read, so progress samples see the bytes received partway
                    // through a request.
                    received.addAndGet(n.toLong())
                }
            }
        } finally {
            // In finally, so a failed read still releases the connection before the exception
            // reaches the thread's catch.
            connection.disconnect()
        }
    }

    private fun sample(measurement: UploadCallback, bytes: Long, elapsedMs: Long) {
        // bufferTransferred holds running totals, not per-interval amounts, paired with
        // milliseconds since the start.
        measurement.bufferTransferred.add(bytes)
        measurement.bufferTimestamps.add(elapsedMs)
        measurement.bufferBytes = bytes
        measurement.bufferDuration = elapsedMs
    }

    /**
     * The result of the samples so far: the speed is the measurement's (the bytes over the time
     * between the first sample and the last; the whole average with fewer than two), the average
     * is all bytes over all the time.
     */
    private fun buildResult(server: String, measurement: UploadCallback, ttfb: Long, dataEndpoint: String): DownloadSpeedResult {
        // Bytes times 8 per millisecond equals kilobits per second: 2,000,000 bytes over 1,000 ms
        // gives 16,000.0. A zero duration gives 0.0.
        val average = if (measurement.bufferDuration > 0) measurement.bufferBytes * 8.0 / measurement.bufferDuration else 0.0
        // A negative value from calculateSpeed falls back to the average.
        val speed = measurement.calculateSpeed().let { if (it < 0) average else it.toDouble() }
        val throughput = ThroughputDownloadTestResult(
            speed, average, server, measurement.bufferBytes, 0, -1, -1, ttfb.toInt(), null, null, null,
            measurement.bufferTimestamps.map { it.toInt() }, ArrayList(measurement.bufferTransferred)
        )
        return DownloadSpeedResult(0L, taskId, taskName, getTestType(), dataEndpoint, System.currentTimeMillis(), throughput)
    }

    /**
     * nanoTime is monotonic, so elapsed times are not affected by changes to the wall clock.
     */
    private fun now(): Long = System.nanoTime() / 1000000

    companion object {
        // The bytes each request asks the server for.
        const val REQUEST_SIZE = 1048576
    }
}
