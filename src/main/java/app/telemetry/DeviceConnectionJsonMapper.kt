/*
 * Converts between LatencyItem and LatencyResult in both directions and keeps no state, so one
 * instance can serve any number of items.
 */
package app.telemetry

import app.jobs.MapTransformer
import app.result.LatencyResult
import ba.LatencyItem
import ba.UploadCallback
import u9.ServerEndpoint

/**
 * Maps the latency test's servers to their results and back (ErrorReporter's latency result item
 * mapper): transform makes a LatencyItem's LatencyResult, with the median of its round trips as
 * its latency (null for a server that never answered); map makes a LatencyItem again from a
 * LatencyResult that an earlier latency job stored, for the upload's server choice.
 */
class DeviceConnectionJsonMapper : MapTransformer {
    override fun transform(target: Any?): Any? {
        val item = target as LatencyItem
        // The round trips are copied, so the item's own list is not handed to the percentile call.
        val latencies = ArrayList(item.latencies)
        val median = UploadCallback.percentile(50, latencies)
        // A median below zero becomes a null latency. Otherwise it is rounded half up, so 12.5
        // becomes 13.
        return LatencyResult(item.endpoint.name, item.endpoint.url, if (median < 0f) null else Math.round(median).toLong(), latencies)
    }

    override fun map(target: Any?): Any? {
        val result = target as LatencyResult
        // The stored samples are copied back into the new item's latency list.
        return LatencyItem(ServerEndpoint(result.serverName ?: "", result.url ?: "")).apply { latencies.addAll(result.latencies) }
    }
}
