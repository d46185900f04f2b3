package evrovia;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the outcome of one UDP probe trial. The first group of fields is filled by
 * NetTester.computeStats; on failure the figures hold -32768.
 */
public final class ProbeResult {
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

    public final int seenPackets;
    public final int interMessageDelayMs;
    public final int payloadBytes;
    public final String testProtocol;
    public int resultCode;
    public int trialNumber;
    // -32768 marks a value that could not be measured.

    public ProbeResult(int seenPackets, int interMessageDelayMs, int payloadBytes, String testProtocol, int trialNumber) {
        this.seenPackets = seenPackets;
        this.interMessageDelayMs = interMessageDelayMs;
        this.payloadBytes = payloadBytes;
        this.testProtocol = testProtocol;
        this.trialNumber = trialNumber;
    }

    public String resultText;
    public String sendTimestamps;
    public String receiveTimestamps;
    public String sequenceNumbers;
    public List timeSeries;
    public List sequenceSeries;

    /**
     * Stores each series as compact text such as "[1,2,3]". A null array becomes "[]".
     */
    public final void setSeries(long[] timestampSend, long[] timestampReceive, int[] seqNumber) {
        sendTimestamps = Arrays.toString(timestampSend == null ? new long[0] : timestampSend).replaceAll("\\s+", "");
        receiveTimestamps = Arrays.toString(timestampReceive == null ? new long[0] : timestampReceive).replaceAll("\\s+", "");
        sequenceNumbers = Arrays.toString(seqNumber == null ? new int[0] : seqNumber).replaceAll("\\s+", "");
    }
}
