/*
 * Having three states lets a caller tell a definite disconnect apart from not knowing.
 */
package app.config2

/**
 * Whether a network of a kind is connected (NetworkConnectivity.connectionState); UNKNOWN when the
 * device can't say (no connectivity service, or the app may not read it).
 */
enum class ConnectionState {
    CONNECTED,
    DISCONNECTED,
    UNKNOWN
}
