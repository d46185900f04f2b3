package app.network.monitor

// The remainder of ConnectionTracker: its keep-alive execution pipeline (schedule, logTask and
// stop: the JobScheduler job that wakes the SDK's TickJobService) is built in
// src/main/java/app/network/monitor/ConnectionTracker.kt, and so are the task results' reads and
// writes, the Wi-Fi connect timings (onStateChanged) and the dependency sort (depthFirstSort;
// the constructor on a variant is built whole).

import androidx.viewpager2.widget.ViewPager2
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.launch
import p0.p0_2
import util.immutable.h0_2
import util.immutable.x0_2

/**
 * Each constructor stores different objects in the same four fields, and each method casts them to
 * the types its constructor stored. Calling a method on an instance built for another role throws
 * ClassCastException.
 */
class ConnectionTracker {

    @JvmField
    var stateEvents: Any? = null

    @JvmField
    var lock: Any? = null

    @JvmField
    var cache: Any? = null

    @JvmField
    var graph: Any? = null

    constructor()

    constructor(items: x0_2?, cacheValue: i_2, graphValue: u_2, lockValue: w_2) {
        stateEvents = if (items != null) h0_2.m(items) else x0_2.v
        cache = cacheValue
        graph = graphValue
        lock = lockValue
    }

    fun updateAccessibilityActions() {
        val actionPageBackward = cache as r4.i_2
        val actionPageForward = stateEvents as r4.i_2
        val pager = lock as ViewPager2
        p0_2.k(pager, android.R.id.accessibilityActionPageLeft)
        p0_2.h(pager, 0)
        p0_2.k(pager, android.R.id.accessibilityActionPageRight)
        p0_2.h(pager, 0)
        p0_2.k(pager, android.R.id.accessibilityActionPageUp)
        p0_2.h(pager, 0)
        p0_2.k(pager, android.R.id.accessibilityActionPageDown)
        p0_2.h(pager, 0)
        if (pager.adapter == null) {
            return
        }
        val itemCount: Int = pager.adapter!!.a()
        if (itemCount == 0 || !pager.I) {
            return
        }
        if (pager.orientation == 0) {
            val isRtl = pager.x.C() == 1
            // Under isRtl, horizontal next and previous swap between page-left and page-right.
            val nextPageId = if (isRtl) android.R.id.accessibilityActionPageLeft
                else android.R.id.accessibilityActionPageRight
            val previousPageId = if (isRtl) android.R.id.accessibilityActionPageRight
                else android.R.id.accessibilityActionPageLeft
            // Forward is added only below itemCount - 1, and backward only above 0.
            if (pager.u < itemCount - 1) {
                p0_2.l(
                    pager, q0.d_2(nextPageId),
                    actionPageForward
                )
            }
            if (pager.u > 0) {
                p0_2.l(
                    pager, q0.d_2(previousPageId),
                    actionPageBackward
                )
            }
        } else {
            if (pager.u < itemCount - 1) {
                p0_2.l(
                    pager, q0.d_2(android.R.id.accessibilityActionPageDown),
                    actionPageForward
                )
            }
            if (pager.u > 0) {
                p0_2.l(
                    pager, q0.d_2(android.R.id.accessibilityActionPageUp),
                    actionPageBackward
                )
            }
        }
    }

    fun send(item: y0.k_2) {
        val channel = graph as Channel<y0.k_2>
        val result = channel.trySend(item)
        // A closed channel rethrows its close cause. Any other failure, such as a full buffer,
        // fails the check.
        if (result.isClosed) {
            throw result.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally")
        }
        check(!result.isFailure)
        // Only the first pending item starts a consumer; it hands each item to the consumer in
        // cache until the queue is drained
        if ((lock as AtomicInteger).getAndIncrement() == 0) {
            (stateEvents as CoroutineScope).launch {
                do {
                    (cache as suspend (y0.k_2) -> Unit)(channel.receive())
                } while ((lock as AtomicInteger).decrementAndGet() != 0)
            }
        }
    }
}
