/*
 * Checks UploadCallback's static helpers and the kbit/s speed it derives from cumulative byte and
 * time samples. It then checks how ServerSelector chooses an upload server from latency items
 * against serverSelectionLatencyThreshold.
 */
package ba

import org.junit.Assert.assertEquals
import org.junit.Test
import speedtest.SpeedTestServer
import speedtest.SpeedTestSettings
import u9.ServerEndpoint

/** The rules that the upload's figures and its server rest on. */
class UploadFiguresTest {

    @Test
    fun percentilesAndSpeedsFollowTheSamples() {
        // nearest rank on the sorted values; nothing gives -1
        assertEquals(2f, UploadCallback.percentile(50, listOf(4L, 1L, 3L, 2L)), 0f)
        // Nearest rank over four values: 10 percent gives rank 1, the value 1, and 100 percent
        // gives rank 4, the value 4.
        assertEquals(1f, UploadCallback.percentile(10, listOf(4L, 1L, 3L, 2L)), 0f)
        assertEquals(4f, UploadCallback.percentile(100, listOf(4L, 1L, 3L, 2L)), 0f)
        assertEquals(-1f, UploadCallback.percentile(50, emptyList()), 0f)
        // bytes per ms between cumulative samples; a pair whose time does not advance is left out
        assertEquals(listOf(2f, 4f), UploadCallback.computeSpeeds(listOf(0L, 100L, 100L, 300L), listOf(0L, 50L, 50L, 100L)))
        val measurement = UploadCallback(1, null, emptyList())
        measurement.bufferTransferred.add(0L)
        measurement.bufferTimestamps.add(0L)
        // With a single sample there is no interval yet, so calculateSpeed gives -1.
        assertEquals(-1L, measurement.calculateSpeed())
        measurement.bufferTransferred.addAll(listOf(1000L, 3000L, 4000L))
        measurement.bufferTimestamps.addAll(listOf(10L, 20L, 30L))
        // 4000 bytes in 30 ms, × 8: kbit/s
        assertEquals(1067L, measurement.calculateSpeed())
        assertEquals("0,1000,3000,4000", UploadCallback.joinValues(measurement.bufferTransferred))
    }

    private fun latency(name: String, vararg values: Long) =
        LatencyItem(ServerEndpoint(name, "https://$name/latency")).apply { latencies.addAll(values.toList()) }

    @Test
    fun theServerIsTheFastestWithinTheThresholdElseTheCallerFallsBack() {
        val params = SpeedTestSettings().apply {
            uploadServers = arrayListOf(SpeedTestServer("a", "https://a/upload"), SpeedTestServer("b", "https://b/upload"))
            serverSelectionLatencyThreshold = 90
        }
        fun select(vararg items: LatencyItem) =
            ServerSelector(null, null, null, params, items.toList(), null, null).selectServer(listOf("a", "b"))
        // c measures lowest but is not among the names passed, so the choice is between a and b,
        // and b wins even with one sample of 500.
        assertEquals("b", select(latency("a", 60, 70, 80), latency("b", 40, 30, 500), latency("c", 5)))
        // over the threshold, or nothing measured: no choice
        assertEquals("invalid-server-name", select(latency("a", 95, 100), latency("b")))
        val selector = ServerSelector(null, null, null, params, emptyList(), null, null)
        // With no latency items, the selector still lists the upload servers' names in settings
        // order.
        assertEquals(listOf("a", "b"), selector.servers)
        assertEquals("https://b/upload", selector.buildUrl("b", TestType.UPLOAD))
        // The error name yields an empty URL.
        assertEquals("", selector.buildUrl("server-list-empty-error", TestType.UPLOAD))
    }
}
