/*
 * TaskRunInfo carries a run's fixed collaborators and flags, plus four mutable fields for data
 * known only at run start. TaskRunInfoFactory holds only the four collaborators that every run
 * shares, plus a subscription id of -1 unless one is given.
 */
package results

import app.sensing.DeviceHelper
import device.DeviceInfoSource
import environment.EnvironmentInfo
import storage.ResultRepository

/**
 * One run of a task: what it was made with, and the operators and start time that the run sets
 * as it starts.
 */
class TaskRunInfo(
    val resultRepository: ResultRepository,
    val deviceInfo: DeviceInfoSource,
    val dateTimeRepository: DeviceHelper,
    val environment: EnvironmentInfo,
    val taskName: String,
    val enabled: Boolean,
    val subscriptionId: Int,
    val manualRun: Boolean,
) {
    /**
     * These stay empty strings until the run sets them at its start.
     */
    var operatorName: String = ""
    var networkOperator: String = ""
    var simOperator: String = ""
    var startTime: Long = 0L
}

/**
 * What a task's runs are recorded with (the parts of each TaskRunInfo).
 */
class TaskRunInfoFactory(
    val resultRepository: ResultRepository,
    val deviceInfo: DeviceInfoSource,
    val dateTimeRepository: DeviceHelper,
    val environment: EnvironmentInfo,
    // The default subscription.
    val subscriptionId: Int = -1,
)
