/*
 * setUp starts SdkConfigServer and points ping_path at the ping script, but the config is saved
 * only inside run(). A test can therefore rewrite server_response_test's port in the served JSON
 * and send the server-response job to a socket of its own. Each job's result comes back through
 * TaskRun.completed by name; tearDown closes the server, the database singleton and Koin.
 */
package measurement

import app.sdk2.ServiceLocator
import app.stub.SdkConfigServer
import evrovia.TestStatus
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import result.NetworkTestResult
import result.TracerouteResult

/**
 * The served "measurements" task's NetworkTestTask jobs (THROUGHPUT_SERVER_RESPONSE against the
 * server-response echo that the config stand-in starts, TRACEROUTE to 127.0.0.1 through the
 * traceroute stand-in and the ping stand-in that "ping_path" names), and the server-response
 * test's reply checks against a faulty echo.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkJobsTest {
    private lateinit var server: SdkConfigServer
    private val sdk = ServiceLocator.sdkComponent

    private val taskRun = TaskRun()

    @Before
    fun setUp() {
        server = SdkConfigServer.start(0)
        sdk.attachContext(RuntimeEnvironment.getApplication())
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

    // Saves the served config (its server-response port replaced when one is given) and runs the
    // "network" task's job named.
    private fun run(job: String, port: Int? = null): Any? {
        val config = JSONObject(server.readConfig())
        // The port goes into content.config.server_response_test of the served JSON, the only
        // change made before saving.
        port?.let { config.getJSONObject("content").getJSONObject("config").getJSONObject("server_response_test").put("port", it) }
        sdk.configRepository().saveConfigJson(config.toString())
        taskRun.run(taskRun.task("measurements", job))
        return taskRun.completed[job]
    }

    @Test
    fun serverResponseMeasuresTheEchoesOverLoopback() {
        val result = run("THROUGHPUT_SERVER_RESPONSE") as NetworkTestResult
        assertEquals(TestStatus.COMPLETED.value, result.testStatus)
        assertEquals("127.0.0.1,127.0.0.1", result.testServer)
        assertEquals(10, result.packetsSent)
        assertEquals(0, result.packetsDiscarded)
        assertTrue(result.minLatency >= 0 && result.minLatency <= result.avgLatency && result.avgLatency <= result.maxLatency)
        // All ten response states are 1, the good-reply state, printed in contentToString's
        // bracketed form to match the string the result keeps.
        assertEquals(IntArray(10) { 1 }.contentToString(), result.responseStates)
    }

    @Test
    fun tracerouteReportsTheHopToLoopback() {
        val result = run("TRACEROUTE") as TracerouteResult
        val hop = result.hops!!.getJSONObject(0)
        assertEquals(1, result.hops!!.length())
        assertEquals(1, hop.getInt("hop_number"))
        // the loopback address that answered is hidden as a local one
        assertEquals("x.x.x.x", hop.getString("ip"))
        assertEquals(1, hop.getInt("packet_count"))
        assertEquals("reached 127.0.0.1 in 1 hops", result.summary)
    }

    @Test
    fun replyChecksMarkMissingFailedAndForgedReplies() {
        // Packet 0 gets no reply, packet 1 a status other than 2, packet 2 other check bytes, the rest a good reply.
        val faulty = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))
        Thread {
            val buffer = ByteArray(2048)
            while (!faulty.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                // Once the socket is closed, receive throws and the thread returns.
                runCatching { faulty.receive(packet) }.onFailure { return@Thread }
                val reply = buffer.copyOf(packet.length)
                // The first byte is read as the packet's number, and number 0 gets no reply at
                // all.
                if (reply[0].toInt() == 0) continue
                // Byte 25 is set to 1 for packet 1 and to 2 for every other packet, and packet 2
                // also gets byte 26 raised by one.
                reply[25] = if (reply[0].toInt() == 1) 1 else 2
                if (reply[0].toInt() == 2) reply[26] = (reply[26] + 1).toByte()
                faulty.send(DatagramPacket(reply, reply.size, packet.socketAddress))
            }
        }.start()
        // finally closes the socket even when the run throws, which also ends the echo thread.
        val result = try {
            run("THROUGHPUT_SERVER_RESPONSE", faulty.localPort) as NetworkTestResult
        } finally {
            faulty.close()
        }
        // Per packet: -1 for the missing reply, -2 for the failed status, 0 for the changed check
        // byte, and 1 for each good reply.
        assertEquals("[-1, -2, 0, 1, 1, 1, 1, 1, 1, 1]", result.responseStates)
        // the reply that never came is counted lost; the other nine give the figures
        assertEquals(TestStatus.COMPLETED.value, result.testStatus)
        assertEquals(1, result.packetsDiscarded)
        // One discarded of ten sent is 10.0 percent; the failed and forged replies are not counted
        // as discarded.
        assertEquals(10.0, result.packetsDiscardPercent, 0.0)
    }
}
