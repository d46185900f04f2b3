package net.syrovel;

// Built in part: what a speed test (ErrorReporter) is built with, the detector on its holder and
// thread factory. Its listener and its thread (startThread), whose runnable is in no file yet, wait
// in src/pending/java/net/syrovel/ContinuousNetworkDetector.java.

import app.network.monitor.KeyValueRepository;
import java.util.concurrent.ThreadFactory;

public final class ContinuousNetworkDetector {
    public final Object lock = new Object();
    public final KeyValueRepository worker;
    public final ThreadFactory threadFactory;
    public Thread thread;
    public boolean started;
    public boolean stopped;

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
}
