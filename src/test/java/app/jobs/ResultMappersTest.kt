package app.jobs

import app.icmp.IcmpTestResult
import app.result.HttpHeadLatencyResult
import app.result.TestConfig
import app.task.JobResults
import job.JobResult
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * An ICMP, an HTTP HEAD latency and a UDP result go to the JSON that the app's listener and the
 * SDK's table get (JobResults) and back to the same result through ResultMappers.mapResult.
 */
@RunWith(RobolectricTestRunner::class)
class ResultMappersTest {
    @After
    fun tearDown() {
        SpeedTestDatabase.instance?.let {
            it.close()
            SpeedTestDatabase.instance = null
        }
        GlobalContext.stopKoin()
    }

    @Test
    fun icmpHeadAndUdpResultsMapBackFromTheirJson() {
        val mappers = ResultMappers()
        // The figures left null leave their keys out and come back null.
        val icmp = IcmpTestResult(3, 56, 200, null, 0, "127.0.0.1", 0.2, 0.05, 0.1, 3, 0, 0.0, 84,
            0, "[{\"hop_number\":1}]", 1, 200, 1, 30, 1000, null)
        assertEquals(icmp, mappers.mapResult("THROUGHPUT_ICMP", JobResults.toJson(icmp)))

        val head = HttpHeadLatencyResult(0L, 7L, "measurements", "HTTP_HEAD_LATENCY", "https://127.0.0.1/results", 1000L,
            listOf(HttpHeadLatencyResult.Endpoint(1, "https://127.0.0.1/head", 200, 4L)))
        val udp = TestConfig(0L, 7L, "udp", "https://127.0.0.1/results", "UDP", 1000L, "loopback", 10, 10, 10, null, null,
            "[1,2]", "[3,4]", true, true, 2L, null)
        for ((job, result) in listOf("HTTP_HEAD_LATENCY" to head, "UDP" to udp)) {
            val json = JobResults.toJson(result)
            assertEquals(json, (mappers.mapResult(job, json) as JobResult).toJson().toString())
        }
    }
}
