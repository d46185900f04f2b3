/*
 * Checks the latency stage of the speed test: when SpeedTestRunner reports the stage done, how a
 * run against a port with no listener ends, and how per-server samples become the one latency the
 * screen shows. The runner() helper gives each URL its own latency server and counts onDone calls
 * in a shared AtomicInteger. tearDown closes and clears the database singleton and stops Koin, so
 * nothing global carries into the next test.
 */
package ba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.jobs.ResultMappers;
import app.result.BackoffTaskRecord;
import app.result.LatencyResult;
import app.telemetry.DeviceConnectionJsonMapper;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import speedtest.SpeedTestServer;
import speedtest.SpeedTestSettings;
import u9.ServerEndpoint;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LatencyRunTest {

    @After
    public void tearDown() {
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
        GlobalContext.INSTANCE.stopKoin();
    }

    /**
     * Each server gets two pings, and the URL count is also the constructor's second argument.
     */
    private static SpeedTestRunner runner(boolean waitForAll, AtomicInteger done, String... urls) {
        SpeedTestSettings params = new SpeedTestSettings();
        params.setLatencyServers(new ArrayList<>());
        for (String url : urls) params.getLatencyServers().add(new SpeedTestServer("server", url));
        params.setWaitForAllLatencyTests(waitForAll);
        params.setNumPings(2);
        SpeedTestRunner runner = new SpeedTestRunner(1000, urls.length, params, null, null, null);
        runner.listener = new TestCallback() {
            public void onStart(UploadCallback measurement) {}
            public void onResult(UploadCallback measurement) {}
            public void onFinished() {}
            public void onDone() { done.incrementAndGet(); }
        };
        return runner;
    }

    @Test
    public void theTestIsDoneOnceWithTheFirstServerUnlessItWaitsForAllAndTheTimeLimitEndsItToo() {
        AtomicInteger done = new AtomicInteger();
        // Without waitForAll, the first server's result ends the stage. The second result and the
        // time limit that follow must not report it again, so the count stays at 1.
        SpeedTestRunner first = runner(false, done, "https://a/latency", "https://b/latency");
        first.onServerDone(new LatencyItem(first.servers.get(0)));
        first.onServerDone(new LatencyItem(first.servers.get(1)));
        // Running the TimeoutTask directly on the test thread plays the time limit running out
        // without waiting for any timer.
        new TimeoutTask(first, 0).run();
        assertEquals(1, done.get());

        done.set(0);
        // With waitForAll, one result of two reports nothing. The timeout then ends the stage, and
        // the late second result adds no second onDone, so the count is 1 after both.
        SpeedTestRunner all = runner(true, done, "https://a/latency", "https://b/latency");
        all.onServerDone(new LatencyItem(all.servers.get(0)));
        assertEquals(0, done.get());
        new TimeoutTask(all, 0).run();
        all.onServerDone(new LatencyItem(all.servers.get(1)));
        assertEquals(1, done.get());
    }

    @Test
    public void aServerThatDoesNotAnswerHasNoLatencyAndStillEndsItsPart() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so the latency request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AtomicInteger done = new AtomicInteger();
        SpeedTestRunner runner = runner(true, done, "http://127.0.0.1:" + closedPort + "/latency");
        LatencyItem item = new LatencyItem(runner.servers.get(0));
        // run() is called directly, so the whole attempt finishes on the test thread before the
        // assertions. With waitForAll and a single server, that one empty result is enough to end
        // the stage.
        new LatencyRunnable(runner, item).run();
        assertTrue(item.latencies.isEmpty());
        assertEquals(1, done.get());
        assertNull(((LatencyResult) new DeviceConnectionJsonMapper().transform(item)).getLatency());
    }

    @Test
    public void theScreenGetsTheBestServersMedianOrNoLatencyWhenNoServerAnswered() {
        LatencyItem near = new LatencyItem(new ServerEndpoint("near", "https://near/latency"));
        near.latencies.addAll(Arrays.asList(30L, 10L, 20L));
        LatencyItem far = new LatencyItem(new ServerEndpoint("far", "https://far/latency"));
        far.latencies.addAll(Arrays.asList(40L, 60L));
        DeviceConnectionJsonMapper mapper = new DeviceConnectionJsonMapper();
        LatencyResult nearResult = (LatencyResult) mapper.transform(near);
        assertEquals(Long.valueOf(20), nearResult.getLatency());
        // Both of far's samples exceed near's median of 20, so near is the best server whatever
        // far's own figure is. It is listed second, so the choice does not come from list order.
        // The record goes through toJson and back through mapResult, as the screen reads it.
        BackoffTaskRecord record = new BackoffTaskRecord(1L, 2L, "manual", "LATENCY", "manual", 3L, -1, 20,
                Arrays.asList((LatencyResult) mapper.transform(far), nearResult), "");
        LatencyResult shown = (LatencyResult) new ResultMappers().mapResult("LATENCY", record.toJson().toString());
        assertEquals("https://near/latency", shown.getUrl());
        assertEquals(Long.valueOf(20), shown.getLatency());

        BackoffTaskRecord none = new BackoffTaskRecord(1L, 2L, "manual", "LATENCY", "manual", 3L, -1, -1, new ArrayList<>(), "");
        assertNull(((LatencyResult) new ResultMappers().mapResult("LATENCY", none.toJson().toString())).getLatency());
    }
}
