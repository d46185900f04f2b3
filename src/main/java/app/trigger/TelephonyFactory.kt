package app.trigger

import app.config2.AdBaseTriggerConfig
import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper
import config.mapper.ConfigMapper
import job.Job
import measurement.BaseTestTask
import measurement.CoreTest
import measurement.DownloadSpeedTest
import measurement.JobType
import measurement.PublicIpTest
import measurement.SendResultsTest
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
            JobType.DOWNLOAD_SPEED -> DownloadSpeedTest(sdk.context(), ConfigMapper(sdk.getCrashReporter(), 0), DeviceHelper(), taskName)
            JobType.PUBLIC_IP -> PublicIpTest(DeviceHelper(), taskName)
            JobType.CORE -> CoreTest(sdk.context(), DeviceHelper(), taskName)
            JobType.SEND_RESULTS -> SendResultsTest(DeviceHelper(), taskName)
            else -> null
        }
    }

    // The jobs of one config entry, run together as one job.
    fun createJobGroup(taskName: String, jobs: List<Job>): Job =
        Job(JobType.CONCURRENT_JOB.name, JobType.CONCURRENT_JOB, jobs)

    /**
     * The triggers of the names a task's config gives. Each trigger is a source of device state
     * and a condition over it (app/trigger, trigger/), and those wait in src/pending with the
     * state they watch, so no name gives a trigger yet and a task's trigger lists stay empty.
     */
    fun createTriggers(names: List<AdBaseTriggerConfig>): List<TriggerSource> = listOf()
}
