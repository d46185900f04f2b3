package app.sdk2

import android.os.Build

class DeviceSdk(
	minApiLevel: Int,
) {
	val sdkVersion = Build.VERSION.SDK_INT
	/**
	 * The inner check can never be true inside the outer branch, so on BAKLAVA and above this is
	 * always SDK_INT_FULL and below it is null. BAKLAVA is API 36 and SDK_INT_FULL is read by name,
	 * as the platform jar compiled against here is API 35 and has neither.
	 */
	val fullSdkVersion: Int? =
		if (sdkVersion >= 36) {
			if (sdkVersion < 36) {
				sdkVersion * 100000
			} else {
				Build.VERSION::class.java.getField("SDK_INT_FULL").getInt(null)
			}
		} else {
			null
		}
	val scheduledTestEnabled = true
	/**
	 * The isAtLeast checks read the level captured at construction; minApiLevel is accepted but
	 * never used.
	 */
	val isAtLeastM get() = sdkVersion >= Build.VERSION_CODES.M

	val isAtLeastN get() = sdkVersion >= Build.VERSION_CODES.N

	val isAtLeastO get() = sdkVersion >= Build.VERSION_CODES.O

	val isAtLeastP get() = sdkVersion >= Build.VERSION_CODES.P

	val isAtLeastQ get() = sdkVersion >= Build.VERSION_CODES.Q

	val isAtLeastR get() = sdkVersion >= Build.VERSION_CODES.R

	val isAtLeastS get() = sdkVersion >= Build.VERSION_CODES.S

	val isAtLeastT get() = sdkVersion >= Build.VERSION_CODES.TIRAMISU

	val isAtLeastU get() = sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

	val isAtLeastV get() = sdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM

	// UsageStatsManager.isAppInactive is there from M on.
	fun canCheckAppInactive() = isAtLeastM
}
