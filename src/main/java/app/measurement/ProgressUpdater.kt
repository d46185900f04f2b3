/*
 * Runs on the fragment's main handler, moves the bar only forward and stops posting itself once
 * the fragment is detached or the bar reaches the target.
 */
package app.measurement

import app.speedtest2.SpeedTestFragment

/**
 * Moves the speed test's progress bar towards targetValue (capped at the bar's maximum) while a
 * download or upload phase runs: each run covers a tenth of what is left and runs again 50 ms
 * later, until the bar is there. A phase start retargets it and posts it again.
 */
class ProgressUpdater(private val fragment: SpeedTestFragment) : Runnable {
    @JvmField var targetValue: Long = 0

    override fun run() {
        if (!fragment.isAdded) return
        val bar = fragment.testProgressBar
        val target = minOf(targetValue, bar.max.toLong()).toInt()
        val left = target - bar.progress
        if (left <= 0) return
        // From 0 towards 100, the steps are 10, 9, 8 and so on. Once fewer than 10 are left, each
        // step is 1, so the bar lands exactly on the target.
        bar.progress = bar.progress + maxOf(1, left / 10)
        fragment.mainHandler.postDelayed(this, 50L)
    }
}
