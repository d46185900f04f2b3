package app.permissions

import android.Manifest
import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import app.cities.City
import app.cities.CityLoadLambda
import banner.LocationBannerState
import config.FirebaseConfig
import filters.FilterSettings
import filters.NetworkTypeMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import locationdata.CoverageMapView
import locationdata.LocationDataSource
import app.telephony.LocationService
import settings.LocationLoadingState
import mapfilter.NetworkQueryParams
import mapstate.LocationPermissionNotGranted
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import map.LocationSettingsObserver
import repositories.CityRepository
import repositories.NetworksRepository
import base.BaseViewModel

class CoverageMapViewModel(
    private val permissionChecker: PermissionChecker,
    private val locationRepository: LocationDataSource,
    val cityRepository: CityRepository,
    private val selectedNetworkTypeMapper: NetworkTypeMapper,
    private val networkTypeRequestMapper: NetworkTypeMapper,
    private val networksRepository: NetworksRepository,
    private val locationSettingsDataSource: LocationService,
    firebaseConfig: FirebaseConfig
) : BaseViewModel(), CoverageMapView {
    /**
     * Per-screen state; startUpdates rebuilds state and adds another entry to networks on every call.
     */
    private var locating = false
    var uiState = CoverageMapUiState()
    var locationSettings = LocationLoadingState(false)
    private val networks = ArrayList<OperatorNetwork>()
    private var selectedNetworkName = "All"
    /**
     * Only the filter flag comes from remote config; the other fields start from fixed defaults.
     */
    private val filterSettings = FilterSettings(
        true, true, firebaseConfig.remoteConfig().isFilterEnabled, false, 0, "", ""
    )
    var isReady = true
    /**
     * Set while the coverage page is away (stopUpdates); a location that arrives then is kept but not
     * shown. The fragment clears it when it resumes.
     */
    var onPause = false
    /** The fragment asks this whether location is switched on. */
    val locationChecker: LocationService get() = locationSettingsDataSource
    private val locationCallback = LocationSettingsObserver(
        this, 1
    )
    override fun onLocationChanged(location: Location?) {
        // The call's result is thrown away and has no effect.
        location.toString()
        // A null location is ignored and the last known location stays in the state.
        location?.let {
            uiState.location = it
            if (!onPause) postUpdate(UiState(uiState))
        }
    }

    /**
     * Undoes startUpdates' update and settings listeners; call it before a later startUpdates to avoid double
     * registration.
     */
    override fun stopUpdates() {
        locationRepository.locationClient.removeLocationUpdates(locationRepository.locationCallback)
        locationSettingsDataSource.removeObserver(locationCallback)
        onPause = true
    }

    override fun startUpdates(context: Context) {
        // Replaces the "All" placeholder with the localized label before it is used in networks.
        selectedNetworkName = context.getString(R.string.all_operator)
        val locationPermissionGranted = permissionChecker.hasLocationPermission()
        uiState = CoverageMapUiState(
            currentLocationPermissionState(), filterSettings
        )
        postUpdate(UiState(uiState))
        locationRepository.listener = this
        // Updates are requested only with permission; the settings listener is added either way.
        if (locationPermissionGranted)
            locationRepository.startLocationUpdates()
        locationSettingsDataSource.addObserver(locationCallback)
        // Id 0 stands for the all-operators entry, so selecting id 0 shows this name.
        networks.add(OperatorNetwork(name = selectedNetworkName, networkId = 0))
        updateNetworkFilter()
        loadCities()
    }

    /**
     * Reads the bundled city list once, off the main thread, and hands it to the search field.
     */
    fun loadCities() {
        viewModelScope.launch {
            @Suppress("UNCHECKED_CAST")
            val load = CityLoadLambda(this@CoverageMapViewModel, null) as suspend CoroutineScope.() -> Any?
            val cities = withContext(Dispatchers.IO, load)
            @Suppress("UNCHECKED_CAST")
            postUpdate(UpdateCitiesList(ArrayList(cities as List<City>)))
        }
    }

    fun requestLocation() {
        if (permissionChecker.hasLocationPermission().not()) {
            postEvent(LocationPermissionState.requestLocationPermission)
            return
        }
        // Fetches only while location is active; otherwise just re-sends the current state.
        if (locationSettings.isLocationEnabled) {
            locationRepository.requestLocation()
        } else {
            postUpdate(UiState(uiState))
        }
    }

    fun refreshState() {
        // Recomputed first so the banner reflects permissions that changed since startUpdates.
        uiState.locationPermissionState = currentLocationPermissionState()
        postUpdate(UiState(uiState))
        requestLocation()
    }

    /**
     * Location permission was just granted (or already was): follow the location from now on and
     * show the cards that fit.
     */
    fun onLocationPermissionsGranted() {
        isReady = true
        locationRepository.startLocationUpdates()
        refreshState()
    }

    /** Offers the filter with the operators known for the part of the map last shown. */
    fun showNetworkFilter() {
        postEvent(ShowNetworkFilter(filterSettings, networks))
    }

    /**
     * Asks which operators cover the visible part of the map; the filter then lists them after
     * "All operators".
     */
    fun updateNetworkForRegion(params: NetworkQueryParams) {
        @Suppress("UNCHECKED_CAST")
        val request = params.copy(networkTypes = networkTypeRequestMapper.map(filterSettings) as List<String>)
        viewModelScope.launch {
            val found = withContext(Dispatchers.IO) { networksRepository.getNetworks(request) }
            networks.subList(1.coerceAtMost(networks.size), networks.size).clear()
            networks.addAll(found)
        }
    }

    fun updateNetworkFilter() {
        val filterSettings = filterSettings
        filterSettings.toString()
        // The cast throws if the mapper returns a non-String.
        filterSettings.networkTypeLabel = selectedNetworkTypeMapper.map(filterSettings) as String
        val selectedNumber = filterSettings.operatorId
        // Falls back to the all-operators label when no network matches the selected id.
        filterSettings.operatorName = networks.find { it.networkId == selectedNumber }?.name ?: selectedNetworkName
        uiState.filterSettings = filterSettings
        postUpdate(
            UpdateFilterSelected(filterSettings)
        )
    }
    fun currentLocationPermissionState(): LocationBannerState {
        return if (permissionChecker.hasLocationPermission()) {
            val active = locationSettings.isLocationEnabled
            // Below Android Q background location needs no separate grant, so foreground
            // permission is enough.
            if (permissionChecker.deviceSdk.isAtLeastQ.not())
                AllLocationPermissionsGranted(active)
            else if (permissionChecker.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                AllLocationPermissionsGranted(active)
            else BackgroundLocationPermissionNotGranted(active)
        } else LocationPermissionNotGranted
    }
}
