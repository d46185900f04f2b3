/*
 * Gathers the last fix of each enabled provider and keeps the one with the latest time; the lookup
 * runs again on every read of lastLocation.
 */
package location

import android.content.Context
import android.location.Location
import android.location.LocationManager

/**
 * The SDK's location as its tests read it: the newest location that the device keeps, the last
 * known one of the LocationManager's enabled providers.
 */
class LocationRepository(private val context: Context) {

    // Null without a location permission or a kept location.
    val lastLocation: Location?
        get() {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return null
            return try {
                // Fixes at 1,000 and 4,000 ms give the second; no fixes give null.
                locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            } catch (e: SecurityException) {
                null
            }
        }
}
