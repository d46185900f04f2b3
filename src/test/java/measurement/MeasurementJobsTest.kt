/*
 * setUp starts SdkConfigServer on a free port, attaches the Application to the SDK component,
 * saves the server's config and stores the ping script's path under ping_path, so every job reads
 * its settings from there. run() hands TaskRun the measurements task cut down to one job and reads
 * that job's result from TaskRun.completed by name. pingThat swaps ping_path for a temporary shell
 * script, so NetTester.runPing and FeatureInfo.traceHop can be fed exact output. tearDown closes
 * the server, the database singleton and Koin.
 */
package measurement

import app.icmp.IcmpPingTestResult
import app.icmp.IcmpTestResult
import app.icmp.IcmpTracerouteTestResult
import app.result.HttpHeadLatencyResult
import app.sdk2.SdkComponent
import app.sdk2.ServiceLocator
import app.stub.SdkConfigServer
import app.task.BackgroundTaskListener
import evrovia.FeatureInfo
import evrovia.NetTester
import evrovia.PingResult
import evrovia.TestStatus
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock

/**
 * The ICMP and HTTP HEAD latency jobs as the served config's "measurements" task runs them
 * (TaskRunnable over the jobs that TelephonyFactory.createJob made): the ICMP jobs ping 127.0.0.1
 * through the ping stand-in in stubs/ping that the "ping_path" setting names, the HEAD job asks
 * the config stand-in's HEAD route; and how NetTester reads a ping's output when the ping fails.
 */
@RunWith(RobolectricTestRunner::class)
class MeasurementJobsTest {
    private lateinit var server: SdkConfigServer
    /**
     * A reference to the one ServiceLocator component, so what setUp stores here is what the jobs
     * read during the run.
     */
    private val sdk = ServiceLocator.sdkComponent

    /**
     * JUnit builds a new instance for each test, so completed starts empty every time.
     */
    private val taskRun = TaskRun()

    @Before
    fun setUp() {
        server = SdkConfigServer.start(0)
        sdk.attachContext(RuntimeEnvironment.getApplication())
        sdk.configRepository().saveConfigJson(server.readConfig())
        // The relative path resolves from the working directory, so the tests expect the stubs
        // directory one level up from it.
        sdk.keyValueStore().putString("ping_path", File("../stubs/ping/ping").canonicalPath)
    }

    @After
    fun tearDown() {
        server.close()
        SpeedTestDatabase.instance?.let {
            it.close()
            SpeedTestDatabase.instance = null
        }
        GlobalContext.stopKoin()
    }

    // Runs the served "measurements" task with only the job named, on a thread of its own.
    private fun run(job: String): Any? {
        taskRun.run(taskRun.task("measurements", job))
        return taskRun.completed[job]
    }

    @Test
    fun pingMeasuresTheRoundTripsToTheDestination() {
        val result = run("THROUGHPUT_ICMP_PING") as IcmpPingTestResult
        assertEquals(TestStatus.COMPLETED.value, result.testStatus)
        assertEquals("127.0.0.1", result.testServer)
        assertEquals(3, result.packetSent)
        assertEquals(0, result.packetLost)
        // Only the ordering is checked, since round-trip times vary from run to run.
        assertTrue(result.latencyMin!! > 0 && result.latencyMin!! <= result.latencyAverage!!)
        assertEquals(84, result.bytesSent)
    }

    @Test
    fun aStoredPingGoesToTheEcqTableOfSdkComponentTheAppsLocator() {
        assertSame(SdkComponent, ServiceLocator.sdkComponent)
        // a background run's listener stores each job's result; a ping's is an ECQ result too
        val task = taskRun.task("measurements", "THROUGHPUT_ICMP_PING")
        val start = System.currentTimeMillis()
        // Unlike run(), a BackgroundTaskListener is passed here, and it stores each job's result.
        // The query then keeps only this task's rows from this run on, through the execution_date
        // lower bound.
        taskRun.run(task, BackgroundTaskListener(task))
        SdkComponent.getEcqResultsRepository().dataSource.readableDatabase.rawQuery(
            "SELECT icmp, icmp_test_status, ecq_test_type FROM ecq WHERE task_name = ? AND execution_date >= ?",
            arrayOf("measurements", "$start")
        ).use {
            assertTrue(it.moveToFirst())
            assertTrue(it.getDouble(0) > 0)
            assertEquals(TestStatus.COMPLETED.value, it.getInt(1))
            assertEquals(0, it.getInt(2))
        }
    }

