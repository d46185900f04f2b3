package app.network.monitor

import app.networkstate.NetworkRepository
import app.trigger.TelephonyFactory

/**
 * Holds what a speed test's network id tracker is built on (ErrorReporter's connection switcher
 * factory): the network state repository and the telephony factory; the continuous network
 * detector is built on it too.
 */
class KeyValueRepository(val networkStateRepository: NetworkRepository, val telephonyFactory: TelephonyFactory)
