/*
 * Drives the app's Start path end to end: the SDK gets its config from a local stub, and
 * MainActivity's speed test step binds the task service for the config's manual task. The first
 * test sets the endpoint through a SET_KEY start and gives consent. It then steps the SDK service
 * through each start it queues until the config has tasks. The second test begins from a fresh
 * application whose SDK has no context, using a config saved in an earlier session. Both end in
 * startBindsTheManualTaskService, which sets up Robolectric so that binding the task service hands
 * over a real binder.
 */
package app.sdk;

import static app.consent2.SdkManagerTest.runInSdkService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.bridge.IntentFactory;
import app.consent2.SdkManager;
import app.map2.MonsterPreferences;
import app.speedtest2.SpeedTestFragment;
import app.speedtest2.SpeedtestStepRunnable;
import androidx.fragment.app.Fragment;
import app.sdk2.ServiceLocator;
import app.task.TaskService;
import app.stub.SdkConfigServer;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigStartTest {

    /**
     * Only the database singleton and Koin are reset; scheduled tasks are not stopped here.
     */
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
    public void theConfigServedHereGivesTheManualTaskThatAStartBinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SdkConfigServer server = SdkConfigServer.start(0)) {
            SdkConfigServer.trustClient();
            Bundle key = new Bundle();
            key.putString("EXECUTION_TYPE", "SET_KEY");
            key.putString("KEY", "config_endpoint");
            key.putString("VALUE", server.configUrl());
            IntentFactory.start(app, key);
            // The oldest recorded start is taken off the queue and passed along with a condition
            // on the SDK's state.
            runInSdkService(Shadows.shadowOf(app).getNextStartedService(),
                    () -> ServiceLocator.getSdkComponent().keyValueStore().getString("config_endpoint", null) != null);
            // agree: the consent, then the SDK's start, which fetches the config
            ((SdkManager) KoinJavaComponent.get(SdkManager.class)).enableDataCollection();
            runInSdkService(Shadows.shadowOf(app).getNextStartedService(), () -> true); // INITIALISE_SDK
            // This start queues another one, so it is done once a further started service is
            // waiting; the next line takes that one.
            runInSdkService(Shadows.shadowOf(app).getNextStartedService(), () -> Shadows.shadowOf(app).peekNextStartedService() != null);
            runInSdkService(Shadows.shadowOf(app).getNextStartedService(),
                    () -> !ServiceLocator.getSdkComponent().configRepository().getConfig().getTaskConfig().getTasks().isEmpty());
        }
        assertEquals("manual", ServiceLocator.getSdkComponent().configRepository().getConfig()
                .getTaskConfig().getTasks().get(0).getName());

        startBindsTheManualTaskService(app);
    }

    /** The app as a new process starts it: the SDK, not touched yet in this process, has no context. */
    public static class NewProcessApplication extends meteor.test.and.grade.internet.connection.speed.Application {
        public NewProcessApplication() throws ReflectiveOperationException {
            ServiceLocator sdk = ServiceLocator.getSdkComponent();
            sdk.attachContext(new ContextWrapper(null)); // drops what an earlier test built on its context
            // The context is also cleared by reflection, because attachContext alone leaves a
            // non-null one in place.
            Field context = ServiceLocator.class.getDeclaredField("applicationContext");
            context.setAccessible(true);
            context.set(sdk, null);
        }
    }

    @Test
    @Config(application = NewProcessApplication.class)
    public void aReturningUsersStartInANewProcessReachesTheTaskService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the agreement was answered, and the config fetched, in an earlier session
        MonsterPreferences.getPreferences().edit().putBoolean("pref_has_user_seen_agreement_activity", true)
                .putBoolean("pref_has_user_agreed_to_collect_data", true).commit();
        try (SdkConfigServer server = SdkConfigServer.start(0)) {
            // The config is saved straight into the repository, so no fetch happens during this
            // test's start.
            ServiceLocator.getSdkComponent().configRepository().saveConfigJson(server.readConfig());
        }
        startBindsTheManualTaskService(app);
    }

    private static void startBindsTheManualTaskService(Application app) {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup runs the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main looper run, for up to a second, what the activity's setup posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the task service, whose binder Robolectric hands to the connection that binds it
        Intent manual = IntentFactory.createServiceIntent(app, ScheduledTask.TASK_SERVICE, "manual", Schedule.Companion.getNONE());
        // create() runs the service's onCreate before onBind is called by hand.
        TaskService service = Robolectric.buildService(TaskService.class, manual).create().get();
        IBinder binder = service.onBind(manual);
        // Any bindService for this component now gets this binder. Together with the next line,
        // onServiceConnected is called inside bindService itself.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(manual.getComponent(), binder);
        Shadows.shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // the step that Start posts once its animation has begun (the animation's frames are not
        // run here: they never let the looper rest)
        SpeedTestFragment speedTest = null;
        // If several fragments matched, the last one would be used.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SpeedTestFragment) speedTest = (SpeedTestFragment) fragment;
        }
        new SpeedtestStepRunnable(speedTest, 3).run();
        // The bound task service's intent is read from the started-service queue.
        Intent bound = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("app.task.TaskService", bound.getComponent().getClassName());
        assertEquals("manual", bound.getStringExtra("TASK_DATA"));
        // the service built the task it was bound for, and Start's connection holds its binder
        assertEquals("manual", service.getTask().getName());
        assertEquals(6, service.getTask().getJobs().size());
        // assertSame checks identity: the very binder registered above reached the fragment's
        // preference helper through the connection.
        assertSame(binder, speedTest.getSpeedTestManager().getDataSource().getPreferenceHelper().getService());
        // the run that the binding started is not followed here: it tells the app nothing more and
        // stops, so it saves no test into a later test's database
        service.setResultListener(null);
        ServiceLocator.getSdkComponent().taskExecutor().stop(service.getTask());
    }
}
