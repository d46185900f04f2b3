/*
 * Runs a polling loop on its thread: once a second it reads a NetworkIdTracker's connection and
 * network types, calls computeState, and when either differs afterwards calls m() on the owner's
 * listener. run always casts owner to ContinuousNetworkDetector, whatever kind is.
 */
package io.sentry.logger

import app.network2.NetworkIdTracker
import net.syrovel.ContinuousNetworkDetector

/**
 * Not Sentry's: the merged runnable that the first commit gives this name. Built here is kind 15,
 * the continuous network detector's thread (ContinuousNetworkDetector.startThread): it reads the
 * connection type and the network type on the detector's holder (a NetworkIdTracker, as a speed
 * test's tracker reads them) every second until the thread is interrupted, and on each change hands
 * the detector's listener, read under the detector's lock, to check its conditions again (its m()).
 * Its other kinds come in with their callers.
 */
class c_2(private val owner: Any, private val kind: Int) : Runnable {
    override fun run() {
        val detector = owner as ContinuousNetworkDetector
        val tracker = NetworkIdTracker(detector.worker.networkStateRepository, detector.worker.telephonyFactory)
        try {
            while (!Thread.currentThread().isInterrupted) {
                // Sleeping comes first, so the first comparison is a second after start; an
                // interrupt during sleep ends run through the catch.
                Thread.sleep(POLL_MS)
                val connectionType = tracker.connectionType
                val networkType = tracker.networkType
                tracker.computeState()
                // The tracker keeps the readings it compared, so an unchanged pair is no change.
                if (connectionType != tracker.connectionType || networkType != tracker.networkType) {
                    // The listener is only read under the lock; m() runs after the lock is
                    // released, and a null listener skips the call.
                    synchronized(detector.lock) { detector.listener }?.m()
                }
            }
        } catch (e: InterruptedException) {
            // interruptThread ends the watch.
        }
    }

    private companion object {
        const val POLL_MS = 1_000L
    }
}
