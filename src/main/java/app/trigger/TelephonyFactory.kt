package app.trigger

import app.config2.AdBaseTriggerConfig
import job.Job
import measurement.JobType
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
        JobType.values().firstOrNull { it.name == name }?.let { Job(name, it) }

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
