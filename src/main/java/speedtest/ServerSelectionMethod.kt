/*
 * With one constant, valueOf accepts only MAX_LATENCY_THRESHOLD; any other name throws
 * IllegalArgumentException.
 */
package speedtest

/**
 * How a speed test picks its server, from the config's "server_selection_method" (upper-cased).
 * MAX_LATENCY_THRESHOLD: the server with the lowest median latency of those within the network
 * generation's latency threshold.
 */
enum class ServerSelectionMethod {
    MAX_LATENCY_THRESHOLD
}
