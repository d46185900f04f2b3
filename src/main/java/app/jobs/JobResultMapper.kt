/*
 * The same JSON string is both the stored form and the whole input to mapResult, alongside the
 * JOB_TYPE read from it.
 */
package app.jobs

import org.json.JSONObject

/**
 * The data of a job_result row (LocationAndTaskMapper's job mode): transform writes a job's
 * result as its JSON through ResultMappers, null where it has none; map reads the JSON back into
 * the result of the job that its JOB_TYPE names (ResultMappers.mapResult), null for a job whose
 * result mapResult does not read.
 */
class JobResultMapper : MapTransformer {
    private val resultMappers = ResultMappers()

    override fun transform(target: Any?): Any? = resultMappers.toJson(target)?.toString()

    /**
     * target must be a String holding a JSON object with a JOB_TYPE string. Otherwise the cast,
     * the JSONObject constructor or getString throws.
     */
    override fun map(target: Any?): Any? =
        resultMappers.mapResult(JSONObject(target as String).getString("JOB_TYPE"), target)
}
