package schedule

import androidx.media3.common.f
import app.sensing.DeviceHelper

internal class ExecutionTimeCalculator(private val dateTimeRepository: DeviceHelper, private val mode: Int) :
  f(dateTimeRepository) {
  override fun s(schedule: Schedule, maxTries: Int, currentSchedule: Long): Schedule {
    return when (mode) {
      // Mode 0 leaves no planned time (-1) and records the run as the last success.
      0 -> schedule.copy(
        lastSuccessfulExecutionTime = currentSchedule,
        scheduleExecutionTime = -1,
        currentExecutionCount = maxTries
      )
      else -> {
        val startExecutionTime = schedule.timeAddedInMillis + schedule.initialDelayInMillis
        var calculatedExecutionTime =
          startExecutionTime + (maxTries * schedule.repeatPeriodInMillis)
        val spacingDelayInMillis = schedule.spacingDelayInMillis
        // Minimum gap between runs is the smaller of spacing delay and repeat period, e.g. 5000
        // and 60000 give 5000.
        val repeatPeriodMinimum = if (spacingDelayInMillis < schedule.repeatPeriodInMillis) {
          spacingDelayInMillis
        } else {
          schedule.repeatPeriodInMillis
        }
        if (calculatedExecutionTime < dateTimeRepository.getCurrentTimeInMillis()) {
          // Step forward by whole repeat periods until the execution time is no longer in the past;
          // with no repeat period there is nothing to step by, and the start (now past) is due.
          var i = maxTries
          // Restarts from maxTries periods after the start; the loop runs at least once even when
          // the first guess is already future.
          do {
            calculatedExecutionTime =
              (i * schedule.repeatPeriodInMillis) + schedule.timeAddedInMillis + schedule.initialDelayInMillis
            i++
          } while (schedule.repeatPeriodInMillis > 0 && calculatedExecutionTime < dateTimeRepository.getCurrentTimeInMillis())
        }
        val timeSinceLastExecution = calculatedExecutionTime - currentSchedule
        // Pushes the next run later so it is at least the smaller of spacing and repeat period
        // after the last run; e.g. last 1000, next 1500, minimum 2000 gives 3000.
        if (timeSinceLastExecution < repeatPeriodMinimum) {
          val executionTimeToBeAddedWithNewTime =
            repeatPeriodMinimum - timeSinceLastExecution
          calculatedExecutionTime += executionTimeToBeAddedWithNewTime
        }
        schedule.copy(lastSuccessfulExecutionTime = currentSchedule,
          scheduleExecutionTime = calculatedExecutionTime,
          currentExecutionCount = maxTries)
      }
    }
  }

  override fun y(schedule: Schedule): Boolean {
    return when (mode) {
      0 -> {
        var result = false
        // With no runs counted, eligibility depends only on the initial delay having passed;
        // afterwards it depends on the spacing delay since the last success.
        if (schedule.currentExecutionCount <= 0) {
          if (dateTimeRepository.getCurrentTimeInMillis() > (schedule.timeAddedInMillis + schedule.initialDelayInMillis)) {
            result = true
          }
        } else if (dateTimeRepository.getCurrentTimeInMillis()
          > (schedule.lastSuccessfulExecutionTime + schedule.spacingDelayInMillis)
        ) {
          result = true
        }
        result
      }
      else -> super.y(schedule)
    }
  }
}
