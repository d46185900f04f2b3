/*
 * Runs three network measurements and turns their raw data into result objects. The UDP
 * server-response probe keeps its state in instance fields. startThread launches a single worker
 * thread, stopThread interrupts it, and computeStats turns receive times, send times and echoed
 * sequence numbers into latency, jitter and loss figures in a ProbeResult. runPing builds a ping
 * command line, runs it as a process under a timeout posted on a Handler, and parses its text
 * output with regular expressions. runTraceroute probes hop by hop with a rising TTL through
 * FeatureInfo.traceHop and returns a Bundle; both ICMP tests rely on the static FeatureInfo flags
 * readFinished and timedOut.
 */
package evrovia;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config2.IcmpTestConfig;
import app.config2.ServerResponseTestConfig;

import measurement.BaseTestTask;

import app.sdk2.ServiceLocator;

import dialogs.DialogLauncher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import route.RouteDatabase;

import sdk.SdkSupport;

import telemetry.data.KeyValuePair;

public final class NetTester {
    /**
     * Shared generator that runPing uses to pick one destination from the configured server list.
     */
    public static final Random random = new Random();

    // The server-response probe's state (NetworkTestTask mode 0): the payloads sent and their send
    // times (ns, by packet index; slot 0 also tells a send failure), the receiver's results and
    // whether it has finished.
    public volatile List<byte[]> sentPayloads;
    public volatile long[] sendTimestamps;
    public Bundle results;
    public Thread worker;
    public DatagramSocket socket;
    public boolean finished;

    // ── Server-response/UDP probe ───────────────────────────────────────────

    public final void startThread(final int seenPackets, final long interMessageDelayMs,
                                  final int payloadBytes, final java.util.concurrent.ThreadFactory threads) {
        try {
            // A worker is only created when none is held, so repeated calls do nothing until
            // stopThread clears the field.
            if (worker == null) {
                worker = threads.newThread(new EchoWorker(this, seenPackets, interMessageDelayMs, payloadBytes));
                worker.setName("TURec-t-0");
                worker.start();
            }
        } catch (InternalError | OutOfMemoryError ex) {
            // The worker thread could not be created.
        }
    }

    public final void stopThread() {
        try {
            if (worker != null) {
                // Interrupting only signals the worker and does not wait for it to end; clearing
                // the field lets the next startThread create a fresh thread.
                worker.interrupt();
                worker = null;
            }
        } catch (Exception ignored) {
            // Ignored.
        }
    }

