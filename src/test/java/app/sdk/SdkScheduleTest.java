package app.sdk;

import static app.consent2.SdkManagerTest.runInSdkService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Bundle;

import app.bridge.IntentFactory;
import app.consent2.SdkManager;
import app.sdk2.ServiceLocator;
import app.stub.SdkConfigServer;
import app.task.TaskState;
import app.task.TickJobService;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import task.ScheduledTask;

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
            // agree: the consent, then the SDK's start, which fetches the config and schedules its tasks
            sdkManager.enableDataCollection();
            runInSdkService(Shadows.shadowOf(app).getNextStartedService(), () -> true); // INITIALISE_SDK
            runInSdkService(Shadows.shadowOf(app).getNextStartedService(), () -> Shadows.shadowOf(app).peekNextStartedService() != null);
            runInSdkService(Shadows.shadowOf(app).getNextStartedService(), () -> jobScheduler.getPendingJob(1122115566) != null);
            // the scheduled task only (the manual one runs when the speed test binds it), due a second on
            assertEquals(1, sdk.getTaskStore().getTasks().size());
            ScheduledTask task = sdk.getTaskStore().getTasks().get(0);
            assertEquals("scheduler_info", task.getName());
            JobInfo job = jobScheduler.getPendingJob(1122115566);
            assertEquals(TickJobService.class.getName(), job.getService().getClassName());
            assertTrue(job.isPersisted());
            assertTrue(job.getMinLatencyMillis() > 0 && job.getMinLatencyMillis() <= 1000L);
            Thread.sleep(job.getMinLatencyMillis());

            // the job fires: the due task runs (its jobs started), and the next wake-up is a repeat period on
            Robolectric.buildService(TickJobService.class).create().get().onStartJob(null);
            for (int i = 0; i < 500 && task.getRunInfo() == null; i++) Thread.sleep(10);
            assertEquals(TaskState.STARTED, task.getState());
            assertNotNull(task.getRunInfo());
            assertTrue(jobScheduler.getPendingJob(1122115566).getMinLatencyMillis() > 3_500_000L);
            assertEquals(1, sdk.getTaskStore().getTasks().get(0).getSchedule().getCurrentExecutionCount());
            // its results are stored, then SEND_RESULTS posts them to the stand-in
            for (int i = 0; i < 1000 && server.results().isEmpty(); i++) Thread.sleep(10);
            JSONObject posted = new JSONObject(server.results().get(0));
            assertEquals("scheduler_info", posted.getString("TASK_NAME"));
            assertEquals(2, posted.getJSONArray("RESULTS").length()); // CORE and PUBLIC_IP
        }

        // withdrawn: the job is cancelled and the store's tasks are stopped and dropped
        sdkManager.disableDataCollection();
        runInSdkService(Shadows.shadowOf(app).getNextStartedService(), () -> true); // INITIALISE_SDK
        runInSdkService(Shadows.shadowOf(app).getNextStartedService(), () -> jobScheduler.getPendingJob(1122115566) == null);
        assertNull(jobScheduler.getPendingJob(1122115566));
        assertTrue(sdk.getTaskStore().getTasks().isEmpty());
    }
}
