package task

import app.config2.SpeedTestConfig

/**
 * The config that a task's run hands each job (TaskRunnable): the speed test's settings from the
 * SDK config in force, and the run's own settings.
 */
class JobConfig(val speedTest: SpeedTestConfig, val settings: RunSettings)

/**
 * The run's settings: the timer whose callback reports the task's events while its jobs run, for a
 * task that reports events.
 */
class RunSettings(val timerSettings: TimerSettings)

// Milliseconds before the first tick and between ticks.
class TimerSettings(val delay: Long, val period: Long)
