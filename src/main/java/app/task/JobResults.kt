package app.task

import app.result.BackoffTaskRecord
import app.result.ExactTaskRecord
import job.JobResult
import org.json.JSONObject

/**
 * A job's result as the JSON that the app's result listener gets: a job result's or the latency
 * record's own JSON, the upload record's figures that the app shows; "{}" for none.
 */
object JobResults {
	fun toJson(result: Any?): String = when (result) {
		is JobResult -> result.toJson().toString()
		is BackoffTaskRecord -> result.toJson().toString()
		is ExactTaskRecord -> JSONObject().apply {
			put("TASK_ID", result.taskId)
			put("JOB_TYPE", result.jobType)
			put("TIME", result.timeOfResult)
			put("SERVER_NAME", result.serverName)
			put("SPEED", result.speed)
			put("BYTES", result.bytesTransferred)
			put("SAMPLES", result.bufferTransferredChunks)
		}.toString()
		else -> "{}"
	}
}
