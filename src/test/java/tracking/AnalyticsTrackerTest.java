/*
 * Robolectric test of where an AnalyticsTracker's config comes from. A local JDK HttpServer
 * answers /config with advanced true and /broken with a 500. A tracker is built for each URL, and
 * one for an empty URL. Each must tell its registered listener, and only the good answer leaves
 * advanced true; the others keep it false.
 */
package tracking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    private static boolean loadFrom(String url) throws Exception {
        AnalyticsTracker tracker = new AnalyticsTracker(url, new OkHttpClient());
        AtomicBoolean told = new AtomicBoolean();
        tracker.register(() -> told.set(true));
        // Up to 250 rounds of 20 ms, about 5 s, each one running whatever is queued on
        // Robolectric's main looper, so a callback delivered there can fire; the assert below
        // fails if the listener never ran.
        for (int i = 0; i < 250 && !told.get(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(told.get());
        return tracker.currentConfig().getAdvanced();
    }

    @Test
    public void configComesFromTheEndpointAndFailuresKeepTheDefaults() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            byte[] body = "{\"advanced\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/broken", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertTrue(loadFrom(base + "/config"));
            assertFalse(loadFrom(base + "/broken"));
            assertFalse(loadFrom(""));
        } finally {
            server.stop(0);
        }
    }
}
