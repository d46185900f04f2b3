package app.permissions

import android.Manifest
import android.content.Context
import android.location.Location
import banner.LocationBannerState
import config.FirebaseConfig
import filters.FilterSettings
import filters.NetworkTypeMapper
import location.CoverageMapView
import location.LocationDataSource
import app.telephony.LocationService
import locationstate.LocationLoadingState
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import map.LocationSettingsObserver
import permissioncheck.PermissionChecker
import repositories.CityRepository
import repositories.NetworksRepository
import viewmodel.BaseViewModel

class CoverageMapViewModel(
    private val permissionChecker: PermissionChecker,
    private val locationRepository: LocationDataSource,
    private val cityRepository: CityRepository,
    private val selectedNetworkTypeMapper: NetworkTypeMapper,
    private val networkTypeRequestMapper: NetworkTypeMapper,
    private val networksRepository: NetworksRepository,
    private val locationSettingsDataSource: LocationService,
    firebaseConfig: FirebaseConfig
) : BaseViewModel(), CoverageMapView {
    /**
     * Per-screen state; start rebuilds state and adds another entry to networks on every call.
     */
    private var locating = false
    private var state = CoverageMapUiState()
    private var locationState = LocationLoadingState(false)
    private val networks = ArrayList<OperatorNetwork>()
    private var selectedNetworkName = "All"
    /**
     * Only the filter flag comes from remote config; the other fields start from fixed defaults.
     */
    private val filterSettings = FilterSettings(
        true, true, firebaseConfig.remoteConfig().isFilterEnabled, false, 0, "", ""
    )
    private var ready = true
    private val locationCallback = LocationSettingsObserver(
        this
    )
    override fun onLocationChanged(location: Location?) {
        // The call's result is thrown away and has no effect.
        location.toString()
        // A null location is ignored and the last known location stays in the state.
        location?.let {
            state.location = it
            updateState(UiState(state))
        }
    }

    /**
     * Undoes start's update and settings listeners; call it before a later start to avoid double
     * registration.
     */
    override fun stop() {
        locationRepository.locationClient.removeLocationUpdates(locationRepository.updatesCallback)
        locationSettingsDataSource.removeListener(locationCallback)
    }

    override fun start(context: Context) {
        // Replaces the "All" placeholder with the localized label before it is used in networks.
        selectedNetworkName = context.getString(R.string.all_operator)
        val locationPermissionGranted = permissionChecker.hasLocationPermission()
        state = CoverageMapUiState(
            currentLocationState(), filterSettings
        )
        updateState(UiState(state))
        locationRepository.listener = this
        // Updates are requested only with permission; the settings listener is added either way.
        if (locationPermissionGranted)
            locationRepository.startLocationUpdates()
        locationSettingsDataSource.addListener(locationCallback)
        // Id 0 stands for the all-operators entry, so selecting id 0 shows this name.
        networks.add(OperatorNetwork(name = selectedNetworkName, id = 0))
        updateNetworkFilter()
    }

    fun requestLocation() {
        if (permissionChecker.hasLocationPermission().not()) {
            sendEvent(LocationPermissionState)
            return
        }
        // Fetches only while location is active; otherwise just re-sends the current state.
        if (locationState.isActive) {
            locationRepository.fetchLocation()
        } else {
            updateState(UiState(state))
        }
    }

    fun refreshState() {
        // Recomputed first so the banner reflects permissions that changed since start.
        state.locationBannerState = currentLocationState()
        updateState(UiState(state))
        requestLocation()
    }

    fun updateNetworkFilter() {
        val filterSettings = filterSettings
        filterSettings.toString()
        // The cast throws if the mapper returns a non-String.
        filterSettings.selectedNetworkTypeDisplay = selectedNetworkTypeMapper.map(filterSettings) as String
        val selectedNumber = filterSettings.selectedNetworkId
        // Falls back to the all-operators label when no network matches the selected id.
        filterSettings.selectedNetworkName = networks.find { it.id == selectedNumber }?.name ?: selectedNetworkName
        state.filterSettings = filterSettings
        updateState(
            UpdateFilterSelected(filterSettings)
        )
    }
    fun currentLocationState(): LocationBannerState {
        return if (permissionChecker.hasLocationPermission()) {
            val active = locationState.isActive
            // Below Android Q background location needs no separate grant, so foreground
            // permission is enough.
            if (permissionChecker.deviceSdk.isAtLeastAndroidQ().not())
                AllLocationPermissionsGranted(active)
            else if (permissionChecker.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                AllLocationPermissionsGranted(active)
            else BackgroundLocationPermissionNotGranted(active)
        } else LocationDefaults
    }
}
