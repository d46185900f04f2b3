/*
 * report holds the instance's monitor while it appends, so concurrent reports never interleave
 * inside the list.
 */
package scheduler

import telemetry.data.TimedEvent

/**
 * Keeps the events that a task's run reports, in order.
 */
class EventReporter {
    val events = ArrayList<TimedEvent>()

    @Synchronized
    fun report(event: TimedEvent) {
        events.add(event)
    }
}
