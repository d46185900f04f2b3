/*
 * Sets up the test details map once it is ready. It stores the map in the activity's MarkerUtils,
 * installs a marker click listener, applies the raw map_style, and turns off the toolbar and all
 * gestures so the map stays static. It then adds the test result's marker and animates the camera
 * to it. Each step after storing the map checks mapHelper.map for null, so a null map skips them,
 * while the style load, marker and camera calls still run.
 */
package app.ui.listeners2;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.MapStyleOptions;

import app.map2.MarkerClickConsumer;
import app.map2.MarkerUtils;
import app.util.Logger2;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

/**
 * Callback when map is ready.
 */
public final class TestMapReadyCallback implements OnMapReadyCallback {
    public final TestDetailsActivity activity;

    public TestMapReadyCallback(TestDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        TestDetailsActivity activity = this.activity;

        MarkerUtils mapHelper = activity.mapHelper;
        if (googleMap != null) {
            // The map must be stored here first, because every later step reads it back through
            // mapHelper.map.
            mapHelper.map = googleMap;

            UiSettings mapSettings = googleMap.getUiSettings();
            mapSettings.setRotateGesturesEnabled(false);

            mapHelper.map.setOnMarkerClickListener(new MarkerClickConsumer());
        }

        MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_style);
        GoogleMap styledMap = activity.mapHelper.map;
        if (styledMap != null) {
            try {
                // A style that fails to apply is logged under the "GoogleMapManager" tag instead
                // of stopping setup, so the marker and camera steps still run.
                styledMap.setMapStyle(style);
            } catch (Exception e) {
                Logger2.logErrorWithTag(e, "GoogleMapManager");
            }
        }
        if (activity.mapHelper.map != null) {
            UiSettings settings = activity.mapHelper.map.getUiSettings();
            settings.setScrollGesturesEnabled(false);
        }
        if (activity.mapHelper.map != null) {
            UiSettings settings = activity.mapHelper.map.getUiSettings();
            settings.setZoomGesturesEnabled(false);
        }
        if (activity.mapHelper.map != null) {
            UiSettings settings = activity.mapHelper.map.getUiSettings();
            settings.setMapToolbarEnabled(false);
            // setAllGesturesEnabled(false) also covers rotate, scroll and zoom, which the earlier
            // calls had already disabled one by one.
            settings.setAllGesturesEnabled(false);
        }

        if (activity.mapHelper.map != null) {
            UiSettings settings = activity.mapHelper.map.getUiSettings();
            settings.setAllGesturesEnabled(false);
        }
        // Runs after the map has been stored and configured, so the marker is drawn on the styled,
        // static map.
        activity.mapHelper.addMarker(activity.speedTestResult, 0f);
        activity.mapHelper.animateCameraTo(activity.speedTestResult, 500);
    }
}