    @Test
    fun tracerouteReachesLoopbackInOneHop() {
        val result = run("THROUGHPUT_ICMP_TRACEROUTE") as IcmpTracerouteTestResult
        assertEquals(TestStatus.COMPLETED.value, result.tracerouteStatus)
        val hop = JSONArray(result.tracerouteNodeInfo).getJSONObject(0)
        assertEquals("127.0.0.1", hop.getString("ip_address"))
        assertEquals(1, result.tracerouteTtl)
    }

    @Test
    fun aTraceHopAnsweringFromAnIpv6AddressKeepsItWhole() {
        val config = sdk.configRepository().config.measurementConfig.icmpTestConfig
        // the reply line of a hop that answers from an IPv6 address, as ping6 prints it
        pingThat("echo '64 bytes from 2001:db8::1: icmp_seq=1 ttl=64 time=0.050 ms'")
        // The reply line names the address followed by a colon. The expected responder is the full
        // address without that colon, not a piece cut at one of its own colons.
        assertEquals("2001:db8::1", FeatureInfo.traceHop("2001:db8::1", false, config, 1, null)!!.responderAddress)
    }

    @Test
    fun icmpGivesThePingAndTheTraceTogether() {
        val result = run("THROUGHPUT_ICMP") as IcmpTestResult
        assertEquals(TestStatus.COMPLETED.value, result.testStatus)
        assertEquals(TestStatus.COMPLETED.value, result.tracerouteStatus)
        assertEquals(3, result.packetSent)
    }

    @Test
    fun httpHeadLatencyTimesAHeadToTheEndpoint() {
        SdkConfigServer.trustClient()
        val endpoint = (run("HTTP_HEAD_LATENCY") as HttpHeadLatencyResult).endpoints.single()
        // The HEAD route sits beside /config on the same server, so its URL is the config URL with
        // that last segment swapped.
        assertEquals(server.configUrl().replace("/config", "/head"), endpoint.url)
        assertEquals(200, endpoint.statusCode)
        assertTrue(endpoint.latencyMs >= 0)
    }

    // A ping program of the test's own that prints lines, or sleeps past the timeout.
    private fun pingThat(script: String) {
        // A temporary file with a /bin/sh line, made executable and removed when the JVM exits.
        val file = File.createTempFile("ping", "").apply { writeText("#!/bin/sh\n$script\n"); setExecutable(true); deleteOnExit() }
        sdk.keyValueStore().putString("ping_path", file.absolutePath)
    }

    @Test
    fun pingOutputThatLacksFiguresGivesMarkersAndTheRightStatus() {
        val config = sdk.configRepository().config.measurementConfig.icmpTestConfig
        val threads = Executors.defaultThreadFactory()

        // Every packet lost: no min/avg/max line, so an error, with all sent counted lost.
        pingThat("echo '3 packets transmitted, 0 received, 100% packet loss, time 2003ms'")
        var result = NetTester.runPing(config, threads, null)
        assertEquals(TestStatus.ERROR.value, result.status)
        // Three transmitted and none received gives 3 lost, 100 percent.
        assertEquals(3.0, result.packetsLost!!, 0.0)
        assertEquals(100.0, result.packetLossPercent!!, 0.0)

        // A round trip that rounds to zero is kept as the unmeasured marker; the others are halved.
        pingThat("echo '3 packets transmitted, 3 received, 0% packet loss'; echo 'rtt min/avg/max/mdev = 0.000/0.010/0.020/0.005 ms'")
        result = NetTester.runPing(config, threads, null)
        assertEquals(TestStatus.COMPLETED.value, result.status)
        // min 0.000 rounds to zero and becomes -32768, while avg 0.010 halves to 0.005. No reply
        // line carries a size, so the packet size is -32768 too.
        assertEquals(-32768.0, result.rttMin!!, 0.0)
        assertEquals(0.005, result.rttAvg!!, 1e-9)
        assertEquals(-32768, result.measuredPacketSize)

        // A ping that outlasts the timeout is ended by it and reported as timed out (the timeout's
        // looper keeps Robolectric's clock, moved on here once the ping runs).
        pingThat("exec sleep 30")
        // runPing blocks until the timeout ends it, so it runs on its own executor while this
        // thread moves the clock. The config copy shortens the timeout to 300 ms.
        val run = Executors.newSingleThreadExecutor().submit<PingResult> { NetTester.runPing(config.copy(testTimeoutMs = 300L), threads, null) }
        // Half a second of real time lets the script start before Robolectric's clock is moved by
        // the full 300 ms.
        Thread.sleep(500)
        ShadowSystemClock.advanceBy(Duration.ofMillis(300))
        result = run.get()
        assertEquals(TestStatus.TIMEOUT.value, result.status)
        // No summary line was printed, so packetsTransmitted is -32768 as well.
        assertEquals(-32768.0, result.packetsTransmitted!!, 0.0)
    }
}
