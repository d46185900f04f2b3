/*
 * Drives the map screen. startUpdates builds fresh state, posts it, subscribes to location fixes
 * and settings changes, and loads header stats; stopUpdates removes both subscriptions, so the two
 * calls are paired. Fixes and settings changes edit the one uiState object in place and repost it,
 * and the filter is reread from preferences on each use.
 */
package map

import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import app.map2.MapFilter
import app.map2.MonsterPreferences
import app.speedtest2.SpeedTestRepository
import app.telephony.LocationService
import app.ui.TimeRange
import base.BaseViewModel
import kotlinx.coroutines.launch
import locationdata.CoverageMapView
import locationdata.LocationDataSource
import app.permissions.PermissionChecker
import settings.LocationLoadingState

class MapViewModel(
    val permissionChecker: PermissionChecker,
    val locationRepository: LocationDataSource,
    val locationSettingsDataSource: LocationService,
    val preferencesManager: MonsterPreferences,
    val speedtestResultPuller: SpeedTestRepository
) : BaseViewModel(), CoverageMapView {
    /**
     * While true, refreshLocation prompts for permission whenever it is missing, whatever
     * isAutoRefresh says.
     */
    var initialized = true

    var uiState = MapAndStatsUiState(selectedFilter = loadSelectedFilter())
    /**
     * Stays disabled until the observer delivers settings; startUpdates reads this before
     * attaching the observer.
     */
    var locationSettings = LocationLoadingState(isLocationEnabled = false)
    val locationSettingsObserver = LocationSettingsObserver(this, 0)

    /**
     * Undoes both subscriptions made in startUpdates.
     */
    override fun stopUpdates() {
        locationRepository.locationClient.removeLocationUpdates(locationRepository.locationCallback)
        locationSettingsDataSource.removeObserver(locationSettingsObserver)
    }

    override fun startUpdates(context: Context) {
        val hasPermissions = permissionChecker.hasLocationPermission()
        // A new object rather than an edit, so a location from an earlier session is dropped.
        uiState =
            MapAndStatsUiState(
                locationPermissionsGranted = hasPermissions,
                selectedFilter = loadSelectedFilter(),
                locationEnabled = locationSettings.isLocationEnabled
            )

        postUpdate(UiState(uiState))

        // Registered even without permission, but fixes are only requested when permission is
        // held.
        locationRepository.listener = this
        if (hasPermissions) {
            locationRepository.startLocationUpdates()
        }
        loadStats()
        locationSettingsDataSource.addObserver(locationSettingsObserver)
    }

    /** Loads the header figures and posts them. */
    fun loadStats() {
        viewModelScope.launch {
            val headerStates = speedtestResultPuller.calculateHeaderStates()
            postUpdate(UpdateHeaderStats(headerStates))
        }
    }

    fun loadSelectedFilter(): MapFilter {
        // Reads the int under pref_map_filter, defaulting to 0, through the static accessor rather
        // than preferencesManager.
        val selectedFilter: MapFilter = MapFilter.getSelectedFilterFromValue(MonsterPreferences.getPreferences().getInt("pref_map_filter", 0))
        return selectedFilter
    }

    /**
     * Edits the state in place and posts nothing; the settings observer posts it afterwards.
     */
    fun updateUiState() {
        val currentState = uiState
        val filter = loadSelectedFilter()
        currentState.locationPermissionsGranted = permissionChecker.hasLocationPermission()
        currentState.locationEnabled = locationSettings.isLocationEnabled
        currentState.selectedFilter = filter

    }

    /**
     * Example: with permission granted but location disabled, nothing happens. Without permission,
     * the prompt is posted.
     */
    fun refreshLocation(isAutoRefresh: Boolean) {
        val hasPermissions = permissionChecker.hasLocationPermission()
        if (hasPermissions) {
            if (locationSettings.isLocationEnabled) {
                locationRepository.requestLocation()
            }
        } else if (initialized || isAutoRefresh) {
            postEvent(ShowLocationPermissionAction)
        }
    }

    override fun onLocationChanged(location: Location?) {
        location.toString()
        // Null fixes are ignored.
        location?.let {
            val currentState = uiState
            currentState.location = it
            postUpdate(UiState(currentState))
        }
    }

    fun loadStatsForFilter() {
        when (loadSelectedFilter()) {
            MapFilter.ALL -> viewModelScope.launch {
                // This is a cutoff timestamp, not a duration. For example, if now is 10,000 and
                // ALL_TIME is 4,000 long, the call returns tests since 6,000.
                val timeRange = System.currentTimeMillis() - TimeRange.ALL_TIME.lengthMillis
                postUpdate(UpdateMarkers(speedtestResultPuller.getSpeedTestsSince(timeRange)))
            }

            MapFilter.BEST -> viewModelScope.launch {
                // The single best or worst result is wrapped as a one-element list so all filters
                // share one marker update; with no tests the list is empty.
                postUpdate(UpdateMarkers(listOfNotNull(speedtestResultPuller.getMaxSpeedTest())))
            }

            MapFilter.WORST -> viewModelScope.launch {
                // Same one-element or empty list as BEST, but using the minimum result.
                postUpdate(UpdateMarkers(listOfNotNull(speedtestResultPuller.getMinSpeedTest())))
            }
        }
    }
}
