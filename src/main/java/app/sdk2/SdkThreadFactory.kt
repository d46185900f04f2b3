/*
 * Creates threads named with the prefix plus a number from one counter that every factory instance
 * shares, so a factory with prefix "io-" may make "io-1" while another factory's next thread takes
 * 2.
 */
package app.sdk2

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

import app.config2.ConfigModel
import app.config2.ConfigRepository

open class SdkThreadFactory(
	private val prefix: String,
	private val sdkExceptionHandler: SdkExceptionHandler,
	private val configRepository: ConfigRepository,
) : ThreadFactory {
	/**
	 * The mode is read on each call, so a config change affects only threads created after it.
	 */
	override fun newThread(runnable: Runnable): Thread {
		val thread = Thread(runnable)
		thread.name = prefix + threadCounter.getAndIncrement()
		// The configuration decides whether worker threads get the SDK's crash handler
		if ((configRepository.config as ConfigModel).measurementConfig.backgroundConfig.exceptionHandlerMode == 2) {
			thread.uncaughtExceptionHandler = sdkExceptionHandler
		}
		return thread
	}

	companion object {
		private val threadCounter = AtomicInteger(1)
	}
}
