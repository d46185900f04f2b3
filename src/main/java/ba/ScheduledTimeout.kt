/*
 * Each timer is bound to one test type and, when it fires, ends the runner's current measurement
 * only if that type is still running.
 */
package ba

import java.util.TimerTask

/**
 * The time limit of one measurement of the speed test (kind 1, for its test type): when it fires,
 * the runner's measurement of that type ends with what it has measured so far.
 */
class ScheduledTimeout(@JvmField val runner: SpeedTestRunner, @JvmField val type: TestType, @JvmField val kind: Int) : TimerTask() {
    override fun run() {
        // A timer that fires after the runner has moved on to another type does nothing.
        if (runner.type == type) {
            runner.finish()
        }
    }
}
