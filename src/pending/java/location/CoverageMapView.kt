/*
 * A contract for following the location. BaseFragment calls start and stop as its page shows and
 * goes, and LocationDataSource reports fixes through onLocationChanged.
 */
package location

import android.content.Context
import android.location.Location

/**
 * A view model that follows the device's location while its page is shown: start when the page
 * shows, stop when it goes, and each new location in between.
 */
interface CoverageMapView {
    fun start(context: Context)

    fun stop()

    fun onLocationChanged(location: Location?)
}
