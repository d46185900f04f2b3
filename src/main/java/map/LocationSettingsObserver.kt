/*
 * Routes each LocationLoadingState into one of two view models: type 0 treats owner as a
 * MapViewModel and reposts its full state, while any other type treats owner as a
 * CoverageMapViewModel and refreshes only its permission state. Owner must match type, or the cast
 * throws.
 */
package map

import androidx.lifecycle.Observer
import app.permissions.CoverageMapViewModel
import base.BaseViewModel
import settings.LocationLoadingState

// Applies location settings changes to the owning view model; type selects which one.
class LocationSettingsObserver(val owner: BaseViewModel, val type: Int) : Observer<LocationLoadingState> {
    override fun onChanged(locationSettings: LocationLoadingState) {
        when (type) {
            0 -> {
                val mapViewModel = owner as MapViewModel
                mapViewModel.locationSettings = locationSettings
                // Must follow the assignment above, because updateUiState reads locationEnabled
                // from the new settings.
                mapViewModel.updateUiState()
                mapViewModel.postUpdate(UiState(mapViewModel.uiState))
            }
            else -> {
                val viewModel = owner as CoverageMapViewModel
                viewModel.locationSettings = locationSettings
                val uiState = viewModel.uiState
                val displayState = viewModel.currentLocationPermissionState()
                uiState.locationPermissionState = displayState
                viewModel.postUpdate(app.permissions.UiState(viewModel.uiState))
            }
        }
    }
}
