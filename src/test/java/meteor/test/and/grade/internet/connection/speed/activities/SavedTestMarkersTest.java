/*
 * Robolectric tests of how saved speed tests appear on maps: the map tab's markers with its best
 * and worst filters, the markers after the activity is made again, and a rename on the test
 * details screen. Tests write rows straight through the DAO, then build the activities, which read
 * those rows off the main thread. idleUntil alternates looper time with real sleeps until a
 * condition holds or its cap runs out. The database singleton is closed both before and after each
 * test, and Koin is stopped after.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.map.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import speedtest.db.SpeedTestDao;

@RunWith(RobolectricTestRunner.class)
public class SavedTestMarkersTest {

    // An earlier test's work off the main thread (the details screen writes the rated apps) may
    // have opened the history's database again after it was closed, so it is closed first too
    @Before
    public void closeDatabase() {
        // The same reset as tearDown's first step, run before the test so that it starts with no
        // open instance.
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
    }

    @After
    public void tearDown() {
        // Reused, so both ends of a test reset the database the same way.
        closeDatabase();
        GlobalContext.INSTANCE.stopKoin();
    }

    // Saved as the speed-test tab saves a finished test
    private static long save(String name, double latitude, double longitude, long download) {
        SpeedTestResult result = new SpeedTestResult();
        result.name = name;
        result.time = System.currentTimeMillis();
        result.latitude = latitude;
        result.longitude = longitude;
        // Latency and upload are fixed; only name, place and download differ between rows, and
        // download decides best and worst.
        result.latency = 30;
        result.downloadSpeed = download;
        result.uploadSpeed = 5000;
        SpeedTestDao dao = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).speedTestDao();
        // Returns the new row's id, which the rename test passes to the details screen.
        return dao.insertSpeedTest(result);
    }

    // The saved tests are read off the main thread, so the main looper runs until they arrive
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms looper time plus a 20 ms real sleep, about 8 s of real time,
        // before giving up.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Checked again after the loop, so a timeout fails here with the condition still false.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theMapShowsAMarkerPerPlacedTestAndBestAndWorstKeepOne() throws InterruptedException {
        save("Home", 51.50, -0.12, 20000);
        // Latitude and longitude of 0 count as no place: four rows are saved and the tests counter
        // reads 4, yet only three markers are drawn.
        save("No place", 0d, 0d, 30000);
        save("Work", 51.60, -0.20, 60000);
        save("Park", 51.40, -0.05, 5000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.tabLayout.getTabAt(1).select();
        // Tag f1 is the map tab's page.
        MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("f1");
        TextView tests = map.requireView().findViewById(R.id.tvTopStatsTestsValue);
        // Waits until the presenter has its map, three markers and a count of 4, all of which
        // arrive at different times.
        idleUntil(() -> map.getMapPresenter().map != null && map.getMapPresenter().map.markers.size() == 3
                && "4".contentEquals(tests.getText()));

        // Kept so that both filters are checked against the same map instance.
        GoogleMap googleMap = map.getMapPresenter().map;
        map.requireView().findViewById(R.id.tvBestResult).performClick();
        idleUntil(() -> googleMap.markers.size() == 1);
        // Best is Work, the highest download at 60000.
        assertEquals("Work", ((SpeedTestResult) googleMap.markers.get(0).getTag()).name);
        map.requireView().findViewById(R.id.tvWorstResult).performClick();
        // Worst is Park at 5000; the wait is on the name because the marker count is 1 both before
        // and after the switch.
        idleUntil(() -> "Park".equals(((SpeedTestResult) googleMap.markers.get(0).getTag()).name));
        assertEquals(1, googleMap.markers.size());
    }

    @Test
    public void aMapTabMadeAgainPutsTheMarkersOnItsOwnMap() throws InterruptedException {
        save("Home", 51.50, -0.12, 20000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().tabLayout.getTabAt(1).select();
        MapFragment first = (MapFragment) controller.get().getSupportFragmentManager().findFragmentByTag("f1");
        idleUntil(() -> first.getMapPresenter().map != null && first.getMapPresenter().map.markers.size() == 1);
        // Kept so the recreated tab's map can be told apart from this one.
        GoogleMap old = first.getMapPresenter().map;

        // the screen is made again, as after a rotation: the tab's new view has a map of its own
        controller.recreate();
        controller.get().tabLayout.getTabAt(1).select();
        MapFragment again = (MapFragment) controller.get().getSupportFragmentManager().findFragmentByTag("f1");
        // The marker must land on a map other than the old one; markers on the old map no longer
        // count.
        idleUntil(() -> again.getMapPresenter().map != old && again.getMapPresenter().map.markers.size() == 1);
    }

    @Test
    public void aRenameWithDoneIsSavedAndTheScreenStays() throws InterruptedException {
        long id = save("Home", 51.50, -0.12, 20000);
        // SPEEDTEST_ID tells the details screen which saved row to load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestDetailsActivity.class).putExtra("SPEEDTEST_ID", id);
        TestDetailsActivity activity = Robolectric.buildActivity(TestDetailsActivity.class, intent).setup().get();
        // A second of looper time lets the row load and its marker be placed before editing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The edit menu item shows the name field.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_edit_test_name);
        EditText name = activity.findViewById(R.id.etName);
        name.setText("Office");
        // Done on the keyboard is what saves the rename.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // The marker's tag changes at once, on the main thread.
        Marker marker = activity.mapHelper.map.markers.get(0);
        assertEquals("Office", ((SpeedTestResult) marker.getTag()).name);
        // Done must not close the screen.
        assertFalse(activity.isFinishing());
        SpeedTestDao dao = SpeedTestDatabase.getInstance(activity).speedTestDao();
        // The database write happens off the main thread, so it is polled.
        idleUntil(() -> "Office".equals(dao.getSpeedTestById(id).name));
    }
}
