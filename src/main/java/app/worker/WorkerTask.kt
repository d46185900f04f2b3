package app.worker

import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.util.Consumer
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.speedtest2.AppPerformanceFragment
import app.speedtest2.GridHeightLayoutListener
import performance.PerformanceSummary
import performance.PerformanceRating
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import app.ui.ResourceLookup
import app.ui.AppUtils
import app.errors.ErrorHandler
import ba.UploadCallback
import ba.UploadServiceProvider
import okhttp3.internal.closeQuietly
import telemetry.data.KeyValuePair
import java.io.Closeable
import java.io.IOException
import java.net.HttpURLConnection
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Callable
import java.util.Timer
import java.util.concurrent.BrokenBarrierException
import kotlin.concurrent.timerTask

/**
 * One Runnable that performs one of several jobs chosen by kind. The meaning of payload, target
 * and owner depends on kind, and each branch casts them to the types it expects, so a mismatched
 * constructor call fails with a ClassCastException only when run() executes.
 */
// The build tool merged SDK and library runnables into this class: kind 13 (core's RequestExecutor
// reply) is here; the others wait in src/pending/java/app/app/worker/WorkerTask.kt for the classes
// they use.
class WorkerTask : Runnable {
    // Selects which job run() performs.
    @JvmField
    val kind: Int
    @JvmField
    var payload: Any? = null
    @JvmField
    var target: Any? = null
    @JvmField
    var owner: Any? = null
    /**
     * General constructor; the caller is responsible for passing objects whose types match the
     * casts done for the given kind.
     */
    constructor(owner: Any?, targetResult: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.payload = targetResult
        this.target = extra
    }

    override fun run() {
        when (this.kind) {
            0 -> {
                // One upload thread of the speed test.
                val runner = this.owner as UploadTestRunner
                val thresholdReached = runner.uploadThresholdReached
                val threadTracker = runner.threadTracker
                val name = Thread.currentThread().name
                val uploadTarget = this.payload as UploadServiceProvider
                val hostUrl = uploadTarget.hostUrl()
                val threadTags = arrayOf(KeyValuePair(name, "THREAD_NAME"), KeyValuePair(hostUrl, "IP_HOST_URL"))
                var httpURLConnection: HttpURLConnection? = null
                var outputStream: Closeable? = null
                try {
                    threadTracker.tagThreadStats(Thread.currentThread())
                    // Every upload thread waits here so that all threads start writing together.
                    // If another thread breaks the barrier, this one ends through the
                    // BrokenBarrierException handler.
                    runner.startBarrier.await()
                    runner.logEvent("THREAD_STARTED", *threadTags)
                    httpURLConnection = uploadTarget.openConnection()
                    // 1048576 bytes (1 MiB) per chunk when large chunks are enabled, otherwise
                    // 1024 bytes (1 KiB).
                    val chunkSize = if (runner.useLargeChunks()) 1048576 else 1024
                    runner.setChunkSize(httpURLConnection, if (runner.useLargeChunks()) 1048576 else 1024)
                    runner.applyHeaders(httpURLConnection)
                    runner.applyTimeouts(httpURLConnection)
                    // Only the first thread past this point records the start time, so the
                    // measurement begins when the earliest connection is set up and later threads
                    // cannot reset it.
                    if (!runner.started.getAndSet(true)) {
                        runner.startTime = runner.now()
                    }
                    val stream = UploadTestRunner.openOutputStream(httpURLConnection)
                    outputStream = stream
                    UploadTestRunner.writeRequestHeader(uploadTarget, stream)
                    runner.writeBody(stream, chunkSize, this.target as UploadCallback)
                    // Once the shared threshold flag is set, the response is not read; that thread
                    // finishes as soon as its body has been written.
                    if (!thresholdReached.get()) {
                        UploadTestRunner.readResponse(runner, uploadTarget, httpURLConnection)
                    } else {
                        runner.logEvent("UPLOAD_THRESHOLD_REACHED", *threadTags)
                    }
                } catch (e: InterruptedException) {
                    runner.onError(e)
                } catch (e: IOException) {
                    runner.onError(e)
                } catch (e: BrokenBarrierException) {
                    runner.onError(e)
                } catch (e: IllegalArgumentException) {
                    runner.onError(e)
                } catch (e: Exception) {
                    val reporter = runner.errorReporter
                    if (reporter is ErrorHandler) {
                        reporter.captureMessage("Upload speed unknown error: $e")
                    }
                    runner.onError(e)
                } finally {
                    threadTracker.untagThreadStats(Thread.currentThread())
                    outputStream?.closeQuietly()
                    httpURLConnection?.disconnect()
                }
                runner.logEvent("THREAD_FINISHED", *threadTags)
                // When the threshold was reached, a follow-up timer task that stops the test is
                // started on a fresh Timer thread with no delay, so this upload thread, which the
                // stop interrupts, does not run it.
                if (thresholdReached.get()) {
                    Timer().schedule(timerTask { runner.stopTest() }, 0L)
                }
            }
            12 -> addPerformanceViews()
            // Core's RequestExecutor reply: any exception from the callable is swallowed, and a
            // null result is posted to the handler instead, so the holder always gets a message.
            13 -> {
                var result: Any? = null
                try {
                    result = (this.payload as Callable<*>).call()
                } catch (ignored: Exception) {
                }
                val resultHolder = this.target as Consumer<Any?>
                (this.owner as Handler).post { resultHolder.accept(result) }
            }
        }
    }

