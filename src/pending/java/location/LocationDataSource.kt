/*
 * Wraps LocationManager. startLocationUpdates registers one shared callback on every enabled
 * provider except the passive one, and fetchLocation picks the newest cached fix. Both forward to
 * whichever CoverageMapView is the listener at that moment; with no listener set, fixes are
 * dropped.
 */
package location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import app.permissions.PermissionChecker

/**
 * Follows the device's location through the platform's LocationManager and tells its listener of
 * each fix. Nothing is asked without location permission.
 */
class LocationDataSource(
    context: Context,
    private val permissionChecker: PermissionChecker
) {
    val locationClient = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    var listener: CoverageMapView? = null

    /**
     * One callback instance serves all providers, so every provider's updates reach the same
     * listener.
     */
    val updatesCallback = LocationListener { location -> listener?.onLocationChanged(location) }

    /** Network fixes are asked for every 10 s or 50 m; they are coarse enough for the map. */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        if (!permissionChecker.hasLocationPermission()) return
        for (provider in providers()) {
            // Updates are delivered on the main looper, so onLocationChanged runs on the main
            // thread.
            locationClient.requestLocationUpdates(provider, 10_000L, 50f, updatesCallback, Looper.getMainLooper())
        }
    }

    /** Hands the listener the newest last-known fix, if there is one. */
    @SuppressLint("MissingPermission")
    fun fetchLocation() {
        if (!permissionChecker.hasLocationPermission()) return
        // Among the providers that have a cached fix, the one with the largest time wins. When
        // none has one, null is still passed to the listener.
        val last: Location? = providers()
            .mapNotNull { locationClient.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
        listener?.onLocationChanged(last)
    }

    /**
     * getProviders(true) lists only enabled providers.
     */
    private fun providers(): List<String> =
        locationClient.getProviders(true).filter { it != LocationManager.PASSIVE_PROVIDER }
}
