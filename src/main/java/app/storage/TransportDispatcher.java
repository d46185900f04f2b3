package app.storage;

import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Holds what datatransport's event scheduling needs (its DefaultScheduler's state, on the library's
 * types; the app does not use it). TaskRunnable type 0, still pending, looks up backends in
 * transport and stores events through the critical section of taskQueue.
 */
public final class TransportDispatcher {
    public static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    public final Executor executor;
    public final BackendRegistry transport;
    public final EventStore store;
    public final WorkScheduler scheduler;
    public final SynchronizationGuard taskQueue;

    public TransportDispatcher(Executor executor, BackendRegistry transport, EventStore store, WorkScheduler scheduler, SynchronizationGuard taskQueue) {
        this.executor = executor;
        this.transport = transport;
        this.store = store;
        this.scheduler = scheduler;
        this.taskQueue = taskQueue;
    }
}
