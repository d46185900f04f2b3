package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import app.bridge.IntentFactory;
import app.cache.CacheStore;
import app.result.BackoffTaskRecord;
import app.result.LatencyResult;
import app.runner.NetworkTestRunner;
import app.sdk2.ServiceLocator;
import app.stub.SdkConfigServer;
import app.telemetry.DeviceConnectionJsonMapper;
import ba.AsyncUtils;
import ba.LatencyItem;
import ba.LatencyRunnable;
import ba.SpeedTestRunner;
import ba.TestCallback;
import ba.TestType;
import ba.UploadCallback;
import config.ConfigMode;
import config.mapper.ConfigMapper;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import schedule.Schedule;
import speedtest.SpeedTestSettings;
import task.ScheduledTask;
import u9.ServerEndpoint;

import java.util.ArrayList;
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
    public void theBoundServiceBringsThePingAndTheLatencyMeasuredHereToTheRunnersListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ConfigMode> modes = new CopyOnWriteArrayList<>();
        List<Long> latencies = new CopyOnWriteArrayList<>();
        try (SdkConfigServer server = SdkConfigServer.start(0)) {
            SdkConfigServer.trustClient();
            ServiceLocator sdk = ServiceLocator.getSdkComponent();
            sdk.attachContext(app);
            sdk.configRepository().saveConfigJson(server.readConfig());
            // the speed-test screen's runner, bound, and the service that Start binds, connected
            NetworkTestRunner runner = KoinJavaComponent.get(NetworkTestRunner.class);
            runner.bind(app);
            runner.setListener((mode, store) -> { modes.add(mode); latencies.add(store.getLatency()); });
            Intent manual = IntentFactory.createServiceIntent(app, ScheduledTask.TASK_SERVICE, "manual", Schedule.Companion.getNONE());
            TaskService service = Robolectric.buildService(TaskService.class, manual).create().get();
            runner.getDataSource().getPreferenceHelper().getConnection().onServiceConnected(null, service.onBind(manual));

            // the latency job's measurement of the config's latency servers, reported to the service
            SpeedTestSettings params = new ConfigMapper(sdk.getCrashReporter(), 0)
                    .map(sdk.configRepository().getConfig().getMeasurementConfig().getSpeedTestConfig());
            SpeedTestRunner latency = new SpeedTestRunner(params.getLatencyTestDuration(), params.getLatencyServers().size(), params, null, null, null);
            CountDownLatch done = new CountDownLatch(1);
            latency.listener = new TestCallback() {
                public void onStart(UploadCallback measurement) { service.onStart("LATENCY"); }
                public void onResult(UploadCallback measurement) {}
                public void onFinished() {}
                public void onDone() { done.countDown(); }
            };
            latency.prepare(TestType.LATENCY, new UploadCallback(1, null, latency.latencyItems));
            latency.begin();
            for (ServerEndpoint endpoint : latency.servers) {
                LatencyItem item = new LatencyItem(endpoint);
                latency.latencyItems.add(item);
                AsyncUtils.runForHost(endpoint.url, new LatencyRunnable(latency, item));
            }
            assertTrue(done.await(10, TimeUnit.SECONDS));
            LatencyResult measured = (LatencyResult) new DeviceConnectionJsonMapper().transform(latency.latencyItems.get(0));
            List<LatencyResult> results = new ArrayList<>();
            results.add(measured);
            service.onComplete("LATENCY", new BackoffTaskRecord(1L, service.getTask().getId(), "manual", "LATENCY", "manual",
                    System.currentTimeMillis(), -1, measured.getLatency().intValue(), results, ""));
        }
        assertEquals(ConfigMode.PING_RUNNING, modes.get(0));
        assertEquals(ConfigMode.PING_RUNNING, modes.get(1));
        assertTrue(latencies.get(1) > 0);
    }
}
