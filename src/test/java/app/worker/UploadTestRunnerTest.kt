/*
 * Runs the upload test runner's workers against a local SdkConfigServer and checks that the bytes
 * they count equal the bytes the server received. The runner is built from speed-test parameters
 * mapped from the served config, with the duration cut to 1000, and is prepared for UPLOAD with a
 * measurement that has no latency items. A ServerSelector builds the upload URL for a server drawn
 * from the config's list, and that URL feeds the provider the workers use. Each worker is
 * registered before it starts, the test thread joins the start barrier, and RunnerAction is run
 * for the host. The test then waits on the onFinished latch and checks the measurement's counts,
 * speed and remote address.
 */
package app.worker

import app.network.monitor.ScreenStatus
import app.sdk2.DeviceSdk
import app.sdk2.ServiceLocator
import app.stub.SdkConfigServer
import b2.NetworkTypeProvider
import ba.AsyncUtils
import ba.ServerSelector
import ba.TestCallback
import ba.TestType
import ba.UploadCallback
import ca.RunnerAction
import config.mapper.ConfigMapper
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import n8.ComponentContainer
import na.TimeSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import u9.ServerEndpoint
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UploadTestRunnerTest {

    @After
    fun tearDown() {
        SpeedTestDatabase.instance?.let {
            it.close()
            SpeedTestDatabase.instance = null
        }
        GlobalContext.stopKoin()
    }

    @Test
    fun theServedUploadServerTakesEveryByteTheWorkersSendAndTheSpeedIsMeasured() {
        val app = RuntimeEnvironment.getApplication()
        SdkConfigServer.start(0).use { server ->
            SdkConfigServer.trustClient()
            val sdk = ServiceLocator.sdkComponent.apply { attachContext(app) }
            sdk.configRepository().saveConfigJson(server.readConfig())
            val params = ConfigMapper(sdk.getCrashReporter(), 0).map(sdk.configRepository().config.measurementConfig.speedTestConfig)
            // Overrides the config's upload duration with 1000, so the run stays short within the
            // 30 s wait below.
            params.uploadDuration = 1000
            val finished = CountDownLatch(1)
            // Only onFinished matters: it releases the latch the test waits on, and the other
            // callbacks stay empty.
            val task = object : TestCallback {
                override fun onResult(uploadCallback: UploadCallback?) {}
                override fun onFinished() = finished.countDown()
                override fun onStart(uploadCallback: UploadCallback?) {}
                override fun onDone() {}
            }
            // The upload job's steps (ErrorReporter kind 1), with no latency results: the server
            // choice falls back to a random server of the list, the config's one.
            val measurement = UploadCallback(1, null, emptyList())
            val deviceSdk = DeviceSdk(0)
            val dependencies = ComponentContainer(app, null, NetworkTypeProvider(), deviceSdk, null, TimeSource(sdk.keyValueStore()))
            val runner = UploadTestRunner(
                params.uploadDuration, params.uploadThreads, params, dependencies, params.uploadBufferSize, params.uploadPacketSize,
                params.uploadMonitorInterval, params.uploadWarmupDuration, task, ScreenStatus(deviceSdk, HashMap<Long, Int>()),
                Executors.defaultThreadFactory()
            )
            runner.task = task
            runner.listener = task
            runner.prepare(TestType.UPLOAD, measurement)
            // The barrier counts every worker and the test thread, plus one more when
            // usesOsTraffic is true. For example, 4 workers give 5 parties, or 6 with that extra
            // one.
            runner.startBarrier = CyclicBarrier(runner.threadCount + 1 + (if (runner.usesOsTraffic()) 1 else 0))
            val selector = ServerSelector(app, null, NetworkTypeProvider(), params, measurement.latencyItems, deviceSdk, null)
            val available = selector.servers
            // The selection returns this invalid name here, so the test draws a server from the
            // list itself, using the selector's own random.
            assertEquals("invalid-server-name", selector.selectServer(available))
            val name = available[selector.random.nextInt(available.size)]
            val url = selector.buildUrl(name, TestType.UPLOAD)
            // The built URL is the server's base URL plus /upload, which shows that the config's
            // list holds the local server.
            assertEquals(server.baseUrl() + "/upload", url)
            // No known prefix and an https URL: Cloudflare's provider over HTTPS.
            val provider = CloudflareSecureProvider(ServerEndpoint(name, url))
            runner.provider = provider
            measurement.serverName = provider.getServerName()
            for (i in 0 until runner.threadCount) {
                // Each worker is registered with the runner before it starts, so the runner holds
                // all its threads before the barrier opens.
                val thread = runner.threadFactory.newThread(WorkerTask(runner, provider, measurement, 0))
                runner.registerThread(thread)
                thread.start()
            }
            // The test thread's own await. No party gets past the barrier until every party has
            // arrived.
            runner.startBarrier.await()
            AsyncUtils.runForHost(provider.getUrl(), RunnerAction(runner, 1))
            // 30 s is the upper bound, and false means onFinished never came.
            assertTrue(finished.await(30, TimeUnit.SECONDS))

            assertEquals(null, runner.error)
            assertTrue(measurement.cumulativeBytes > 0)
            // Equal to the server's count, so every byte the workers counted reached the server,
            // and no byte arrived uncounted.
            assertEquals(server.uploadedBytes(), measurement.cumulativeBytes)
            assertEquals(measurement.cumulativeBytes, measurement.bufferBytes)
            assertTrue(measurement.calculateSpeed() > 0)
            // The loopback address, because the server runs on this machine.
            assertEquals("127.0.0.1", measurement.remoteAddress)
        }
    }
}
