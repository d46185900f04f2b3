/*
 * Receives speed-test job callbacks over Binder IPC and applies them to the running
 * NetworkTestRunner. onTransact unpacks each call code into a callback. The result callbacks merge
 * data into the runner's locationHelper.cacheStore, work out a ConfigMode phase, and pass both to
 * runner.listener.showResult. Every callback reaches the runner through the weak preferenceHelper
 * chain and returns quietly when a link is gone. onPingStarted replaces the store with a new one,
 * so each test collects its results from scratch. onJobError and onJobAborted call waitForJob on
 * the speed test service.
 */
package speedtest.service

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.text.format.Formatter
import app.bridge.JobResultListener
import app.cache.CacheStore
import app.result.CoreResult
import app.result.DownloadResult
import app.result.LatencyResult
import app.result.PublicIpResult
import app.result.UploadResult
import app.runner.NetworkTestRunner
import app.util.Logger2
import config.ConfigMode
import java.lang.ref.WeakReference

/**
 * Listens to job results of the speed test and forwards them to the running test.
 */
class JobResultListenerBinder(preferenceHelper: PreferenceHelper) : Binder(), JobResultListener {

    /**
     * Held weakly so this binder does not keep preferenceHelper alive. Once it is collected, every
     * callback returns without doing anything.
     */
    val preferenceHelperRef = WeakReference(preferenceHelper)

    init {
        // Registers this object under the descriptor string, so a local queryLocalInterface
        // returns it directly. The same string must match the token that onTransact enforces.
        attachInterface(this, "com.opensignal.sdk.data.task.OnJobResultTestListener")
    }

    //@formatter:off
    override fun onJobResult(timestamp: Long, jobId: String, result: String) {
        // Returns when preferenceHelper, its networkDataSource or speedTestService is gone. The
        // cast expects testRunner to be a NetworkTestRunner.
        val runner = (((preferenceHelperRef.get()?.networkDataSource ?: return)
            .speedTestService ?: return)
            .testRunner as NetworkTestRunner)
        val locationHelper = runner.locationHelper
        // mapResult turns the raw result string into a typed result according to jobId.
        val jobResult = runner.resultMappers.mapResult(jobId, result)
        // Any other jobId gives null. The store is still updated, but locationHelper.mode is set
        // to null and nothing is shown.
        var mode: ConfigMode? = when (jobId) {
            "DOWNLOAD_SPEED" -> ConfigMode.DOWNLOAD_RUNNING
            "LATENCY" -> ConfigMode.PING_RUNNING
            "SEND_RESULTS" -> ConfigMode.COMPLETED
            "UPLOAD_SPEED" -> ConfigMode.UPLOAD_RUNNING
            else -> null
        }
        val speedTestResult = locationHelper.cacheStore
        when (jobResult) {
            is CoreResult -> {
                // Prefer the selected entry, otherwise fall back to the first one
                val entries = jobResult.coreResultItems
                // For entries [A unselected, B selected] B is used, and with none selected A is
                // used. An empty list leaves the store unchanged.
                val entry = entries.firstOrNull { it.status?.isSelected == true } ?: entries.firstOrNull()
                if (entry != null) {
                    val locationInfo = entry.locationInfo
                    val wifiInfo = entry.wifiInfo
                    val networkInfo = entry.networkInfo
                    speedTestResult.connectionType = entry.connectionType
                    // When network info is missing, code becomes -1 and name becomes "". The IP,
                    // Wi-Fi name and coordinates keep their earlier values when absent.
                    speedTestResult.networkCode = networkInfo?.code ?: -1
                    // formatIpAddress turns the int IPv4 address into dotted form.
                    wifiInfo?.ipAddress?.let { Formatter.formatIpAddress(it) }?.let { speedTestResult.ipAddress = it }
                    speedTestResult.networkName = networkInfo?.name ?: ""
                    wifiInfo?.name?.let { speedTestResult.wifiName = it }
                    locationInfo?.latitude?.let { speedTestResult.latitude = it }
                    locationInfo?.longitude?.let { speedTestResult.longitude = it }
                }
            }
            is PublicIpResult -> jobResult.publicIp?.let { speedTestResult.publicIp = it }
            is DownloadResult -> {
                speedTestResult.downloadCompleted = true
                speedTestResult.downloadSpeed = jobResult.speed
                speedTestResult.downloadSamples = jobResult.samples
                speedTestResult.downloadBytes = jobResult.bytesTransferred
            }
            is UploadResult -> {
                speedTestResult.uploadCompleted = true
                speedTestResult.uploadServerInfo = jobResult.serverInfo
                speedTestResult.uploadSpeed = jobResult.speed
                speedTestResult.uploadSamples = jobResult.samples
                speedTestResult.uploadBytes = jobResult.bytesTransferred
            }
            is LatencyResult -> {
                speedTestResult.latencyCompleted = true
                // A missing latency is stored as 0.
                speedTestResult.latency = jobResult.latency ?: 0
            }
        }
        when (mode) {
            // The first download result after the ping only prepares the download
            ConfigMode.DOWNLOAD_RUNNING -> mode = when (locationHelper.mode) {
                null, ConfigMode.PING_RUNNING -> ConfigMode.DOWNLOAD_PREPARING
                else -> ConfigMode.DOWNLOAD_RUNNING
            }
            // SEND_RESULTS defers to the runner to choose the final phase.
            ConfigMode.COMPLETED -> mode = runner.finalMode()
            else -> {}
        }
        locationHelper.cacheStore = speedTestResult
        locationHelper.mode = mode
        if (mode != null) {
            // The error flag lives on the ConfigMode value itself, so a true left there by
            // onJobFailed has to be cleared before showing.
            mode.error = false
            runner.listener?.showResult(mode, speedTestResult)
        }
    }

