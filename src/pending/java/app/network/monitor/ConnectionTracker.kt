package app.network.monitor

// The remainder of ConnectionTracker: its keep-alive execution pipeline (schedule, logTask and
// stop: the JobScheduler job that wakes the SDK's TickJobService) is built in
// src/main/java/app/network/monitor/ConnectionTracker.kt, and so are the task results' reads and
// writes and the Wi-Fi connect timings (onStateChanged; its constructor's variant other than 13).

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

    /**
     * Variant 13 prepares cache, the dependency map and sort buffers; any other value prepares a
     * Wi-Fi transition history guarded by a private lock object.
     */
    constructor(variant: Int) {
        when (variant) {
            13 -> {
                cache = o0.c_2<Any?>(10)
                graph = q.i_2<Any?, ArrayList<Any?>?>()
                stateEvents = ArrayList<Any?>()
                lock = HashSet<Any?>()
            }
            else -> {
                stateEvents = ArrayList<DetailedWifiState>()
                lock = Any()
            }
        }
    }

    constructor(items: x0_2?, cacheValue: i_2, graphValue: u_2, lockValue: w_2) {
        stateEvents = if (items != null) h0_2.m(items) else x0_2.v
        cache = cacheValue
        graph = graphValue
        lock = lockValue
    }

    // Depth-first topological sort; nodes whose dependencies are done are appended to result
    fun depthFirstSort(node: Any?, result: ArrayList<Any?>, visiting: HashSet<Any?>) {
        // A node already sorted is skipped, so shared dependencies are added once. Finding a node
        // again on the current path means a cycle. For A -> [B] and B -> [C], result becomes [C,
        // B, A].
        if (result.contains(node)) {
            return
        }
        if (visiting.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        visiting.add(node)
        val edges = (graph as q.i_2<Any?, ArrayList<Any?>?>).getOrDefault(node, null)
        if (edges != null) {
            for (i in 0 until edges.size) {
                depthFirstSort(edges[i], result, visiting)
            }
        }
        visiting.remove(node)
        result.add(node)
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
        // Only the first pending item starts a consumer; it runs until the queue is drained
        if ((lock as AtomicInteger).getAndIncrement() == 0) {
            (stateEvents as CoroutineScope).launch {
                do {
                    channel.receive()
                } while ((lock as AtomicInteger).decrementAndGet() != 0)
            }
        }
    }
}
