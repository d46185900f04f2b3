/*
 * Builds one dependency per call, chosen by index, taking its inputs from the owning
 * ServiceLocator; any index above 6 gives a ComponentProvider around the crash reporter.
 */
package app.sdk2

import android.content.SharedPreferences
import app.components.ComponentProvider
import app.jobs.JobInputParser
import app.measurement.MeasurementRepository
import exclusion.DeviceReportingExclusionRepository
import app.trigger.NetworkBlockedTrigger
import app.trigger.ScreenUnlockDataSource

internal class ServiceFactory(
	private val owner: ServiceLocator,
	private val index: Int,
) : Function0<Any?> {
	override fun invoke(): Any? {
		when (index) {
			0 -> return ScreenUnlockDataSource(owner.screenStateSource(), owner.unlockEventSource())
			// Mode 0 is Context.MODE_PRIVATE.
			1 -> return owner.context().getSharedPreferences("excludedDevices", 0)
			2 -> return JobInputParser(owner.jobConfigSource(), owner.jobInputMapper())
			3 -> return NetworkBlockedTrigger(owner.networkStateSource())
			4 -> return owner.lazyPreferences.value as SharedPreferences
			// Index 5 wraps index 4 in a new lazy, so the preferences are fetched only when the
			// exclusion repository first uses them.
			5 -> return DeviceReportingExclusionRepository(lazy(ServiceFactory(owner, 4)))
			6 -> return MeasurementRepository(owner.measurementSource())
			else -> return ComponentProvider(owner.getCrashReporter())
		}
	}
}