    override fun onPingStarted(taskName: String, timestamp: Long) {
        ((((preferenceHelperRef.get()?.networkDataSource ?: return)
            .speedTestService ?: return)
            .testRunner as NetworkTestRunner)
            .locationHelper.cacheStore) = CacheStore()
        ConfigMode.PING_RUNNING.error = false
        (((preferenceHelperRef.get()?.networkDataSource ?: return)
            .speedTestService ?: return)
            .testRunner as NetworkTestRunner)
            .listener?.showResult(ConfigMode.PING_RUNNING, CacheStore())
    }

    override fun onJobFailed(taskName: String, timestamp: Long) {
        ((((preferenceHelperRef.get()?.networkDataSource ?: return)
            .speedTestService ?: return)
            .testRunner as NetworkTestRunner)).apply {
            // When no phase has been recorded yet, the failure is not reported.
            val mode = locationHelper.mode ?: return
            // Marks the current phase as failed and shows it with the results collected so far.
            mode.error = true
            listener?.showResult(
                mode,
                locationHelper.cacheStore
            )
        }
    }

    override fun onUploadFinished(seconds: Long, jobId: String, result: String) {
        (((preferenceHelperRef.get()?.networkDataSource ?: return)
            .speedTestService ?: return)
            .testRunner as NetworkTestRunner)
            .apply {
                // Only the upload job ends a phase here. The phase is stored after the listener
                // has been told.
                if (jobId == "UPLOAD_SPEED") {
                    ConfigMode.UPLOAD_FINISHED.error = false
                    listener?.showResult(
                        ConfigMode.UPLOAD_FINISHED,
                        locationHelper.cacheStore
                    )
                    locationHelper.mode = ConfigMode.UPLOAD_FINISHED
                }
            }
    }

    override fun onJobError(n: Long, jobId: String, error: String) {
        ((preferenceHelperRef.get()?.networkDataSource ?: return).speedTestService ?: return).apply {
            Logger2.logWithTag("NewSpeedTestService", "On error for $jobId on $n")
            // Errors in other jobs are only logged. A failed SEND_RESULTS makes the service wait
            // for that job.
            if (jobId == "SEND_RESULTS") {
                waitForJob("SEND_RESULTS")
            }
        }
    }

    override fun onJobAborted(n: Long, jobId: String, result: String) {
        ((preferenceHelperRef.get()?.networkDataSource ?: return)
            .speedTestService ?: return).waitForJob(jobId)
    }

    /**
     * The binder is itself the listener implementation.
     */
    override fun asBinder(): IBinder? {
        return this
    }


    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // User call codes carry the interface token; the interface query does not.
        if (code in IBinder.FIRST_CALL_TRANSACTION..IBinder.LAST_CALL_TRANSACTION) {
            // enforceInterface throws SecurityException when the caller's token does not match the
            // descriptor.
            data.enforceInterface("com.opensignal.sdk.data.task.OnJobResultTestListener")
        }
        when (code) {
            // Answered with the descriptor.
            IBinder.INTERFACE_TRANSACTION -> {
                reply?.writeString("com.opensignal.sdk.data.task.OnJobResultTestListener")
                return true
            }
        }
        when (code) {
            6 -> {
                // Arguments are read in wire order. A null string fails the !! check and throws.
                onJobError(data.readLong(), data.readString()!!, data.readString()!!)
                reply?.writeNoException()
                return true
            }
            5 -> {
                onJobAborted(data.readLong(), data.readString()!!, data.readString()!!)
                reply?.writeNoException()
                return true
            }
            4 -> {
                onUploadFinished(data.readLong(), data.readString()!!, data.readString()!!)
                reply?.writeNoException()
                return true
            }
            3 -> {
                onJobResult(data.readLong(), data.readString()!!, data.readString()!!)
                reply?.writeNoException()
                return true
            }
            2 -> {
                // For codes 1 and 2 the timestamp comes before the task name on the wire, although
                // the callbacks take the name first.
                val timestamp = data.readLong()
                onJobFailed(data.readString()!!, timestamp)
                reply?.writeNoException()
                return true
            }
            1 -> {
                val timestamp = data.readLong()
                onPingStarted(data.readString()!!, timestamp)
                reply?.writeNoException()
                return true
            }
            else -> {
                // Other codes, including Binder's built-in ones, go to the default handling.
                return super.onTransact(code, data, reply, flags)
            }
        }
    }
    //@formatter:on
}
