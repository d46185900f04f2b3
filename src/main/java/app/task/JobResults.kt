package app.task

import app.result.BackoffTaskRecord
import app.result.ExactTaskRecord
import job.JobResult

/**
 * A job's result as the JSON that the app's result listener gets: a job result's or the latency
 * or upload record's own JSON; "{}" for none.
 */
object JobResults {
	fun toJson(result: Any?): String = when (result) {
		is JobResult -> result.toJson().toString()
		is BackoffTaskRecord -> result.toJson().toString()
		is ExactTaskRecord -> result.toJson().toString()
		else -> "{}"
	}
}
