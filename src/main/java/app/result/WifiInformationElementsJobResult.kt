/*
 * Holds a nullable string of Wi-Fi information elements with the shared JobResult metadata. It
 * compares and hashes on all seven fields and writes only that string to JSON through
 * EdgeToEdgeHelper.
 */
package app.result

import job.JobResult
import insets.EdgeToEdgeHelper
import org.json.JSONObject

/**
 * Positional callers must follow this order: taskName, then dataEndpoint, then jobType. The
 * sibling result classes put jobType before dataEndpoint.
 */
class WifiInformationElementsJobResult(
    override val id: Long,
    override val taskId: Long,
    override val timeOfResult: Long,
    override val taskName: String,
    override val dataEndpoint: String,
    override val jobType: String,
    val wifiInformationElements: String?
) : JobResult() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WifiInformationElementsJobResult) return false
        if (id != other.id) return false
        if (taskId != other.taskId) return false
        if (taskName != other.taskName) return false
        if (timeOfResult != other.timeOfResult) return false
        if (dataEndpoint != other.dataEndpoint) return false
        if (jobType != other.jobType) return false
        if (wifiInformationElements != other.wifiInformationElements) return false
        return true
    }

    override fun writeJson(jsonObject: JSONObject) {
        // The key here is lowercase, unlike the uppercase keys the sibling results write, so
        // readers of this JSON must match this exact spelling.
        EdgeToEdgeHelper.putOptionalString(jsonObject, "wifi_information_elements", wifiInformationElements)
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + taskId.hashCode()
        result = 31 * result + taskName.hashCode()
        result = 31 * result + timeOfResult.hashCode()
        result = 31 * result + dataEndpoint.hashCode()
        result = 31 * result + jobType.hashCode()
        // A null string hashes as 0, which matches equals treating two null values as equal.
        result = 31 * result + (wifiInformationElements?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WifiInformationElementsJobResult(" +
                "id=$id, " +
                "taskId=$taskId, " +
                "taskName=$taskName, " +
                "timeOfResult=$timeOfResult, " +
                "dataEndpoint=$dataEndpoint, " +
                "jobType=$jobType, " +
                "wifiInformationElements=$wifiInformationElements)"
    }
}
