package app.sdk2

import android.os.Build

internal class DeviceSdk(
	minApiLevel: Int,
) {
	val sdkVersion = Build.VERSION.SDK_INT
	/**
	 * The inner check can never be true inside the outer branch, so on BAKLAVA and above this is
	 * always SDK_INT_FULL and below it is null.
	 */
	val fullSdkVersion: Int? =
		if (sdkVersion >= Build.VERSION_CODES.BAKLAVA) {
			if (sdkVersion < Build.VERSION_CODES.BAKLAVA) {
				sdkVersion * 100000
			} else {
				Build.VERSION.SDK_INT_FULL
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
}
