/*
 * Mutable screen state for the coverage map: the permission banner state, the filter settings and
 * the last known location. Equality and hashing cover all three fields. Location is one of them,
 * even though it is set after construction rather than passed in.
 */
package app.permissions

import android.location.Location
import banner.LocationBannerState
import filters.FilterSettings
import mapstate.LocationPermissionNotGranted

class CoverageMapUiState(
    var locationPermissionState: LocationBannerState = LocationPermissionNotGranted,
    var filterSettings: FilterSettings? = null
) {
    /**
     * Starts null because it is not a constructor argument. onLocationChanged in
     * CoverageMapViewModel assigns it when a location arrives.
     */
    var location: Location? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoverageMapUiState) return false
        if (locationPermissionState != other.locationPermissionState) return false
        if (location != other.location) return false
        if (filterSettings != other.filterSettings) return false

        return true
    }

    override fun hashCode(): Int {
        var result = locationPermissionState.hashCode()
        // A null location or a null filter contributes 0 to the hash.
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (filterSettings?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CoverageMapUiState(locationPermissionState=$locationPermissionState, location=$location, filterSettings=$filterSettings)"
    }
}
