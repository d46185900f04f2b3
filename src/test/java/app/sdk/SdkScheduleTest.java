/*
 * Follows a configured task from scheduling to results, and back out when consent is withdrawn.
 * After the SDK fetches the stub's config, the test simulates a new process by reattaching the
 * context and checks that the persisted wake-up job and the task table survive. It then fires the
 * job by hand and runs the main looper until both tasks have posted their results to the stub,
 * checking each measurement job's fields. Finally, disabling data collection must cancel the job
 * and empty the task store.
 */
package app.sdk;

import static app.consent2.SdkManagerTest.runInSdkService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContextWrapper;
import android.os.Bundle;

import app.bridge.IntentFactory;
import app.consent2.SdkManager;
import app.sdk2.ServiceLocator;
import app.stub.SdkConfigServer;
import app.task.TickJobService;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import measurement.VideoJobsTest;
import task.ScheduledTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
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

@RunWith(RobolectricTestRunner.class)
public class SdkScheduleTest {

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
    public void theConfiguredTaskIsScheduledRunsWhenTheJobFiresAndWithdrawnConsentUnschedulesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceLocator sdk = ServiceLocator.getSdkComponent();
        JobScheduler jobScheduler = app.getSystemService(JobScheduler.class);
        SdkManager sdkManager = KoinJavaComponent.get(SdkManager.class);
        try (SdkConfigServer server = SdkConfigServer.start(0)) {
            SdkConfigServer.trustClient();
            Bundle key = new Bundle();
            key.putString("EXECUTION_TYPE", "SET_KEY");
            key.putString("KEY", "config_endpoint");
            key.putString("VALUE", server.configUrl());
            IntentFactory.start(app, key);
            runInSdkService(Shadows.shadowOf(app).getNextStartedService(),
                    () -> sdk.keyValueStore().getString("config_endpoint", null) != null);
            // The ping path is resolved against the working directory to a stub binary. It is set
            // before consent so it is in place ahead of the tasks that the start schedules.
            sdk.keyValueStore().putString("ping_path", new File("../stubs/ping/ping").getCanonicalPath());
            VideoJobsTest.addPassThroughVp8Decoder();
            // agree: the consent, then the SDK's start, which fetches the config and schedules its tasks
            sdkManager.enableDataCollection();
            runInSdkService(Shadows.shadowOf(app).getNextStartedService(), () -> true); // INITIALISE_SDK
            runInSdkService(Shadows.shadowOf(app).getNextStartedService(), () -> Shadows.shadowOf(app).peekNextStartedService() != null);
            // The third start is done once JobScheduler holds the wake-up job.
            runInSdkService(Shadows.shadowOf(app).getNextStartedService(), () -> jobScheduler.getPendingJob(1122115566) != null);
            // the scheduled tasks only (the manual one runs when the speed test binds it), due a second on
            assertEquals(2, sdk.getTaskStore().getTasks().size());
            // The id is kept to show below that the same task comes back from the table.
            long taskId = sdk.getTaskStore().getTasks().stream().filter(t -> t.getName().equals("scheduler_info")).findFirst().get().getId();
            // a new process: what the SDK held in memory (built on its context) is gone; its task
            // table gives the same tasks again, which the persisted wake-up job runs
            sdk.attachContext(new ContextWrapper(app));
            sdk.attachContext(app);
            assertEquals(2, sdk.getTaskStore().getTasks().size());
            ScheduledTask task = sdk.getTaskStore().getTasks().stream().filter(t -> t.getName().equals("scheduler_info")).findFirst().get();
            // An equal id means the task was loaded from storage rather than created again.
            assertEquals(taskId, task.getId());
            JobInfo job = jobScheduler.getPendingJob(1122115566);
            assertEquals(TickJobService.class.getName(), job.getService().getClassName());
            assertTrue(job.isPersisted());
            // At most a second of delay, matching the task being due a second on.
            assertTrue(job.getMinLatencyMillis() > 0 && job.getMinLatencyMillis() <= 1000L);
            // Sleeping out the delay makes the task due by the time the job fires.
            Thread.sleep(job.getMinLatencyMillis());

            // the job fires: the due tasks run (their jobs started), and the next wake-up is a repeat period on
            Robolectric.buildService(TickJobService.class).create().get().onStartJob(null);
            // Polls up to 500 times at 10 ms, about five seconds, for the task's run info.
            for (int i = 0; i < 500 && task.getRunInfo() == null; i++) Thread.sleep(10);
            assertNotNull(task.getRunInfo());
            // 3,500,000 ms is about 58 minutes, far past the one-second first delay.
            assertTrue(jobScheduler.getPendingJob(1122115566).getMinLatencyMillis() > 3_500_000L);
            // Each stored task counts exactly one execution from this single firing.
            for (ScheduledTask stored : sdk.getTaskStore().getTasks()) assertEquals(1, stored.getSchedule().getCurrentExecutionCount());
            // their results are stored, then each task's SEND_RESULTS posts them to the stand-in (the
            // video's player waits on Robolectric's clock, which the main looper moves on)
            for (int i = 0; i < 3000 && server.results().size() < 2; i++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(5);
            }
            Map<String, JSONArray> posted = new HashMap<>();
            for (String body : server.results()) {
                // Posts are keyed by TASK_NAME, so a second post for the same task would replace
                // the first.
                posted.put(new JSONObject(body).getString("TASK_NAME"), new JSONObject(body).getJSONArray("RESULTS"));
            }
            assertEquals(2, posted.get("scheduler_info").length()); // CORE and PUBLIC_IP
            // each measurement job's result, measured over loopback, is stored under its task and sent
            Map<String, JSONObject> measured = new HashMap<>();
            JSONArray measurements = posted.get("measurements");
            for (int i = 0; i < measurements.length(); i++) {
                // Results are keyed by NAME, one entry per job.
                measured.put(measurements.getJSONObject(i).getString("NAME"), measurements.getJSONObject(i));
            }
            // Set equality: exactly these jobs reported, none missing and none extra.
            assertEquals(Set.of("CORE", "THROUGHPUT_ICMP_PING", "THROUGHPUT_ICMP_TRACEROUTE", "THROUGHPUT_ICMP",
                    "HTTP_HEAD_LATENCY", "CONNECTIVITY_ASSISTANT", "UDP", "UDP_VERIFICATION", "THROUGHPUT_SERVER_RESPONSE",
                    "TRACEROUTE", "VIDEO"), measured.keySet());
            assertEquals(0, measured.get("THROUGHPUT_ICMP_PING").getInt("ICMP_PACKET_LOST"));
            assertEquals(200, measured.get("HTTP_HEAD_LATENCY").getJSONArray("http_head_latency").getJSONObject(0).getInt("status_code"));
            assertEquals(2, measured.get("CONNECTIVITY_ASSISTANT").getJSONArray("ASSISTANT_FEED").length());
            assertEquals(20, measured.get("UDP").getInt("UDP_PACKETS_RECEIVED"));
            assertEquals(0, measured.get("THROUGHPUT_SERVER_RESPONSE").getInt("packets_lost"));
            assertTrue(measured.get("VIDEO").getBoolean("video_ended"));
        }

        // withdrawn: the job is cancelled and the store's tasks are stopped and dropped
        sdkManager.disableDataCollection();
        runInSdkService(Shadows.shadowOf(app).getNextStartedService(), () -> true); // INITIALISE_SDK
        // The second start after withdrawal is done once the wake-up job is gone.
        runInSdkService(Shadows.shadowOf(app).getNextStartedService(), () -> jobScheduler.getPendingJob(1122115566) == null);
        assertNull(jobScheduler.getPendingJob(1122115566));
        assertTrue(sdk.getTaskStore().getTasks().isEmpty());
    }
}
