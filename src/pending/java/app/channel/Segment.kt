/*
 * Holds one fixed-size block of channel slots in a linked list of segments, and keeps each slot's
 * handle and state side by side in one atomic array. cancelSlot interrupts a waiting slot by
 * swapping its state for an interrupted marker, then clears the handle and calls onSlotCancelled.
 * That call may ask the channel to wait for expansion before it removes the segment.
 */
package app.channel

import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.CoroutineContext
import segments.LinkedSegment
import store.KeyValueStore
import waiters.SuspendedWaiter

class Segment(id: Long, prev: Segment?, @JvmField val channel: ChannelBuffer?, pointers: Int): LinkedSegment<Segment>(id, prev, pointers) {
    // Two cells per slot: the even one holds the slot handle, the odd one its state.
    @JvmField val states = AtomicReferenceArray<Any?>(FeatureInfo.SEGMENT_SIZE * 2)

    override val segmentSize: Int
        get() = FeatureInfo.SEGMENT_SIZE

    override fun cancelSlot(index: Int, context: CoroutineContext) {
        val size = FeatureInfo.SEGMENT_SIZE
        // Indexes from the segment size on refer to sender slots.
        val isSender = index >= size
        // Both index ranges map onto the same slot numbers: with a size of 32, index 35 is sender
        // slot 3 and index 3 is receiver slot 3.
        val slot = if (isSender) index - size else index
        states.get(slot * 2)
        while (true) {
            val state = getState(slot)
            val channel = this.channel
            // A waiter still parked in the slot is swapped for its side's interrupted marker; if
            // the swap loses a race, the loop reads the state again.
            if (state is SuspendedWaiter || state is ExpandingWaiter) {
                if (!compareAndSetState(slot, state, if (isSender) FeatureInfo.INTERRUPTED_SEND else FeatureInfo.INTERRUPTED_RCV)) {
                    continue
                }
                setSlotHandle(slot, null)
                // Only a receiver's cancellation asks the channel to await expansion; both sides
                // then remove the segment.
                onSlotCancelled(slot, !isSender)
                if (isSender) {
                    channel!!
                }
                return
            }
            // A slot that is already interrupted only has its handle cleared; onSlotCancelled is
            // not called a second time.
            if (state === FeatureInfo.INTERRUPTED_SEND || state === FeatureInfo.INTERRUPTED_RCV) {
                setSlotHandle(slot, null)
                if (isSender) {
                    channel!!
                }
                return
            }
            // A resume in progress is retried until it settles into another state.
            if (state === FeatureInfo.RESUMING_BY_EB || state === FeatureInfo.RESUMING_BY_RCV) {
                continue
            }
            // Slots that are done, buffered or closed need no cancellation.
            if (state === FeatureInfo.DONE_RCV || state === FeatureInfo.BUFFERED || state === FeatureInfo.CHANNEL_CLOSED) {
                return
            }
            throw IllegalStateException("unexpected state: $state")
        }
    }

    /**
     * Slot n keeps its handle at cell 2n and its state at cell 2n+1, so slot 3 uses cells 6 and 7.
     */
    fun setState(index: Int, value: Any?) {
        states.set(index * 2 + 1, value)
    }

    fun setSlotHandle(index: Int, queue: KeyValueStore?) {
        states.set(index * 2, queue)
    }

    fun getState(index: Int): Any? {
        return states.get(index * 2 + 1)
    }

    /**
     * Loops only while the cell still holds expect by reference, and returns false as soon as the
     * cell holds any other value.
     */
    fun compareAndSetState(index: Int, expect: Any?, update: Any?): Boolean {
        val slot = index * 2 + 1
        do {
            if (states.compareAndSet(slot, expect, update)) {
                return true
            }
        } while (states.get(slot) === expect)
        return false
    }

    fun onSlotCancelled(index: Int, notifyChannel: Boolean) {
        if (notifyChannel) {
            // Passes the channel-wide slot number: with a size of 32, slot 5 of segment 2 is
            // 2*32+5 = 69.
            channel!!.awaitExpansion(id * FeatureInfo.SEGMENT_SIZE + index)
        }
        remove()
    }

}
