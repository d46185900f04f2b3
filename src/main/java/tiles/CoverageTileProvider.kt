/*
 * Fetches coverage tiles over HTTP for the map overlay. It builds the URL from the endpoint
 * string, the tile coordinates and the current filter, and has three outcomes. NO_TILE is returned
 * when no endpoint is set or the answer is not 200, null when anything throws, and otherwise a
 * 256-pixel Tile holding the downloaded bytes.
 */
package tiles

import android.content.Context
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import filters.FilterSettings
import filters.NetworkTypeMapper
import meteor.test.and.grade.internet.connection.speed.R
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Coverage tiles for the map's tile overlay, fetched from the server named by the
 * coverage_tiles_endpoint setting as 256-pixel PNGs: <endpoint>/<zoom>/<x>/<y>.png with the
 * filter's network types and operator as query. With no server set there are no tiles; a tile the
 * server does not give stays empty.
 */
class CoverageTileProvider(private val context: Context) : TileProvider {

    /** The filter the next tiles are drawn for; set before the overlay is rebuilt. */
    @Volatile
    var filterSettings: FilterSettings? = null

    private val requestMapper = NetworkTypeMapper(1)

    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        val endpoint = context.getString(R.string.coverage_tiles_endpoint)
        if (endpoint.isEmpty()) return TileProvider.NO_TILE
        // The filter is read once into a local, so a change from another thread cannot mix two
        // filters into one URL. For example, types [2, 3] and operator 5 give
        // "?types=2,3&operator=5".
        val filter = filterSettings
        val query = if (filter == null) "" else
            "?types=" + (requestMapper.map(filter) as List<*>).joinToString(",") + "&operator=" + filter.operatorId
        return try {
            // Trailing slashes of the endpoint are dropped. For example, endpoint "base/" at zoom
            // 3, x 4, y 2 with no filter gives "base/3/4/2.png".
            val connection = URL("${endpoint.trimEnd('/')}/$zoom/$x/$y.png$query").openConnection() as HttpURLConnection
            try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return TileProvider.NO_TILE
                val bytes = ByteArrayOutputStream().also { out -> connection.inputStream.use { it.copyTo(out) } }.toByteArray()
                Tile(TILE_SIZE, TILE_SIZE, bytes)
            } finally {
                // disconnect runs on every path, including the early NO_TILE return.
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Maps asks again for a tile it got null for, so a failed request is retried later.
            null
        }
    }

    companion object {
        const val TILE_SIZE = 256
    }
}
