/*
 * Exposes one trigger type and one condition for the screen-unlock case, and holds the system
 * status and screen status that AppStateCondition reads.
 */
package app.trigger

import androidx.media3.common.f
import app.network.monitor.ScreenStatus
import app.system.ComponentContainer

class ScreenUnlockDataSource(
    val systemStatus: ComponentContainer,
    val screenStatus: ScreenStatus
) : f() {

    val triggerType: TriggerType = TriggerType.APP_ACTIVE_OR_SCREEN_UNLOCKED_TRIGGER

    val triggers: List<ConditionType> = listOf(ConditionType.APP_ACTIVE_OR_SCREEN_UNLOCKED)

    override fun u(): TriggerType = triggerType

    override fun v(): List<ConditionType> = triggers
}
