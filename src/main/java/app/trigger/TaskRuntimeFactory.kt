package app.trigger

import android.os.Bundle

import app.bridge.IntentFactory
import app.sdk2.ServiceLocator
import app.service.IntentAction

/**
 * What the SDK does when the collection consent changes, chosen by mode: 6 starts its monitoring
 * (consent granted), 7 stops its service (consent withdrawn).
 */
class TaskRuntimeFactory(
	private val serviceLocator: ServiceLocator,
	private val mode: Int,
) : Runnable {
	override fun run() {
		val context = serviceLocator.context()
		when (mode) {
			6 -> {
				val extras = Bundle()
				extras.putString("EXECUTION_TYPE", IntentAction.START_MONITORING.name)
				IntentFactory.start(context, extras)
			}
			else -> IntentFactory.stop(context)
		}
	}
}
