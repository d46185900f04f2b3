/*
 * One callback; its location argument may be null.
 */
package locationdata

import android.location.Location

/**
 * Receives the device locations that LocationDataSource gets.
 */
interface CoverageMapView {
    fun onLocationChanged(location: Location?)
}
