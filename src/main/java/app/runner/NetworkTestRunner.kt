/*
 * Links the speed-test screen to the SDK's data source: bind registers this runner as the data
 * source's testRunner, and unbind clears that link and releases the service.
 */
package app.runner

import android.content.Context
import android.os.RemoteException

import app.datasource.NetworkDataSource
import app.jobs.ResultMappers
import config.ConfigMode
import location.LocationHelper

/**
 * Runs the speed test through the SDK for the speed-test screen: the screen binds it while it
 * exists, a test start binds the SDK's "manual" task service through dataSource, and the phases the
 * service reports go to listener, with their results kept in locationHelper.
 */
class NetworkTestRunner(
    val dataSource: NetworkDataSource,
    val locationHelper: LocationHelper
) {
    var listener: ResultListener? = null

    // Turns each job result that the service reports into the result the screen reads.
    val resultMappers = ResultMappers()

    /**
     * The phase shown once the test's results were sent: the test is complete.
     */
    fun finalMode(): ConfigMode = ConfigMode.COMPLETED

    /**
     * Makes this runner the one the service's results are delivered to.
     */
    fun bind(context: Context) {
        // Overwrites any runner bound before, so only the latest one gets deliveries.
        dataSource.testRunner = this
    }

    /**
     * Releases the test service and stops deliveries to this runner.
     */
    @Throws(RemoteException::class)
    fun unbind(context: Context) {
        // Identity check: an older runner unbinding after a newer one has bound must not cut the
        // newer runner off.
        if (dataSource.testRunner === this) {
            dataSource.testRunner = null
        }
        // Called whether or not this runner was still the one bound.
        dataSource.preferenceHelper.unbind()
    }
}
