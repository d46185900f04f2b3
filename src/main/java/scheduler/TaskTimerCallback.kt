/*
 * Each run appends one TASK_TIMER event to the shared EventReporter.
 */
package scheduler

import task.ScheduledTask
import telemetry.data.KeyValuePair
import telemetry.data.TimedEvent

/**
 * The tick of a running task's timer (kind 0): reports the task's state at the time of the tick.
 */
class TaskTimerCallback(val task: ScheduledTask, val eventReporter: EventReporter, val kind: Int) : Runnable {
    override fun run() {
        // The task's state is read when the tick fires and paired with the TASK_STATUS label.
        eventReporter.report(TimedEvent("TASK_TIMER", arrayOf(KeyValuePair(task.state, "TASK_STATUS")), task.eventContext(), 0))
    }
}
