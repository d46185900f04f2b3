/*
 * Holds the identifying settings of one task's data-usage collection and four mutable byte-count
 * baselines. It reads the network type from telephony once, at construction. Its equals and
 * hashCode decide when two collectors count as the same.
 */
package app.datausage

import app.networkstate.NetworkRepository
import app.sensing.DeviceHelper
import net.milevio.NetworkStatsSource
import telephony.listener.TelephonyManager2

internal class TaskNetworkStatsCollector(
        private val telephony: TelephonyManager2,
        private val dataUsageReader: NetworkStatsSource, private val dateTimeRepository: DeviceHelper, private val networkStateRepository: NetworkRepository,
        val taskName: String,
        val excludedFromSdkDataUsageLimits: Boolean,
        val networkConnectionType: Int,
        val collectionEnabled: Boolean
) {
    val networkType: Int = telephony.getNetworkType()
    // Byte counters stay at -1 until a value has been recorded.
    var foregroundStartBytes: Long = -1
    var backgroundStartBytes: Long = -1
    var foregroundUploadStartBytes: Long = -1
    var backgroundUploadStartBytes: Long = -1

    /**
     * Compares only part of the state: telephony, networkStateRepository, backgroundStartBytes and
     * foregroundUploadStartBytes are left out, so collectors that differ only in those are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != TaskNetworkStatsCollector::class.java) return false
        other as TaskNetworkStatsCollector
        if (dataUsageReader != other.dataUsageReader) return false
        if (dateTimeRepository != other.dateTimeRepository) return false
        if (taskName != other.taskName) return false
        if (excludedFromSdkDataUsageLimits != other.excludedFromSdkDataUsageLimits) return false
        if (networkConnectionType != other.networkConnectionType) return false
        // networkType is the value captured at construction, not a fresh read from telephony.
        if (networkType != other.networkType) return false
        if (foregroundStartBytes != other.foregroundStartBytes) return false
        if (backgroundUploadStartBytes != other.backgroundUploadStartBytes) return false
        return collectionEnabled == other.collectionEnabled
    }

    /**
     * Hashes exactly the fields that equals compares, so equal instances hash alike. Two of those
     * fields are mutable counters, so the hash changes once foregroundStartBytes or
     * backgroundUploadStartBytes is set.
     */
    override fun hashCode(): Int {
        var result = dataUsageReader.hashCode()
        result = 31 * result + dateTimeRepository.hashCode()
        result = 31 * result + taskName.hashCode()
        result = 31 * result + excludedFromSdkDataUsageLimits.hashCode()
        result = 31 * result + networkConnectionType
        result = 31 * result + networkType
        result = 31 * result + foregroundStartBytes.hashCode()
        result = 31 * result + backgroundUploadStartBytes.hashCode()
        result = 31 * result + collectionEnabled.hashCode()
        return result
    }
}
