/*
 * Supplies the Koin graph: one shared LocationHelper, and a new NetworkDataSource and
 * NetworkTestRunner on every request, with the runner's two arguments resolved from the graph.
 */
package network

import app.cache.CacheStore
import app.datasource.NetworkDataSource
import app.runner.NetworkTestRunner
import location.LocationHelper
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import speedtest.service.PreferenceHelper

/**
 * Koin definitions of this part; each is added as its classes come into the build.
 */
object NetworkModule {
    val module = module {
        // One per process, so the screen and each runner share the running test's results.
        single { LocationHelper().apply { cacheStore = CacheStore() } }
        factory { NetworkDataSource(PreferenceHelper(androidContext())) }
        factory { NetworkTestRunner(get(), get()) }
    }
}
