package app.trigger

import android.app.KeyguardManager
import android.app.usage.UsageStatsManager
import app.assistant.ConnectivityAssistantTask
import app.config2.AdBaseTriggerConfig
import app.jobs.ResultMappers
import app.network.ServiceHolder
import app.network.monitor.ScreenStatus
import app.recipe.RecipeEvaluator
import app.sdk2.DeviceSdk
import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper
import app.system.ComponentContainer
import app.telemetry.DeviceConnectionJsonMapper
import config.mapper.ConfigMapper
import job.Job
import measurement.BaseTestTask
import measurement.BatteryTaskRecord
import measurement.CoreTest
import measurement.DownloadSpeedTest
import measurement.ErrorReporter
import measurement.HttpHeadLatencyTest
import measurement.IcmpTest
import measurement.JobType
import measurement.LocationTaskRecord
import measurement.PublicIpTest
import measurement.SendResultsTest
import telephony.listener.TelephonyManager2
import trigger.TriggerSource

/**
 * Makes the parts of a task that its config names: its jobs (through JobInputParser) and its
 * triggers.
 */
class TelephonyFactory {

    /**
     * The job of the type the name gives, or null for a name of no job type, which the task then
     * goes without.
     */
    fun createJob(name: String, taskName: String): Job? =
        JobType.values().firstOrNull { it.name == name }?.let { Job(name, it, test = createTest(it, taskName)) }

    // The test of a job type whose test is in the build, made on the SDK's context and config.
    private fun createTest(jobType: JobType, taskName: String): BaseTestTask? {
        val sdk = ServiceLocator.sdkComponent
        return when (jobType) {
            JobType.LATENCY -> ErrorReporter(
                sdk.context(), sdk.networkStateRepository(), this, DeviceConnectionJsonMapper(), sdk.eventRecorder(), DeviceHelper(),
                ConfigMapper(sdk.getCrashReporter(), 0), taskName, sdk.sharedJobDataRepository(), sdk.jobIdFactory(),
                sdk.connectionSwitcherFactory(), sdk.continuousNetworkDetector(), sdk.serviceStateDetector(), sdk.getScheduledJobFactory(),
                sdk.connectionRepository()
            )
            JobType.UPLOAD_SPEED -> ErrorReporter(
                sdk.context(), sdk.getScheduledJobFactory(), ConfigMapper(sdk.getCrashReporter(), 0), DeviceConnectionJsonMapper(),
                sdk.sharedJobDataRepository(), this, sdk.networkStateRepository(), DeviceHelper(), sdk.connectionSwitcherFactory(),
                sdk.serviceStateDetector(), sdk.getCrashReporter(), sdk.eventRecorder(), sdk.continuousNetworkDetector(),
                sdk.connectionRepository(), sdk.jobIdFactory(), taskName
            )
            JobType.DOWNLOAD_SPEED -> DownloadSpeedTest(sdk.context(), ConfigMapper(sdk.getCrashReporter(), 0), DeviceHelper(), taskName)
            JobType.PUBLIC_IP -> PublicIpTest(DeviceHelper(), taskName)
            JobType.CORE -> CoreTest(sdk.context(), DeviceHelper(), taskName)
            JobType.SEND_RESULTS -> SendResultsTest(DeviceHelper(), taskName)
            JobType.UDP -> LocationTaskRecord(DeviceHelper(), taskName)
            JobType.UDP_VERIFICATION -> BatteryTaskRecord(DeviceHelper(), taskName)
            JobType.THROUGHPUT_ICMP, JobType.THROUGHPUT_ICMP_PING, JobType.THROUGHPUT_ICMP_TRACEROUTE ->
                IcmpTest(jobType.name, DeviceHelper(), taskName)
            JobType.HTTP_HEAD_LATENCY -> HttpHeadLatencyTest(DeviceHelper(), taskName)
            JobType.CONNECTIVITY_ASSISTANT -> ConnectivityAssistantTask(
                ServiceHolder(sdk.sharedJobDataRepository(), RecipeEvaluator(ResultMappers()), sdk.configRepository()), DeviceHelper(),
                sdk.context(), ResultMappers().assistantJobResultMapper, sdk.jobIdFactory(), taskName
            )
            else -> null
        }
    }

    /** The SDK's telephony on the device's telephony service, as a test reads it. */
    fun createTelephony(): TelephonyManager2 = TelephonyManager2(ServiceLocator.sdkComponent.telephonyManager())

    /** The telephony that a network id tracker follows the network type with. */
    fun getTelephonyManager(): TelephonyManager2 = createTelephony()

    // The jobs of one config entry, run together as one job.
    fun createJobGroup(taskName: String, jobs: List<Job>): Job =
        Job(JobType.CONCURRENT_JOB.name, JobType.CONCURRENT_JOB, jobs)

    /**
     * The triggers of the names a task's config gives: each a condition (its ConditionType's name)
     * over a source of device state that tells the task scheduler when the state changes. Built
     * are the app's visibility (APP_BACKGROUND, APP_FOREGROUND, APP_LIFECYCLE) and the app being
     * active or the screen unlocked; a name whose source waits in src/pending, or of no condition,
     * gives no trigger, and the task goes without it.
     */
    fun createTriggers(names: List<AdBaseTriggerConfig>): List<TriggerSource> = names.mapNotNull { name ->
        val sdk = ServiceLocator.sdkComponent
        val context = sdk.context()
        when (TriggerTypeLookup.fromName(name)) {
            ConditionType.APP_BACKGROUND -> AppStateCondition(AppLifecycleSource(sdk.appVisibilityRepository()), 0)
            ConditionType.APP_FOREGROUND -> AppStateCondition(AppLifecycleSource(sdk.appVisibilityRepository()), 1)
            ConditionType.APP_LIFECYCLE -> AppStateCondition(AppLifecycleSource(sdk.appVisibilityRepository()), 2)
            ConditionType.APP_ACTIVE_OR_SCREEN_UNLOCKED -> AppStateCondition(ScreenUnlockDataSource(
                ComponentContainer(context.getSystemService(UsageStatsManager::class.java), DeviceSdk(0), context.packageName),
                ScreenStatus(null, context.getSystemService(KeyguardManager::class.java))
            ))
            else -> null
        }
    }
}
