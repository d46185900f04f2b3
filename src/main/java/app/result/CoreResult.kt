/*
 * Holds one job result whose payload is a list of result items, next to the shared JobResult
 * metadata. The companion's withResultId rebuilds the result under a new id. equals and hashCode
 * compare all seven fields including id, so a copy with a different id is a distinct value.
 * writeJson serialises the items into a JSON array under a single key.
 */
package app.result

import job.JobResult
import org.json.JSONArray
import org.json.JSONObject

class CoreResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val coreResultItems: ArrayList<ResultItem>) : JobResult() {

    companion object {
        @JvmStatic
        fun withResultId(r: CoreResult, resultId: Long): CoreResult {
            return CoreResult(resultId, r.taskId, r.taskName,
                r.jobType, r.dataEndpoint,
                r.timeOfResult, r.coreResultItems)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoreResult) return false
        if (id != other.id) return false
        if (taskId != other.taskId) return false
        if (taskName != other.taskName) return false
        if (jobType != other.jobType) return false
        if (dataEndpoint != other.dataEndpoint) return false
        if (timeOfResult != other.timeOfResult) return false
        if (coreResultItems != other.coreResultItems) return false
        return true
    }

    override fun writeJson(jsonObject: JSONObject) {
        val resultItems = JSONArray()
        // Each item is rendered as a string and reparsed into a JSONObject, so an item whose
        // string is not valid JSON makes the JSONObject constructor throw and stops the whole
        // write.
        coreResultItems.forEach {
            val json = JSONObject(it.toJsonString())
            resultItems.put(json)
        }
        jsonObject.put("CORE_RESULT_ITEMS", resultItems)
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + taskId.hashCode()
        result = 31 * result + taskName.hashCode()
        result = 31 * result + jobType.hashCode()
        result = 31 * result + dataEndpoint.hashCode()
        result = 31 * result + timeOfResult.hashCode()
        result = 31 * result + coreResultItems.hashCode()
        return result
    }

    override fun toString(): String {
        return "CoreResult(" +
                "id=$id, " +
                "taskId=$taskId, " +
                "taskName=$taskName, " +
                "jobType=$jobType, " +
                "dataEndpoint=$dataEndpoint, " +
                "timeOfResult=$timeOfResult, " +
                "coreResultItems=$coreResultItems)"
    }
}
