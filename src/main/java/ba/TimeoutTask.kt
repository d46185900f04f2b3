package ba

import java.util.TimerTask

/**
 * The speed test's time limit (kind 0): when it fires, the runner's test ends with what it has
 * measured so far.
 */
class TimeoutTask(@JvmField val runner: SpeedTestRunner, @JvmField val kind: Int) : TimerTask() {
    override fun run() {
        runner.finish()
    }
}
