/*
 * Drives MainActivity's coverage tab under Robolectric against a local CoverageTileServer. It
 * covers the camera after a location grant, a city pick and the locate-me button, the operator and
 * network-type filter dialog, and tile drawing by CoverageTileProvider under a FilterSettings.
 * setUp starts the server on a free port, and CoverageSettings.pointAt registers the provider and
 * operator repository over it; tearDown stops it and clears the database singleton and Koin.
 * openCoverageTab plants the GPS fix and opens the tab. settles() runs the main looper until
 * posted work is done, so camera checks see the final position.
 */
package coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.cities.City;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import coveragetiles.CoverageTileServer;
import filters.FilterSettings;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import tiles.CoverageTileProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The coverage tab against the coverage stand-in, with the device's fix at 48.2082,16.3738. */
@RunWith(RobolectricTestRunner.class)
public class CoverageMapFragmentTest {
    private CoverageTileServer server;

    @Before
    public void setUp() throws Exception {
        server = CoverageTileServer.start(0);
        // Must run after Robolectric has started the Application, and with it Koin, and before the
        // tab opens, so the map's provider and operator source are built against this server.
        CoverageSettings.pointAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
        GlobalContext.INSTANCE.stopKoin();
    }

    /**
     * Plants a GPS fix as the last known location with location switched on. It then builds
     * MainActivity through create, start and resume and selects the third tab, whose fragment is
     * found under the tag f2.
     */
    private static CoverageMapFragment openCoverageTab() throws Exception {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locationManager).setLocationEnabled(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2082);
        fix.setLongitude(16.3738);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.tabLayout.getTabAt(2).select();
        // the operators come from the stand-in off the main thread
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return (CoverageMapFragment) activity.getSupportFragmentManager().findFragmentByTag("f2");
    }

    // Runs the main looper until nothing is due for a second; false when it takes over 3000 tasks
    private static boolean settles() {
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        for (int tasks = 0; tasks < 3000; tasks++) {
            // A zero time counts as nothing queued, and a task due more than a second past the
            // looper's clock is left alone, so a far-off post does not hold the loop.
            long next = main.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > SystemClock.uptimeMillis() + 1000) return true;
            // Runs the next queued task, so delayed posts are reached one at a time within the
            // 3000 cap.
            main.runOneTask();
        }
        return false;
    }

    private static void assertCameraAt(CoverageMapFragment page, double latitude, double longitude) {
        LatLng target = page.map.getCameraPosition().target;
        assertEquals(latitude, target.latitude, 1e-6);
        assertEquals(longitude, target.longitude, 1e-6);
    }

    @Test
    public void aGrantSettlesOnTheFixAndAPickedCityStaysUntilLocateMe() throws Exception {
        CoverageMapFragment page = openCoverageTab();
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // The grant goes into the shadow Application first so the fragment's own permission checks
        // pass. The callback is then called directly, as the system would after its dialog.
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(location);
        page.onRequestPermissionsResult(10, location,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(settles());
        assertCameraAt(page, 48.2082, 16.3738);
        // Exactly one tile overlay is expected, so settling after the grant must not add a second.
        assertEquals(1, page.map.tileOverlays.size());

        // The city is picked through the search view's onItemSelected callback, and the camera
        // must stay there until the locate-me button sends it back to the fix.
        page.getBinding().getLocationSearchView().getOnItemSelected()
                .invoke(new City("Germany", "Berlin", "Berlin", "", 52.52, 13.405));
        assertTrue(settles());
        assertCameraAt(page, 52.52, 13.405);

        page.getBinding().getLocateMeButton().performClick();
        assertTrue(settles());
        assertCameraAt(page, 48.2082, 16.3738);
    }

    @Test
    public void theFilterListsTheStandInsOperatorsAndKeepsTheLastTickedType() throws Exception {
        CoverageMapFragment page = openCoverageTab();
        page.getBinding().getOperatorFilterCardView().getFirst().performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup operators = dialog.findViewById(R.id.networkRadioGroup);
        // The first entry is the all-operators string, followed by the server's three operators in
        // the order expected here.
        String[] names = {page.getString(R.string.all_operator), "Alpha Mobile", "Beta Telecom", "Gamma Net"};
        assertEquals(names.length, operators.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((RadioButton) operators.getChildAt(i)).getText().toString());
        }

        ((CheckBox) dialog.findViewById(R.id.checkBox2g)).performClick();
        // Once 2G is unticked, 4G is the only type left, so clicking it would leave none. The test
        // expects 4G to stay ticked, the error toast to appear, and the provider's filter and the
        // card's label to follow.
        CheckBox fourG = dialog.findViewById(R.id.checkBox4g);
        fourG.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fourG.isChecked());
        assertEquals(page.getString(R.string.coverage_map_unselected_network_type_error), ShadowToast.getTextOfLatestToast());
        FilterSettings filter = page.getCoverageTileProvider().getFilterSettings();
        assertFalse(filter.getShow2g3g());
        assertTrue(filter.getShow4g());
        assertEquals("4G", ((TextView) page.getBinding().getOperatorFilterCardView().getSecond()).getText().toString());
    }

    @Test
    public void aTileIsDrawnFromTheStandInsPointsOfTheFilterOnly() throws Exception {
        // The provider comes from Koin, so it is the one CoverageSettings registered over this
        // server.
        CoverageTileProvider provider = KoinJavaComponent.get(CoverageTileProvider.class);
        // zoom 15's tile of the 4G point of operator 1 at 48.2082,16.3738, which sits at pixel (97, 64)
        provider.setFilterSettings(new FilterSettings(false, true, false, false, 1, "", ""));
        Tile tile = provider.getTile(17874, 11362, 15);
        assertNotSame(TileProvider.NO_TILE, tile);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(tile.data));
        assertEquals(256, image.getWidth());
        // The alpha byte is read with an unsigned shift. It is above zero at the point's pixel and
        // zero in the tile's bottom-left corner, so only the point is drawn, not a filled tile.
        assertTrue(image.getRGB(97, 64) >>> 24 > 0);
        assertEquals(0, image.getRGB(0, 255) >>> 24);

        // the point's type, then its operator, left out
        provider.setFilterSettings(new FilterSettings(true, false, true, false, 0, "", ""));
        // When the filter leaves no point, the provider hands back the NO_TILE constant itself,
        // which assertSame checks by reference.
        assertSame(TileProvider.NO_TILE, provider.getTile(17874, 11362, 15));
        provider.setFilterSettings(new FilterSettings(false, true, false, false, 2, "", ""));
        assertSame(TileProvider.NO_TILE, provider.getTile(17874, 11362, 15));
    }
}
