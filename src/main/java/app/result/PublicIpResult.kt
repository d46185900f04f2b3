/*
 * Carries a nullable public IP address string together with the shared JobResult metadata. equals
 * and hashCode cover the same seven fields, so equal results hash alike. writeJson adds only the
 * address to the JSON object it is given.
 */
package app.result

import job.JobResult
import insets.EdgeToEdgeHelper
import org.json.JSONObject

class PublicIpResult(
    override val id: Long,
    override val taskId: Long,
    override val timeOfResult: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    val publicIp: String?
) : JobResult() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PublicIpResult) return false
        if (id != other.id) return false
        if (taskId != other.taskId) return false
        if (taskName != other.taskName) return false
        if (jobType != other.jobType) return false
        if (dataEndpoint != other.dataEndpoint) return false
        if (timeOfResult != other.timeOfResult) return false
        if (publicIp != other.publicIp) return false
        return true
    }

    override fun writeJson(jsonObject: JSONObject) {
        // publicIp may be null, and the write goes through EdgeToEdgeHelper.putOptional rather than
        // a direct put on the JSONObject.
        EdgeToEdgeHelper.putOptional(jsonObject, "PUBLIC_IP", publicIp)
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Each step multiplies the running value by 31 and adds the next field's hash; for id 1
        // and taskId 2 this gives 31 * 1 + 2 = 33 before the later fields are folded in.
        result = 31 * result + taskId.hashCode()
        result = 31 * result + taskName.hashCode()
        result = 31 * result + jobType.hashCode()
        result = 31 * result + dataEndpoint.hashCode()
        result = 31 * result + timeOfResult.hashCode()
        // A null address contributes 0 instead of calling hashCode on null, which keeps two
        // results with null addresses hashing alike, as equals requires.
        result = 31 * result + (publicIp?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PublicIpResult(" +
                "id=$id, " +
                "taskId=$taskId, " +
                "taskName=$taskName, " +
                "jobType=$jobType, " +
                "dataEndpoint=$dataEndpoint, " +
                "timeOfResult=$timeOfResult, " +
                "publicIp=$publicIp)"
    }
}
