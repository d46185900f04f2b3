/*
 * Three kinds of thread share one runner. prepare sets the measurement and the OS byte baseline.
 * Workers add to bytesWritten and set started and startTime. The poller and monitor sample those
 * counters into the measurement. Flags and counters are volatile or atomic so each thread sees the
 * others' writes. Every sample locks the measurement, because the poller and monitor add to its
 * lists from different threads. Stopping sets stopped first, so each write loop and poll loop ends
 * at its next check.
 */
package app.worker

import android.net.TrafficStats
import android.os.Process
import app.errors.ErrorHandler
import app.network.monitor.ScreenStatus
import ba.AsyncUtils
import ba.TestCallback
import ba.TestType
import ba.UploadCallback
import ba.UploadServiceProvider
import measurement.BaseTestTask
import n8.ComponentContainer
import speedtest.SpeedTestSettings
import telemetry.data.KeyValuePair
import java.io.IOException
import java.io.OutputStream
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Runs the upload speed test for its task: threadCount worker threads (WorkerTask kind 0) each
 * send one request whose body they write until the run ends, and the run (RunnerAction kind 1)
 * samples the bytes sent every monitor interval into the measurement (UploadCallback), reports
 * each sample to the listener and, after durationMs, or once the test is stopped (a worker stops it
 * when the threshold of bufferSizeKb kilobytes was sent), or once no worker is left, stops the
 * workers, waits for them and tells the task that it finished. The bytes come from the OS traffic
 * counters of the app's uid where the device keeps them (a traffic poller thread samples them),
 * else from what the workers wrote. All times are taken from one monotonic clock, now(), as
 * SystemClock stands still under Robolectric.
 */
