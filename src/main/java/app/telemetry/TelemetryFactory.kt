package app.telemetry

/**
 * A telemetry part that ModuleFactory makes by kind (0, 2, 8, 9, 20); no built code reads one yet.
 */
class TelemetryFactory(val kind: Int)
