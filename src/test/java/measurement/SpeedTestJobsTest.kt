/*
 * setUp starts SdkConfigServer, calls trustClient, attaches the Application to the SDK component
 * and saves the served config. Each test cuts the manual task down to the jobs it names and runs
 * it through TaskRun. It reads the result either as the app does, through JobResults.toJson and
 * ResultMappers, or as raw JSON. The upload test places a throttling TCP relay between the job and
 * the server by rewriting the upload URL. The background test schedules a copy of the task, starts
 * TickJobService and polls the SDK's tables, then maps the stored row back and runs SEND_RESULTS
 * under the same task id.
 */
package measurement

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.text.format.Formatter
import app.jobs.JobResultMapper
import app.jobs.LocationAndTaskMapper
import app.jobs.ResultMappers
import app.jobs.TaskResultMapper
import app.result.CoreResult
import app.result.DownloadResult
import app.result.PublicIpResult
import app.result.UploadResult
import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper
import app.stub.SdkConfigServer
import app.task.JobResults
import app.task.BackgroundTaskListener
import app.task.TickJobService
import app.trigger.TriggerType
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import kotlin.concurrent.thread
import listeners.TaskListener
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import task.ScheduledTask

/**
 * The speed test's jobs as the manual task's run starts them (TaskRunnable over the jobs that
 * TelephonyFactory.createJob made), against the config stand-in's servers; and a background run
 * from the tick, whose results go to the SDK's job_result table until SEND_RESULTS sends them,
 * and whose data use goes to its task_stats table.
 */
@RunWith(RobolectricTestRunner::class)
class SpeedTestJobsTest {
    private lateinit var server: SdkConfigServer
    private val app = RuntimeEnvironment.getApplication()

    private val taskRun = TaskRun()
    /**
     * The same map TaskRun fills, under a shorter name.
     */
    private val completed = taskRun.completed

    @Before
    fun setUp() {
        server = SdkConfigServer.start(0)
        SdkConfigServer.trustClient()
        ServiceLocator.sdkComponent.attachContext(app)
        ServiceLocator.sdkComponent.configRepository().saveConfigJson(server.readConfig())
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

    // The served config's manual task with only the jobs named.
    private fun task(vararg jobs: String): ScheduledTask = taskRun.task("manual", *jobs)

    /**
     * The default listener is TaskRun itself, which fills completed; the background test passes a
     * BackgroundTaskListener instead.
     */
    private fun run(task: ScheduledTask, listener: TaskListener = taskRun) = taskRun.run(task, listener)

    // The job's result as the app reads it from the JSON that the task's service sends it.
    private fun app(jobType: String) = ResultMappers().mapResult(jobType, JobResults.toJson(completed[jobType]))

    @Test
    fun downloadMeasuresTheBytesItReceived() {
        run(task("DOWNLOAD_SPEED"))
        val result = app("DOWNLOAD_SPEED") as DownloadResult
        assertTrue(result.speed > 0)
        assertEquals(server.downloadedBytes(), result.bytesTransferred)
        // Samples are cumulative, so the last one equals the total the job reports, which must in
        // turn match what the server counted.
        assertEquals(result.bytesTransferred, result.samples.split(",").last().toLong())
    }

    @Test
    fun anUploadWhoseSocketTakesItsWritesInBurstsGetsItsSpeedOverTheRun() {
        // the upload server behind a relay that passes about 2 MB/s of what each connection sends,
        // as an everyday uplink: most of the upload's 30 ms samples see no new bytes
        val relay = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) {
            while (!relay.isClosed) runCatching {
                val device = relay.accept()
                // Each accepted connection gets its own connection to the server's port, taken
                // from baseUrl.
                val standIn = Socket("127.0.0.1", URL(server.baseUrl()).port)
                // Server-to-device traffic is copied with no delay.
                thread(isDaemon = true) { runCatching { standIn.getInputStream().copyTo(device.getOutputStream()) } }
                thread(isDaemon = true) {
                    runCatching {
                        val chunk = ByteArray(16384)
                        while (true) {
                            val n = device.getInputStream().read(chunk)
                            if (n < 0) break
                            standIn.getOutputStream().write(chunk, 0, n)
                            // At most 16384 bytes per 8 ms pause is about 2,048,000 bytes a
                            // second, so the device's writes reach the server in bursts.
                            Thread.sleep(8)
                        }
                    }
                }
            }
        }
        // Only the upload URL is moved to the relay, and it stays https. The relay copies bytes
        // without reading them, so the secure session is still between the job and the server.
        val config = server.readConfig().replace(server.baseUrl() + "/upload", "https://127.0.0.1:${relay.localPort}/upload")
        ServiceLocator.sdkComponent.configRepository().saveConfigJson(config)
        run(task("UPLOAD_SPEED"))
        val posted = JSONObject(JobResults.toJson(completed["UPLOAD_SPEED"]))
        val bytes = posted.getString("UPLOAD_BUFFER_TRANSFERRED").split(",").map { it.toLong() }
        val times = posted.getString("UPLOAD_BUFFER_TIMESTAMPS").split(",").map { it.toLong() }
        val speed = (app("UPLOAD_SPEED") as UploadResult).speed
        assertTrue(speed > 0)
        // The speed must equal the whole span's bytes × 8 over its milliseconds, rounded, as
        // calculateSpeed computes it, rather than a figure built from the many empty samples. For
        // example, 4,000,000 bytes over 16,000 ms give 2000.
        assertEquals(Math.round((bytes.last() - bytes.first()) * 8.0 / (times.last() - times.first())), speed)
        relay.close()
    }