    private fun addPerformanceViews() {
        val gridLayout = this.target as GridLayout
        val appPerformanceFragment = this.owner as AppPerformanceFragment
        val layoutInflaterFrom = LayoutInflater.from(appPerformanceFragment.getContext())
        val map = this.payload as HashMap<PerformanceSummary, PerformanceRating>
        // Adds one tile per summary, in the map's iteration order, which a HashMap does not
        // guarantee.
        for (performanceSummary in map.keys) {
            val linearLayout = layoutInflaterFrom.inflate(R.layout.app_performance_single_activity, null) as LinearLayout
            var circularTextView = linearLayout.findViewById<CircularTextView>(R.id.ctvPerformance)
            val textView = linearLayout.findViewById<TextView>(R.id.tvActivity_name)
            circularTextView.setPerformance(map[performanceSummary])
            circularTextView.setStyle(true)
            val resourceId = ResourceLookup.getResourceId(performanceSummary.name.lowercase(Locale.getDefault()), String::class.java, appPerformanceFragment.getContext())
            // A resource id below 1 means no string resource was found for the lowercased name, so
            // the raw name is shown instead.
            if (resourceId < 1) {
                textView.setText(performanceSummary.name)
            } else {
                textView.setText(resourceId)
            }
            gridLayout.addView(linearLayout)
            val layoutParams = linearLayout.getLayoutParams() as GridLayout.LayoutParams
            // The width divides the grid width evenly by the column count. A grid that has not
            // been laid out yet reports a width of 0.
            layoutParams.width = gridLayout.getWidth() / appPerformanceFragment.columnCount
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.bottomMargin = AppUtils.dpToPx(appPerformanceFragment.getContext(), 8)
            layoutParams.topMargin = AppUtils.dpToPx(appPerformanceFragment.getContext(), 8)
            linearLayout.setLayoutParams(layoutParams)
            linearLayout.invalidate()
            val gridHeight = appPerformanceFragment.performanceGrid.height
            // The height listener is registered only when the container already has a measured
            // height.
            if (gridHeight > 0) {
                appPerformanceFragment.performanceGrid.viewTreeObserver.addOnGlobalLayoutListener(GridHeightLayoutListener(this, linearLayout, gridHeight, layoutParams))
            }
        }
    }
}
