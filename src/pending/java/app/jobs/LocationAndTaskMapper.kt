package app.jobs

import android.location.Location
import android.os.Bundle
import app.assistant.UploadTaskRecord
import app.config2.LocationSample
import measurement.TestType
import job.JobResult
import result.AppConfig
import app.result.BackoffTaskRecord
import result.BatteryTaskRecord
import app.result.ConnectionTaskRecord
import result.ConstraintTaskRecord
import result.ContentTriggerTaskRecord
import app.result.CoreResult
import result.DeferredJobRecord
import app.result.DownloadTaskRecord
import result.ExactTaskRecord
import result.ExecutorGuard
import result.IdleTaskRecord
import result.LocationTaskRecord
import app.result.NetworkSnapshotRecord
import result.NetworkStateTaskRecord
import app.result.PeriodicTaskRecord
import app.result.PublicIpResult
import app.result.SchedulerInfoResult
import result.SyncTaskRecord
import result.TaskConfig
import result.TestConfig
import app.result.WifiInformationElementsJobResult
import app.result.WifiScanJobResult
import result.WindowTaskRecord
import app.sdk2.DeviceSdk
import app.sensing.DeviceHelper
import app.db.rows.JobResultRow
import java.util.concurrent.TimeUnit

/**
 * Persistence adapter for either [Location] and [LocationSample] or [JobResultRow] and
 * [JobResult], depending on the constructor used.
 */
class LocationAndTaskMapper : MapTransformer<Any?, Any?> {

    /** 0 maps locations, 1 maps job result rows. */
    val mapperType: Int
    /**
     * Supplies now() for the row timestamps written by both mapping modes.
     */
    val dateTimeRepository: DeviceHelper

    /** The [DeviceSdk] when mapping locations, the job result mapper otherwise. */
    val delegate: Any

    /**
     * Location mode: serialize turns a Location into a LocationSample, and deSerialize turns it
     * back.
     */
    constructor(
        deviceSdk: DeviceSdk,
        dateTimeRepository: DeviceHelper,
    ) {
        mapperType = 0
        this.delegate = deviceSdk
        this.dateTimeRepository = dateTimeRepository
    }

