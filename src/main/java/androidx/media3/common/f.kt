/*
 * Two independent roles share this base. Schedule calculators pass the clock and use s and y; y
 * dereferences the clock with !!, so a subclass built without one must not reach y. Trigger
 * sources use only the listener field, through F, t and m, and describe themselves with u and v.
 */
package androidx.media3.common

import app.sensing.DeviceHelper
import app.trigger.ConditionType
import app.trigger.TriggerType
import schedule.Schedule
import scheduler.TriggerListener

/**
 * Not a media3 class: the build tool merged several of the SDK's abstract bases under this name.
 * Built here are the base of the schedule calculators (schedule/): s gives the schedule after a run
 * with its next run time, y whether the schedule may run now; and the base of the trigger data
 * sources (app/trigger, made without a clock): F sets the listener (null unregisters), t gives it,
 * u the source's TriggerType, v the conditions it can raise, and m hands the source to its listener
 * to check them again. A source that registers nowhere itself (TriggerSource's, the device state
 * that a TriggerCondition reads) keeps its listener here. Its other roles come in with their
 * subclasses.
 */
abstract class f(private val dateTimeRepository: DeviceHelper? = null) {
    /**
     * The base returns the schedule as given and ignores maxTries and currentSchedule, so the next
     * run time only moves where a subclass overrides s.
     */
    open fun s(schedule: Schedule, maxTries: Int, currentSchedule: Long): Schedule = schedule

    /**
     * A schedule may run once its next run time has come; with none planned (-1) it may run at
     * once.
     */
    open fun y(schedule: Schedule): Boolean =
        dateTimeRepository!!.getCurrentTimeInMillis() >= schedule.scheduleExecutionTime

    /**
     * There is one slot, and F overwrites it, so registering a second listener drops the first.
     */
    private var triggerListener: TriggerListener? = null

    open fun F(listener: TriggerListener?) {
        triggerListener = listener
    }

    open fun t(): TriggerListener? = triggerListener

    open fun u(): TriggerType? = null

    open fun v(): List<ConditionType> = listOf()

    /**
     * This goes through t rather than the field, so an override of t decides who is told; with no
     * listener it does nothing.
     */
    fun m() {
        t()?.onTriggered(this)
    }
}
