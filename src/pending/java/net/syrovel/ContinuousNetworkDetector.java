package net.syrovel;

// The remainder of ContinuousNetworkDetector: its fields, constructor and interruptThread are built
// in src/main/java/net/syrovel/ContinuousNetworkDetector.java. Its listener and its thread wait
// here for the thread's runnable (io.sentry.logger.c_2 kind 15), which is in no file yet.

import androidx.media3.common.f;

public final class ContinuousNetworkDetector {
    public f listener;

    /**
     * Written under lock, so readers of listener must hold the same lock.
     */
    public final void setListener(f listener) {
        synchronized (this.lock) {
            this.listener = listener;
        }
    }

    public final void startThread() {
        // A new thread starts only if none exists, the old one has died, or it was interrupted. A
        // live, uninterrupted thread is left running.
        if (this.thread == null || !this.thread.isAlive() || this.thread.isInterrupted()) {
            Runnable logger15 = new io.sentry.logger.c_2(this, 15);
            this.thread = this.threadFactory.newThread(logger15);
            this.thread.setName("CONTINUOUS_NETWORK_DETECTOR_THREAD");
            this.thread.start();
        }
    }
}
