/*
 * Converts its input according to the constructor's kind code, casting the input to the type that
 * code expects, so an input of the wrong type throws ClassCastException. Code 0 renders a list as
 * text and 1 groups job results. Codes 2, 3 and any other value build a TaskEntry from a table
 * row, a scheduled task or a task result.
 */
package app.jobs

import config.JobResultGroup
import app.db.rows.TaskEntry
import job.JobResult
import app.db.rows.JobResultTableRow
import results.TaskResult
import task.ResultComparator
import task.ScheduledTask

class ResultMapper(val kind: Int) : Transformer {
    @Suppress("UNCHECKED_CAST")
    override fun transform(input: Any?): Any? = when (kind) {
        0 -> listToString(input as List<Any>)
        1 -> {
            // Groups the results by key, skipping empty keys
            val grouped = HashMap<String, ArrayList<JobResult>>()
            for (result in input as List<JobResult>) {
                val key = result.dataEndpoint
                if (key.length > 0) {
                    grouped[key] = grouped[key]?.apply { add(result) } ?: arrayListOf(result)
                }
            }
            // Groups come out in HashMap key order, not the order the results arrived in; the
            // comparator sets the order only within each group.
            grouped.keys.map { key ->
                JobResultGroup(key, grouped[key]?.sortedWith(ResultComparator(15)) ?: emptyList())
            }
        }
        2 -> (input as JobResultTableRow).let {
            TaskEntry(it.taskId, "result", it.taskName, it.timeInMillis, -1)
        }
        3 -> (input as ScheduledTask).let {
            TaskEntry(
                it.id,
                "result",
                it.name,
                it.schedule.scheduleExecutionTime,
                it.schedule.currentExecutionCount
            )
        }
        else -> (input as TaskResult).let { TaskEntry(it.taskId, "", it.taskName, it.timeInMillis, it.executionCount) }
    }

    /**
     * For example, listOf(1, "a") gives "[1, a]".
     */
    fun listToString(input: List<Any>): String = input.map { "$it" }.toString()
}
