/*
 * Configures a GoogleMap once it is ready, for one of two fragments chosen by kind. Kind 0 gives
 * the map to the MapFragment's mapPresenter, styles it and jumps to the default position at zoom
 * 12. It then requests location and stats from the view model. Other kinds give the map to a
 * CoverageMapFragment, apply zoom limits from its map config, and animate to the default position.
 */
package app.map

import app.map2.MarkerClickConsumer
import app.map2.MarkerUtils
import base.BaseFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MapStyleOptions
import coverage.CoverageMapFragment
import android.util.Log
import meteor.test.and.grade.internet.connection.speed.R

/** Sets up the map when it is ready: kind 0 for the map screen, any other kind for the coverage map. */
class MapReadyListener(
        private val owner: BaseFragment<*, *, *>,
        private val kind: Int
) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        when(kind) {
            0 -> {
                // Smart cast; an owner of the wrong type for kind 0 throws ClassCastException
                // here.
                owner as MapFragment
                val mapManager = owner.mapPresenter
                // Stored first because the following setup calls go through mapManager.map.
                mapManager.map = googleMap
                googleMap.uiSettings.isRotateGesturesEnabled = false
                mapManager.map?.setOnMarkerClickListener(MarkerClickConsumer())
                val style = MapStyleOptions.loadRawResourceStyle(owner.requireContext(), R.raw.map_style)
                mapManager.map?.let {
                    try {
                        // A failure to apply the style is logged, and setup then continues.
                        it.setMapStyle(style)
                    } catch (e: Exception) {
                        Log.e("GoogleMapManager", e.message, e)
                    }
                }
                mapManager.map?.moveCamera(CameraUpdateFactory.newLatLngZoom(MarkerUtils.DEFAULT_POSITION, 12f))
                val uiSettings = googleMap.uiSettings
                uiSettings.isMyLocationButtonEnabled = false
                uiSettings.isZoomControlsEnabled = false
                val permissionChecker = owner.permissionChecker.value
                if (permissionChecker.hasLocationPermission()) {
                    // The my-location layer is enabled only with permission, because the Maps SDK
                    // throws SecurityException without it.
                    googleMap.isMyLocationEnabled = true
                }
                val viewModel = owner.viewModel
                // Location and stats are requested only once the presenter holds a configured map.
                viewModel.refreshLocation(false)
                viewModel.loadStatsForFilter()
            }
            else -> {
                owner as CoverageMapFragment
                owner.map = googleMap
                // defaultZoom is kept on the owner and reused for the starting camera update
                // below.
                val config = owner.mapConfigProvider.value.getMapConfig()
                owner.defaultZoom = config.coverageDefaultZoom.toFloat()
                val minZoomLevel = config.coverageMinZoom.toFloat()
                val maxZoomLevel = config.coverageMaxZoom.toFloat()
                owner.map.setMapStyle(
                    owner.context?.let {
                        MapStyleOptions.loadRawResourceStyle(
                            it,
                            R.raw.map_style
                        )
                    })
                // The limits are set before animateCamera, so the starting zoom is held within
                // them.
                owner.map.setMinZoomPreference(minZoomLevel)
                owner.map.setMaxZoomPreference(maxZoomLevel)
                owner.map.uiSettings.isMyLocationButtonEnabled = false
                owner.map.uiSettings.isZoomControlsEnabled = false
                if (owner.permissionChecker.value.hasLocationPermission()) {
                    owner.map.isMyLocationEnabled = true
                }
                // The fragment receives camera-idle callbacks, including the one after the
                // starting animation ends.
                owner.map.setOnCameraIdleListener(owner)
                val update = CameraUpdateFactory.newLatLngZoom(MarkerUtils.DEFAULT_POSITION, owner.defaultZoom)
                owner.map.animateCamera(update)
            }
        }
    }
}
