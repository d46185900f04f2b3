/*
 * One callback that receives the source that fired, so one listener can serve many sources.
 */
package scheduler

import androidx.media3.common.f

/**
 * Who a trigger source tells that what it watches changed (its m()): the task scheduler, which
 * runs the tasks that the source's conditions start when they accept them.
 */
interface TriggerListener {
    fun onTriggered(source: f)
}
