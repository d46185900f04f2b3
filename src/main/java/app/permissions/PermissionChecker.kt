/*
 * Answers each permission question through ContextCompat. The Wi-Fi check picks by API level
 * between the fine-location check and the combined location check. The multi-permission check asks
 * each permission in turn, stops at the first one denied, and gives true for an empty list.
 */
package app.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

import app.sdk2.DeviceSdk

/**
 * Holds what the app's permission checks are asked through: the context and the device's API
 * level, which decides the permissions that exist. SdkManager and the Koin graph are handed one.
 */
class PermissionChecker(
    val context: Context,
    val deviceSdk: DeviceSdk
) {

    /**
     * True when coarse or fine location is granted; below Android 6 permissions are granted at
     * install, so it is always true there. The map's my-location layer needs one of them.
     */
    fun hasLocationPermission(): Boolean {
        // When isAtLeastM is false, nothing is checked. Below Q the Wi-Fi scan check falls back to
        // this method, so it is also true then.
        if (!deviceSdk.isAtLeastM) return true
        // Fine location is asked first; coarse is asked only when fine is denied.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /** True when the one permission is granted; the coverage map asks this of background location. */
    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Wi-Fi scan results need fine location from Android 10 on, and either location before. */
    fun hasWifiScanPermission(): Boolean =
        if (deviceSdk.isAtLeastQ) hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) else hasLocationPermission()

    /** True when every one of the permissions is granted. */
    fun hasPermissions(vararg permissions: String): Boolean = permissions.all { hasPermission(it) }
}
