/*
 * start builds a fresh Timer from the current delay and period; reset cancels it.
 */
package scheduler

import java.util.Timer
import java.util.TimerTask

/**
 * Calls its callback after delay and then every period (milliseconds) from start until reset.
 */
class TaskTimer {
    var delay: Long = 0L
    var period: Long = 0L
    private var callback: Runnable? = null
    private var timer: Timer? = null

    /**
     * Read at every tick, so a later change affects later ticks; null makes the ticks do nothing.
     */
    fun setCallback(callback: Runnable?) {
        this.callback = callback
    }

    @Synchronized
    fun start() {
        val task = object : TimerTask() {
            override fun run() {
                callback?.run()
            }
        }
        // A period of 0 or less schedules a single run after delay.
        timer = Timer().also { if (period > 0L) it.schedule(task, delay, period) else it.schedule(task, delay) }
    }

    @Synchronized
    fun reset() {
        timer?.cancel()
        timer = null
    }
}