    /**
     * sequenceNumbers[i] is the sequence number echoed for the i-th arrival and receiveTimes[i] is
     * its arrival time, so both arrays must be at least as long as sequenceNumbers. Each echoed
     * number must be a valid index into sendTimes. Nothing is returned; all figures are written
     * into tempResult, and only when the stored arrays are present.
     */
    public static void computeStats(ServerResponseTestConfig config, long[] receiveTimes, long[] sendTimes,
                                    int[] sequenceNumbers, ProbeResult tempResult) {
        ArrayList<Integer> seenSequenceNumbers = new ArrayList<>();
        ArrayList<Integer> finalSequenceNumbers = new ArrayList<>();
        ArrayList<Long> finalReceived = new ArrayList<>();
        int numSequenceErrors = 0;
        int numDuplicates = 0;

        // The first pass keeps the first arrival of each sequence number and counts later repeats.
        // The contains check is a linear search, so the cost grows with the square of the arrival
        // count.
        for (int sequenceNumber : sequenceNumbers) {
            if (seenSequenceNumbers.contains(sequenceNumber)) {
                // Duplicate sequence number.
                numDuplicates++;
            } else {
                // Unique sequence number.
                seenSequenceNumbers.add(sequenceNumber);
                finalSequenceNumbers.add(sequenceNumber);
                // numSequenceErrors is incremented for every entry, duplicates included, so it is
                // the current position in receiveTimes and keeps each kept time paired with its
                // own sequence number.
                finalReceived.add(receiveTimes[numSequenceErrors]);
            }
            numSequenceErrors++;
        }

        Bundle stats = new Bundle();
        stats.putLongArray("srtest_2", toLongArray(finalReceived));
        final int numSequenceNumbers = finalSequenceNumbers.size();
        int[] sequenceNumberList = new int[numSequenceNumbers];
        // When nothing was kept, this and toLongArray both produce a one-element {0}, so the loop
        // below still runs once with number 0. If sendTimes[0] is positive, that gives a negative
        // latency and marks the trial as failed.
        if (finalSequenceNumbers.size() <= 0) {
            sequenceNumberList = new int[]{0};
        } else {
            int count = 0;
            for (int sequenceNumber : finalSequenceNumbers) {
                sequenceNumberList[count++] = sequenceNumber;
            }
        }
        stats.putIntArray("srtest_3", sequenceNumberList);
        stats.putInt("srtest_4", numDuplicates);

        long[] received = stats.getLongArray("srtest_2");
        int[] numbers = stats.getIntArray("srtest_3");

        if (received != null && numbers != null) {
            boolean sequenceError = false;
            long sumLatency = 0L;
            long minLatency = 0L;
            long maxLatency = 0L;
            long sumJitter = 0L;
            long minJitter = 0L;
            long maxJitter = 0L;
            int numLatency = 0;
            int numLost = 0;
            int numJitter = 0;
            long lastLatency = 0L;

            for (int i = 0; i < received.length; i++) {
                long currReceived = received[i];
                int number = numbers[i];
                // Latency is half the round trip, in the timestamps' unit. A receive time earlier
                // than its send time gives a negative value, which aborts the whole calculation.
                long latency = (currReceived - sendTimes[number]) / 2L;

                if (latency < 0L) {
                    sequenceError = true;
                    break;
                }

                sumLatency += latency;
                numLatency++;
                // minLatency starts at 0, so the first sample (numLatency == 1) seeds the minimum;
                // otherwise the minimum could never rise above 0.
                if (numLatency == 1 || latency < minLatency) {
                    minLatency = latency;
                }
                if (latency > maxLatency) {
                    maxLatency = latency;
                }

                if (i > 0) {
                    int prevNumber = numbers[i - 1];
                    // Jitter is taken only between consecutive sequence numbers, and any gap or
                    // reordering adds one to numLost instead. Example: kept numbers [0, 1, 3] give
                    // one jitter sample (0→1) and numLost 1.
                    if (prevNumber == (number - 1)) {
                        long jitter = Math.abs(latency - lastLatency);
                        sumJitter += jitter;
                        numJitter++;
                        if (numJitter == 1 || jitter < minJitter) {
                            minJitter = jitter;
                        }
                        if (jitter > maxJitter) {
                            maxJitter = jitter;
                        }
                    } else {
                        numLost++;
                    }
                }
                // This is updated even after a gap, so the next jitter is always measured against
                // the immediately preceding kept packet.
                lastLatency = latency;
            }

            double minL;
            double avgL;
            double maxL;
            double minJ;
            double avgJ;
            double maxJ;
            int lost1;
            double lossRate1;
            int lost2;
            double lossRate2;
            int totalPackets = config.getPacketCount();

            if (sequenceError) {
                tempResult.success = false;
                // A sequence error discards every figure, setting each to -32768 and success to
                // false.
                minJ = minL = avgL = maxL = avgJ = maxJ = -32768.0;
                lost1 = lost2 = -32768;
                lossRate2 = lossRate1 = -32768.0;
            } else {
                if (numJitter != 0) {
                    // sumJitter / numJitter is long division, so the average is truncated to a
                    // whole unit before being divided by 1e6.
                    avgJ = sumJitter / numJitter;
                    maxJ = maxJitter;
                    minJ = minJitter;
                    avgJ = avgJ / 1e6;
                    maxJ = maxJ / 1e6;
                    minJ = minJ / 1e6;
                } else {
                    // This also sets the latency figures to -32768, but the block below overwrites
                    // them whenever at least one latency sample exists.
                    minJ = minL = avgL = maxL = avgJ = maxJ = -32768.0;
                }
                if (numLatency != 0) {
                    avgL = sumLatency / numLatency;
                    maxL = maxLatency;
                    minL = minLatency;
                    avgL = avgL / 1e6;
                    maxL = maxL / 1e6;
                    minL = minL / 1e6;
                } else {
                    avgL = minL = maxL = -32768.0;
                }
                // Example: a packet count of 4 with three unique arrivals and one gap gives lost1
                // = 1 (25%) and lost2 = 1 + 1 = 2 (50%).
                int tempResults = totalPackets - numLatency;
                lost1 = tempResults;
                lossRate1 = (100 * tempResults) / ((double) totalPackets);
                lost2 = numLost + tempResults;
                lossRate2 = (100 * lost2) / ((double) totalPackets);
                tempResult.success = true;
            }

            tempResult.avgJitter = avgJ;
            tempResult.maxJitter = maxJ;
            tempResult.minJitter = minJ;
            tempResult.avgLatency = avgL;
            tempResult.maxLatency = maxL;
            tempResult.minLatency = minL;
            tempResult.lostPackets = lost1;
            tempResult.lossRate = lossRate1;
            tempResult.lostOrReorderedPackets = lost2;
            tempResult.lostOrReorderedRate = lossRate2;
            tempResult.totalPackets = totalPackets;
        }
    }

