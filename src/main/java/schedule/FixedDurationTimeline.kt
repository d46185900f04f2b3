/*
 * Sets the next run exactly one repeat period after the given time, records that time as the last
 * success and stores maxTries as the count.
 */
package schedule

import androidx.media3.common.f
import app.sensing.DeviceHelper

internal class FixedDurationTimeline(figurinesSchedulePerFigurine: DeviceHelper) :
  f(figurinesSchedulePerFigurine) {
  override fun s(schedule: Schedule, maxTries: Int, currentSchedule: Long): Schedule {
    return schedule.copy(
      lastSuccessfulExecutionTime = currentSchedule,
      scheduleExecutionTime = currentSchedule + schedule.repeatPeriodInMillis,
      currentExecutionCount = maxTries
    )
  }
}
