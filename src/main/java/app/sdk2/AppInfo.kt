/*
 * Collects the host app's package name, version code, target and minimum SDK, and Kotlin version
 * once at construction, reading them through AppUtils and the Context; the Q and S flags compare
 * the app's target SDK, not the device's SDK.
 */
package app.sdk2

import android.content.Context
import app.executors.AppUtils
import kotlin.KotlinVersion

class AppInfo(
	private val context: Context,
	deviceSdk: DeviceSdk,
) {
	var packageName: String
	private var versionCode: Long? = null
	private var targetSdkVersion: Int? = null
	val isAndroidQPlus: Boolean
	val isAndroidSPlus: Boolean
	var installTimeMillis: Long
	val kotlinVersion: String
	val minSdkVersion: Int?

	init {
		packageName = context.getPackageName()
		versionCode = AppUtils.getAppVersionCode(context)
		targetSdkVersion = AppUtils.getTargetSdkVersion(context)
		isAndroidQPlus = getTargetSdkVersion() >= 29
		isAndroidSPlus = getTargetSdkVersion() >= 31
		getTargetSdkVersion()
		installTimeMillis = -1L
		kotlinVersion = KotlinVersion.CURRENT.toString()
		// ApplicationInfo.minSdkVersion exists from API 24 (N) on, so older devices get null here.
		minSdkVersion =
			if (deviceSdk.isAtLeastN) {
				context.getApplicationInfo().minSdkVersion
			} else {
				null
			}
	}

	/**
	 * Returns the cached code and asks AppUtils again only while the stored value is -1;
	 * getTargetSdkVersion follows the same rule.
	 */
	fun getVersionCode(): Long {
		if (versionCode == -1L) {
			versionCode = AppUtils.getAppVersionCode(context)
		}
		return versionCode!!
	}

	fun getTargetSdkVersion(): Int {
		if (targetSdkVersion == -1) {
			targetSdkVersion = AppUtils.getTargetSdkVersion(context)
		}
		return targetSdkVersion!!
	}
}
