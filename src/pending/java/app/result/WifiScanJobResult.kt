/*
 * Wraps a list of Wi-Fi scan result items together with the shared JobResult metadata.
 * withResultId rebuilds the result under a new id. equals and hashCode compare every field, so
 * both the contents and the order of the list matter. writeJson turns each item into JSON through
 * its toJson method and stores the items as an array.
 */
package app.result

import job.JobResult
import org.json.JSONArray
import org.json.JSONObject

class WifiScanJobResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val wifiScanResultItems: ArrayList<WifiScanResultItem>
) : JobResult() {

    companion object {
        @JvmStatic
        fun withResultId(w: WifiScanJobResult, resultId: Long): WifiScanJobResult {
            return WifiScanJobResult(resultId, w.taskId, w.taskName,
                w.jobType, w.dataEndpoint,
                w.timeOfResult, w.wifiScanResultItems)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WifiScanJobResult) return false
        if (id != other.id) return false
        if (taskId != other.taskId) return false
        if (taskName != other.taskName) return false
        if (jobType != other.jobType) return false
        if (dataEndpoint != other.dataEndpoint) return false
        if (timeOfResult != other.timeOfResult) return false
        if (wifiScanResultItems != other.wifiScanResultItems) return false
        return true
    }

    override fun writeJson(jsonObject: JSONObject) {
        val resultItems = JSONArray()
        // Items are added in list order, so the array keeps the scan order; an empty list still
        // writes an empty array under the key.
        wifiScanResultItems.forEach {
            resultItems.put(it.toJson())
        }
        jsonObject.put("WIFI_RESULT_ITEMS", resultItems)
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + taskId.hashCode()
        result = 31 * result + taskName.hashCode()
        result = 31 * result + jobType.hashCode()
        result = 31 * result + dataEndpoint.hashCode()
        result = 31 * result + timeOfResult.hashCode()
        // The list's hash depends on each item's hashCode and on its position.
        result = 31 * result + wifiScanResultItems.hashCode()
        return result
    }

    override fun toString(): String {
        return "WifiScanJobResult(" +
                "id=$id, " +
                "taskId=$taskId, " +
                "taskName=$taskName, " +
                "jobType=$jobType, " +
                "dataEndpoint=$dataEndpoint, " +
                "timeOfResult=$timeOfResult, " +
                "wifiScanResultItems=$wifiScanResultItems)"
    }
}
