/*
 * Settles a view under a SwipeDismissBehavior one animation frame at a time. It reposts itself
 * while the behavior's drag helper keeps moving and then, if asked, reports the dismissal. The
 * same instance is reposted, so behavior, view and flag stay fixed for the whole settle.
 */
package app.task

// The remainder of TaskRunnable: mode 1 (a scheduled task's run) is built in
// src/main/java/app/task/TaskRunnable.kt.

import android.view.View
import com.google.android.material.behavior.SwipeDismissBehavior

/**
 * A single Runnable with two modes. What target, flag and dependency hold depends on which
 * constructor set mode.
 */
class TaskRunnable : Runnable {
    // 0: settles a view of a SwipeDismissBehavior, 1: runs a scheduled task
    @JvmField val mode: Int
    @JvmField val target: Any
    @JvmField val flag: Boolean
    @JvmField val dependency: Any

    constructor(swipeDismissBehavior: SwipeDismissBehavior<*>, taskView: View, dismiss: Boolean) {
        mode = 0
        dependency = swipeDismissBehavior
        target = taskView
        // true reports the view to the dismiss listener once settling ends.
        flag = dismiss
    }

    override fun run() {
        when (mode) {
            0 -> {
                val taskView = target as View
                val swipeDismissBehavior = dependency as SwipeDismissBehavior<*>
                // A null drag helper skips settling and goes straight to the flag check.
                val dragHelper = swipeDismissBehavior.c
                if (dragHelper != null && dragHelper.continueSettling()) {
                    // While the drag helper is still settling, the runnable reposts itself every
                    // animation frame. onDismiss runs only after settling ends, and only if flag
                    // is set.
                    taskView.postOnAnimation(this)
                } else if (flag) {
                    swipeDismissBehavior.s?.onDismiss(taskView)
                }
            }
        }
    }
}
