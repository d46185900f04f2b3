/*
 * Schedules a task through the SDK service's SCHEDULE_TASK command and checks that the task store
 * holds it with its id, name, first job and repeat period, and that the task registry has a
 * matching entry. It then registers a GET_TASKS listener in the SDK's callbacks, sends GET_TASKS,
 * and checks that the listener receives the store's whole task list. Both commands go through
 * runInSdkService, which is handed the intent and a condition on the SDK's state. The database
 * instance and Koin are shared by the process, so tearDown closes and clears them.
 */
package app.sdk;

import static app.consent2.SdkManagerTest.runInSdkService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.sdk2.ServiceLocator;
import callback.CallbackType;
import callback.GetTasksCallback;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import task.ScheduledTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkTasksTest {

    @After
    public void tearDown() {
        // The instance is null when no test opened the database, and the close and reset are then
        // skipped.
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void aTaskScheduledByCommandIsInTheStoreAndGetTasksHandsItToTheListener() throws InterruptedException {
        ServiceLocator sdk = ServiceLocator.getSdkComponent();
        Intent schedule = new Intent(RuntimeEnvironment.getApplication(), SdkService.class);
        schedule.putExtra("EXECUTION_TYPE", "SCHEDULE_TASK");
        schedule.putExtra("TASK_ID", 42L);
        schedule.putExtra("TASK_TYPE", "core");
        schedule.putExtra("JOB_NAME", "PUBLIC_IP");
        schedule.putExtra("REPEAT_PERIOD_IN_MILLIS", 60_000L);
        // by its id: the SDK's store is the process's, and an earlier test's start may have scheduled the config's tasks
        runInSdkService(schedule, () -> sdk.getTaskStore().getTasks().stream().anyMatch(t -> t.getId() == 42L));
        // get() throws if the wait above ended without task 42, which fails the test here rather
        // than in an assertion.
        ScheduledTask task = sdk.getTaskStore().getTasks().stream().filter(t -> t.getId() == 42L).findFirst().get();
        assertEquals(42L, task.getId());
        assertEquals("core", task.getName());
        assertEquals("PUBLIC_IP", task.getJobs().get(0).getName());
        assertEquals(60_000L, task.getSchedule().getRepeatPeriodInMillis());
        assertTrue(sdk.getTaskRegistry().getEntries().stream().anyMatch(e -> e.getTaskId() == 42L && e.getName().equals("core")));

        // A copy-on-write list, so the callback's add and the wait condition's read need no lock
        // between them.
        List<List<ScheduledTask>> received = new CopyOnWriteArrayList<>();
        sdk.getCallbacks().getCallbacks().put(CallbackType.GET_TASKS, new GetTasksCallback(received::add));
        Intent getTasks = new Intent(RuntimeEnvironment.getApplication(), SdkService.class);
        getTasks.putExtra("EXECUTION_TYPE", "GET_TASKS");
        runInSdkService(getTasks, () -> !received.isEmpty());
        // The first delivery must equal the store's list as it stands after the run, element by
        // element under List.equals.
        assertEquals(sdk.getTaskStore().getTasks(), received.get(0));
    }
}
