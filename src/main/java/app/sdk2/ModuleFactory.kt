/*
 * Builds a new component on every invoke, chosen by the selector fixed at construction, and the
 * companion keeps one shared instance per selector so callers can pass them as providers.
 */
package app.sdk2

import app.collector.DataCollector
import app.collector.DataFormatter
import app.report.ReportFactory
import app.telemetry.TelemetryFactory
import app.telemetry.TelemetryMapper

class ModuleFactory(
	private val selector: Int,
) : Function0<Any?> {
	override fun invoke(): Any? {
		// Selectors 0 to 11 build telemetry, data and report objects, and any other value, such as
		// the 12 used by crashReportSender, goes to SdkComponent.crashReportSender().
		when (selector) {
			0 -> return TelemetryFactory(0)
			1 -> return TelemetryMapper(1)
			2 -> return TelemetryFactory(8)
			3 -> return TelemetryMapper(7)
			4 -> return TelemetryFactory(9)
			5 -> return TelemetryMapper(9)
			6 -> return DataCollector()
			7 -> return DataFormatter()
			8 -> return ReportFactory()
			9 -> return TelemetryFactory(2)
			10 -> return TelemetryFactory(20)
			11 -> return TelemetryMapper(20)
			else -> return SdkComponent.crashReportSender()
		}
	}

	/**
	 * Each name gives the built type and its argument, so telemetryFactory8 uses selector 2, which
	 * returns TelemetryFactory(8).
	 */
	companion object {
		val telemetryFactory0 = ModuleFactory(0)
		val telemetryMapper1 = ModuleFactory(1)
		val telemetryFactory8 = ModuleFactory(2)
		val telemetryMapper7 = ModuleFactory(3)
		val telemetryFactory9 = ModuleFactory(4)
		val telemetryMapper9 = ModuleFactory(5)
		val dataCollector = ModuleFactory(6)
		val dataFormatter = ModuleFactory(7)
		val reportFactory = ModuleFactory(8)
		val telemetryFactory2 = ModuleFactory(9)
		val telemetryFactory20 = ModuleFactory(10)
		val telemetryMapper20 = ModuleFactory(11)
		val crashReportSender = ModuleFactory(12)
	}
}