    @Test
    fun publicIpIsTheAddressTheServiceSaw() {
        run(task("PUBLIC_IP"))
        // The server reports the address it saw the request come from, which over loopback is
        // 127.0.0.1.
        assertEquals("127.0.0.1", (app("PUBLIC_IP") as PublicIpResult).publicIp)
    }

    @Test
    fun coreGivesTheWifiConnectionAndTheKeptLocation() {
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setSSID("home")
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.20"))
        // The Wi-Fi info, an active connected Wi-Fi network, the fine-location grant and a last
        // known GPS fix are all planted before the run, so CORE reads them from the shadows.
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifi)
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.2082; longitude = 16.3738; time = 1L }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)

        run(task("CORE"))
        val item = (app("CORE") as CoreResult).coreResultItems.single()
        assertEquals(ConnectivityManager.TYPE_WIFI, item.connectionType)
        assertEquals("home", item.wifiInfo!!.name)
        // formatIpAddress turns the int address back into dotted form.
        assertEquals("192.168.1.20", Formatter.formatIpAddress(item.wifiInfo!!.ipAddress!!))
        assertEquals(48.2082, item.locationInfo!!.latitude!!, 0.0)
        assertEquals(16.3738, item.locationInfo!!.longitude!!, 0.0)
    }

    @Test
    fun aBackgroundRunStoresItsResultsAndSendResultsPostsAndDeletesThem() {
        val sdk = ServiceLocator.sdkComponent
        // the task scheduled, not manual: due at once, and the tick runs it in the background
        val background = task("PUBLIC_IP").let { it.copy(schedule = it.schedule.copy(manualExecution = false)) }
        sdk.getTaskScheduler().schedule(background, false, TriggerType.SCHEDULE_TRIGGER)
        // onStartJob is called directly with no JobParameters, acting as the tick; the task's jobs
        // then run off the test thread.
        Robolectric.buildService(TickJobService::class.java).create().get().onStartJob(null)
        // Polls for up to 500 × 10 ms, five seconds, until the stored result appears.
        for (i in 0 until 500) if (sdk.taskResults().getResultsByTaskIds(listOf(background.id)).isEmpty()) Thread.sleep(10)
        val stored = sdk.taskResults().getResultsByTaskIds(listOf(background.id)).single()
        assertEquals("PUBLIC_IP", stored.type)
        assertEquals("127.0.0.1", JSONObject(stored.data).getString("PUBLIC_IP"))
        // its data use, from its start to its last job's end, in task_stats (no counter moved here)
        for (i in 0 until 500) if (sdk.databaseHelper().selectTaskStats("manual").isEmpty()) Thread.sleep(10)
        // Stats are kept under the task's name, manual, which the copy keeps.
        val stats = sdk.databaseHelper().selectTaskStats("manual").single()
        assertEquals(1, stats.backgroundExecutionCount)
        assertEquals("0", stats.backgroundDataUsage)
        // the row maps back to the job's result through the SDK's job result mapper
        val mapped = LocationAndTaskMapper(DeviceHelper(), JobResultMapper()).transform(TaskResultMapper().toEntity(stored))
        assertEquals("127.0.0.1", (mapped as PublicIpResult).publicIp)
        assertEquals(stored.id, mapped.id)

        // the task's SEND_RESULTS posts what is stored, as TelemetryMapper's payload, and deletes
        // the rows it sent
        run(task("SEND_RESULTS").copy(id = background.id), BackgroundTaskListener(background))
        // Exactly one post reached the server.
        val posted = JSONObject(server.results().single())
        assertEquals("manual", posted.getString("TASK_NAME"))
        val result = posted.getJSONArray("RESULTS").getJSONObject(0)
        assertEquals("PUBLIC_IP", result.getString("NAME"))
        assertEquals("127.0.0.1", result.getString("LAST_PUBLIC_IP"))
        assertEquals(android.os.Build.VERSION.SDK_INT, result.getInt("ANDROID_SDK"))
        assertTrue(result.has("NC_IS_VALIDATED") && result.has("DT_TOT_RX_BYTES_WIFI"))
        // The sent rows are gone afterwards.
        assertTrue(sdk.taskResults().getResultsByTaskIds(listOf(background.id)).isEmpty())
    }
}
