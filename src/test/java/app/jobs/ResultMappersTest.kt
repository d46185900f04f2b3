/*
 * Round-trips stored measurement results through the SDK's JSON and its job_result rows. The ICMP
 * result is compared as an object, while the HEAD latency and UDP results are compared as JSON
 * text after being mapped back and written out again. The row test builds a row with
 * LocationAndTaskMapper.map and reads it back with transform, which picks the result type from the
 * row's type column.
 */
package app.jobs

import app.db.rows.JobResultTableRow
import app.icmp.IcmpTestResult
import app.result.HttpHeadLatencyResult
import app.result.PublicIpResult
import app.result.TestConfig
import app.sensing.DeviceHelper
import app.task.JobResults
import job.JobResult
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * An ICMP, an HTTP HEAD latency and a UDP result go to the JSON that the app's listener and the
 * SDK's table get (JobResults) and back to the same result through ResultMappers.mapResult; the
 * job_result row's type rules of LocationAndTaskMapper's job mode.
 */
@RunWith(RobolectricTestRunner::class)
class ResultMappersTest {
    /**
     * Closes and clears the shared database singleton and stops the global Koin container, so
     * state built in one test does not carry into the next one in the same process.
     */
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
            // Comparing strings means the mapped result must write the same keys, in the same
            // order, as the original's JSON.
            assertEquals(json, (mappers.mapResult(job, json) as JobResult).toJson().toString())
        }
    }

    @Test
    fun aRowMapsBackByItsTypeAndAnUnknownTypeOrAMissingKeyGivesNoResult() {
        val mapper = LocationAndTaskMapper(DeviceHelper(), JobResultMapper())
        val ip = PublicIpResult(0L, 7L, 1000L, "manual", "PUBLIC_IP", "https://127.0.0.1/results", "127.0.0.1")
        // copy swaps only the id, so the next check shows that transform takes the id from the
        // row.
        val row = (mapper.map(ip) as JobResultTableRow).copy(id = 5L)
        // The row's id replaces the result's.
        assertEquals(5L, (mapper.transform(row) as PublicIpResult).id)
        // A type that is no job, a job whose result is not read back, and data without JOB_TYPE.
        assertNull(mapper.transform(row.copy(type = "NO_SUCH_JOB")))
        assertNull(mapper.transform(row.copy(type = "LATENCY")))
        assertNull(mapper.transform(row.copy(data = "{\"PUBLIC_IP\":\"127.0.0.1\"}")))
        // A null result maps to no row instead of throwing.
        assertNull(mapper.map(null))
    }
}
