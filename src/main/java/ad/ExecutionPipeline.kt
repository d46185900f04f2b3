/*
 * A contract only: implementers decide what running, recording and withdrawing a task mean, and
 * the interface sets no call order.
 */
package ad

import task.ScheduledTask

/**
 * Where a scheduled task goes to be run when it is due: schedule hands it over (useInternalLogic
 * as the scheduler gives it), logTask records it, stop takes it back.
 */
interface ExecutionPipeline {
    fun schedule(task: ScheduledTask, useInternalLogic: Boolean)

    fun logTask(task: ScheduledTask)

    fun stop(task: ScheduledTask)
}
