/*
 * Compares by timeOfResult alone, whatever the kind. Equal times give 0, so a stable sort keeps
 * those results in their existing order.
 */
package task

import job.JobResult

/**
 * Orders job results; kind 15 (ResultMapper's grouping) orders them by the time each was made,
 * the oldest first.
 */
class ResultComparator(val kind: Int) : Comparator<JobResult> {
    override fun compare(a: JobResult, b: JobResult): Int = a.timeOfResult.compareTo(b.timeOfResult)
}
