package app.storage;

import c5.EventScheduler;

import d5.CriticalSectionGuard;

import speedtest.db.EventStore;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import v4.ConsentResult;

import w4.BackendRegistry;

/**
 * Holds what event scheduling needs. TaskRunnable type 0 looks up backends in transport and stores
 * events through the critical section of taskQueue.
 */
public final class TransportDispatcher implements EventSink {
    public static final Logger logger = Logger.getLogger(ConsentResult.class.getName());
    public final Executor executor;
    public final BackendRegistry transport;
    public final EventStore store;
    public final EventScheduler scheduler;
    public final CriticalSectionGuard taskQueue;

    public TransportDispatcher(Executor executor, BackendRegistry transport, EventStore store, EventScheduler scheduler, CriticalSectionGuard taskQueue) {
        this.executor = executor;
        this.transport = transport;
        this.store = store;
        this.scheduler = scheduler;
        this.taskQueue = taskQueue;
    }
}
