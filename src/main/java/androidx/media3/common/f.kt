package androidx.media3.common

import app.sensing.DeviceHelper
import schedule.Schedule

/**
 * Not a media3 class: the build tool merged several of the SDK's abstract bases under this name.
 * Built here is the base of the schedule calculators (schedule/): s gives the schedule after a run
 * with its next run time, y whether the schedule may run now. Its other roles, the trigger data
 * sources' base among them, come in with their subclasses.
 */
abstract class f(private val dateTimeRepository: DeviceHelper) {
    abstract fun s(schedule: Schedule, maxTries: Int, currentSchedule: Long): Schedule

    /**
     * A schedule may run once its next run time has come; with none planned (-1) it may run at
     * once.
     */
    open fun y(schedule: Schedule): Boolean =
        dateTimeRepository.getCurrentTimeInMillis() >= schedule.scheduleExecutionTime
}
