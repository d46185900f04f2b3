package net.syrovel;

// What a speed test (ErrorReporter) is built with, the detector on its holder and thread factory:
// its thread (io.sentry.logger.c_2 kind 15) watches the connection and the network type on that
// holder and hands its listener, a trigger data source, each change (the source's m()).

import androidx.media3.common.f;
import app.network.monitor.KeyValueRepository;
import java.util.concurrent.ThreadFactory;

public final class ContinuousNetworkDetector {
    public final Object lock = new Object();
    public final KeyValueRepository worker;
    public final ThreadFactory threadFactory;
    public Thread thread;
    public boolean started;
    public boolean stopped;
    public f listener;

    public ContinuousNetworkDetector(KeyValueRepository worker, ThreadFactory threadFactory) {
        this.worker = worker;
        this.threadFactory = threadFactory;
    }

    public final void interruptThread() {
        if (this.thread != null && this.thread.isAlive()) {
            // This only requests interruption. Afterwards startThread makes a fresh thread even if
            // this one has not yet exited.
            this.thread.interrupt();
        }
    }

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
