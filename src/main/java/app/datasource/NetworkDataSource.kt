package app.datasource

import app.runner.NetworkTestRunner
import speedtest.service.PreferenceHelper

/**
 * The speed test's link to the SDK's test service: the connection it is bound with, and the runner
 * whose listener the service's job results are for while a screen is bound.
 */
class NetworkDataSource(val preferenceHelper: PreferenceHelper) {
    var testRunner: NetworkTestRunner? = null
}
