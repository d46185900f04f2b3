package job

import measurement.JobType

/**
 * One job of a task, as the task's config names it: its name and the type the name gives, and for
 * a group the jobs in it. What a job of each type does comes in with the job classes, which take
 * this place.
 */
class Job(val name: String, val jobType: JobType, val jobs: List<Job> = listOf()) {
    // The name that the job's results are reported under, e.g. "LATENCY" or "SEND_RESULTS".
    fun type(): String = jobType.name
}
