/*
 * Describes one scheduled task: its name, data endpoint and schedule, the jobs to run, and the
 * triggers that start or interrupt it, plus optional tuning flags.
 */
package app.config2

import ad.DataUsageLimits
import ad.DataUsageUnit

/**
 * Only the first six parameters lack defaults; omitted ones give, for example, zero
 * DataUsageLimits in DataUsageUnit.B, priority 0 and a null wifiSsidRegex.
 */
data class TaskItemConfig(
    val name: String,
    val dataEndpoint: String,
    val schedule: ScheduleConfig,
    val jobs: List<AdBaseJobConfig>,
    val executionTriggers: List<AdBaseTriggerConfig>,
    val interruptionTriggers: List<AdBaseTriggerConfig>,
    val isNetworkIntensive: Boolean = false,
    val useCrossTaskDelay: Boolean = false,
    val rescheduleOnFailFromThisJobOnwards: String = "",
    val rescheduleOnInterruptFromThisJobOnwards: String = "",
    val measurementConfig: AppConfig? = null,
    val dataUsageLimits: DataUsageLimits = DataUsageLimits(0L, 0L, DataUsageUnit.B),
    val excludedFromSdkDataUsageLimits: Boolean = true,
    val crossTaskDelayGroups: List<String> = listOf(),
    val priority: Int = 0,
    val wifiSsidRegex: String? = null,
    val savePartialJobsResults: Boolean = true,
    val shouldLogEvents: Boolean = false
)
