/*
 * Holds an optional response code and an optional header map from a connection.
 */
package app.network.state

data class ConnectionDetail(
    val responseCode: Int?,
    val headers: Map<*, *>?
)
