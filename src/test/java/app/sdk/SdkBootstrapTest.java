/*
 * Runs the SDK's start-up path against a local config stub and checks what it schedules, then
 * checks how a crash on an SDK thread restarts the service. The first test points the key-value
 * store at the stub, runs SyncTaskRecord without and then with consent, and reads the task store
 * and JobScheduler. The second test saves a config carrying the handler mode and crashes two
 * threads made by SdkThreadFactory. tearDown stops every scheduled task before closing both
 * databases and Koin, because scheduled tasks stay across tests in the process.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;

import app.bridge.IntentFactory;
import app.network.monitor.SyncTaskRecord;
import app.sdk2.SdkExceptionHandler;
import app.sdk2.SdkThreadFactory;
import app.sdk2.ServiceLocator;
import app.stub.SdkConfigServer;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import task.ScheduledTask;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SdkBootstrapTest {

    @After
    public void tearDown() {
        ServiceLocator.getSdkComponent().getTaskScheduler().stopAll();
        ServiceLocator.getSdkComponent().databaseHelper().close();
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void theBootstrapMarksTheMigrationAndWithConsentSchedulesTheConfiguredTasksOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceLocator sdk = ServiceLocator.getSdkComponent();
        sdk.attachContext(app);
        sdk.getTaskScheduler().stopAll(); // the tasks that earlier tests of the process left
        JobScheduler jobScheduler = app.getSystemService(JobScheduler.class);
        sdk.databaseHelper().getWritableDatabase(); // the SDK's database is there
        try (SdkConfigServer server = SdkConfigServer.start(0)) {
            SdkConfigServer.trustClient();
            // The config endpoint is read from the key-value store, so the start fetches from the
            // stub's URL.
            sdk.keyValueStore().putString("config_endpoint", server.configUrl());
            // no consent: the migration check runs (no legacy database; done, in key_value), nothing starts
            new SyncTaskRecord(sdk).run();
            assertEquals("true", sdk.databaseHelper().getValue("is_legacy_migration_done").getValue());
            // No job is pending under this id, the same id under which SdkScheduleTest finds the
            // TickJobService wake-up job.
            assertNull(jobScheduler.getPendingJob(1122115566));
            // consent and the app's key: the config's scheduled tasks; a second start keeps them
            sdk.getGdprConsentStore().setGdprConsentGiven(true);
            new SyncTaskRecord(sdk).run();
            new SyncTaskRecord(sdk).run();
        }
        // Exactly two names after two consented runs shows that the second run added no copies.
        // Sorting removes any dependence on the store's order.
        assertEquals(List.of("measurements", "scheduler_info"),
                sdk.getTaskStore().getTasks().stream().map(ScheduledTask::getName).sorted().collect(Collectors.toList()));
        assertNotNull(jobScheduler.getPendingJob(1122115566));
    }

    @Test
    public void withTheConfigsHandlerModeTheFirstCrashOfAnSdkThreadRestartsTheSdkAndNoLaterOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceLocator sdk = ServiceLocator.getSdkComponent();
        sdk.attachContext(app);
        sdk.getGdprConsentStore().setGdprConsentGiven(true);
        // The config is saved directly, without a fetch, so the thread factory can read the
        // handler mode from the repository.
        sdk.configRepository().saveConfigJson("{\"content\":{\"config\":{\"exception_handler_mode\":2},"
                + "\"lastModifiedAt\":\"1\",\"metaId\":1,\"config_id\":1,\"config_hash\":\"h\"}}");
        SdkThreadFactory threads = new SdkThreadFactory("sdk-",
                new SdkExceptionHandler(app, sdk.getCrashReporter(), sdk.getGdprConsentStore()), sdk.configRepository());
        // Each thread is joined, so the handler has dealt with one crash before the next thread
        // starts.
        for (int crash = 0; crash < 2; crash++) {
            Thread thread = threads.newThread(() -> { throw new IllegalStateException("crash"); });
            thread.start();
            thread.join();
        }
        // stopped, then started again with START_MONITORING (the bootstrap), once
        assertEquals(IntentFactory.SDK_SERVICE, Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent restart = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("START_MONITORING", restart.getStringExtra("EXECUTION_TYPE"));
        // No second stop or start was recorded, so the second crash did not restart the SDK.
        assertNull(Shadows.shadowOf(app).getNextStoppedService());
        assertNull(Shadows.shadowOf(app).getNextStartedService());
    }
}
