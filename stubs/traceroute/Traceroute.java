package traceroute;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK maker's native traceroute library, a device library that can't be had here
 * (the TRACEROUTE job, measurement.NetworkTestTask mode 1, runs it). It traces for real: for each
 * TTL from 1 it sends ICMP echo requests limited to that TTL with the ping program it is given (the
 * SDK's ping_path setting: stubs/ping/ping here, the device's /system/bin/ping by default, which
 * this machine lacks, so init fails and nothing is sent) and reports the address that answered,
 * with the echo reply (the target: the trace ends) or with "time to live exceeded" (a hop on the
 * way), and the round-trip times that the program printed.
 */
public final class Traceroute {
    private static final Pattern ANSWER = Pattern.compile("(bytes from|From) ([^\\s:]+)(?:.*time=([\\d.]+))?");

    private final String pingProgram;
    private volatile boolean stopped;
    private volatile Process process;

    public Traceroute(String pingProgram) {
        this.pingProgram = pingProgram;
    }

    /** True when the ping program can run (the library loading its native code on a device). */
    public boolean init(boolean debug) {
        return new File(pingProgram).canExecute();
    }

    /**
     * Traces the route to endpoint (to ipAddress when useIpAddress) on the calling thread, hop
     * by hop up to maxHops, probesPerHop probes a hop, each waiting up to maxWaitMs for its answer
     * and at least minWaitMs apart; stop() ends it early.
     */
    public void start(TracerouteListener listener, String endpoint, String ipAddress, boolean useIpAddress,
                      int maxHops, int probesPerHop, long minWaitMs, long maxWaitMs) {
        stopped = false;
        listener.onEndpoint(endpoint);
        String target;
        try {
            target = InetAddress.getByName(useIpAddress && !ipAddress.isEmpty() ? ipAddress : endpoint).getHostAddress();
        } catch (UnknownHostException e) {
            listener.onError(e.toString());
            return;
        }
        listener.onEndpointResolved(target);
        listener.onStart("traceroute to " + endpoint + " (" + target + "), " + maxHops + " hops max");
        boolean reached = false;
        int ttl = 0;
        try {
            while (!reached && !stopped && ttl < maxHops) {
                ttl++;
                String responder = "*";
                JSONArray times = new JSONArray();
                for (int probe = 0; probe < probesPerHop && !stopped; probe++) {
                    long startedAt = System.currentTimeMillis();
                    Matcher answer = ANSWER.matcher(ping(target, ttl, maxWaitMs));
                    if (answer.find()) {
                        responder = answer.group(2);
                        reached |= answer.group(1).equals("bytes from");
                        if (answer.group(3) != null) {
                            times.put(Double.parseDouble(answer.group(3)));
                        }
                    }
                    Thread.sleep(Math.max(0L, startedAt + minWaitMs - System.currentTimeMillis()));
                }
                listener.onProgress(ttl + "  " + responder + "  " + times);
                listener.onResult(new JSONObject().put("hop_number", ttl).put("ip", responder)
                        .put("packet_count", times.length()).put("rtt_ms", times).toString());
            }
            listener.onFinish(reached ? "reached " + target + " in " + ttl + " hops"
                    : "no answer from " + target + " within " + ttl + " hops");
        } catch (InterruptedException | JSONException e) {
            listener.onError(e.toString());
        }
    }

    /** Ends a running trace: its current probe is killed and no more are sent. */
    public void stop() {
        stopped = true;
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }

    // One echo request limited to ttl, as the ping program's output ("" when it could not run).
    private String ping(String target, int ttl, long maxWaitMs) {
        StringBuilder output = new StringBuilder();
        try {
            long waitSeconds = Math.max(1L, maxWaitMs / 1000);
            process = new ProcessBuilder(pingProgram, "-c", "1", "-t", Integer.toString(ttl), "-W", Long.toString(waitSeconds), target)
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    output.append(line).append('\n');
                }
            }
        } catch (Exception e) {
            // Not run, or killed by stop(): no answer.
        }
        return output.toString();
    }
}
