/*
 * Runs a whole speed test through the SDK's TaskService against a local SdkConfigServer. The
 * server's config is saved into the SDK, a last-known GPS location and the location permissions
 * are set, data collection is enabled, and the service is created and registered with Robolectric
 * so that binding it from the tab connects at once. Start then goes through the bound service, and
 * runUntilSaved turns the main looper one task at a time until the database and the server both
 * hold the expected number of tests. The saved row is compared with the card, the server's
 * counters and the location, and Test again must add a second row.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import app.bridge.IntentFactory;
import app.consent2.SdkManager;
import app.sdk2.ServiceLocator;
import app.speedtest2.SpeedTestFragment;
import app.ui.AppUtils;
import app.stub.SdkConfigServer;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;
import schedule.Schedule;
import task.ScheduledTask;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Start on the speed-test tab, through the SDK's task service that it binds: the manual task's jobs
 * measure against the stand-in on this machine, and their reports end in the result card and the
 * saved test.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {

    @After
    public void tearDown() {
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void startRunsTheManualTaskHereAndEndsInTheResultCardAndTheSavedTest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // try-with-resources closes the server even when an assertion fails.
        try (SdkConfigServer server = SdkConfigServer.start(0)) {
            SdkConfigServer.trustClient();
            ServiceLocator sdk = ServiceLocator.getSdkComponent();
            sdk.attachContext(app);
            // The config the server serves is saved before anything starts, so the manual task is
            // built from it.
            sdk.configRepository().saveConfigJson(server.readConfig());
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            // The location's coordinates come back in the saved row below, where they are compared
            // to within 1e-6.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(47.0707);
            fix.setLongitude(15.4395);
            fix.setTime(System.currentTimeMillis());
            Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            ((SdkManager) KoinJavaComponent.get(SdkManager.class)).enableDataCollection();
            // the service that Start binds, as the system would hand it
            Intent manual = IntentFactory.createServiceIntent(app, ScheduledTask.TASK_SERVICE, "manual", Schedule.Companion.getNONE());
            // The service is created with the manual task's intent, and its onBind binder is
            // registered for the TASK_SERVICE component. With direct callbacks, bindService
            // connects without a looper turn.
            TaskService service = Robolectric.buildService(TaskService.class, manual).create().get();
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, ScheduledTask.TASK_SERVICE), service.onBind(manual));
            Shadows.shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            SpeedTestFragment fragment = activity.speedTestFragment;
            fragment.startButton.performClick();
            // the reports reach the tab on its looper, whose animation frames never let it rest, so
            // its tasks run one at a time until the test is saved, at the upload's end, and the
            // task's last job has sent the results (at most 90 s)
            SpeedTestDatabase.getInstance(app);
            // Expects one row in the database and one posted result. Null means the 90 s ran out
            // first.
            SpeedTestResult saved = runUntilSaved(app, server, 1);
            assertNotNull(saved);
            assertEquals(activity.getString(R.string.speed_test_results), activity.getSupportActionBar().getTitle());
            assertTrue(saved.latency > 0 && saved.downloadSpeed > 0 && saved.uploadSpeed > 0);
            // The ping gauge shows the saved latency as a plain integer string.
            assertEquals(String.valueOf(saved.latency), fragment.pingCircle.valueText);
            // the card's download gauge holds the download that its phase showed, as saved
            Circle download = new Circle(activity, null);
            // Formatting a new Circle with the same AppUtils.setSpeedValue call gives the expected
            // text, so the check follows whatever formatting rule that method applies.
            AppUtils.setSpeedValue(activity, download, 1f, saved.downloadSpeed);
            assertEquals(download.valueText, fragment.downloadCircle.valueText);
            // Bytes moved in both directions through the server, and it received exactly one
            // result post.
            assertTrue(server.uploadedBytes() > 0 && server.downloadedBytes() > 0);
            assertEquals(1, server.results().size());
            // the place of the device's fix and the public IP that the run measured are saved with it
            assertEquals(47.0707, saved.latitude, 1e-6);
            assertEquals(15.4395, saved.longitude, 1e-6);
            // The loopback address, because the server runs on this machine.
            assertEquals("127.0.0.1", saved.publicIp);

            // Test again: the same task measures a second test, saved as its own row and posted
            long downloaded = server.downloadedBytes();
            fragment.restartButton.performClick();
            SpeedTestResult again = runUntilSaved(app, server, 2);
            assertNotNull(again);
            // A different id shows a second row, rather than the first row rewritten.
            assertTrue(again.id != saved.id && again.latency > 0 && again.uploadSpeed > 0);
            assertTrue(server.downloadedBytes() > downloaded);
        }
    }

    /**
     * Each pass runs one main-looper task and then checks both counts, stopping once both equal
     * tests or once 90 000 ms have passed. The check is equality, so a count past tests keeps the
     * loop going. The latest row is returned whenever the database count matches, even if the
     * server's result never arrived, and null otherwise.
     */
    private static SpeedTestResult runUntilSaved(Application app, SdkConfigServer server, int tests) {
        SpeedTestDatabase database = SpeedTestDatabase.getInstance(app);
        for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
            if (database.speedTestDao().countSpeedTests() == tests && server.results().size() == tests) break;
        }
        return database.speedTestDao().countSpeedTests() == tests ? database.speedTestDao().getLatest() : null;
    }
}
