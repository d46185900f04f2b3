/*
 * Holds static state shared by one ping or traceroute run at a time. The run posts timeoutTask and
 * sets pingProcess, and the task flags the timeout and destroys that process. traceHop runs ping
 * once per hop and reads the answering address from its output.
 */
package evrovia;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config2.IcmpTestConfig;
import app.sdk2.ServiceLocator;

/**
 * The state that a ping or traceroute run shares with its timeout task, and the traceroute's probe
 * of one hop.
 */
public final class FeatureInfo {
    /**
     * These are static and volatile, so the timeout thread's writes are seen by the run.
     */
    public static volatile boolean readFinished;
    public static volatile boolean timedOut;
    public static volatile Process pingProcess;

    // Posted when a run starts: when it fires first, the run has timed out and its ping is ended.
    public static final Runnable timeoutTask = () -> {
        timedOut = true;
        readFinished = true;
        Process process = pingProcess;
        // If no ping has started yet, only the flags are set.
        if (process != null) {
            process.destroy();
        }
    };

    /**
     * The device's ping (ping6 for IPv6), or the program that the SDK's "ping_path" setting names
     * in its place (empty by default).
     */
    public static String pingBinary(boolean ipv6) {
        String path = ServiceLocator.getSdkComponent().keyValueStore().getString("ping_path", "");
        // With the setting empty and ipv6 set, "/system/bin/ping6" is used. A set "/x/ping"
        // becomes "/x/ping6".
        return (path == null || path.isEmpty() ? "/system/bin/ping" : path).concat(ipv6 ? "6" : "");
    }

    /**
     * One echo request to target with the hop's TTL: the hop is the address that answered, with the
     * echo reply or with "time to live exceeded"; null when none answered within the node timeout.
     */
    public static ConfigValues traceHop(String target, boolean ipv6, IcmpTestConfig config, int ttl, Boolean probeOption) {
        try {
            // The node timeout in ms becomes whole seconds, at least 1: 500 ms gives 1, and 2500
            // ms gives 2.
            int waitSeconds = Math.max(1, config.getTracerouteNodeTimeoutMs() / 1000);
            // The process is stored so timeoutTask can destroy it. The options ask for one packet
            // with the hop's TTL and wait.
            pingProcess = Runtime.getRuntime().exec(pingBinary(ipv6) + " -c 1 -t " + ttl + " -W " + waitSeconds + " " + target);
            StringBuilder output = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(pingProcess.getInputStream(), "UTF-8"))) {
                // Reading until the output ends, which a finished or destroyed process brings.
                for (String line; (line = reader.readLine()) != null; ) {
                    output.append(line).append('\n');
                }
            }
            Matcher matcher = Pattern.compile("(?:bytes from|From) (\\S+?):?(?:\\s|$)").matcher(output);
            return matcher.find() ? new ConfigValues(ttl, matcher.group(1), 1) : null;
        } catch (Exception e) {
            // Any failure, a timeout's destroy included, reads as a hop that did not answer.
            return null;
        }
    }
}
