package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import databinding.LayoutGpsSwitchedOnBinding;
import databinding.LayoutNoPermissionBinding;
import meteor.test.and.grade.internet.connection.speed.R;

@RunWith(RobolectricTestRunner.class)
public class MapScreenPartsTest {

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void mapLayoutInflatesWithTheViewsTheMapScreenLooksUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_map, null);
        int[] ids = {R.id.fabLocation, R.id.filter_buttons, R.id.layoutTopStats, R.id.mapContainerLayout,
                R.id.statsDivider, R.id.tvAllResults, R.id.tvBestResult, R.id.tvWorstResult, R.id.tvMapHeader,
                R.id.tvTopStatsTestsValue, R.id.tvTopStatsPlacesValue, R.id.tvTopStatsPercentCellValue,
                R.id.tvTopStatsPercentWifiValue};
        for (int id : ids) {
            assertNotNull(root.getResources().getResourceName(id), root.findViewById(id));
        }
        LayoutNoPermissionBinding noPermission = LayoutNoPermissionBinding.bind(root.findViewById(R.id.layoutNoPermission));
        assertEquals(View.GONE, noPermission.getRoot().getVisibility());
        assertNotNull(LayoutGpsSwitchedOnBinding.bind(root.findViewById(R.id.layoutGpsSwitchedOn)).getMessageGpsSwitchedOn());
    }

    @Test
    public void mapStandInKeepsCameraMarkersAndOverlaysAndCallsBackOnReady() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Bundle saved = new Bundle();
        MapView first = new MapView(activity);
        GoogleMap[] ready = new GoogleMap[1];
        first.getMapAsync(map -> ready[0] = map);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ready[0];
        assertNotNull(map);

        int[] idle = {0};
        map.setOnCameraIdleListener(() -> idle[0]++);
        map.setMaxZoomPreference(15f);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5, -0.1), 18f));
        assertEquals(1, idle[0]);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        assertTrue(map.getProjection().getVisibleRegion().farLeft.latitude > 51.5);

        Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(1, 2)).zIndex(3f));
        marker.setTag("result");
        TileOverlay overlay = map.addTileOverlay(new TileOverlayOptions().fadeIn(false).tileProvider((x, y, z) -> TileProvider.NO_TILE));
        assertEquals(1, map.markers.size());
        assertSame(overlay, map.tileOverlays.get(0));
        marker.remove();
        assertTrue(map.markers.isEmpty());
        map.clear();
        assertTrue(map.tileOverlays.isEmpty());

        // The camera comes back through the saved state.
        first.onSaveInstanceState(saved);
        MapView second = new MapView(activity);
        second.onCreate(saved);
        second.getMapAsync(m -> ready[0] = m);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(51.5, ready[0].getCameraPosition().target.latitude, 0d);
    }
}
