/*
 * A kotlinx.coroutines Segment whose slots are an atomic array of cells. The slot count comes from
 * SemaphoreTuning.segmentSize.
 */
package app.semaphore;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.Segment;

public final class SemaphoreSegment extends Segment {
    public final AtomicReferenceArray cells;

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
        // Every cell starts as null.
        this.cells = new AtomicReferenceArray(SemaphoreTuning.segmentSize);
    }

    @Override
    public final int getNumberOfSlots() {
        return SemaphoreTuning.segmentSize;
    }

    @Override
    public final void onCancellation(int index, Throwable cause, CoroutineContext context) {
        this.cells.set(index, SemaphoreTuning.cancelled);
        onSlotCleaned();
    }

    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + "]";
    }
}
