/*
 * Holds one hop of a traceroute, as FeatureInfo.traceHop builds it.
 */
package evrovia;

/**
 * One traceroute hop: its TTL, the address that answered the probe and how many probes it took.
 */
public final class ConfigValues {
    public final int hopNumber;
    public final String responderAddress;
    /**
     * traceHop always passes 1, since it sends a single probe.
     */
    public final int packetCount;

    public ConfigValues(int hopNumber, String responderAddress, int packetCount) {
        this.hopNumber = hopNumber;
        this.responderAddress = responderAddress;
        this.packetCount = packetCount;
    }

    /**
     * Gives the same address as responderAddress, for readers of the hop.
     */
    public String ipAddress() {
        return responderAddress;
    }
}
