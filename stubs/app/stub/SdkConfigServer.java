/*
 * start builds a TLS context from the PKCS12 key store in the class's resources and binds an
 * HttpsServer to 127.0.0.1. It then constructs the instance, which opens the two UDP echoes and
 * the video server, before registering the handlers and starting. Each handler closes over that
 * instance: uploads and downloads add to atomic counters, and posted results go into a list
 * guarded by its own lock, which results() copies. readConfig fills the placeholders from the live
 * ports on every request, and close shuts all four servers.
 */
package app.stub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the SDK's config endpoint, the maker's server, which can't be had here (its address
 * stays in the SDK's encoded secret). It listens on 127.0.0.1 only and answers GET /config with
 * the config JSON of sdk_config.json beside it, read on each request, with each "{base}" in the
 * file replaced by this server's own base URL (https://127.0.0.1:port), so that the servers the
 * config names are on this machine. Other paths answer 404.
 *
 * It also stands in for the upload speed test's servers and the time server that an Akamai upload
 * asks (time.akamai.com): POST or PUT /upload reads the body to its end, discards it and answers
 * 200 with the number of bytes it read (uploadedBytes() adds them up); GET /time answers the
 * epoch seconds of this machine's clock as text.
 *
 * And for the latency test's servers: GET /latency answers "ok" at once, each request being one
 * round trip that the test times. HEAD /head answers 200 with headers only (other methods 405), for
 * the HTTP HEAD latency job.
 *
 * It stands in for the download speed test's server, the public-IP service (api64.ipify.org) and
 * the results endpoint too: GET /download?size=N sends N bytes (downloadedBytes() adds up what it
 * sent); GET /ip answers the address the request came from, as text; POST /results reads the body
 * and keeps it (results() lists the bodies taken, in order), prints it and answers 200.
 *
 * It starts the video test's stand-in (VideoStream) beside itself and closes it with itself; each
 * "{video_base}" in the file is replaced by that one's base URL.
 *
 * It speaks HTTPS, as the SDK's fetch casts its connection to HttpsURLConnection. The key and
 * its self-signed certificate for 127.0.0.1 are in sdk_config.p12 beside it, made with:
 *   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=127.0.0.1"
 *     -ext SAN=ip:127.0.0.1 -keystore sdk_config.p12 -storetype PKCS12 -storepass stubpass
 * A client trusts it after trustClient().
 *
 * Run alone: java -cp target/classes app.stub.SdkConfigServer [port]   (prints the config URL)
 */
public final class SdkConfigServer implements Closeable {

    public static final String PATH = "/config";
    /** Replaced in the data file by the base URL, e.g. "{base}/download" by "https://127.0.0.1:41234/download". */
    public static final String BASE_PLACEHOLDER = "{base}";
    /** Replaced in the data file by the port of the UDP echo (UdpEchoServer) that this server starts beside it. */
    public static final String UDP_PORT_PLACEHOLDER = "{udp_port}";
    /** Replaced in the data file by the port of the server-response test's echo (UdpEchoServer.startServerResponse). */
    public static final String SERVER_RESPONSE_PORT_PLACEHOLDER = "{server_response_port}";
    /** Replaced in the data file by the base URL of the video stand-in (VideoStream) that this server starts beside it. */
    public static final String VIDEO_BASE_PLACEHOLDER = "{video_base}";

    private static final char[] PASSWORD = "stubpass".toCharArray();

    private final HttpsServer server;
    private final AtomicLong uploadedBytes = new AtomicLong();
    private final AtomicLong downloadedBytes = new AtomicLong();
    private final List<String> results = new ArrayList<>();
    private final UdpEchoServer udpEcho;
    private final UdpEchoServer serverResponseEcho;
    private final VideoStream video;

    private SdkConfigServer(HttpsServer server) throws IOException {
        this.server = server;
        this.udpEcho = UdpEchoServer.start(0);
        this.serverResponseEcho = UdpEchoServer.startServerResponse(0);
        this.video = VideoStream.start(0);
    }

