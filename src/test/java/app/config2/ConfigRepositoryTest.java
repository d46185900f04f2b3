/*
 * Checks that ConfigRepository keeps a served config in shared preferences and rebuilds it on a
 * later start, and that a config without its version fields is rejected. repository() wires the
 * mapper chain by hand over one ConfigMapper and one recording ErrorHandler, so every check can
 * assert that nothing was reported. tearDown closes the shared database and stops Koin between
 * tests.
 */
package app.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.configjson.MeasurementConfigMapper;
import app.configjson.TestConfigJsonMapper;
import app.errors.ErrorHandler;
import app.mapper.TaskItemConfigMapper;
import app.network.ServiceHolder;
import app.network.monitor.ScreenStatus;
import app.network.monitor.SyncTaskRecord;
import config.mapper.ConfigMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigRepositoryTest {

    // A config as the config server sends it: a "manual" task with the speed test's jobs, and the
    // servers on this machine
    private static final String CONFIG = "{\"content\": {\"lastModifiedAt\": \"2024-01-01T00:00:00Z\", \"metaId\": 1,"
            + " \"config_id\": 1, \"config_hash\": \"local\", \"config\": {"
            + "\"speed_test\": {\"download_servers\": [{\"endpoint\": \"http://127.0.0.1:8080/download\", \"name\": \"local\"}],"
            + " \"upload_servers\": [{\"endpoint\": \"http://127.0.0.1:8080/upload\", \"name\": \"local\"}],"
            + " \"latency_servers\": [{\"endpoint\": \"http://127.0.0.1:8080/ping\", \"name\": \"local\"}]},"
            + "\"throughput\": {\"download_configurations\": [{\"url\": \"http://127.0.0.1:8080/download\", \"test_size\": 0}]},"
            + "\"tasks\": [{\"name\": \"manual\", \"schedule\": {\"manual_execution\": true, \"consent_required\": false},"
            + " \"jobs\": [\"LATENCY\", \"DOWNLOAD_SPEED\", \"UPLOAD_SPEED\", \"PUBLIC_IP\", \"CORE\", \"SEND_RESULTS\"]}]}}}";

    /**
     * Collects throwables and messages alike, so an empty list means nothing at all was reported.
     */
    private final List<Object> reported = new ArrayList<>();

    /**
     * Each capture method only appends. captureExceptionWithMessage drops its message and keeps
     * only the exception.
     */
    private final ErrorHandler crashReporter = new ErrorHandler() {
        @Override
        public void captureThrowable(Throwable throwable) {
            reported.add(throwable);
        }

        @Override
        public void captureExceptionWithMessage(Exception throwable, String message) {
            reported.add(throwable);
        }

        @Override
        public void captureMessage(String message) {
            reported.add(message);
        }
    };

    @After
    public void tearDown() {
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
        GlobalContext.INSTANCE.stopKoin();
    }

    // The repository on the SDK's preferences, with the parsers built as the service locator builds them
    private ConfigRepository repository() {
        // Every call uses the same preferences file, so a second repository reads what the first
        // one saved.
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        ConfigMapper configMapper = new ConfigMapper(crashReporter, 0);
        // The two TestConfigJsonMapper instances differ only in their variant, 0 and 1.
        MeasurementConfigMapper measurementConfigMapper = new MeasurementConfigMapper(configMapper,
                new ScreenStatus(configMapper, crashReporter),
                new ServiceHolder(crashReporter, new TestConfigJsonMapper(crashReporter, 0), new TestConfigJsonMapper(crashReporter, 1)));
        ServiceHolder taskSchedulerConfigMapper = new ServiceHolder(new TaskItemConfigMapper(measurementConfigMapper, crashReporter), configMapper, crashReporter);
        return new ConfigRepository(preferences, new SyncTaskRecord(measurementConfigMapper, taskSchedulerConfigMapper));
    }

    @Test
    public void savedConfigBecomesTheTaskListAndIsReadBackOnTheNextStart() {
        // The config is saved through one instance and read through another, so the read comes
        // from a new repository over the same preferences.
        repository().saveConfigJson(CONFIG);

        // a new repository, as on the next start of the SDK
        ConfigModel config = repository().getConfig();
        assertEquals("local", config.getConfigHash());
        // The served tasks array has a single entry, so index 0 is the manual task.
        TaskItemConfig manual = config.getTaskConfig().getTasks().get(0);
        assertEquals("manual", manual.getName());
        // Job names keep the order in which they were served.
        assertEquals(Arrays.asList("LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED", "PUBLIC_IP", "CORE", "SEND_RESULTS"), manual.getJobs());
        assertTrue(manual.getSchedule().getManualExecution());
        assertFalse(manual.getSchedule().getConsentRequired());
        TestConfig servers = config.getMeasurementConfig().getSpeedTestConfig().getTestConfig();
        assertEquals("http://127.0.0.1:8080/download", servers.getDownloadServers().get(0).getEndpoint());
        assertEquals("http://127.0.0.1:8080/upload", servers.getUploadServers().get(0).getEndpoint());
        assertEquals("http://127.0.0.1:8080/ping", servers.getLatencyServers().get(0).getEndpoint());
        // the sections the config leaves out keep the defaults
        ThroughputTestConfig throughput = config.getMeasurementConfig().getThroughputConfig();
        // The served throughput download URL replaces the default, while the upload list, which
        // the config leaves out, keeps its default entry.
        assertEquals("http://127.0.0.1:8080/download", throughput.getDownloadConfigurations().get(0).getUrl());
        assertEquals("https://uploads.example/uploadfile", throughput.getUploadConfigurations().get(0).getUploadUrl());
        // A valid config must never reach the crash reporter.
        assertTrue(reported.isEmpty());
    }

    @Test
    public void configWithoutItsVersionDataIsRejectedAndTheDefaultsHold() {
        ConfigRepository repository = repository();
        // Read before saving, to capture the defaults object itself.
        ConfigModel defaults = repository.getConfig();

        // no lastModifiedAt, metaId, config_id or config_hash
        repository.saveConfigJson("{\"content\": {\"config\": {\"tasks\": [{\"name\": \"manual\", \"schedule\": {}, \"jobs\": []}]}}}");

        // assertSame, not assertEquals: the rejected save must leave the very same object in
        // place, not an equal copy.
        assertSame(defaults, repository.getConfig());
        assertTrue(defaults.getTaskConfig().getTasks().isEmpty());
        // A fresh repository also finds no tasks, so nothing of the rejected config was stored.
        assertTrue(repository().getConfig().getTaskConfig().getTasks().isEmpty());
    }
}
