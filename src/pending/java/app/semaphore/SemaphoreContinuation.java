/*
 * Adapts a CancellableContinuation so it can wait on a SemaphoreLock. Most calls pass straight
 * through. On resume, the lock's owner field is cleared through ownerUpdater, and an
 * ExposureRunnable bound to this semaphore replaces the cancellation handler.
 */
package app.semaphore;

import androidx.emoji2.text.s_2;

import app.coroutines.CancellableContinuation;
import app.coroutines.ResumableContinuation;
import app.coroutines.Waiter;
import app.internal.Segment;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

public final class SemaphoreContinuation implements ResumableContinuation, Waiter {
    public final CancellableContinuation continuation;
    public final SemaphoreLock semaphore;

    public SemaphoreContinuation(SemaphoreLock semaphore, CancellableContinuation continuation) {
        this.semaphore = semaphore;
        this.continuation = continuation;
    }

    @Override
    public final void cancelCell(Segment segment, int index) {
        this.continuation.cancelCell(segment, index);
    }

    /**
     * The caller's onCancellation is not used. An ExposureRunnable built with this semaphore, this
     * waiter and 1 takes its place.
     */
    @Override
    public final s_2 tryResume(Object value, Function1 onCancellation) {
        s_2 result = this.continuation.tryResume((Unit) value, new ExposureRunnable(this.semaphore, this, 1));
        // A non-null token means this waiter was claimed for resumption, so the owner is cleared
        // only in that case.
        if (result != null) {
            SemaphoreLock.ownerUpdater.set(this.semaphore, null);
        }
        return result;
    }

    @Override
    public final void completeResume(Object token, Function1 onCancellation) {
        // The owner is cleared before the continuation resumes. That resume gets an
        // ExposureRunnable built with 0 instead of the given handler.
        SemaphoreLock.ownerUpdater.set(this.semaphore, null);
        this.continuation.completeResume((Unit) token, new ExposureRunnable(this.semaphore, this, 0));
    }

    @Override
    public final void onCompleteCancel(Object cause) {
        this.continuation.onCompleteCancel(cause);
    }

    @Override
    public final CoroutineContext getContext() {
        return this.continuation.context;
    }

    @Override
    public final void resumeWith(Object result) {
        this.continuation.resumeWith(result);
    }
}
