/*
 * Runs the UDP jobs of the measurements task end to end under Robolectric and checks the records
 * they complete with. Each test starts SdkConfigServer on a free port and saves its config. The
 * config can have the UDP port moved to a local socket the test answers itself. The test then runs
 * the task through TaskRun, which blocks until the jobs finish. tearDown closes the server, the
 * database singleton and Koin, so the next test starts a fresh SDK.
 */
package measurement

import app.result.NetworkStateTaskRecord
import app.result.TestConfig
import app.sdk2.ServiceLocator
import app.stub.SdkConfigServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The served "measurements" task's UDP and UDP_VERIFICATION jobs (UdpTest's two result handlers) run by
 * TaskRunnable against the UDP echo that the config stand-in starts, and against a faulty echo.
 */
@RunWith(RobolectricTestRunner::class)
class UdpJobsTest {
    private lateinit var server: SdkConfigServer
    private val app = RuntimeEnvironment.getApplication()

    private val taskRun = TaskRun()
    private val completed = taskRun.completed

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port.
        server = SdkConfigServer.start(0)
        ServiceLocator.sdkComponent.attachContext(app)
    }

    @After
    fun tearDown() {
        server.close()
        // The instance is nulled after closing, so the next test opens a new database instead of
        // reusing a closed one.
        SpeedTestDatabase.instance?.let {
            it.close()
            SpeedTestDatabase.instance = null
        }
        GlobalContext.stopKoin()
    }

    // Saves the served config (its UDP test's port replaced when one is given) and runs its "udp" task.
    private fun runUdpTask(port: Int? = null) {
        val config = JSONObject(server.readConfig())
        // Only the first entry of content.config.udp_tests changes; with no port given, the served
        // port is kept.
        port?.let { config.getJSONObject("content").getJSONObject("config").getJSONArray("udp_tests").getJSONObject(0).put("remote_port", it) }
        ServiceLocator.sdkComponent.configRepository().saveConfigJson(config.toString())
        taskRun.run(taskRun.task("measurements", "UDP", "UDP_VERIFICATION"))
    }

    @Test
    fun bothJobsMeasureTheEchoesOverLoopback() {
        runUdpTask()
        val udp = completed["UDP"] as TestConfig
        assertEquals(10, udp.packetsSent)
        // each of the 10 packets echoed twice (echo_factor 2), each echo's token and server time checked
        assertEquals(20, udp.packetsReceived)
        assertEquals(10, udp.verifiedResponses)
        assertTrue(udp.payloadsValid && udp.responsesValid)
        assertTrue(udp.averageResponseAgeMs!! >= 0)
        val verification = completed["UDP_VERIFICATION"] as NetworkStateTaskRecord
        assertEquals("127.0.0.1", verification.remoteAddress)
        // each echo (packet i's in slots 2i and 2i + 1) came back no earlier than its packet went (same ms on loopback)
        val sent = verification.sendTimes.removeSurrounding("[", "]").split(", ").map { it.toLong() }
        val echoed = verification.responseTimes.removeSurrounding("[", "]").split(", ").map { it.toLong() }
        // Echo i belongs to packet i / 2, so echo 5 is checked against packet 2's send time.
        assertTrue((0 until 20).all { echoed[it] >= sent[it / 2] })
        // One state per packet, all 1, in the form IntArray's contentToString gives: "[1, 1,
        // ...]".
        assertEquals(IntArray(10) { 1 }.contentToString(), verification.responseStates)
    }

    @Test
    fun responseChecksMarkMissingFailedAndForgedEchoes() {
        // Packet 0 gets no echo, packet 1 a status other than 2, packet 2 another token, the rest a good echo.
        val faulty = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))
        // Answers each packet once, unlike the served echo's two, until the socket closes; receive
        // then throws and the thread returns.
        Thread {
            val buffer = ByteArray(2048)
            while (!faulty.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                runCatching { faulty.receive(packet) }.onFailure { return@Thread }
                val reply = buffer.copyOf(packet.length)
                // The first four bytes hold the packet's row, 0 for the first packet sent.
                val row = ByteBuffer.wrap(reply).getInt(0)
                if (row == 0) continue
                // Byte 16 carries the status: 2 for a good echo, 1 for packet 1.
                reply[16] = if (row == 1) 1 else 2
                if (row == 2) reply[9] = (reply[9] + 1).toByte()
                // Bytes 17 to 24 are overwritten with this host's clock in ms, which is the server
                // time the UDP job checks.
                ByteBuffer.wrap(reply, 17, 8).putLong(System.currentTimeMillis())
                faulty.send(DatagramPacket(reply, reply.size, packet.socketAddress))
            }
        }.start()
        // The socket is closed even if the run throws, which also ends the echo thread.
        try {
            runUdpTask(faulty.localPort)
        } finally {
            faulty.close()
        }
        val verification = completed["UDP_VERIFICATION"] as NetworkStateTaskRecord
        // As asserted: -1 for no echo, -2 for a bad status, 0 for a wrong token and 1 for a good
        // echo.
        assertEquals("[-1, -2, 0, 1, 1, 1, 1, 1, 1, 1]", verification.responseStates)
        val udp = completed["UDP"] as TestConfig
        // the token check fails for packet 2 and packet 0 has nothing to check; the server's time is there in the rest
        assertEquals(8, udp.verifiedResponses)
        assertFalse(udp.payloadsValid)
        assertNotNull(udp.rawResponses)
    }
}
