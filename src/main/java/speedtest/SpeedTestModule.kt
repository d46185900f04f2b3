/*
 * Declares a Koin module that holds one definition.
 */
package speedtest

import meteor.test.and.grade.internet.connection.speed.R
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import tracking.AnalyticsTracker

/**
 * Koin definitions of the speed test and its servers; each is added as its classes come into the
 * build.
 */
object SpeedTestModule {
    val module = module {
        // single gives one shared AnalyticsTracker. It is built on first request from the
        // config_url string and a dependency that Koin resolves by type.
        single { AnalyticsTracker(androidContext().getString(R.string.config_url), get()) }
    }
}
