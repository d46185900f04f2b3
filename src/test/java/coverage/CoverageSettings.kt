/*
 * Builds a Resources over the Application's assets, display metrics and configuration. Its
 * getString(int) answers the two endpoint ids with the server's URLs and sends every other id to
 * the normal lookup. A ContextWrapper returning it is passed to the singletons of a Koin module
 * that construct CoverageTileProvider and NetworksRepository.
 */
package coverage

import android.content.ContextWrapper
import android.content.res.Resources
import coveragetiles.CoverageTileServer
import meteor.test.and.grade.internet.connection.speed.R
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import repositories.NetworksRepository
import tiles.CoverageTileProvider

/**
 * Points the coverage map's two settings (coverage_tiles_endpoint, coverage_networks_endpoint;
 * empty in the build) at the coverage stand-in, for the tests and the start: the map's tile
 * provider and operator source are registered again, over a context whose settings name the
 * stand-in. Call it after the Application has started Koin and before the coverage tab opens.
 */
object CoverageSettings {
    /**
     * JvmStatic lets the Java test call CoverageSettings.pointAt directly instead of through
     * INSTANCE.
     */
    @JvmStatic
    fun pointAt(server: CoverageTileServer) {
        val app = RuntimeEnvironment.getApplication()
        val base = app.resources
        @Suppress("DEPRECATION")
        val resources = object : Resources(base.assets, base.displayMetrics, base.configuration) {
            override fun getString(id: Int): String = when (id) {
                R.string.coverage_tiles_endpoint -> server.tilesEndpoint()
                R.string.coverage_networks_endpoint -> server.networksEndpoint()
                else -> super.getString(id)
            }
        }
        val context = object : ContextWrapper(app) {
            override fun getResources(): Resources = resources
        }
        loadKoinModules(module {
            single { CoverageTileProvider(context) }
            single { NetworksRepository(context) }
        })
    }
}
