/*
 * Builds a task's jobs from its job strings through the TelephonyFactory, keeping input order and
 * dropping entries that yield no job. A plain entry goes straight to createJob. An array entry
 * builds each of its elements, then keeps a lone survivor as it is or wraps several in one group
 * job under the task name.
 */
package app.jobs

import job.Job
import job.JobIdFactory
import org.json.JSONArray
import org.json.JSONException
import app.trigger.TelephonyFactory
import insets.EdgeToEdgeHelper

class JobInputParser(
    val jobFactory: TelephonyFactory,
    jobIdFactory: JobIdFactory,
) {

    fun parseJobs(taskName: String, input: List<String>): ArrayList<Job> {
        val jobs: ArrayList<Job> = arrayListOf()

        for (jobStrings in input) {
            var job: Job? = null

            // An entry starting with "[" is a JSON array of jobs that are combined into one job
            if (jobStrings.startsWith("[")) {
                try {
                    val jsonArray = JSONArray(jobStrings)
                    val subJobStrings = EdgeToEdgeHelper.toStringList(jsonArray)
                    val subJobs = arrayListOf<Job>()

                    for (jobString in subJobStrings) {
                        val subJob = jobFactory.createJob(jobString, taskName)
                        if (subJob != null) {
                            subJobs.add(subJob)
                        }
                    }

                    // If every element of the array fails to build, job stays null and the entry
                    // adds nothing. Malformed JSON is caught below with the same result, and later
                    // entries are still parsed.
                    if (subJobs.isNotEmpty()) {
                        job = if (subJobs.size == 1) {
                            subJobs.first()
                        } else {
                            jobFactory.createJobGroup(taskName, subJobs)
                        }
                    }
                } catch (e: JSONException) {
                    e.message
                }
            } else {
                job = jobFactory.createJob(jobStrings, taskName)
            }

            if (job != null) {
                jobs.add(job)
            }
        }

        return jobs
    }
}
