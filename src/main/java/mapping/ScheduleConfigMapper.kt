/*
 * Maps a ScheduleConfig into a Schedule field by field. Only the schedule type's name goes through
 * ScheduleTypeParser; every other value passes through unchanged.
 */
package mapping

import app.config2.ScheduleConfig
import app.jobs.Transformer
import schedule.Schedule
import schedule.ScheduleTypeParser

/**
 * Turns a task config's schedule into the task's Schedule. The times of its runs stay unset (-1)
 * until the task is scheduled.
 */
class ScheduleConfigMapper : Transformer {
    override fun transform(target: Any?): Any {
        // Any target that is not a ScheduleConfig, null included, throws ClassCastException here,
        // so callers must pass only schedule configs.
        val config = target as ScheduleConfig
        return Schedule(
            scheduleType = ScheduleTypeParser.fromName(config.scheduleType),
            initialDelayInMillis = config.initialDelayInMillis,
            repeatPeriodInMillis = config.repeatPeriodInMillis,
            repeatCount = config.repeatCount,
            spacingDelayInMillis = config.spacingDelayInMillis,
            manualExecution = config.manualExecution,
            consentRequired = config.consentRequired
        )
    }
}
