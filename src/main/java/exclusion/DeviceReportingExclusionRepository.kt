package exclusion

import android.content.SharedPreferences

/**
 * The devices excluded from crash reporting, kept in the SDK's "excludedDevices" preferences.
 */
class DeviceReportingExclusionRepository(val preferences: SharedPreferences)