    /**
     * An empty list returns {0L} rather than an empty array, matching the int list handling in
     * computeStats. Each element is unboxed, so the list must not hold nulls.
     */
    public static long[] toLongArray(ArrayList<Long> data) {
        long[] result = new long[data.size()];
        if (data.size() <= 0) {
            return new long[]{0L};
        }
        int i = 0;
        for (long value : data) {
            result[i++] = value;
        }
        return result;
    }

    // ── Ping test ───────────────────────────────────────────────────────────

    public static PingResult runPing(IcmpTestConfig config, ThreadFactory taskContext, BaseTestTask task) {
        boolean ipv6;
        String dst_address_for_test_string = null;

        final Integer user_config_ping_packet_count = config.getTestCount();
        final Integer user_config_ping_packet_size = config.getTestSizeBytes();
        final Integer user_config_ping_packet_interval = config.getTestPeriodMs();
        final String user_config_ping_additional_opt = config.getTestArguments();

        // Every field starts null with status NOT_PERFORMED. A DNS failure therefore returns with
        // the configured values and the destination filled in, but every measured field still
        // null.
        final PingResult ping_results = new PingResult();
        ping_results.rttMax = null;
        ping_results.rttMin = null;
        ping_results.rttAvg = null;
        ping_results.packetsTransmitted = null;
        ping_results.packetsLost = null;
        ping_results.packetLossPercent = null;
        ping_results.packetCount = null;
        ping_results.packetSize = null;
        ping_results.packetInterval = null;
        ping_results.measuredPacketSize = null;
        ping_results.status = TestStatus.NOT_PERFORMED.getValue();
        ping_results.destination = null;
        ping_results.destinationAddress = null;
        ping_results.additionalOptions = null;
        ping_results.status = TestStatus.NOT_PERFORMED.getValue();

        ping_results.packetCount = user_config_ping_packet_count;
        ping_results.packetSize = user_config_ping_packet_size;
        ping_results.packetInterval = user_config_ping_packet_interval;
        ping_results.additionalOptions = user_config_ping_additional_opt;

        String user_config_ping_dest = config.getTestUrl();
        int ping_dest_list_count = config.getTestServers().size();
        // A non-empty server list overrides the test URL with a random entry; for example, three
        // servers give an index from 0 to 2.
        if (ping_dest_list_count > 0) {
            final int ping_dest_random_index = random.nextInt(ping_dest_list_count);
            user_config_ping_dest = (String) config.getTestServers().get(ping_dest_random_index);
        }
        ping_results.destination = user_config_ping_dest;

        // On Android 9 (P) no lookup is done. The host name goes to ping as is and the address is
        // parsed from the output later; ipv6 is assumed false there.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            InetAddress addr;
            try {
                addr = InetAddress.getByName(user_config_ping_dest);
                dst_address_for_test_string = addr.getHostAddress();
                ipv6 = addr instanceof Inet6Address;
            } catch (Exception ignored) {
                // A failed lookup is reported to the task as an ERROR event carrying the result,
                // and the test ends without running ping.
                ping_results.status = TestStatus.DNS_ERROR.getValue();
                if (task != null) {
                    task.startTest("ERROR", new KeyValuePair[]{new KeyValuePair(ping_results, "PING_TEST_STATUS")});
                }
                return ping_results;
            }
        } else {
            ipv6 = false;
        }
        final boolean useIPv6 = ipv6;
        final String dstAddress = Build.VERSION.SDK_INT != Build.VERSION_CODES.P
                ? dst_address_for_test_string : user_config_ping_dest;

