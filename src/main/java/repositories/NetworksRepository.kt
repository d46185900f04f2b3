/*
 * Fetches the operator list with a blocking GET whose query carries the map bounds, zoom and
 * requested network types. The JSON array body is parsed with Moshi. Every failure path gives an
 * empty list rather than an error.
 */
package repositories

import android.content.Context
import mapfilter.NetworkQueryParams
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The operators that have coverage in a part of the map, from the server named by the
 * coverage_networks_endpoint setting. With no server set, or when the request fails, there are
 * none, and the filter offers only "All operators".
 */
class NetworksRepository(private val context: Context) {

    /** Blocks on the network; call it off the main thread. */
    fun getNetworks(params: NetworkQueryParams): List<OperatorNetwork> {
        val endpoint = context.getString(R.string.coverage_networks_endpoint)
        if (endpoint.isEmpty()) return emptyList()
        // Only the types are URL-encoded, and the comma that joins them becomes %2C: LTE and NR
        // give types=LTE%2CNR.
        val query = "north=${params.north}&east=${params.east}&south=${params.south}&west=${params.west}" +
            "&zoom=${params.zoom}&types=" + URLEncoder.encode(params.networkTypes.joinToString(","), "UTF-8")
        return try {
            val connection = URL("$endpoint?$query").openConnection() as HttpURLConnection
            try {
                // Returning here still runs the finally block, so the connection is disconnected.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return emptyList()
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                // Moshi reads each operator with its generated OperatorNetworkJsonAdapter
                val type = Types.newParameterizedType(List::class.java, OperatorNetwork::class.java)
                // A body of JSON null makes fromJson return null, which becomes an empty list.
                Moshi.Builder().build().adapter<List<OperatorNetwork>>(type).fromJson(body) ?: emptyList()
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            // This also catches a malformed endpoint URL and Moshi's parse errors.
            emptyList()
        }
    }
}
