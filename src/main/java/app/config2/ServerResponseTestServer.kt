/*
 * Names one test server with its latitude and longitude.
 */
package app.config2

data class ServerResponseTestServer(
    val latitude: Double,
    val longitude: Double,
    val server: String
)
