package app.sdk2

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

import app.config2.ScheduledTaskQueue
import io.sentry.internal.debugmeta.c_2

open class SdkThreadFactory(
	private val prefix: String,
	private val sdkExceptionHandler: SdkExceptionHandler,
	private val configRepository: c_2,
) : ThreadFactory {
	override fun newThread(runnable: Runnable): Thread {
		val thread = Thread(runnable)
		// The counter is shared across all factories, so names are unique per process but not
		// consecutive per prefix.
		thread.name = prefix + threadCounter.getAndIncrement()
		// The configuration decides whether worker threads get the SDK's crash handler
		if ((configRepository.t as ScheduledTaskQueue).sdkConfig.generalSettings.exceptionHandlerMode == 2) {
			thread.uncaughtExceptionHandler = sdkExceptionHandler
		}
		return thread
	}

	companion object {
		private val threadCounter = AtomicInteger(1)
	}
}
