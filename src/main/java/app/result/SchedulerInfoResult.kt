/*
 * Stores a non-null trigger type string alongside the shared JobResult metadata. withResultId
 * makes a copy under a new id. equals and hashCode use all seven fields including id. writeJson
 * writes only the trigger type.
 */
package app.result

import job.JobResult
import org.json.JSONObject

class SchedulerInfoResult(
    override val id: Long,
    override val taskId: Long,
    override val timeOfResult: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    val triggerType: String
) : JobResult() {

    companion object {
        @JvmStatic
        fun withResultId(r: SchedulerInfoResult, resultId: Long): SchedulerInfoResult {
            return SchedulerInfoResult(
                resultId, r.taskId, r.timeOfResult,
                r.taskName, r.jobType, r.dataEndpoint, r.triggerType)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SchedulerInfoResult) return false
        if (id != other.id) return false
        if (taskId != other.taskId) return false
        if (taskName != other.taskName) return false
        if (jobType != other.jobType) return false
        if (dataEndpoint != other.dataEndpoint) return false
        if (timeOfResult != other.timeOfResult) return false
        if (triggerType != other.triggerType) return false
        return true
    }

    override fun writeJson(jsonObject: JSONObject) {
        // The put replaces any value already stored under this key in the object passed in.
        jsonObject.put("JOB_RESULT_TRIGGER_TYPE", triggerType)
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + taskId.hashCode()
        result = 31 * result + taskName.hashCode()
        result = 31 * result + jobType.hashCode()
        result = 31 * result + dataEndpoint.hashCode()
        result = 31 * result + timeOfResult.hashCode()
        result = 31 * result + triggerType.hashCode()
        return result
    }

    override fun toString(): String {
        return "SchedulerInfoResult(" +
                "id=$id, " +
                "taskId=$taskId, " +
                "taskName=$taskName, " +
                "jobType=$jobType, " +
                "dataEndpoint=$dataEndpoint, " +
                "timeOfResult=$timeOfResult, " +
                "triggerType=$triggerType)"
    }
}
