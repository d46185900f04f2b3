/*
 * Timer task that stops its NetworkTestTask, by that task's id, when the timer fires; timeoutMs is
 * not read here.
 */
package measurement

import java.util.TimerTask

/**
 * The traceroute job's time limit (NetworkTestTask mode 1): when it fires before the trace is over,
 * the job stops the traceroute and finishes with the hops it has.
 */
class TimeoutTask(val timeoutMs: Long, private val task: NetworkTestTask) : TimerTask() {
    override fun run() {
        task.stop(task.taskId)
    }
}
