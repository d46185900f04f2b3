/*
 * Mutable map screen state, posted inside UiState updates and edited in place.
 */
package map

import android.location.Location
import app.map2.MapFilter

data class MapAndStatsUiState(
    var locationPermissionsGranted: Boolean = false,
    var locationEnabled: Boolean = false,
    var location: Location? = null,
    var selectedFilter: MapFilter
)
