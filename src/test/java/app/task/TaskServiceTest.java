package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import app.bridge.IntentFactory;
import app.consent2.SdkManager;
import app.sdk2.ServiceLocator;
import app.speedtest2.SpeedTestFragment;
import app.speedtest2.SpeedtestStepRunnable;
import app.stub.SdkConfigServer;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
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
        try (SdkConfigServer server = SdkConfigServer.start(0)) {
            SdkConfigServer.trustClient();
            ServiceLocator sdk = ServiceLocator.getSdkComponent();
            sdk.attachContext(app);
            sdk.configRepository().saveConfigJson(server.readConfig());
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            ((SdkManager) KoinJavaComponent.get(SdkManager.class)).enableDataCollection();
            // the service that Start binds, as the system would hand it
            Intent manual = IntentFactory.createServiceIntent(app, ScheduledTask.TASK_SERVICE, "manual", Schedule.Companion.getNONE());
            TaskService service = Robolectric.buildService(TaskService.class, manual).create().get();
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, ScheduledTask.TASK_SERVICE), service.onBind(manual));
            Shadows.shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            SpeedTestFragment fragment = activity.speedTestFragment;
            fragment.startButton.performClick();
            new SpeedtestStepRunnable(fragment, 3).run();
            // the reports reach the tab on its looper, whose animation frames never let it rest, so
            // its tasks run one at a time until the test is saved, at the upload's end, and the
            // task's last job has sent the results (at most 90 s)
            SpeedTestDatabase.getInstance(app);
            SpeedTestResult saved = null;
            for (long end = System.currentTimeMillis() + 90_000; (saved == null || server.results().isEmpty()) && System.currentTimeMillis() < end; ) {
                Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
                saved = SpeedTestDatabase.getInstance(app).speedTestDao().getLatest();
            }
            assertNotNull(saved);
            assertEquals(activity.getString(R.string.speed_test_results), activity.getSupportActionBar().getTitle());
            assertTrue(saved.latency > 0 && saved.downloadSpeed > 0 && saved.uploadSpeed > 0);
            assertEquals(String.valueOf(saved.latency), fragment.pingCircle.valueText);
            assertTrue(server.uploadedBytes() > 0 && server.downloadedBytes() > 0);
            assertEquals(1, server.results().size());
        }
    }
}
