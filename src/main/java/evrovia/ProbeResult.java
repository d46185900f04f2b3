/*
 * Holds one UDP probe trial: its fixed settings (packet count, delay, payload size, host name),
 * the latency, jitter and loss figures, a status, and the raw send and receive data as text and
 * byte lists.
 */
package evrovia;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the outcome of one UDP probe trial (the server-response test's, NetworkTestTask mode 0). The
 * first group of fields is filled by NetTester.computeStats; on failure the figures hold -32768.
 */
public final class ProbeResult {
    /**
     * Stays false until computeStats finishes without a sequence error.
     */
    public boolean success = false;
    public double avgJitter;
    public double maxJitter;
    public double minJitter;
    public double avgLatency;
    public double maxLatency;
    public double minLatency;
    public int totalPackets;
    public int lostPackets;
    public double lossRate;
    public int lostOrReorderedPackets;
    public double lostOrReorderedRate;

    /**
     * These trial settings are fixed by the constructor; the measured fields are all mutable.
     */
    public final int seenPackets;
    public final int interMessageDelayMs;
    public final int payloadBytes;
    public final String hostname;
    public int dnsLookupTime;
    public int status;
    // -32768 marks a value that could not be measured.

    public ProbeResult(int seenPackets, int interMessageDelayMs, int payloadBytes, String hostname, int status) {
        this.seenPackets = seenPackets;
        this.interMessageDelayMs = interMessageDelayMs;
        this.payloadBytes = payloadBytes;
        this.hostname = hostname;
        this.status = status;
    }

    public String ipAddress;
    public String sendTimestamps;
    public String receiveTimestamps;
    public String sequenceNumbers;
    public List<byte[]> sentPayloads;
    public List<byte[]> receivedPayloads;

    /**
     * Stores each array as compact text such as "[1,2,3]", with all whitespace removed. A null
     * array becomes "[]".
     */
    public final void setPacketTimes(long[] timestampSend, long[] timestampReceive, int[] seqNumber) {
        sendTimestamps = Arrays.toString(timestampSend == null ? new long[0] : timestampSend).replaceAll("\\s+", "");
        receiveTimestamps = Arrays.toString(timestampReceive == null ? new long[0] : timestampReceive).replaceAll("\\s+", "");
        sequenceNumbers = Arrays.toString(seqNumber == null ? new int[0] : seqNumber).replaceAll("\\s+", "");
    }
}
