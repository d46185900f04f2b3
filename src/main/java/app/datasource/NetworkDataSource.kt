/*
 * Registers itself with the PreferenceHelper when built, so the service connection can reach it,
 * and holds the runner that job outcomes go to. waitForJob unbinds first. Then, if a runner is
 * attached, it sets the runner's location helper mode and shows the final mode through the
 * runner's listener.
 */
package app.datasource

import app.runner.NetworkTestRunner
import speedtest.service.PreferenceHelper

/**
 * The speed test's link to the SDK's test service: the connection it is bound with, and the runner
 * whose listener the service's job results are for while a screen is bound. The connection's
 * result listener (JobResultListenerBinder) reaches it through the connection (networkDataSource),
 * as the client of the test service (speedTestService).
 */
class NetworkDataSource(val preferenceHelper: PreferenceHelper) {
    var testRunner: NetworkTestRunner? = null

    val speedTestService: NetworkDataSource
        get() = this

    init {
        preferenceHelper.networkDataSource = this
    }

    /**
     * A job that erred (SEND_RESULTS) or was aborted leaves the test nothing more to wait for from
     * the service: it is released, and the test ends in its final phase, as sent results end it,
     * so that a test started meanwhile ("test again") goes on.
     */
    fun waitForJob(jobId: String) {
        preferenceHelper.unbind()
        // With no screen bound (testRunner null), the unbind still happens and nothing is shown.
        val runner = testRunner ?: return
        runner.locationHelper.mode = runner.finalMode()
        runner.listener?.showResult(runner.finalMode(), runner.locationHelper.cacheStore)
    }
}
