package task

import ad.DataUsageUnit
import app.config2.ConfigRepository
import app.consent.GdprConsentStore
import app.sensing.DeviceHelper
import app.task.TaskState
import job.Job
import schedule.Schedule
import trigger.TriggerSource

/**
 * A task of the SDK as ScheduledJobFactory builds it from one entry of the config's task list: its
 * schedule, its jobs in run order, the triggers that start and interrupt it, the config's limits
 * and flags, and the service that runs it. The service is bound with className and started with
 * taskData, the task's name, by which it finds the task again in the SDK's task list.
 */
data class ScheduledTask(
    val id: Long,
    val name: String,
    val dataEndpoint: String,
    val schedule: Schedule,
    val jobs: List<Job>,
    val executeTriggers: List<TriggerSource>,
    val interruptionTriggers: List<TriggerSource>,
    val isNetworkIntensive: Boolean,
    val rescheduleOnFailFromThisJobOnwards: String,
    val rescheduleOnInterruptFromThisJobOnwards: String,
    val useCrossTaskDelay: Boolean,
    // The SDK's consent store, which a schedule that needs consent is checked against.
    val privacyRepository: GdprConsentStore,
    val configRepository: ConfigRepository,
    val savePartialJobsResults: Boolean,
    val dataLimit: Long,
    val timePeriod: Long,
    val limitType: DataUsageUnit,
    val excludedFromSdkDataUsageLimits: Boolean,
    val crossTaskDelayGroups: List<String>,
    val priority: Int,
    // The config's Wi-Fi SSID pattern, which the SSID trigger matches the connected network with.
    val ssidRegex: String?,
    val shouldLogEvents: Boolean,
    val dateTimeRepository: DeviceHelper,
    val className: String = TASK_SERVICE,
    val taskData: String = name
) {
    // Set by the task's run; null until it first starts.
    var state: TaskState? = null

    companion object {
        // The SDK's service that runs one task; the app binds it for its "manual" speed test.
        const val TASK_SERVICE = "app.task.TaskService"
    }
}