class UploadTestRunner(
    @JvmField val durationMs: Int,
    @JvmField val threadCount: Int,
    @JvmField val params: SpeedTestSettings,
    @JvmField val dependencies: ComponentContainer,
    private val bufferSizeKb: Long,
    private val packetSize: Int,
    private val monitorInterval: Long,
    private val warmupDuration: Long,
    // the task that runs the test, which records the runner's events; an ErrorHandler gets unknown
    // errors reported
    @JvmField val errorReporter: Any?,
    // tags each worker's traffic stats while it runs
    @JvmField val threadTracker: ScreenStatus,
    @JvmField val threadFactory: ThreadFactory
) : AsyncUtils() {
    /**
     * Set by prepare; it must run before monitor or the poller reads this, or the lateinit read
     * throws.
     */
    lateinit var result: UploadCallback
    /**
     * Must be assigned before trafficMonitor runs, because the poller waits at it before its first
     * poll.
     */
    lateinit var startBarrier: CyclicBarrier
    @JvmField
    var provider: UploadServiceProvider? = null
    @Volatile
    @JvmField
    var stopped = false
    @JvmField
    val uploadThresholdReached = AtomicBoolean(false)
    // set by the first worker whose request is ready, with the time it was
    @JvmField
    val started = AtomicBoolean(false)
    @Volatile
    @JvmField
    var startTime = 0L
    @Volatile
    @JvmField
    var error: Exception? = null
    private val threads = ArrayList<Thread>()
    /**
     * Holds the total of all workers' writes, including the warm-up's bytes.
     */
    private val bytesWritten = AtomicLong()
    // the bytes written and the time when the warm-up ended, which the buffer figures leave out
    private var warmupBytes = -1L
    private var warmupTime = 0L
    private val uid = Process.myUid()
    /**
     * prepare sets this so that later OS readings count only the bytes sent since then.
     */
    private var osStartBytes = 0L

    // the polls of the OS traffic counters, on their own thread, while the run lasts; stopTest's
    // interrupt ends them too
    @JvmField
    val trafficMonitor = Runnable {
        try {
            startBarrier.await()
            while (!stopped) {
                Thread.sleep(monitorInterval)
                sampleOsTraffic()
            }
        } catch (e: InterruptedException) {
        } catch (e: Exception) {
            onError(e)
        }
    }

    /**
     * Converts nanoseconds to milliseconds; for example, 2,500,000,000 ns reads 2500. The origin
     * is arbitrary, so only differences between readings mean anything.
     */
    fun now(): Long = System.nanoTime() / 1000000

    fun prepare(type: TestType, measurement: UploadCallback?) {
        // A null measurement throws here, before anything else is set.
        result = measurement!!
        // The baseline is taken only where the counters exist; elsewhere osStartBytes stays 0.
        if (usesOsTraffic()) osStartBytes = TrafficStats.getUidTxBytes(uid)
    }

    /** Whether the device counts the app's sent bytes; TrafficStats answers UNSUPPORTED where not. */
    fun usesOsTraffic(): Boolean = TrafficStats.getUidTxBytes(uid) != TrafficStats.UNSUPPORTED.toLong()

    fun registerThread(thread: Thread) {
        // Locked because monitor, stopTest, release and workersAlive read the list from other
        // threads.
        synchronized(threads) { threads.add(thread) }
    }

    /** 1 MiB writes when the packet size is 1 MiB or more, else 1 KiB ones. */
    fun useLargeChunks(): Boolean = packetSize >= 1048576

    /**
     * The body goes in chunks of the size given, or of the config's chunk size for a CloudFront or
     * Cloudflare server whose chunking method is 1.
     */
    fun setChunkSize(connection: HttpURLConnection, size: Int) {
        val p = provider
        connection.setChunkedStreamingMode(
            when {
                // The is checks also match the Secure subclasses, so an HTTPS server gets the same
                // chunk size as its plain one. Akamai always gets size.
                p is CloudfrontProvider && params.cloudfrontChunkingMethod == 1 -> params.cloudfrontChunkSize
                p is CloudflareProvider && params.cloudflareChunkingMethod == 1 -> params.cloudflareChunkSize
                else -> size
            }
        )
    }

    fun applyHeaders(connection: HttpURLConnection) {
        connection.setRequestProperty("Content-Type", "application/octet-stream")
    }

    fun applyTimeouts(connection: HttpURLConnection) {
        // The same value also bounds each worker's join in monitor.
        connection.connectTimeout = params.uploadTimeout
        connection.readTimeout = params.uploadTimeout
    }

    /** Writes chunks of chunkSize bytes until the run stops or the threshold is reached. */
    fun writeBody(stream: OutputStream, chunkSize: Int, measurement: UploadCallback) {
        // The array is built once with the repeating bytes 0, 1, …, 127, −128, …, and every write
        // sends that same array.
        val chunk = ByteArray(chunkSize) { it.toByte() }
        while (!stopped && !uploadThresholdReached.get()) {
            stream.write(chunk)
            // The counter is shared, so the threshold applies to the sum of all workers' bytes.
            // Another worker may finish the write it is in after the flag is set.
            val total = bytesWritten.addAndGet(chunkSize.toLong())
            // For example, bufferSizeKb 1000 is 1,024,000 bytes, so one worker writing 1024-byte
            // chunks sets the flag on its 1000th write. A value of 0 or less turns the threshold
            // off.
            if (bufferSizeKb > 0 && total >= bufferSizeKb * 1024) {
                uploadThresholdReached.set(true)
            }
        }
    }

    /** Records the event among the task's (the worker threads record theirs one at a time). */
    fun logEvent(name: String, vararg values: KeyValuePair) {
        // Events are dropped when errorReporter is not a BaseTestTask.
        val testTask = errorReporter as? BaseTestTask ?: return
        synchronized(testTask) { testTask.startTest(name, arrayOf(*values)) }
    }

    fun onError(e: Exception) {
        reportError(e)
    }

    fun reportError(e: Exception) {
        // Only the first error is kept, but every error is logged as an ERROR event.
        if (error == null) error = e
        logEvent("ERROR", KeyValuePair(e.toString(), "EXCEPTION"))
        // Only runtime exceptions reach the ErrorHandler; checked ones such as IOException are
        // only logged.
        if (e is RuntimeException && errorReporter is ErrorHandler) errorReporter.captureThrowable(e)
    }

    /**
     * The run, on the thread that AsyncUtils gives the server's host: from the workers' start to
     * the end described above, sampling every monitor interval.
     */
    fun monitor() {
        val measurement = result
        // Done before runStart is taken, so the lookup time stays out of totalDuration.
        resolveAddresses(measurement)
        measurement.testStartTime = System.currentTimeMillis()
        val runStart = now()
        listener?.onStart(measurement)
        // The loop also ends at once if no registered thread is alive at its first check, because
        // workersAlive is false for an empty list.
        while (!stopped && now() - runStart < durationMs && workersAlive()) {
            try {
                Thread.sleep(monitorInterval)
            } catch (e: InterruptedException) {
                // An interrupt ends sampling but still runs the wind-down below.
                break
            }
            sampleBuffer(measurement)
            listener?.onResult(measurement)
        }
        // Set before the joins so each worker's write loop exits and can be joined.
        stopped = true
        // Joins run on a copy of the list, so the lock is not held while waiting and
        // registerThread and stopTest are not blocked.
        for (thread in synchronized(threads) { threads.toList() }) {
            try {
                // Each join waits up to uploadTimeout, so four slow threads can hold the wind-down
                // for up to four times that long.
                thread.join(params.uploadTimeout.toLong())
            } catch (e: InterruptedException) {
                break
            }
        }
        // Sampled after the joins so the final writes are counted.
        sampleBuffer(measurement)
        measurement.cumulativeBytes = bytesWritten.get()
        // Measured from runStart, so it includes the time spent in the joins.
        measurement.totalDuration = now() - runStart
        listener?.onResult(measurement)
        (task as TestCallback?)?.onFinished()
    }

    /** Stops the workers and the poller; a worker blocked in a write ends with its connection. */
    fun stopTest() {
        stopped = true
        // Interrupts end sleeps and waits, and stopped ends the loops.
        synchronized(threads) { threads.forEach { it.interrupt() } }
    }

    fun release() {
        // After the list is cleared, workersAlive is false, so a monitor loop that is still
        // running ends.
        synchronized(threads) { threads.clear() }
    }

    private fun workersAlive(): Boolean = synchronized(threads) { threads.any { it.isAlive } }

    /** A buffer sample, once a worker started: the bytes since the warm-up and the time since it. */
    private fun sampleBuffer(measurement: UploadCallback) {
        // No sample is taken until a worker has set startTime.
        if (!started.get()) return
        val elapsed = now() - startTime
        // Samples that fall inside the warm-up are skipped entirely.
        if (elapsed < warmupDuration) return
        val written = bytesWritten.get()
        synchronized(measurement) {
            // For example, with a 2000 ms warm-up, a sample at 2003 ms with 5,000,000 bytes adds
            // (0, 0) and returns. A later sample at 2505 ms with 7,000,000 bytes adds (2,000,000,
            // 502).
            if (warmupBytes < 0) {
                // The series starts at zero: at the start when there is no warm-up (nothing was
                // written before the start time), else at this first sample after the warm-up.
                if (warmupDuration > 0) {
                    warmupBytes = written
                    warmupTime = elapsed
                } else {
                    warmupBytes = 0L
                    warmupTime = 0L
                }
                measurement.bufferTransferred.add(0L)
                measurement.bufferTimestamps.add(0L)
                // With no warm-up, the first sample adds (0, 0) and then its own point.
                if (warmupDuration > 0) return
            }
            measurement.bufferTransferred.add(written - warmupBytes)
            measurement.bufferTimestamps.add(elapsed - warmupTime)
            measurement.bufferBytes = written - warmupBytes
            measurement.bufferDuration = elapsed - warmupTime
        }
    }

    private fun sampleOsTraffic() {
        val measurement = result
        // Counts all of the uid's bytes sent since prepare, not only the workers'.
        val sent = TrafficStats.getUidTxBytes(uid) - osStartBytes
        // Stays 0 until a worker starts, so early polls are stamped at time 0.
        val elapsed = if (started.get()) now() - startTime else 0L
        // Uses the same lock as sampleBuffer, because both add to the measurement from different
        // threads.
        synchronized(measurement) {
            measurement.osTransferred.add(sent)
            measurement.osTimestamps.add(elapsed)
            measurement.osTrafficBytes = sent
            measurement.osTrafficDuration = elapsed
        }
    }

    /**
     * The server's address, and the local address that a route to it starts from (a UDP socket
     * connected to it, which sends nothing).
     */
    private fun resolveAddresses(measurement: UploadCallback) {
        try {
            val remote = InetAddress.getByName(provider!!.hostUrl())
            measurement.remoteAddress = remote.hostAddress
            // use closes the socket even when connect throws.
            DatagramSocket().use { socket ->
                socket.connect(InetSocketAddress(remote, 9))
                measurement.localIp = socket.localAddress.hostAddress
            }
        } catch (e: Exception) {
            // A failure leaves the addresses unset, and the run goes on.
            reportError(e)
        }
    }

    companion object {
        @JvmStatic
        fun openOutputStream(connection: HttpURLConnection): OutputStream = connection.outputStream

        /** Sends the request line and headers ahead of the body, so the body's time is its own. */
        @JvmStatic
        fun writeRequestHeader(provider: UploadServiceProvider, stream: OutputStream) {
            stream.flush()
        }

        /** Reads the server's answer to its end; a status other than 2xx is the worker's error. */
        @JvmStatic
        fun readResponse(runner: UploadTestRunner, provider: UploadServiceProvider, connection: HttpURLConnection) {
            val code = connection.responseCode
            // For example, 204 passes, while 301 or 500 is reported and the body is not read.
            if (code !in 200..299) {
                runner.onError(IOException("HTTP $code from " + provider.getServerName()))
                return
            }
            connection.inputStream.use { it.readBytes() }
        }
    }
}
