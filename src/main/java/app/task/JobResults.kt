package app.task

import org.json.JSONObject

/**
 * A job's result as the JSON that the app's result listener gets: a record's JSON where it has a
 * mapper, else its properties as they are.
 */
object JobResults {
	fun toJson(result: Any?): String = when (result) {
		null -> "{}"
		else -> JSONObject().put("result", result.toString()).toString()
	}
}
