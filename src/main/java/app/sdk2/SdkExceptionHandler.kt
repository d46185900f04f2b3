/*
 * Handles uncaught exceptions by reporting them to the DiagnosticReporter and, for the first crash
 * only, stopping the SDK service and, when GDPR consent is given, starting it again with a
 * START_MONITORING bundle.
 */
package app.sdk2

import android.content.Context
import android.os.Bundle

import java.util.concurrent.atomic.AtomicBoolean

import app.diagnostics.DiagnosticReporter
import app.errors.ErrorHandler
import app.consent.GdprConsentStore
import insets.EdgeToEdgeHelper
import app.service.IntentAction
import app.bridge.IntentFactory

class SdkExceptionHandler(
	private val context: Context,
	private val reporter: ErrorHandler,
	private val privacyRepository: GdprConsentStore,
) : Thread.UncaughtExceptionHandler {
	override fun uncaughtException(
		thread: Thread,
		exception: Throwable,
	) {
		val diagnosticReporter = reporter as DiagnosticReporter
		diagnosticReporter.captureThrowable(exception)
		// Only the first crash attempts to restart the SDK
		if (!restartInProgress.getAndSet(true)) {
			try {
				IntentFactory.stop(context)
				// Without consent the service stays stopped after the crash.
				if (privacyRepository.isGdprConsentGiven()) {
					ServiceLocator.sdkComponent.serviceStarter()
					val bundle = Bundle()
					EdgeToEdgeHelper.putEnum(
						bundle,
						"EXECUTION_TYPE",
						IntentAction.START_MONITORING,
					)
					IntentFactory.start(context, bundle)
				}
			} catch (e: Exception) {
				// A failed restart is reported rather than thrown, so the handler still reaches
				// the interrupt below.
				diagnosticReporter.captureExceptionWithMessage(e, "SdkExceptionHandler:Exception occurred when restarting the SDK")
			}
		}
		thread.interrupt()
	}

	companion object {
		/**
		 * Shared by every handler instance and never set back to false in this class, so later
		 * crashes are only reported.
		 */
		private val restartInProgress = AtomicBoolean(false)
	}
}
