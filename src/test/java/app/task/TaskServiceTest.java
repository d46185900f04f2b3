package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import app.bridge.IntentFactory;
import app.runner.NetworkTestRunner;
import app.sdk2.ServiceLocator;
import app.stub.SdkConfigServer;
import config.ConfigMode;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import schedule.Schedule;
import task.ScheduledTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    public void theBoundServicesManualRunMeasuresTheLatencyAndTheUploadHereForTheRunnersListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ConfigMode> modes = new CopyOnWriteArrayList<>();
        List<Long> latencies = new CopyOnWriteArrayList<>();
        CountDownLatch uploadFinished = new CountDownLatch(1);
        long[] uploadSpeed = new long[1];
        try (SdkConfigServer server = SdkConfigServer.start(0)) {
            SdkConfigServer.trustClient();
            ServiceLocator sdk = ServiceLocator.getSdkComponent();
            sdk.attachContext(app);
            sdk.configRepository().saveConfigJson(server.readConfig());
            // the speed-test screen's runner, bound, and the service that Start binds, connected:
            // the task's run measures with its LATENCY and UPLOAD_SPEED jobs against the stand-in
            NetworkTestRunner runner = KoinJavaComponent.get(NetworkTestRunner.class);
            runner.bind(app);
            runner.setListener((mode, store) -> {
                modes.add(mode);
                latencies.add(store.getLatency());
                if (mode == ConfigMode.UPLOAD_FINISHED) {
                    uploadSpeed[0] = store.getUploadSpeed();
                    uploadFinished.countDown();
                }
            });
            Intent manual = IntentFactory.createServiceIntent(app, ScheduledTask.TASK_SERVICE, "manual", Schedule.Companion.getNONE());
            TaskService service = Robolectric.buildService(TaskService.class, manual).create().get();
            runner.getDataSource().getPreferenceHelper().getConnection().onServiceConnected(null, service.onBind(manual));
            assertTrue(uploadFinished.await(60, TimeUnit.SECONDS));
            assertTrue(server.uploadedBytes() > 0);
        }
        assertEquals(ConfigMode.PING_RUNNING, modes.get(0));
        assertEquals(ConfigMode.PING_RUNNING, modes.get(1));
        assertTrue(latencies.get(1) > 0);
        assertTrue(modes.contains(ConfigMode.UPLOAD_RUNNING));
        assertTrue(uploadSpeed[0] > 0);
    }
}
