/*
 * Declares an abstract source that builds a ConditionType and decides which ScheduledTask
 * instances it accepts.
 */
package trigger

import androidx.media3.common.f
import app.trigger.ConditionType
import task.ScheduledTask

abstract class TriggerSource(val triggerDataSource: f) {
    abstract fun createTrigger(): ConditionType
    abstract fun accepts(task: ScheduledTask): Boolean
}