    /** Starts the server on the port given; 0 takes a free port, which baseUrl() then names. */
    public static SdkConfigServer start(int port) throws IOException, GeneralSecurityException {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        // A thread per exchange, so that the upload's parallel requests are read side by side.
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-exchange");
            thread.setDaemon(true);
            return thread;
        }));
        SdkConfigServer configServer = new SdkConfigServer(server);
        server.createContext(PATH, exchange -> {
            byte[] body = configServer.readConfig().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/upload", exchange -> {
            long read = 0;
            byte[] buffer = new byte[65536];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    read += n;
                    configServer.uploadedBytes.addAndGet(n);
                }
            }
            configServer.answerText(exchange, Long.toString(read));
        });
        server.createContext("/time", exchange ->
                configServer.answerText(exchange, Long.toString(System.currentTimeMillis() / 1000)));
        // The latency servers: each GET is answered at once, so its round trip is the network's.
        server.createContext("/latency", exchange -> configServer.answerText(exchange, "ok"));
        // The HTTP HEAD latency endpoint: a HEAD is answered at once with headers only; other methods 405.
        server.createContext("/head", exchange -> {
            exchange.sendResponseHeaders("HEAD".equals(exchange.getRequestMethod()) ? 200 : 405, -1);
            exchange.close();
        });
        server.createContext("/download", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            long size = Long.parseLong(query.substring(query.indexOf("size=") + 5).split("&")[0]);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, size);
            byte[] chunk = new byte[65536];
            try (OutputStream out = exchange.getResponseBody()) {
                for (long left = size; left > 0; ) {
                    int n = (int) Math.min(chunk.length, left);
                    out.write(chunk, 0, n);
                    left -= n;
                    configServer.downloadedBytes.addAndGet(n);
                }
            }
        });
        server.createContext("/ip", exchange ->
                configServer.answerText(exchange, exchange.getRemoteAddress().getAddress().getHostAddress()));
        server.createContext("/results", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                synchronized (configServer.results) {
                    configServer.results.add(body);
                }
                System.out.println("results taken: " + body);
            }
            configServer.answerText(exchange, "");
        });
        server.start();
        return configServer;
    }

    /** The base URL, "https://127.0.0.1:" and the port listened on. */
    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The URL the SDK's config is fetched from. */
    public String configUrl() {
        return baseUrl() + PATH;
    }

    /** The data file as it is now, with the placeholder replaced by this server's base URL. */
    public String readConfig() throws IOException {
        try (InputStream in = SdkConfigServer.class.getResourceAsStream("sdk_config.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8).replace(BASE_PLACEHOLDER, baseUrl())
                    .replace(UDP_PORT_PLACEHOLDER, Integer.toString(udpEcho.port()))
                    .replace(SERVER_RESPONSE_PORT_PLACEHOLDER, Integer.toString(serverResponseEcho.port()))
                    .replace(VIDEO_BASE_PLACEHOLDER, video.baseUrl());
        }
    }

    /** The bytes of all upload bodies read so far. */
    public long uploadedBytes() {
        return uploadedBytes.get();
    }

    /** The bytes of all downloads sent so far. */
    public long downloadedBytes() {
        return downloadedBytes.get();
    }

    /** The video stand-in started beside this server. */
    public VideoStream video() {
        return video;
    }

    /** The bodies posted to /results so far, in the order they came. */
    public List<String> results() {
        synchronized (results) {
            return new ArrayList<>(results);
        }
    }

    private void answerText(com.sun.net.httpserver.HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        udpEcho.close();
        serverResponseEcho.close();
        try {
            video.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    /**
     * Makes HttpsURLConnection in this JVM trust this server's certificate (and only it), as its
     * default socket factory: for the tests and the start, which reach it through the SDK's fetch.
     */
    public static void trustClient() throws IOException, GeneralSecurityException {
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private static KeyStore keyStore() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = SdkConfigServer.class.getResourceAsStream("sdk_config.p12")) {
            keyStore.load(in, PASSWORD);
        }
        return keyStore;
    }

    public static void main(String[] args) throws Exception {
        SdkConfigServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.configUrl());
    }
}
