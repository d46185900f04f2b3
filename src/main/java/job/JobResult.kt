/*
 * Base for job results: toJson writes the six shared fields under upper-case keys, then passes the
 * same object to the subclass's writeJson, so a subclass that puts one of those keys replaces the
 * shared value.
 */
package job

import org.json.JSONObject

/**
 * A job's result: which run of which task and job it is, where the task sends its results and
 * when the result was made, and the job's own figures, which writeJson adds to the result's JSON.
 */
abstract class JobResult {
    abstract val id: Long
    abstract val taskId: Long
    abstract val taskName: String
    abstract val jobType: String
    abstract val dataEndpoint: String
    abstract val timeOfResult: Long

    abstract fun writeJson(jsonObject: JSONObject)

    // The job that made the result, as the connectivity assistant's recipes name it (e.g. "CORE").
    fun jobName(): String = jobType

    fun toJson(): JSONObject = JSONObject().apply {
        put("ID", id)
        put("TASK_ID", taskId)
        put("TASK_NAME", taskName)
        put("JOB_TYPE", jobType)
        put("DATA_ENDPOINT", dataEndpoint)
        put("TIME", timeOfResult)
        writeJson(this)
    }
}
