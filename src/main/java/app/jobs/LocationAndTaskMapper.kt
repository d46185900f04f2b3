package app.jobs

import android.location.Location
import android.os.Bundle
import app.assistant.ConnectivityCheckResult
import app.config2.LocationSample
import measurement.JobType
import job.JobResult
import app.result.CoreResult
import app.result.HttpHeadLatencyResult
import app.result.NetworkStateTaskRecord
import app.result.PublicIpResult
import app.result.SchedulerInfoResult
import app.result.TestConfig
import app.result.WifiInformationElementsJobResult
import app.sdk2.DeviceSdk
import app.sensing.DeviceHelper
import app.db.rows.JobResultTableRow
import java.util.concurrent.TimeUnit

/**
 * Persistence adapter for either [Location] and [LocationSample] or [JobResultTableRow] and
 * [JobResult], depending on the constructor used.
 */
class LocationAndTaskMapper : MapTransformer {

    /** 0 maps locations, 1 maps job result rows. */
    val mapperType: Int
    /**
     * Supplies the time of mapping for the location samples' row timestamps.
     */
    val dateTimeRepository: DeviceHelper

    /** The [DeviceSdk] when mapping locations, the job result mapper otherwise. */
    val delegate: Any

    /**
     * Location mode: transform turns a Location into a LocationSample, and map turns it back.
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
     * JobResultTableRow back to a JobResult, which is the reverse of mode 0's direction.
     */
    override fun transform(input: Any?): Any? {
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
                    rowTimestampMillis = dateTimeRepository.getCurrentTimeInMillis(),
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
                val job = input as JobResultTableRow? ?: return null
                val jobResultMapper = delegate as MapTransformer
                // An unknown type yields null. Each branch catches any failure in deserializing or
                // casting and returns null, so one corrupt row cannot abort a batch. The row's id
                // always replaces the resultId held in the stored data.
                // The first commit names the job types otherwise (TestType). A branch is kept for
                // each built job's result that the job result mapper reads back, and for the
                // scheduler info and Wi-Fi information elements results, whose types are built;
                // the latency, upload, download, ICMP, server response and traceroute results
                // (not read back, or not job results) and the unbuilt jobs' give null.
                return when (JobType.values().firstOrNull { it.name == job.type }) {
                    JobType.HTTP_HEAD_LATENCY -> try { (jobResultMapper.map(job.data) as HttpHeadLatencyResult?)?.let { HttpHeadLatencyResult(job.id, it.taskId, it.taskName, it.jobType, it.dataEndpoint, it.timeOfResult, it.endpoints) } } catch (e: Exception) { null }
                    JobType.SCHEDULER_INFO -> try { (jobResultMapper.map(job.data) as SchedulerInfoResult?)?.let { SchedulerInfoResult.withResultId(it, job.id) } } catch (e: Exception) { null }
                    JobType.WIFI_INFORMATION_ELEMENTS -> try { (jobResultMapper.map(job.data) as WifiInformationElementsJobResult?)?.let { WifiInformationElementsJobResult(job.id, it.taskId, it.timeOfResult, it.taskName, it.dataEndpoint, it.jobType, it.wifiInformationElements) } } catch (e: Exception) { null }
                    JobType.UDP_VERIFICATION -> try { (jobResultMapper.map(job.data) as NetworkStateTaskRecord?)?.let { NetworkStateTaskRecord(job.id, it.taskId, it.taskName, it.dataEndpoint, it.jobType, it.timeOfResult, it.packetCount, it.packetSize, it.packetInterval, it.echoFactor, it.localAddress, it.remoteAddress, it.serverHost, it.sendTimes, it.responseTimes, it.error, it.isBackground, it.extraInfo, it.testName, it.responseStates, it.validationMode) } } catch (e: Exception) { null }
                    JobType.CONNECTIVITY_ASSISTANT -> try { (jobResultMapper.map(job.data) as ConnectivityCheckResult?)?.let { ConnectivityCheckResult(job.id, it.taskId, it.taskName, it.jobType, it.dataEndpoint, it.timeOfResult, it.assistantFeed, it.processingDuration, it.resultUuid) } } catch (e: Exception) { null }
                    JobType.PUBLIC_IP -> try { (jobResultMapper.map(job.data) as PublicIpResult?)?.let { PublicIpResult(job.id, it.taskId, it.timeOfResult, it.taskName, it.jobType, it.dataEndpoint, it.publicIp) } } catch (e: Exception) { null }
                    JobType.CORE -> try { (jobResultMapper.map(job.data) as CoreResult?)?.let { CoreResult.withResultId(it, job.id) } } catch (e: Exception) { null }
                    JobType.UDP -> try { (jobResultMapper.map(job.data) as TestConfig?)?.let { TestConfig(job.id, it.taskId, it.taskName, it.dataEndpoint, it.jobType, it.timeOfResult, it.testName, it.packetsSent, it.packetsReceived, it.verifiedResponses, it.extraInfo, it.serverLatency, it.sendTimes, it.receiveTimes, it.payloadsValid, it.responsesValid, it.averageResponseAgeMs, it.rawResponses) } } catch (e: Exception) { null }
                    else -> null
                }
            }
        }
    }

    /**
     * Mode 0 rebuilds a Location from a LocationSample. Mode 1 turns a JobResult into a
     * JobResultTableRow for storage.
     */
    override fun map(input: Any?): Any? {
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
                    // Sub-millisecond precision lost in transform does not come back.
                    elapsedRealtimeNanos = TimeUnit.NANOSECONDS.convert(
                        sample.elapsedRealtimeMillis,
                        TimeUnit.MILLISECONDS,
                    )
                    // Extras are attached only for a positive count. transform reads an absent key
                    // as 0, so a count of 0 round-trips either way.
                    if (sample.satellites > 0) {
                        extras = Bundle().apply { putInt("satellites", sample.satellites) }
                    }
                    // These are the same SDK guards transform uses, so the fields are set only on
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
                    val data = (delegate as MapTransformer).transform(jobResult) as String?
                    if (data != null) {
                        val taskId = jobResult.taskId
                        val timeOfResult = jobResult.timeOfResult
                        val jobType = jobResult.jobType
                        val taskName = jobResult.taskName
                        // The table keeps one time, the result's (it has no column for the insert
                        // time). The row's id is not set here: the database gives it.
                        return JobResultTableRow(0L, taskId, timeOfResult, taskName, jobType, data)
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
