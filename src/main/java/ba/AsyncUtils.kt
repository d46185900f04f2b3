/*
 * Both fields are open for subclasses and callers to set; the shared executor map belongs to the
 * companion, so all runners in the process share it.
 */
package ba

import java.net.URI
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The base of the speed test's runners (SpeedTestRunner, UploadTestRunner): the task that runs the
 * test and the listener of its measurement (both a TestCallback). runForHost runs work for a
 * server on that server host's own thread, so the work for one host runs one piece at a time and
 * different hosts in parallel; a host's thread ends after a while without work.
 */
open class AsyncUtils {
    @JvmField
    var task: Any? = null
    @JvmField
    var listener: TestCallback? = null

    companion object {
        /**
         * Entries are never removed, but each executor's thread ends when it has no work.
         */
        private val executors = HashMap<String, ExecutorService>()

        @JvmStatic
        fun runForHost(url: String, runnable: Runnable) {
            // A URL's host, or the text as it is when it has none.
            val host = try { URI(url).host } catch (e: Exception) { null } ?: url
            val executor = synchronized(executors) {
                executors.getOrPut(host) {
                    // One thread with an unbounded queue, so tasks for a host run in submission
                    // order. The core thread times out after 10 seconds idle.
                    ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, LinkedBlockingQueue()) { r ->
                        Thread(r, "HOST-$host").apply { isDaemon = true }
                    }.apply { allowCoreThreadTimeOut(true) }
                }
            }
            executor.execute(runnable)
        }
    }
}