    /**
     * The direction depends on mode. Mode 0 maps Location to LocationSample. Mode 1 maps a stored
     * JobResultRow back to a JobResult, which is the reverse of mode 0's direction.
     */
    override fun serialize(input: Any?): Any? {
        when (mapperType) {
            0 -> {
                val location = input as Location
                val deviceSdk = delegate as DeviceSdk
                // A missing extras bundle and a missing key both give 0 satellites.
                val satellites = location.extras?.getInt("satellites", 0) ?: 0
                // The conversion truncates: 1_500_999_999 ns becomes 1500 ms.
                val elapsedRealtime = TimeUnit.MILLISECONDS.convert(
                    location.elapsedRealtimeNanos,
                    TimeUnit.NANOSECONDS,
                )
                // rowTimestampMillis is when the sample was mapped, while utcEpochMillis is the
                // fix time. A null provider becomes "", and a NaN speed becomes 0. The optional
                // altitude and accuracy fields stay null unless the SDK level allows them and the
                // fix has them.
                return LocationSample(
                    latitude = location.latitude,
                    longitude = location.longitude,
                    provider = location.provider ?: "",
                    elapsedRealtimeMillis = elapsedRealtime,
                    rowTimestampMillis = dateTimeRepository.now(),
                    utcEpochMillis = location.time,
                    altitude = location.altitude,
                    speed = if (location.speed.isNaN()) 0.0f else location.speed,
                    bearing = location.bearing,
                    accuracy = location.accuracy,
                    satellites = satellites,
                    isMock = location.isFromMockProvider,
                    mslAltitudeMeters = if (deviceSdk.isAtLeastU && location.hasMslAltitude())
                        location.mslAltitudeMeters else null,
                    mslAltitudeAccuracyMeters = if (deviceSdk.isAtLeastU && location.hasMslAltitudeAccuracy())
                        location.mslAltitudeAccuracyMeters else null,
                    verticalAccuracyMeters = if (deviceSdk.isAtLeastO && location.hasVerticalAccuracy())
                        location.verticalAccuracyMeters else null,
                )
            }
            else -> {
                // A null row maps to null rather than throwing.
                val job = input as JobResultRow? ?: return null
                @Suppress("UNCHECKED_CAST")
                val jobResultMapper = delegate as MapTransformer<Any?, Any?>
                // An unknown type yields null. Each branch catches any failure in deserializing or
                // casting and returns null, so one corrupt row cannot abort a batch. The row's id
                // always replaces the resultId held in the stored data.
                return when (TestType.fromName(job.type)) {
                    TestType.PERIODIC -> try { (jobResultMapper.deSerialize(job.data) as PeriodicTaskRecord?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.CONNECTION_TEST -> try { (jobResultMapper.deSerialize(job.data) as ConnectionTaskRecord?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.TASK_CONFIG -> try { (jobResultMapper.deSerialize(job.data) as TaskConfig?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.APP_LOG_STATS -> try { (jobResultMapper.deSerialize(job.data) as AppConfig?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.CONTENT_TRIGGER_EVENT -> try { (jobResultMapper.deSerialize(job.data) as ContentTriggerTaskRecord?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.EXACT -> try { (jobResultMapper.deSerialize(job.data) as ExactTaskRecord?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.NETWORK_SNAPSHOT -> try { (jobResultMapper.deSerialize(job.data) as NetworkSnapshotRecord?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.SYNC_TASK_SCHEDULE -> try { (jobResultMapper.deSerialize(job.data) as SyncTaskRecord?)?.copy(resultId = job.id) } catch (e: Exception) { null }
                    TestType.BACKOFF -> try { (jobResultMapper.deSerialize(job.data) as BackoffTaskRecord?)?.copy(resultId = job.id) } catch (e: Exception) { null }
                    TestType.IDLE_TIMEOUT -> try { (jobResultMapper.deSerialize(job.data) as IdleTaskRecord?)?.copy(resultId = job.id) } catch (e: Exception) { null }
                    TestType.JOB_SCHEDULER_INFO -> try { (jobResultMapper.deSerialize(job.data) as SchedulerInfoResult?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.WINDOW_TASK -> try { (jobResultMapper.deSerialize(job.data) as WindowTaskRecord?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.DEFERRED_API_JOB -> try { (jobResultMapper.deSerialize(job.data) as DeferredJobRecord?)?.copy(resultId = job.id) } catch (e: Exception) { null }
                    TestType.WIFI_SCAN -> try { (jobResultMapper.deSerialize(job.data) as WifiScanJobResult?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.WIFI_INFORMATION_ELEMENTS -> try { (jobResultMapper.deSerialize(job.data) as WifiInformationElementsJobResult?)?.copy(resultId = job.id) } catch (e: Exception) { null }
                    TestType.DOWNLOADS -> try { (jobResultMapper.deSerialize(job.data) as DownloadTaskRecord?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.RUNTIME_WARNINGS -> try { (jobResultMapper.deSerialize(job.data) as ExecutorGuard?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.CONSTRAINT_TRACKING -> try { (jobResultMapper.deSerialize(job.data) as ConstraintTaskRecord?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.NETWORK_STATE_UPDATE_TASK -> try { (jobResultMapper.deSerialize(job.data) as NetworkStateTaskRecord?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.BATTERY_STATE_MONITOR -> try { (jobResultMapper.deSerialize(job.data) as BatteryTaskRecord?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.FILE_UPLOAD -> try { (jobResultMapper.deSerialize(job.data) as UploadTaskRecord?)?.withResultId(job.id) } catch (e: Exception) { null }
                    TestType.IP_ADDRESS_SYNC -> try { (jobResultMapper.deSerialize(job.data) as PublicIpResult?)?.copy(resultId = job.id) } catch (e: Exception) { null }
                    TestType.LOCATION_UPDATE_TASK -> try { (jobResultMapper.deSerialize(job.data) as LocationTaskRecord?)?.copy(resultId = job.id) } catch (e: Exception) { null }
                    TestType.CORE -> try { (jobResultMapper.deSerialize(job.data) as CoreResult?)?.copy(resultId = job.id) } catch (e: Exception) { null }
                    TestType.TEST_MEDIA3 -> try { (jobResultMapper.deSerialize(job.data) as TestConfig?)?.withResultId(job.id) } catch (e: Exception) { null }
                    else -> null
                }
            }
        }
    }

    /**
     * Mode 0 rebuilds a Location from a LocationSample. Mode 1 turns a JobResult into a
     * JobResultRow for storage.
     */
    override fun deSerialize(input: Any?): Any? {
        when (mapperType) {
            0 -> {
                val sample = input as LocationSample
                val deviceSdk = delegate as DeviceSdk
                return Location(sample.provider).apply {
                    latitude = sample.latitude
                    longitude = sample.longitude
                    altitude = sample.altitude
                    speed = sample.speed
                    bearing = sample.bearing
                    accuracy = sample.accuracy
                    // A negative stored time is clamped to 0.
                    time = sample.utcEpochMillis.coerceAtLeast(0L)
                    // The conversion is millis to nanos, so 1500 ms becomes 1_500_000_000 ns.
                    // Sub-millisecond precision lost in serialize does not come back.
                    elapsedRealtimeNanos = TimeUnit.NANOSECONDS.convert(
                        sample.elapsedRealtimeMillis,
                        TimeUnit.MILLISECONDS,
                    )
                    // Extras are attached only for a positive count. serialize reads an absent key
                    // as 0, so a count of 0 round-trips either way.
                    if (sample.satellites > 0) {
                        extras = Bundle().apply { putInt("satellites", sample.satellites) }
                    }
                    // These are the same SDK guards serialize uses, so the fields are set only on
                    // versions where they could have been read.
                    if (deviceSdk.isAtLeastU) {
                        sample.mslAltitudeMeters?.let { setMslAltitudeMeters(it.toDouble()) }
                    }
                    if (deviceSdk.isAtLeastU) {
                        sample.mslAltitudeAccuracyMeters?.let { setMslAltitudeAccuracyMeters(it.toFloat()) }
                    }
                    if (deviceSdk.isAtLeastO) {
                        sample.verticalAccuracyMeters?.let { setVerticalAccuracyMeters(it.toFloat()) }
                    }
                }
            }
            else -> {
                // A null result, or a mapper that returns null data, produces no row.
                val jobResult = input as JobResult?
                if (jobResult != null) {
                    @Suppress("UNCHECKED_CAST")
                    val data = (delegate as MapTransformer<Any?, Any?>).serialize(jobResult) as String?
                    if (data != null) {
                        val taskId = jobResult.taskId
                        val timeOfResult = jobResult.timeOfResult
                        val jobType = jobResult.jobType
                        val taskName = jobResult.taskName
                        // The insert time is taken now and is separate from timeOfResult. The
                        // row's id is not set here.
                        return JobResultRow(taskId, timeOfResult, dateTimeRepository.now(), jobType, taskName, data)
                    }
                }
                return null
            }
        }
    }

    /**
     * Job mode: delegate is a JobResultMapper that turns a JobResult into the row's data string
     * and back.
     */
    constructor(dateTimeRepository: DeviceHelper, jobResultMapper: JobResultMapper) {
        mapperType = 1
        this.dateTimeRepository = dateTimeRepository
        this.delegate = jobResultMapper
    }
}
