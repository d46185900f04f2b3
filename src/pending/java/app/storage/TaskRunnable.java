/*
 * Runs one of two background tasks chosen by type. Type 0 looks up the transport backend named by
 * a TransportContext and lets it decorate the ConsentOptions. It then stores the event through a
 * StoreTask inside the critical section of the dispatcher's task queue, and reports to a
 * ScheduleCallback with null on success or with the exception otherwise. Any other type flushes
 * and releases an AudioTrack and posts a release notice to a listener's Handler. It then
 * decrements a release count held in static AudioTrackSink fields under releaseLock, and the run
 * that brings the count to zero stops the shared release executor.
 */
package app.storage;

// The remainder of TaskRunnable: its type 1 (the speed test result shown on the UI thread) and types 2 and
// 3 (Sentry's first-draw and screenshot runnables) are built in src/main/java/app/storage/TaskRunnable.java.

import android.animation.Animator;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import androidx.fragment.app.i0_2;

import c5.ExecutionPolicy;

import cf.ConfigMode;
import cf.ConfigRecord;

import app.measurement.ProgressUpdater;

import speedtest.db.SpeedTestDao;

import app.speedtest2.MonsterDialogHelper;
import app.speedtest2.SpeedTestFragment;
import app.speedtest2.SpeedtestStepRunnable;

import ie.SpeedTestResult;


import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import nf.TagInfo;

import p6.RouteDatabase;

import s4.ScheduleCallback;

import s5.ContextResolver;

import app.ui.AppUtils;

import t4.DefaultBackend;

import app.util.Logger2;

import v1.AudioTrackSink;
import v1.KeyValueStore;

import v4.ConsentOptions;
import v4.TransportContext;

import w4.TransportBackend;

import app.ui.listeners2.SyncTaskRecord;

/**
 * Runs one of several unrelated tasks chosen by type. Each case casts the four Object fields to
 * the types it expects, so mismatched construction fails only when run, with a ClassCastException.
 */
public final class TaskRunnable implements Runnable {
    /**
     * 0 schedules a transport event; any other value releases an AudioTrack.
     */
    public final int type;
    /**
     * TransportDispatcher for type 0, AudioTrack otherwise.
     */
    public final Object owner;
    /**
     * TransportContext for type 0; otherwise a RouteDatabase listener, which may be null.
     */
    public final Object payload;
    /**
     * ScheduleCallback for type 0, Handler otherwise.
     */
    public final Object listener;
    /**
     * ConsentOptions to decorate for type 0; otherwise the KeyValueStore posted together with the
     * listener.
     */
    public final Object result;

    public TaskRunnable(int type, Object owner, Object payload, Object listener, Object result) {
        this.type = type;
        this.owner = owner;
        this.payload = payload;
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void run() {
        // The type selects which task runs; the four fields hold its arguments
        switch (this.type) {
            // Schedules an event: finds the backend named by the context, decorates the options,
            // then stores the event inside the critical section.
            case 0:
                final TransportContext transportContext = (TransportContext) this.payload;
                TransportDispatcher transportDispatcher = (TransportDispatcher) this.owner;
                final ScheduleCallback callback = (ScheduleCallback) this.listener;
                try {
                    // The backend is found by the context's backendName alone.
                    TransportBackend backend = transportDispatcher.transport.get(transportContext.backendName);
                    // An unregistered backend is reported to the callback as
                    // IllegalArgumentException, and nothing is stored.
                    if (backend == null) {
                        String messagepub = "Transport backend '" + transportContext.backendName + "' is not registered";
                        TransportDispatcher.logger.warning(messagepub);
                        callback.onSchedule(new IllegalArgumentException(messagepub));
                        return;
                    }

                    final ConsentOptions requestOptions = ((DefaultBackend) backend).decorate((ConsentOptions) this.result);
                    // The cast sits inside the try, so a task queue that isn't an ExecutionPolicy
                    // is reported to the callback like any other failure.
                    ExecutionPolicy policy = (ExecutionPolicy) transportDispatcher.taskQueue;
                    StoreTask storeTask = new StoreTask(transportDispatcher, transportContext, requestOptions, 0);
                    policy.runCriticalSection(storeTask);
                    // Success is signalled only after runCriticalSection has returned.
                    callback.onSchedule(null);
                    return;
                } catch (Exception e) {
                    TransportDispatcher.logger.warning("Error scheduling event " + e.getMessage());
                    callback.onSchedule(e);
                    return;
                }
            // Any other type releases an AudioTrack. The finally block runs even when flush or
            // release throws.
            default:
                AudioTrack audioTrack = (AudioTrack) this.owner;
                RouteDatabase releaseListener = (RouteDatabase) this.payload;
                // The handler is read only when a listener is present, so a null listener needs no
                // handler.
                Handler listenerHandler = (Handler) this.listener;
                KeyValueStore value = (KeyValueStore) this.result;
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // The listener is notified on its handler only while that handler's looper
                    // thread is alive.
                    if (releaseListener != null && listenerHandler.getLooper().getThread().isAlive()) {
                        // Posting makes the notice run on the handler's thread rather than on the
                        // thread doing the release.
                        listenerHandler.post(new io.sentry.android.replay.util.d_2(24, releaseListener, value));
                    }
                    // The last pending release shuts down the shared executor and clears the
                    // field, so the stopped executor is not reused.
                    synchronized (AudioTrackSink.releaseLock) {
                        // The count is decremented before the test. From 1 it becomes 0 and the
                        // executor stops; from 3 it becomes 2 and the executor keeps running.
                        if (--AudioTrackSink.pendingReleaseCount == 0) {
                            AudioTrackSink.releaseExecutor.shutdown();
                            AudioTrackSink.releaseExecutor = null;
                        }
                    }
                }
                return;
        }
    }
}
