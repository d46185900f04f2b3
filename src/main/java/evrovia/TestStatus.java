/*
 * Fixes the number that each outcome is stored as in results.
 */
package evrovia;

/**
 * The outcome of a ping or ICMP traceroute run, or of a server-response probe (NetworkTestTask),
 * as the value that its result carries.
 */
public enum TestStatus {
    NOT_PERFORMED(0),
    COMPLETED(1),
    ERROR(2),
    TIMEOUT(3),
    DNS_ERROR(4),
    TRACEROUTE_TTL_EXCEEDED(5),
    TRACEROUTE_DUPLICATE_NODE_COMPLETED(6),
    TRACEROUTE_DUPLICATE_NODE_TTL_EXCEEDED(7),
    SEND_PACKET_ERROR(8),
    SOCKET_OPEN_FAILURE(9);

    /**
     * Results store this value, not the ordinal, so reordering the constants keeps stored numbers.
     */
    private final int value;

    TestStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
