/*
 * Builds trigger sources for cell info, app standby bucket, Wi-Fi on/off and screen state. Each
 * constructor fixes the wrapped data source, the trigger type and the list of condition types,
 * which the u and v overrides return. The cell and Wi-Fi constructors also attach this source to
 * an event emitter while it is being built; the other two attach nothing. Conditions later read
 * the dataSource field and cast it back to the concrete type they need.
 */
package app.trigger

import app.networkstate.NetworkRepository
import app.sensing.NetworkEventStabiliser
import app.status.CellStateListener
import app.status.ScreenStatus
import app.system.ComponentContainer
import telephony.listener.TelephonyManager2

class TriggerSource : androidx.media3.common.f {

    val triggerType: TriggerType
    /**
     * Typed as Any, so each consumer must cast it to the type supplied by the constructor it came
     * from.
     */
    val dataSource: Any
    val triggers: List<ConditionType>

    constructor(telephonyManager: TelephonyManager2) {
        this.dataSource = telephonyManager
        this.triggerType = TriggerType.CELL_TRIGGER
        this.triggers = listOf(
            ConditionType.GSM_CELL,
            ConditionType.LTE_CELL,
            ConditionType.NR_CELL,
            ConditionType.CDMA_CELL,
            ConditionType.WCDMA_CELL,
        )

        val listener = CellStateListener(this)
        val listenerRegistry = telephonyManager.listenerRegistry
        // If the telephony manager has no listener registry, no cell listener is attached at all.
        // Otherwise a new CellStateListener is added under the registry's lock.
        if (listenerRegistry != null) {
            synchronized(listenerRegistry.listeners) {
                if (!listenerRegistry.listeners.contains(listener)) {
                    listenerRegistry.listeners.add(listener)
                }
            }
        }
    }

    constructor(systemStatus: ComponentContainer) {
        this.dataSource = systemStatus
        this.triggerType = TriggerType.APP_BUCKET_TRIGGER
        this.triggers = listOf(
            ConditionType.APP_BUCKET_ACTIVE,
            ConditionType.APP_BUCKET_FREQUENT,
            ConditionType.APP_BUCKET_RARE,
            ConditionType.APP_BUCKET_RESTRICTED,
            ConditionType.APP_BUCKET_WORKING_SET,
        )
    }

    constructor(networkStateRepository: NetworkRepository, networkEventStabiliser: NetworkEventStabiliser) {
        this.dataSource = networkStateRepository
        this.triggerType = TriggerType.WIFI_ON_OFF_TRIGGER
        this.triggers = listOf(
            ConditionType.WIFI_ON,
            ConditionType.WIFI_OFF,
        )
        // This source is assigned as the stabiliser's listener, so the most recent assignment
        // decides which source receives its events.
        networkEventStabiliser.listener = this
    }

    constructor(screenStatus: ScreenStatus) {
        this.dataSource = screenStatus
        this.triggerType = TriggerType.SCREEN_STATE_TRIGGER
        this.triggers = listOf(
            ConditionType.SCREEN_ON,
            ConditionType.SCREEN_OFF)
    }

    override fun u(): TriggerType = triggerType

    override fun v(): List<ConditionType> = triggers

}
