/*
 * The two record classes are tested first and serialise themselves; only the rest reach
 * ResultMappers, whose null output becomes the literal {}.
 */
package app.task

import app.jobs.ResultMappers
import app.result.BackoffTaskRecord
import app.result.ExactTaskRecord

/**
 * A job's result as the JSON that the app's result listener gets: the latency or upload record's
 * own JSON, any other result's through ResultMappers (its type's mapper, else a job result's own
 * JSON); "{}" for none.
 */
object JobResults {
	fun toJson(result: Any?): String = when (result) {
		is BackoffTaskRecord -> result.toJson().toString()
		is ExactTaskRecord -> result.toJson().toString()
		else -> ResultMappers().toJson(result)?.toString() ?: "{}"
	}
}
