/*
 * Bundles what one UDP run's workers share in a base class that the three send strategies extend:
 * its settings, the connected channel, the receiving side's callback, an optional packet listener,
 * the validator and the strict flag. Each instance owns its own stop flag and single-thread
 * executor. ContinuousTest and SingleShotTest add nothing to the base, and PacketTrainTest adds
 * two counters that both start at 0.
 */
package app.network3

import app.validation.KeyValidator
import java.nio.channels.DatagramChannel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A UDP test's send strategy over the connected channel. The sending worker (BundleResult2) sends
 * packetCount packets packetInterval ms apart; the receiving worker (ReceiverRunnable) collects
 * the echoes and reports them through callback, the receiving side's ResponseCallback. stopped
 * ends both.
 */
abstract class FeatureInfo(
    val config: ExposureRunnable,
    val channel: DatagramChannel,
    val callback: ResponseCallback,
    val listener: Helpers?,
    val validator: KeyValidator,
    val strictMode: Boolean,
) {
    /**
     * Starts false. It is an AtomicBoolean so that a change made on one worker's thread is seen at
     * once on the other's.
     */
    val stopped = AtomicBoolean(false)
    /**
     * Gives one thread per instance, so the tasks handed to it run one at a time, in the order
     * submitted.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /** Drops what the run kept. */
    open fun release() {}
}

class ContinuousTest(
    config: ExposureRunnable, channel: DatagramChannel, callback: ResponseCallback, listener: Helpers?,
    validator: KeyValidator, strictMode: Boolean,
) : FeatureInfo(config, channel, callback, listener, validator, strictMode)

class SingleShotTest(
    config: ExposureRunnable, channel: DatagramChannel, callback: ResponseCallback, listener: Helpers?,
    validator: KeyValidator, strictMode: Boolean,
) : FeatureInfo(config, channel, callback, listener, validator, strictMode)

/** The packet train: receiving ends once packetLimit echoes (packetCount * echoFactor) came back. */
class PacketTrainTest(
    config: ExposureRunnable, channel: DatagramChannel, callback: ResponseCallback, listener: Helpers?,
    validator: KeyValidator, strictMode: Boolean,
) : FeatureInfo(config, channel, callback, listener, validator, strictMode) {
    var packetIndex = 0
    var packetLimit = 0
}
