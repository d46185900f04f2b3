package exclusion

/**
 * The devices excluded from crash reporting, kept in the SDK's "excludedDevices" preferences,
 * which are read on first use.
 */
class DeviceReportingExclusionRepository(val preferences: Lazy<Any?>)