        // Both flags are cleared so that a previous run's state cannot end this read early or mark
        // this run as timed out.
        FeatureInfo.readFinished = false;
        FeatureInfo.timedOut = false;
        final RouteDatabase options = new RouteDatabase(8);
        final RouteDatabase.PingCommand parts = options.commandParts;
        // IPv6 destinations use the separate ping6 binary; a setting may name a stand-in for the device's.
        final String pingBin = FeatureInfo.pingBinary(useIPv6);
        parts.binaryPath = pingBin;
        // The pieces are joined with no separator, so the destination carries its own leading
        // space.
        options.commandParts.destinationArg = " ".concat(dstAddress);
        options.populate(config);
        final RouteDatabase.PingCommand rt = options.commandParts;
        final String extraArgs = rt.extraArgs;
        // The order is binary, count, interval, size, optional extra options, timeout,
        // destination; a null extraArgs is left out.
        final String cmd = rt.binaryPath + rt.countArg + rt.intervalArg
                + rt.sizeArg + (extraArgs != null ? extraArgs : "") + rt.timeoutArg
                + rt.destinationArg;

        String pingOutput = null;
        BufferedReader reader = null;
        Handler handler = null;
        try {
            MainHandler.prepare(taskContext);
            handler = new Handler(MainHandler.handler != null ? MainHandler.handler.getLooper() : null);
            // The timeout task is posted before the process starts, so a ping that never exits is
            // still covered.
            handler.postDelayed(FeatureInfo.timeoutTask, config.getTestTimeoutMs());

            FeatureInfo.pingProcess = Runtime.getRuntime().exec(cmd);
            InputStream stream = FeatureInfo.pingProcess.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            char[] tempBuffer = new char[4096];
            int tempCount;
            StringBuffer output = new StringBuffer();

            // Reading stops at end of stream or as soon as readFinished has been set while
            // reading.
            while ((tempCount = reader.read(tempBuffer)) > 0) {
                output.append(new String(tempBuffer, 0, tempCount));
                if (FeatureInfo.readFinished) {
                    break;
                }
            }
            // The output only counts if reading was not already finished elsewhere.
            if (!FeatureInfo.readFinished) {
                // Output is kept only when this call is the one that marks reading finished;
                // otherwise pingOutput stays null and the run ends as TIMEOUT or ERROR.
                FeatureInfo.readFinished = true;
                pingOutput = output.toString();
            }
        } catch (Exception ignored) {
            // Ignored.
        } finally {
            try {
                if (handler != null) {
                    // The pending timeout is cancelled and the process destroyed on every path,
                    // including failures.
                    handler.removeCallbacks(FeatureInfo.timeoutTask);
                }
                if (FeatureInfo.pingProcess != null) {
                    FeatureInfo.pingProcess.destroy();
                }
            } catch (Exception ignored) {
                // Ignored.
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                    // Ignored.
                }
            }
        }

        SdkSupport.flush();

        Double[] durations = null;
        if (pingOutput != null) {
            try {
                // Example: "min/avg/max/mdev = 10.0/20.0/30.0/" yields durations 5.0, 10.0 and
                // 15.0 after halving.
                final String regex = "min/avg/max/mdev\\s=\\s([^/]*)/([^/]*)/([^/]*)/";
                final Pattern pattern = Pattern.compile(regex);
                final Matcher matcher = pattern.matcher(pingOutput);
                if (matcher.find()) {
                    durations = new Double[3];
                    // i is incremented before use, so groups 1 to 3 fill durations[0] to
                    // durations[2].
                    for (int i = 0; i < matcher.groupCount();) {
                        i++;
                        try {
                            double val = Double.parseDouble(matcher.group(i)) / 2;
                            // A zero time is stored as -32768, the same as an unparsable one.
                            if (val == 0) {
                                val = -32768;
                            }
                            durations[i - 1] = val;
                        } catch (Exception ignored) {
                            durations[i - 1] = -32768.0;
                        }
                    }
                }
            } catch (Exception ignored) {
                // Ignored.
            }
        }

        // Transmitted, lost and loss percent stay -32768 when there is no output.
        int[] counts = {-32768, -32768, -32768};
        if (pingOutput != null) {
            int transmitted = -32768;
            try {
                String regex = "(\\d+)\\spackets\\stransmitted";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(pingOutput);
                int received, loss;

                if (matcher.find()) {
                    transmitted = Integer.parseInt(matcher.group(1));
                } else {
                    transmitted = -32768;
                }

                regex = "(\\d+)\\sreceived";
                pattern = Pattern.compile(regex);
                matcher = pattern.matcher(pingOutput);
                if (matcher.find()) {
                    received = Integer.parseInt(matcher.group(1));
                } else {
                    // A missing "received" count is taken as 0, so every transmitted packet counts
                    // as lost.
                    received = 0;
                }

                regex = "([0-9]+)%\\spacket\\sloss";
                pattern = Pattern.compile(regex);
                matcher = pattern.matcher(pingOutput);
                if (matcher.find()) {
                    loss = Integer.parseInt(matcher.group(1));
                } else {
                    loss = -32768;
                }

                int received_transmitted = -32768;
                // Example: "10 packets transmitted, 8 received, 20% packet loss" gives {10, 2,
                // 20}. Lost is only computed when a positive transmitted count was found.
                if (transmitted > 0 && received >= 0) {
                    received_transmitted = transmitted - received;
                }
                counts = new int[]{transmitted, received_transmitted, loss};
            } catch (Exception ignored) {
                // Keeps the transmitted count if it was parsed before the failure.
                counts = new int[]{transmitted, -32768, -32768};
            }
        }

        if (durations != null && durations.length == 3) {
            // COMPLETED depends only on the RTT summary line; missing packet counts still leave
            // their -32768 values.
            ping_results.status = TestStatus.COMPLETED.getValue();
            ping_results.rttMax = durations[2];
            ping_results.rttMin = durations[0];
            ping_results.rttAvg = durations[1];
            if (config.getTracerouteIpMaskHopCount() > 0) {
                TestStatus.ERROR.getValue();
                DialogLauncher.checkContext(ServiceLocator.getSdkComponent().context());
                if (config.getTracerouteIpMaskHopCount() > 0) {
                    if (useIPv6) {
                        "/128".equals(config.getTracerouteIpV6Mask());
                    } else {
                        "255.255.255.255".equals(config.getTracerouteIpV4Mask());
                    }
                }
            }
        } else {
            // Without an RTT line, a set timedOut flag reports TIMEOUT and anything else reports
            // ERROR.
            if (FeatureInfo.timedOut) {
                ping_results.status = TestStatus.TIMEOUT.getValue();
            } else {
                ping_results.status = TestStatus.ERROR.getValue();
            }
        }

        // On Android 9 the address is the first text in parentheses in the output, which ping
        // prints after the host name. It stays "-32768" when none is found.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            dst_address_for_test_string = "-32768";
            if (pingOutput != null) {
                try {
                    String regex = "[^(]*\\(([^)]*)\\)";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(pingOutput);
                    if (matcher.find()) {
                        dst_address_for_test_string = matcher.group(1);
                    }
                } catch (Exception ignored) {
                    // Ignored.
                }
            }
        }
        ping_results.destinationAddress = dst_address_for_test_string;

        if (pingOutput != null) {
            try {
                String regex = "ttl=(\\d+)\\s";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(pingOutput);
                if (matcher.find()) {
                    Integer.parseInt(matcher.group(1));
                }
            } catch (Exception ignored) {
                // Ignored.
            }
        }
        int packetSize = -32768;
        if (pingOutput != null) {
            try {
                String regex;
                // The IPv4 pattern takes the total inside the parentheses before "bytes of". The
                // IPv6 pattern takes the data size before "data bytes" and adds 48, so 56 data
                // bytes become 104.
                if (useIPv6) {
                    regex = ".(\\d+)\\sdata\\sbytes";
                } else {
                    regex = "\\d+\\((\\d+)\\)\\sbytes\\sof";
                }
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(pingOutput);
                if (matcher.find()) {
                    packetSize = Integer.parseInt(matcher.group(1));
                    if (useIPv6) {
                        final int headerSize = 48;
                        packetSize = packetSize + headerSize;
                    }
                }
            } catch (Exception ignored) {
                // Ignored.
            }
        }
        ping_results.measuredPacketSize = packetSize;

        // The int values, including -32768 for missing ones, are widened to doubles.
        ping_results.packetsTransmitted = (double) counts[0];
        ping_results.packetsLost = (double) counts[1];
        ping_results.packetLossPercent = (double) counts[2];

        return ping_results;
    }

    // ── Traceroute test ─────────────────────────────────────────────────────

    public static Bundle runTraceroute(IcmpTestConfig config, String dstAddress,
                                       String dstName, BaseTestTask task) {
        // Keys used: ttqos_9 holds the status, ttqos_8 the hops as a JSON array, and ttqos_7 the
        // TTL where probing stopped. A DNS failure returns only ttqos_9.
        final Bundle traceInfo = new Bundle();
        boolean ipv6;

        // As in runPing, Android 9 skips the lookup and assumes IPv4. dstAddress is also used
        // below to recognise the destination hop.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            try {
                ipv6 = InetAddress.getByName(dstAddress) instanceof Inet6Address;
            } catch (Exception ignored) {
                int testStatus = TestStatus.DNS_ERROR.getValue();
                traceInfo.putInt("ttqos_9", testStatus);
                if (task != null) {
                    task.startTest("ERROR", new KeyValuePair[]{new KeyValuePair(testStatus, "TRACEROUTE_TEST_STATUS")});
                }
                return traceInfo;
            }
        } else {
            ipv6 = false;
        }

        final ArrayList<ConfigValues> routes = new ArrayList<>();
        boolean isDestinationReached = false;
        boolean duplicateNode = false;

        int ttl;
        boolean keepLooping;
        Boolean probeOption;
        Handler timeoutHandler;
        String prevHopAddress;
        String target;
        // A failure while setting up skips the probing and reports a TTL of 1.
        trace: {
            try {
                boolean useDest = config.getTracerouteRunOnResolvedIpAddress();
                keepLooping = config.getTracerouteContinueOnDuplicateHops();
                // When checkContext returns true, the Wi-Fi first hop and probe option are used;
                // otherwise the cellular ones are.
                if (DialogLauncher.checkContext(ServiceLocator.getSdkComponent().context())) {
                    probeOption = config.getTracerouteInternalAddressForWifiEnabled();
                    ttl = config.getTracerouteFirstHopWifi();
                } else {
                    probeOption = config.getTracerouteInternalAddressForCellularEnabled();
                    ttl = config.getTracerouteFirstHopCellular();
                }
                target = useDest ? dstAddress : dstName;
                timeoutHandler = new Handler(MainHandler.handler != null ? MainHandler.handler.getLooper() : null);
                // This single timeout covers the whole hop loop, not each hop.
                timeoutHandler.postDelayed(FeatureInfo.timeoutTask, config.getTracerouteTestTimeoutMs());

                if (task != null) {
                    task.startTest("TRACEROUTE_TEST_STARTED", new KeyValuePair[0]);
                }
                // -32768 here means no responding hop has been seen yet.
                prevHopAddress = "-32768";
            } catch (Exception e) {
                ttl = 1;
                break trace;
            }

            try {
                // ttl runs from the first hop up to the maximum inclusive, so a loop that ends
                // without a break leaves ttl at maximum + 1.
                while (ttl <= config.getTracerouteMaxHopCount()) {
                    final ConfigValues data = FeatureInfo.traceHop(target, ipv6, config, ttl, probeOption);
                    // A hop with no data is not recorded and does not update prevHopAddress, so
                    // duplicates are compared with the last hop that responded.
                    if (data != null) {
                        String hopAddress = data.responderAddress;
                        // When a responder repeats the previous hop, the run either stops and
                        // treats the previous hop as the end by stepping ttl back, or flags a
                        // duplicate and keeps probing.
                        if (!prevHopAddress.equals("-32768") && prevHopAddress.equals(hopAddress)) {
                            if (!keepLooping) {
                                ttl--;
                                isDestinationReached = true;
                                break;
                            }
                            duplicateNode = true;
                        }
                        routes.add(data);
                        // The destination is reached when a responder equals dstAddress; ttl stays
                        // at that hop.
                        if (dstAddress.equals(hopAddress)) {
                            isDestinationReached = true;
                            break;
                        }
                        prevHopAddress = hopAddress;
                    }
                    if (FeatureInfo.timedOut) {
                        break;
                    }
                    ttl++;
                }
                timeoutHandler.removeCallbacks(FeatureInfo.timeoutTask);
            } catch (Exception e) {
                // Ignored.
            }
        }

        // A timeout outranks every other outcome. Example: with a maximum of 30 and no match, the
        // loop ends at ttl 31 and reports TTL exceeded, in its duplicate variant if a repeat was
        // seen.
        if (FeatureInfo.timedOut) {
            traceInfo.putInt("ttqos_9", TestStatus.TIMEOUT.getValue());
        } else if (!isDestinationReached && ttl > config.getTracerouteMaxHopCount()) {
            if (duplicateNode) {
                traceInfo.putInt("ttqos_9",
                        TestStatus.TRACEROUTE_DUPLICATE_NODE_TTL_EXCEEDED.getValue());
            } else {
                traceInfo.putInt("ttqos_9", TestStatus.TRACEROUTE_TTL_EXCEEDED.getValue());
            }
        } else if (isDestinationReached) {
            if (duplicateNode) {
                traceInfo.putInt("ttqos_9",
                        TestStatus.TRACEROUTE_DUPLICATE_NODE_COMPLETED.getValue());
            } else {
                traceInfo.putInt("ttqos_9", TestStatus.COMPLETED.getValue());
            }
        } else {
            // This is reached after a setup failure (ttl 1) or an exception in the loop before the
            // destination.
            traceInfo.putInt("ttqos_9", TestStatus.ERROR.getValue());
        }

        final JSONArray results = new JSONArray();
        try {
            // Hops appear in the order they were probed.
            for (ConfigValues entry : routes) {
                final JSONObject jsonObj = new JSONObject();
                jsonObj.put("hop_number", entry.hopNumber);
                jsonObj.put("ip_address", entry.ipAddress());
                jsonObj.put("packet_count", entry.packetCount);
                results.put(jsonObj);
            }
        } catch (JSONException ignored) {
            // Ignored.
        }

        traceInfo.putString("ttqos_8", results.toString());
        traceInfo.putInt("ttqos_7", ttl);

        if (task != null) {
            task.startTest("TRACEROUTE_TEST_COMPLETED", new KeyValuePair[0]);
        }

        return traceInfo;
    }
}
