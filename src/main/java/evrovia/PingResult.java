/*
 * Carries one ping run's outcome from NetTester.runPing to its caller. Its boxed fields allow
 * absence.
 */
package evrovia;

/**
 * What NetTester.runPing gives: the ping's settings, its status (a TestStatus value), the
 * destination and the address pinged, and the figures read from ping's output (round-trip times
 * halved, -32768 for what the output lacked).
 */
public final class PingResult {
    public Double rttMax;
    public Double rttMin;
    public Double rttAvg;
    public Double packetsTransmitted;
    public Double packetsLost;
    public Double packetLossPercent;
    /**
     * The settings the ping ran with: count, size and interval.
     */
    public Integer packetCount;
    public Integer packetSize;
    public Integer packetInterval;
    /**
     * The packet size as read back from the ping's output.
     */
    public Integer measuredPacketSize;
    /**
     * Holds a TestStatus's getValue, not the enum.
     */
    public int status;
    public String destination;
    public String destinationAddress;
    public String additionalOptions;
}
