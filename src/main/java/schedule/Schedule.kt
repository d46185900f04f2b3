/*
 * Holds a task's timing settings and its run state as an immutable value, so calculators return
 * changed copies rather than editing it; -1 marks times that are not yet set.
 */
package schedule

data class Schedule(
  val scheduleType: ScheduleType = ScheduleType.FIXED_WINDOW,
  val timeAddedInMillis: Long = -1,
  val initialDelayInMillis: Long = 0,
  val repeatPeriodInMillis: Long = 0,
  val repeatCount: Int = 0,
  val startingExecutionTime: Long = -1,
  val lastSuccessfulExecutionTime: Long = -1,
  val scheduleExecutionTime: Long = -1,
  val spacingDelayInMillis: Long = 0,
  val currentExecutionCount: Int = 0,
  val rescheduleForTriggers: Boolean = false,
  val manualExecution: Boolean = false,
  val consentRequired: Boolean = true,
  // A schedule run at once whose consent options are refreshed first (TaskRunnable); no config
  // mapping sets it yet.
  val immediate: Boolean = false
) {
  /**
   * True only when both delays are under 30 seconds and the repeat count is -1; for example,
   * 10000, 5000 and -1 gives true.
   */
  fun isShortRepeating(): Boolean {
    return (initialDelayInMillis < 30_000L && repeatPeriodInMillis < 30_000L && repeatCount == -1)
  }

  companion object {
    val DEFAULT: Schedule =
      Schedule(
        initialDelayInMillis = 0,
        repeatPeriodInMillis = 0,
        repeatCount = 0,
        lastSuccessfulExecutionTime = -1,
        scheduleExecutionTime = -1,
        spacingDelayInMillis = 0,
        currentExecutionCount = 0,
        manualExecution = false,
        consentRequired = false
      )
    /**
     * The same as DEFAULT but flagged for manual execution.
     */
    val NONE: Schedule = DEFAULT.copy(
      manualExecution = true,
    )
  }
}
