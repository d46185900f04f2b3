/*
 * Fixes a kind number and a condition type for a trigger source at construction, with the
 * constructor overload deciding both. Two overloads use fixed conditions, boot and shutdown. The
 * other two copy triggerType from the type object passed in. createTrigger returns that condition,
 * and accepts admits every task.
 */
package app.trigger

import data.DeviceDataSource
import task.ScheduledTask
import trigger.TriggerSource

class DeviceEventTrigger : TriggerSource {

    // ************************************************
    // ************************************ Trigger
    // ************************************************

    val triggerKind: Int
    val triggerType: ConditionType

    constructor(dataSource: DeviceDataSource) : super(dataSource) {
        triggerKind = 1
        triggerType = ConditionType.DEVICE_BOOT
    }

    /**
     * The marker byte only selects this overload and its value is never read, so any byte gives
     * kind 2 with DEVICE_SHUTDOWN.
     */
    constructor(dataSource: DeviceDataSource, marker: Byte) : super(dataSource) {
        triggerKind = 2
        triggerType = ConditionType.DEVICE_SHUTDOWN
    }

    /**
     * This is the only overload that passes a ConnectionChangedTrigger to super as the source.
     */
    constructor(connectionChangedTriggerType: ConnectionChangedTriggerType,
                dataSource: ConnectionChangedTrigger) : super(dataSource) {
        triggerKind = 0
        triggerType = connectionChangedTriggerType.triggerType
    }

    constructor(wifiScanTriggerType: WifiScanTriggerType,
                dataSource: DeviceDataSource) : super(dataSource) {
        triggerKind = 3
        triggerType = wifiScanTriggerType.triggerType
    }

    override fun createTrigger(): ConditionType {
        return triggerType
    }

    // ************************************************
    // ************************************** Task support
    // ************************************************

    override fun accepts(task: ScheduledTask): Boolean {
        return true
    }
}
