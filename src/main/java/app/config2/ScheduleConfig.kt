/*
 * Carries the timing, repeat and consent settings for one schedule, with times in milliseconds.
 */
package app.config2

data class ScheduleConfig(
    val initialDelayInMillis: Long,
    val repeatPeriodInMillis: Long,
    val repeatCount: Int,
    val manualExecution: Boolean,
    val consentRequired: Boolean,
    val scheduleType: String,
    val spacingDelayInMillis: Long
)
