/*
 * startLocationUpdates feeds periodic fixes through locationCallback, and requestLocation asks
 * once for the last fix; both deliver to listener, which is read at each delivery, so it can be
 * set or cleared at any time.
 */
package locationdata

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

/**
 * Gets the device's location for a map screen and hands each fix to [listener]. Callers check
 * the location permission before starting updates or asking for a fix.
 */
class LocationDataSource(context: Context) {
    val locationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    var listener: CoverageMapView? = null

    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // A null listener drops the fix.
            listener?.onLocationChanged(result.lastLocation)
        }
    }

    /** Asks for a fix every 10 seconds until the callback is removed. */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        // Only the interval is set; priority and other settings stay at the library's defaults.
        val request = LocationRequest.create().setInterval(UPDATE_INTERVAL_MS)
        // With the main looper, fixes reach the listener on the UI thread.
        locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
    }

    /** Hands the last known location to the listener; null when there is none yet. */
    @SuppressLint("MissingPermission")
    fun requestLocation() {
        locationClient.lastLocation.addOnSuccessListener { listener?.onLocationChanged(it) }
    }

    companion object {
        private const val UPDATE_INTERVAL_MS = 10_000L
    }
}
