/*
 * Runs tasks on a thread pool that grows as needed and sends each failure a task ends with to the
 * DiagnosticReporter, including failures stored inside Futures; close shuts the pool down and
 * blocks until it has terminated.
 */
package app.sdk2

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.Future
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import app.diagnostics.DiagnosticReporter
import app.errors.ErrorHandler

/**
 * With 0 core threads and a SynchronousQueue, each task goes to an idle thread or a new one, and
 * idle threads end after 60 seconds.
 */
class ReportingThreadPool(
	private val reporter: ErrorHandler,
	threadFactory: ThreadFactory,
) : ThreadPoolExecutor(
		0,
		Integer.MAX_VALUE,
		60L,
		TimeUnit.SECONDS,
		SynchronousQueue<Runnable>(),
		threadFactory,
	),
	AutoCloseable {
	override fun afterExecute(
		runnable: Runnable?,
		throwable: Throwable?,
	) {
		super.afterExecute(runnable, throwable)
		var t = throwable
		// A task given through submit is a FutureTask that keeps its exception, so throwable is
		// null here; get() on the done future rethrows it as an ExecutionException, and the cause
		// of that exception is reported.
		if (t == null && runnable is Future<*>) {
			try {
				val future = runnable as Future<*>
				if (future.isDone) {
					future.get()
				}
			} catch (e: CancellationException) {
				t = e
			} catch (e: ExecutionException) {
				t = e.cause
			} catch (e: InterruptedException) {
				// An interrupt only restores the flag and reports nothing.
				Thread.currentThread().interrupt()
			} catch (e: Exception) {
				t = e
			}
		}
		if (t != null && t !is CancellationException) {
			(reporter as DiagnosticReporter).captureThrowable(t)
		}
	}

	@Override
	override fun close() {
		if (this != ForkJoinPool.commonPool()) {
			var terminated = this.isTerminated
			if (!terminated) {
				this.shutdown()
				var interrupted = false
				// Waits again until awaitTermination returns true; the first interrupt switches to
				// shutdownNow, and the flag is set again once the pool has terminated.
				while (!terminated) {
					try {
						terminated = this.awaitTermination(1L, TimeUnit.DAYS)
					} catch (e: InterruptedException) {
						if (!interrupted) {
							this.shutdownNow()
							interrupted = true
						}
					}
				}
				if (interrupted) {
					Thread.currentThread().interrupt()
				}
			}
		}
	}
}
